/*
 * Attaches the attachment type name validator to the save operation and preloads the name field,
 * which is the only value that validator reads from each record.
 */
package kd.hr.hspm.opplugin.attachment;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hspm.opplugin.attachment.validator.AttachmentTypeSaveValidator;

/**
 * 人员附件附件类型保存校验
 */
public final class AttachmentTypeSaveOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("name");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new AttachmentTypeSaveValidator());
    }
}
