/*
 * Applies a rejection to an info-change approval bill. It loads the entry fields the step needs,
 * registers the not-agree validator, and after the transaction writes the decision back to the
 * stored hspm_infoapproval bill. Only stored rows flagged as audit fields take the submitted
 * status, and the reason is copied only when the submitted one is not empty. The bill is then
 * marked rejectrecord and saved, and the employee's collect status is set to REJECTED.
 */
package kd.hr.hspm.opplugin.web.approval;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hspm.common.enums.CollectStatusEnum;
import kd.hr.hspm.opplugin.multiviewconfig.validator.InfoGroupUpdateNotAgreeValidator;
import kd.sdk.hr.hspm.business.internal.approval.ApprovalBillSupport;

/**
 * description: InfoGroupUpdateNotAgreeOp  信息项变动调整\新增\删除不同意
 */
public final class InfoGroupUpdateNotAgreeOp extends HRDataBaseOp {

    private final static Log LOGGER = LogFactory.getLog(InfoGroupUpdateNotAgreeOp.class);
    private static final HRBaseServiceHelper INFOGROUPPAGEREG_HELPER = new HRBaseServiceHelper("hspm_infoapproval");

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        // These keys make the platform load the listed entry fields onto the data entities.
        // endOperationTransaction reads status, reason, isnew, isdel and dataid from them.
        evt.getFieldKeys().add("entryentity");
        evt.getFieldKeys().add("entryentity.entityname");
        evt.getFieldKeys().add("entryentity.fieldname");
        evt.getFieldKeys().add("entryentity.fieldtype");
        evt.getFieldKeys().add("entryentity.newvalue");
        evt.getFieldKeys().add("entryentity.status");
        evt.getFieldKeys().add("entryentity.reason");
        evt.getFieldKeys().add("entryentity.isnew");
        evt.getFieldKeys().add("entryentity.isdel");
        evt.getFieldKeys().add("entryentity.dataid");
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        args.addValidator(new InfoGroupUpdateNotAgreeValidator());
    }


    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        super.endOperationTransaction(args);
        DynamicObject[] datas = args.getDataEntities();
        // Only the first data entity is processed.
        DynamicObject dynamicObject = datas[0];
        LOGGER.info(MessageFormat.format("auditBill#reject---->{0}", dynamicObject.get("billno")));
        DynamicObjectCollection dys = (DynamicObjectCollection) dynamicObject.get("entryentity");
        if (!CollectionUtils.isEmpty(dys)) {
            // Collectors.toMap throws IllegalStateException if two submitted rows share an id.
            Map<Long, DynamicObject> entityMap = dys.stream().collect(Collectors.toMap(val -> val.getLong("id"), val -> val));
            DynamicObject dyDb = INFOGROUPPAGEREG_HELPER.queryOne(dynamicObject.getLong("id"));
            DynamicObjectCollection entityDb = dyDb.getDynamicObjectCollection("entryentity");
            Map<Long, DynamicObject> newAddDataIdMap = new HashMap<>();
            for (DynamicObject dy : entityDb) {
                // Rows whose isauditfiled is anything but the string "1", null included, are
                // skipped and keep their stored status, reason and change flag.
                String auditField = dy.getString("isauditfiled");
                if (!"1".equals(auditField)) {
                    continue;
                }
                // Matches by stored row id, else by stored dataid. For example, stored id 101 with
                // dataid 55 uses submitted row 101 or, if that is absent, row 55.
                DynamicObject newDy = entityMap.get(dy.getLong("id"));
                if (newDy == null) {
                    newDy = entityMap.get(dy.getLong("dataid"));
                }
                if (newDy != null) {
                    dy.set("status", newDy.get("status"));
                    // An empty submitted reason leaves the stored reason as it is instead of
                    // blanking it.
                    if (StringUtils.isNotEmpty(newDy.getLocaleString("reason").getLocaleValue())) {
                        dy.set("reason", newDy.get("reason"));
                    }
                    // Every matched audit row is reset to unchanged, whatever status it takes.
                    dy.set("change", "0"); //标记未变更
                    Long dataId = newDy.getLong("dataid");
                    if ((newDy.getBoolean("isnew") || newDy.getBoolean("isdel")) && !newAddDataIdMap.containsKey(dataId)) {
                        newAddDataIdMap.put(dataId, newDy);
                    }
                }
            }
            // Reached only when the submitted bill has entry rows; with none, nothing is saved and
            // the collect status is left as it is.
            dyDb.set("rejectrecord", true);
            INFOGROUPPAGEREG_HELPER.updateOne(dyDb);
            long employeeId = dynamicObject.getLong("employee.id");
            ApprovalBillSupport.updateCollectStatus(employeeId, null, CollectStatusEnum.REJECTED.getCode(), true);
        }
    }
}
