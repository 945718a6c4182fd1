/*
 * Stores the AI recognition result that the cache holds under a key as a hspm_aicertlog row of the
 * certificate, and deletes a certificate's log rows through the delete operation.
 */
package kd.hr.hspm.business.domain.airecognition.entity;

import java.util.Arrays;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Keeps no per-call state; ServiceFactory creates one instance and shares it.
 */
public final class CertAiRecognitionLogImpl implements ICertAiRecognitionLog {
    private static final Log LOG = LogFactory.getLog(CertAiRecognitionLogImpl.class);
    private static final String ENTITY = "hspm_aicertlog";
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper(ENTITY);

    @Override
    public void saveAiCertLog(Long certId, String cacheKey) {
        // The result is read from the distributed cache under the caller's key, so the recognition
        // step must have cached it before this call.
        String result = DistributeSessionlessCache.get(cacheKey);
        // A missing result, for example from an expired or wrong key, only logs a warning. No row
        // is written and nothing is thrown.
        if (result == null) {
            LOG.warn("no ai recognition result cached, cacheKey:{}", cacheKey);
            return;
        }
        // A new, unsaved hspm_aicertlog row that holds the certificate id and the cached result
        // text.
        DynamicObject log = HELPER.generateEmptyDynamicObject();
        log.set("certificate", certId);
        log.set("result", result);
        HELPER.saveOne(log);
    }

    @Override
    public void deleteAiCertLog(Long certId) {
        // Collects the primary key of every log row whose certificate field equals certId.
        Object[] logIds = Arrays.stream(HELPER.query("id", new QFilter[] {new QFilter("certificate", "=", certId)}))
                .map(DynamicObject::getPkValue).toArray();
        // The rows are removed through the entity's delete operation rather than a direct helper
        // delete.
        new OperationServiceImpl().localInvokeOperation("delete", ENTITY, logIds, OperateOption.create());
    }
}
