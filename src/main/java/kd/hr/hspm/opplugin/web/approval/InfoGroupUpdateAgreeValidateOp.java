/*
 * Checks, when all-staff information is updated, that the changed data has been agreed, and then
 * stores the bill's entry states. onPreparePropertys loads the entry fields that the validator
 * reads: entity name, field, type, new value, status, reason, isnew and data id. onAddValidators
 * registers InfoGroupUpdateAgreeValidator. endOperationTransaction writes the first bill back
 * through the hspm_infoapproval helper.
 */
package kd.hr.hspm.opplugin.web.approval;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hspm.opplugin.multiviewconfig.validator.InfoGroupUpdateAgreeValidator;

/**
 * 更新全员信息时，校验是否已经同意已经修改的数据
 */
public final class InfoGroupUpdateAgreeValidateOp extends HRDataBaseOp {

  /** 信息组一组一页签审批单 */
  private static final HRBaseServiceHelper INFOGROUPPAGEREG_HELPER =
      new HRBaseServiceHelper("hspm_infoapproval");

  @Override
  public void onPreparePropertys(PreparePropertysEventArgs evt) {
    evt.getFieldKeys().add("person");
    evt.getFieldKeys().add("entryentity");
    evt.getFieldKeys().add("entryentity.entityname");
    evt.getFieldKeys().add("entryentity.fieldname");
    evt.getFieldKeys().add("entryentity.fieldtype");
    evt.getFieldKeys().add("entryentity.newvalue");
    //初始化之后的状态
    evt.getFieldKeys().add("entryentity.status");
    //不通过原因
    evt.getFieldKeys().add("entryentity.reason");
    evt.getFieldKeys().add("entryentity.isnew");
    //数据id
    evt.getFieldKeys().add("entryentity.dataid");
  }

  @Override
  public void onAddValidators(final AddValidatorsEventArgs args) {
    args.addValidator(new InfoGroupUpdateAgreeValidator());
  }

  @Override
  public void endOperationTransaction(final EndOperationTransactionArgs args) {
    super.endOperationTransaction(args);
    DynamicObject[] datas = args.getDataEntities();
    // Only datas[0] is written, directly from the operation's entity; it is not reloaded first, so
    // the entry status and reason values loaded above are what updateOne stores.
    DynamicObject dynamicObject = datas[0];
    //更新处理的状态
    INFOGROUPPAGEREG_HELPER.updateOne(dynamicObject);
  }

}
