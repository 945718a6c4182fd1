/*
 * Guards deletion of multi-view configuration records when the operation key is delete: system
 * preset records, disabled records and records referenced from hspm_relatedconfig are refused.
 * Checks run in that order for every data entity, and only the first failing rule adds a message.
 */
package kd.hr.hspm.opplugin.multiviewconfig.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * @description:多视图配置删除校验
 */

public final class MultiViewConfigDeleteValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        String operationKey = this.getOperateKey();
        // Any other operation key skips all checks.
        if (HRStringUtils.equals("delete", operationKey)) {
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    // Null entries or entries without a data object are passed over silently.
                    if (dataEntity != null && dataEntity.getDataEntity() != null) {
                        DynamicObject dy = dataEntity.getDataEntity();
                        if (dy.getBoolean("issyspreset")) {
                            addErrorMessage(dataEntity, ResManager.loadKDString("不能删除系统的预置数据。", "MultiViewConfigDeleteValidator_2", "hr-hspm-opplugin", new Object[0]));
                        } else if ("0".equals(dy.getString("enable"))) {
                            addErrorMessage(dataEntity, ResManager.loadKDString("数据已经禁用，不能删除。", "MultiViewConfigDeleteValidator_0", "hr-hspm-opplugin", new Object[0]));
                        } else {
                            Object pkId = dy.getPkValue();
                            // A null key or a key equal to Long 0 skips the reference lookup, so
                            // such records are deleted once they pass the first two checks.
                            if (pkId != null && !pkId.equals(0L)) {
                                boolean isRef = BaseDataRefrenceHelper.isRefrenced("hspm_relatedconfig", pkId);
                                if (isRef) {
                                    addErrorMessage(dataEntity, ResManager.loadKDString("删除失败：人员档案已引用此条数据，被引用数据无法删除。", "MultiViewConfigDeleteValidator_1", "hr-hspm-opplugin", new Object[0]));
                                }
                            }
                        }
                    }
                }
        }
    }
}
