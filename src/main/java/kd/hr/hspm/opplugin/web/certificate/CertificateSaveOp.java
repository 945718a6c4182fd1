/*
 * After a certificate save, stores the AI recognition result named by the airesult_cachekey
 * operation option against the saved certificate's id.
 */
package kd.hr.hspm.opplugin.web.certificate;

import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hspm.business.ServiceFactory;
import kd.hr.hspm.business.domain.airecognition.entity.ICertAiRecognitionLog;

/**
 * description: CertificateSaveOp 证件保存后置操作
 */
public class CertificateSaveOp extends HRDataBaseOp {

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        // Defaults to an empty string, so a save issued without the option writes no log.
        String aiLogCache = getOption().getVariableValue("airesult_cachekey", "");
        if (!HRStringUtils.isEmpty(aiLogCache)) {
            // Only the first saved entity is linked to the cached result.
            Long dataId = e.getDataEntities()[0].getLong("id");
            ServiceFactory.getService(ICertAiRecognitionLog.class).saveAiCertLog(dataId, aiLogCache);
        }
    }
}
