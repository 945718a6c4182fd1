/*
 * After a certificate delete finishes its transaction, removes the AI recognition log tied to the
 * deleted certificate's id.
 */
package kd.hr.hspm.opplugin.web.certificate;

import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hspm.business.ServiceFactory;
import kd.hr.hspm.business.domain.airecognition.entity.ICertAiRecognitionLog;

/**
 * description: CertificateDeleteOp 证件删除后置操作
 */
public class CertificateDeleteOp extends HRDataBaseOp {

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);

        // Only the first deleted entity's id is used, so a batch delete clears one log.
        Long dataId = e.getDataEntities()[0].getLong("id");
        ServiceFactory.getService(ICertAiRecognitionLog.class).deleteAiCertLog(dataId);
    }
}
