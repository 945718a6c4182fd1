/*
 * Saves an info-collection notice that is waiting to be dispatched. Before the save, three
 * validators check required input, duplicate in-progress collection and approval mutual exclusion.
 * Inside the transaction, each newly added target person row gets its entryorg copied from its
 * assignment's org.
 */
package kd.hr.hspm.opplugin.web.infocollect;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hspm.opplugin.web.validator.infocollect.InfoCollectApprovalMutexValidator;
import kd.hr.hspm.opplugin.web.validator.infocollect.InfoCollectMustInputValidator;
import kd.hr.hspm.opplugin.web.validator.infocollect.InfoCollectProcessingRepeatValidator;

/**
 * 描述：信息采集待下达通知保存操作
 */
public final class InfoCollectSaveOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new InfoCollectMustInputValidator());
        args.addValidator(new InfoCollectProcessingRepeatValidator());
        args.addValidator(new InfoCollectApprovalMutexValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        for (DynamicObject dataEntity : e.getDataEntities()) {
            DynamicObjectCollection targetEntryDys = dataEntity.getDynamicObjectCollection("collecttargetentryentity");
            for (DynamicObject targetPerson : targetEntryDys) {
                // Only rows not loaded from the database, that is, rows added in this save, are
                // filled. Existing rows keep their stored entryorg even if the assignment's org
                // has changed since.
                if (!targetPerson.getDataEntityState().getFromDatabase()) {
                    targetPerson.set("entryorg", targetPerson.get("assignment.org"));
                }
            }
        }
    }
}
