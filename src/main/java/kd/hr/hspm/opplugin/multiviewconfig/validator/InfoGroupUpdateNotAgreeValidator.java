/*
 * Blocks the reject action on a field change review bill when no entry row has status true, since
 * then every field has passed and there is nothing to reject. Only the first data entity is
 * checked, after its billno is logged.
 */
package kd.hr.hspm.opplugin.multiviewconfig.validator;

import java.text.MessageFormat;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * @description:信息组字段不同意校验
 */

public final class InfoGroupUpdateNotAgreeValidator extends HRDataBaseValidator {

    private static final Log LOGGER = LogFactory.getLog(InfoGroupUpdateNotAgreeValidator.class);

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity dataEntity = dataEntities[0];
        LOGGER.info(MessageFormat.format("auditBill#disAgreeValidate---->{0}",dataEntity.getDataEntity().getString("billno")));
        DynamicObjectCollection collection = (DynamicObjectCollection) dataEntity.getDataEntity().get("entryentity");
        // An empty entry list passes, so a bill with no rows can still be rejected.
        if (!CollectionUtils.isEmpty(collection)) {
            // Any single row with status true, e.g. one of five, is enough to allow the rejection.
            Optional<DynamicObject>  opt= collection.stream().filter(val -> val.getBoolean("status")).findAny();
            if(!opt.isPresent()){
                //不存在，报错
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("全部字段已校验通过，无法驳回。", "InfoGroupUpdateNotAgreeValidator_0", "hr-hspm-opplugin", new Object[0]));
            }
        }
    }
}
