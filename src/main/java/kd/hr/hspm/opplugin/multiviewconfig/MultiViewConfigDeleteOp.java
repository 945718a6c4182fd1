/*
 * Attaches the multi-view configuration delete validator to the delete operation and preloads
 * issyspreset and enable, the two fields that validator reads before it checks references.
 */
package kd.hr.hspm.opplugin.multiviewconfig;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hspm.opplugin.multiviewconfig.validator.MultiViewConfigDeleteValidator;

/**
 * @description:多视图删除
 */

public final class MultiViewConfigDeleteOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        evt.getFieldKeys().add("issyspreset");
        evt.getFieldKeys().add("enable");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // The base class handling runs before this validator is added.
        super.onAddValidators(args);
        args.addValidator(new MultiViewConfigDeleteValidator());
    }
}
