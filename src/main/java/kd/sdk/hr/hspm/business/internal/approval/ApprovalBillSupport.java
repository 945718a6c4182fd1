/*
 * Shared steps of the info-change approval bill: moving the employee's collect record to a new
 * status, telling from a record's approval items whether it is added, deleted or updated, building
 * the record from its items, and invoking an operation on records.
 */
package kd.sdk.hr.hspm.business.internal.approval;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hspm.common.enums.CollectStatusEnum;

/**
 * 信息变更审批单公共处理
 */
public final class ApprovalBillSupport {
    /**
     * Helper bound to the collect records; only updateCollectStatus uses it.
     */
    private static final HRBaseServiceHelper COLLECT_RECORD_HELPER = new HRBaseServiceHelper("hspm_infocollectrecord");
    /** 进行中的采集状态 */
    private static final List<String> IN_PROGRESS_STATUS = Arrays.asList(CollectStatusEnum.WAIT_SUBMIT.getCode(),
            CollectStatusEnum.REJECTED.getCode(), CollectStatusEnum.SUBMITTED.getCode(), CollectStatusEnum.AUDITING.getCode());

    private ApprovalBillSupport() {
    }

    /**
     * 更新人员采集记录的采集状态
     *
     * @param employeeId 员工id
     * @param recordId 采集记录id，为空时不限
     * @param status 新的采集状态
     * @param inProgressOnly 只更新进行中的采集记录
     */
    public static void updateCollectStatus(Long employeeId, Long recordId, String status, boolean inProgressOnly) {
        // Always limited to one employee. A non-null recordId narrows this to one record, and
        // inProgressOnly narrows it to codes 2, 4, 3 and 5. Example: employee 1 has record 201 in
        // '3' and 202 in '8'. With inProgressOnly set, only 201 gets the new status.
        QFilter filter = new QFilter("employee", "=", employeeId);
        if (recordId != null) {
            filter.and(new QFilter("id", "=", recordId));
        }
        if (inProgressOnly) {
            filter.and(new QFilter("collectstatus", "in", IN_PROGRESS_STATUS));
        }
        // Only collectstatus is loaded, since it is the only field written back.
        DynamicObject[] records = COLLECT_RECORD_HELPER.query("collectstatus", new QFilter[] {filter});
        for (DynamicObject record : records) {
            record.set("collectstatus", status);
        }
        // Writes every matched record back in one save.
        COLLECT_RECORD_HELPER.save(records);
    }

    /**
     * 根据一条数据的申请条目判断操作类型：isnew 新增、isdel 删除、isupdate 更新，无条目时为空
     */
    public static Map<String, Boolean> getDataOperateTypeByApprovalItems(List<DynamicObject> items) {
        // The map ends up with at most one key.
        Map<String, Boolean> operateType = new HashMap<>(2);
        // Null or empty items give an empty map, so the caller sees none of isnew, isdel or
        // isupdate.
        if (items == null || items.isEmpty()) {
            return operateType;
        }
        // Add wins over delete, and delete wins over update. For example, items [isdel, isnew]
        // give {isnew=true}, [plain, isdel] give {isdel=true}, and [plain, plain] give
        // {isupdate=true}.
        if (items.stream().anyMatch(item -> item.getBoolean("isnew"))) {
            operateType.put("isnew", Boolean.TRUE);
        } else if (items.stream().anyMatch(item -> item.getBoolean("isdel"))) {
            operateType.put("isdel", Boolean.TRUE);
        } else {
            operateType.put("isupdate", Boolean.TRUE);
        }
        return operateType;
    }

    /**
     * 根据申请条目生成一条新数据，id 为数据id
     *
     * @param firstSubmit 调用方的标识，这里不读取
     */
    public static DynamicObject generateDyByApprovalItems(boolean firstSubmit, String entityName, Long dataId,
            List<DynamicObject> items) {
        // A blank object of the entity whose id is set to dataId. firstSubmit is not read.
        DynamicObject dataDy = BusinessDataServiceHelper.newDynamicObject(entityName);
        dataDy.set("id", dataId);
        // Items are applied in list order, so a later item for the same field overwrites an
        // earlier one.
        applyItems(dataDy, items);
        return dataDy;
    }

    /**
     * 查询已有数据并应用申请条目，数据不存在时按新数据生成
     *
     * @param firstSubmit 调用方的标识，这里不读取
     */
    public static DynamicObject getUpdateDyByApprovalItems(boolean firstSubmit, String entityName, Long dataId,
            List<DynamicObject> items) {
        // Loads the stored row by id. If it is missing, the result is built exactly as
        // generateDyByApprovalItems builds it, so the caller gets an object either way.
        DynamicObject dataDy = new HRBaseServiceHelper(entityName).queryOne(dataId);
        if (dataDy == null) {
            return generateDyByApprovalItems(firstSubmit, entityName, dataId, items);
        }
        // Only the fields named by the items change; all other stored values stay as loaded.
        applyItems(dataDy, items);
        return dataDy;
    }

    public static OperationResult doInvokeOperation(String operationKey, DynamicObject[] dataDys, OperateOption option) {
        // Runs the named operation on in-memory objects and returns its OperationResult, which the
        // caller must check.
        return new OperationServiceImpl().localInvokeOperation(operationKey, dataDys, option);
    }

    private static void applyItems(DynamicObject dataDy, List<DynamicObject> items) {
        for (DynamicObject item : items) {
            // fieldname names the property to set, and newvalue is converted according to
            // fieldtype before it is set.
            dataDy.set(item.getString("fieldname"), convert(item.getString("fieldtype"), item.getString("newvalue")));
        }
    }

    /**
     * 按字段类型转换新值：basedata、long 为 id，boolean 为布尔，decimal 为数值，其余为文本
     */
    private static Object convert(String fieldType, String newValue) {
        // A null or empty newValue sets the field to null, whatever the field type.
        if (newValue == null || newValue.isEmpty()) {
            return null;
        }
        // For example, basedata '1010' becomes 1010L, the id stored on the field. Text that isn't
        // a number throws NumberFormatException.
        if ("basedata".equals(fieldType) || "long".equals(fieldType)) {
            return Long.valueOf(newValue);
        }
        // Boolean.valueOf gives true only for 'true' in any letter case; any other text gives
        // false.
        if ("boolean".equals(fieldType)) {
            return Boolean.valueOf(newValue);
        }
        // decimal is parsed to BigDecimal, so '12.50' keeps scale 2. Any other type, or a null
        // type, keeps the text as it is.
        return "decimal".equals(fieldType) ? new BigDecimal(newValue) : newValue;
    }
}
