/*
 * Runs the confirm-notice operation for info collection with the parent's validators plus
 * InfoCollectApprovalMutexValidator, all of which must pass before the operation proceeds.
 */
package kd.hr.hspm.opplugin.web.infocollect;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hspm.opplugin.web.validator.infocollect.InfoCollectApprovalMutexValidator;

/**
 * 描述：确认下达通知操作
 */
public final class InfoCollectNoticeConfirmOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new InfoCollectApprovalMutexValidator());
    }
}
