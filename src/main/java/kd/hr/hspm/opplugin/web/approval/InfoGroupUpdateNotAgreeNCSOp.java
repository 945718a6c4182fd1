/*
 * Handles the reject outcome for an info-change approval bill after its transaction ends, and
 * inherits field loading and the not-agree validator from InfoGroupUpdateNotAgreeValidateOp. It
 * takes the submitted bill's entry rows and reloads the stored hspm_infoapproval bill by id. It
 * copies status and reason from each matching submitted row onto the stored row, flags the bill as
 * rejectrecord and saves it. Finally it sets the employee's collect status to REJECTED through
 * ApprovalBillSupport.
 */
package kd.hr.hspm.opplugin.web.approval;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hspm.common.enums.CollectStatusEnum;
import kd.sdk.hr.hspm.business.internal.approval.ApprovalBillSupport;

/**
 * description: InfoGroupUpdateNotAgreeNCSOp  信息项变动调整\新增\删除不同意
 */
public final class InfoGroupUpdateNotAgreeNCSOp extends InfoGroupUpdateNotAgreeValidateOp {

    private final static Log LOGGER = LogFactory.getLog(InfoGroupUpdateNotAgreeNCSOp.class);
    private static final HRBaseServiceHelper INFOGROUPPAGEREG_HELPER = new HRBaseServiceHelper("hspm_infoapproval");

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        super.endOperationTransaction(args);
        DynamicObject[] datas = args.getDataEntities();
        // Only the first data entity is handled; any further entities in the same operation are
        // not written back here.
        DynamicObject dynamicObject = datas[0];
        LOGGER.info(MessageFormat.format("auditBill#rejectNc---->{0}", dynamicObject.get("billno")));
        DynamicObjectCollection dys = (DynamicObjectCollection) dynamicObject.get("entryentity");
        if (!CollectionUtils.isEmpty(dys)) {
            // Keys the submitted rows by their own id; Collectors.toMap throws
            // IllegalStateException if two rows share an id.
            Map<Long, DynamicObject> entityMap = dys.stream().collect(Collectors.toMap(val -> val.getLong("id"), val -> val));
            DynamicObject dyDb = INFOGROUPPAGEREG_HELPER.queryOne(dynamicObject.getLong("id"));
            DynamicObjectCollection entityDb = dyDb.getDynamicObjectCollection("entryentity");
            Map<Long, DynamicObject> newAddDataIdMap = new HashMap<>();
            for (DynamicObject dy : entityDb) {
                // A stored row is matched first by its own id and, failing that, by its dataid.
                // For example, stored row id 101 with dataid 55 takes submitted row 101, or else
                // row 55. Unmatched stored rows stay unchanged.
                DynamicObject newDy = entityMap.get(dy.getLong("id"));
                if (newDy == null) {
                    newDy = entityMap.get(dy.getLong("dataid"));
                }
                if (newDy != null) {
                    LOGGER.info(MessageFormat.format("InfoGroupUpdateNotAgreeOp_update:{0}", newDy.getLong("id")));
                    dy.set("status", newDy.get("status"));
                    dy.set("reason", newDy.get("reason"));
                    Long dataId = newDy.getLong("dataid");
                    if ((newDy.getBoolean("isnew") || newDy.getBoolean("isdel")) && !newAddDataIdMap.containsKey(dataId)) {
                        newAddDataIdMap.put(dataId, newDy);
                    }
                }
            }
            // Reached only when the submitted bill has entry rows; with an empty collection,
            // neither the save nor the collect-status update happens.
            dyDb.set("rejectrecord", true);
            INFOGROUPPAGEREG_HELPER.updateOne(dyDb);
            long employeeId = dynamicObject.getLong("employee.id");
            ApprovalBillSupport.updateCollectStatus(employeeId, null, CollectStatusEnum.REJECTED.getCode(), true);
        }
    }
}
