/*
 * Moves an employee's collect-task status to AUDITING when the info-group approval bill enters
 * approval. After the transaction ends, it reloads the first bill by id from hspm_infoapproval.
 * Only if that row exists does it pass the bill's employee id to the shared status updater. The
 * bill itself is never modified here.
 */
package kd.hr.hspm.opplugin.web.approval;

import java.text.MessageFormat;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hspm.common.enums.CollectStatusEnum;
import kd.sdk.hr.hspm.business.internal.approval.ApprovalBillSupport;

/**
 * 审批中状态
 */
public final class InfoGroupAuditingOp extends HRDataBaseOp {
  private static final Log LOGGER = LogFactory.getLog(InfoGroupAuditingOp.class);
  /** 信息组一组一页签审批单 */
  private static final HRBaseServiceHelper INFOGROUPPAGEREG_HELPER =
      new HRBaseServiceHelper("hspm_infoapproval");

  @Override
  public void endOperationTransaction(final EndOperationTransactionArgs args) {
    super.endOperationTransaction(args);
    DynamicObject[] datas = args.getDataEntities();
    // Only the first entity is read; a null entry skips the update.
    DynamicObject bill = datas[0];
    if (bill != null) {
      LOGGER.info(MessageFormat.format("auditBill#auditing---->{0}", bill.get("billno")));
      // 先查询一遍最新数据
      QFilter qFilter = new QFilter("id", "=", bill.getLong("id"));
      // The employee id is taken from the stored row rather than the operation's entity; if no row
      // matches, the collect status stays unchanged.
      DynamicObject billDbDy = INFOGROUPPAGEREG_HELPER.loadDynamicObject(qFilter);
      if (billDbDy != null) {
        long employeeId = billDbDy.getLong("employee.id");
        // 更新待收集的人员任务状态：审批中
        ApprovalBillSupport.updateCollectStatus(employeeId, null,
            CollectStatusEnum.AUDITING.getCode(), true);
      }
    }
  }

}
