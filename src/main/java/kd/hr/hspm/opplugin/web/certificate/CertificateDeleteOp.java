/*
 * After a certificate delete finishes its transaction, removes the AI recognition log tied to each
 * deleted certificate's id.
 */
package kd.hr.hspm.opplugin.web.certificate;

import kd.bos.dataentity.entity.DynamicObject;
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

        for (DynamicObject dataEntity : e.getDataEntities()) {
            Long dataId = dataEntity.getLong("id");
            ServiceFactory.getService(ICertAiRecognitionLog.class).deleteAiCertLog(dataId);
        }
    }
}
