/*
 * Shared base for the not-agree operation. It asks the platform to load the approval bill's entry
 * fields listed in onPreparePropertys and registers InfoGroupUpdateNotAgreeValidator before the
 * operation runs. InfoGroupUpdateNotAgreeNCSOp inherits both and adds the write-back step.
 */
package kd.hr.hspm.opplugin.web.approval;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hspm.opplugin.multiviewconfig.validator.InfoGroupUpdateNotAgreeValidator;

/**
 * description: InfoGroupUpdateNotAgreeValidateOp  信息项变动调整\新增\删除不同意
 */
public class InfoGroupUpdateNotAgreeValidateOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        // Subclasses read these fields in endOperationTransaction, so removing a key here can
        // leave that field unloaded there.
        evt.getFieldKeys().add("entryentity");
        evt.getFieldKeys().add("entryentity.entityname");
        evt.getFieldKeys().add("entryentity.fieldname");
        evt.getFieldKeys().add("entryentity.fieldtype");
        evt.getFieldKeys().add("entryentity.newvalue");
        evt.getFieldKeys().add("entryentity.status");
        evt.getFieldKeys().add("entryentity.reason");
        evt.getFieldKeys().add("entryentity.isnew");
        evt.getFieldKeys().add("entryentity.dataid");
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        args.addValidator(new InfoGroupUpdateNotAgreeValidator());
    }
}
