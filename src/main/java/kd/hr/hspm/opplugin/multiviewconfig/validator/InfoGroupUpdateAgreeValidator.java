/*
 * Blocks the agree action on a field change review bill while any entry row has status true, which
 * the message treats as a field that did not pass review. Every data entity is checked, and its
 * billno is logged first.
 */
package kd.hr.hspm.opplugin.multiviewconfig.validator;

import java.text.MessageFormat;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * @description:信息组字段同意修改校验
 */

public final class InfoGroupUpdateAgreeValidator extends HRDataBaseValidator {

    private static final Log LOGGER = LogFactory.getLog(InfoGroupUpdateAgreeValidator.class);
    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            LOGGER.info(MessageFormat.format("auditBill#agreeValidate---->{0}",dataEntity.getDataEntity().getString("billno")));
            DynamicObjectCollection collection = (DynamicObjectCollection) dataEntity.getDataEntity().get("entryentity");
            // An empty entry list passes; otherwise the first row with status true adds one error and
            // ends the check of that bill.
            if (!CollectionUtils.isEmpty(collection)) {
                for (DynamicObject dynamicObject : collection) {
                    if (dynamicObject.getBoolean("status")) {
                        addFatalErrorMessage(dataEntity, ResManager.loadKDString("存在审核不通过的字段，不允许操作“同意”。", "InfoGroupUpdateAgreeValidator_0", "hr-hspm-opplugin", new Object[0]));
                        break;
                    }
                }
            }
        }
    }
}
