/*
 * Registers the attachment naming rule validator for the save operation and preloads the fields it
 * reads: the rule's scene and the ruleentity entries with their attribute type, person field and
 * attachment type, so the validator can inspect each entry row.
 */
package kd.hr.hspm.opplugin.attachment;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hspm.opplugin.attachment.validator.AttachmentRuleNameValidator;

public final class AttachmentRuleNameSaveOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        evt.getFieldKeys().add("scene");
        evt.getFieldKeys().add("ruleentity");
        evt.getFieldKeys().add("ruleentity.attributetype");
        evt.getFieldKeys().add("ruleentity.personfield");
        evt.getFieldKeys().add("ruleentity.attachmenttype");
    }
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AttachmentRuleNameValidator());
    }
}
