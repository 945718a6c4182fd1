/*
 * Handles a rejected info-group approval bill once the operation's transaction has ended. It
 * reloads the first bill from hspm_infoapproval by id, sets its bill status to E and its audit
 * status to F, and saves it. It then sets the employee's collect-task status to AUDIT_FAILED
 * through the shared approval helper. Only datas[0] is processed, so any other bills in the same
 * operation are left unchanged.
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

public final class InfoGroupAuditNotPassOp extends HRDataBaseOp {
  private static final Log LOGGER = LogFactory.getLog(InfoGroupAuditNotPassOp.class);
  /** 信息组一组一页签审批单 */
  private static final HRBaseServiceHelper INFOGROUPPAGEREG_HELPER =
      new HRBaseServiceHelper("hspm_infoapproval");

  @Override
  public void endOperationTransaction(final EndOperationTransactionArgs args) {
    super.endOperationTransaction(args);
    DynamicObject[] datas = args.getDataEntities();
    // Only the first entity is handled; a null entry skips all work, including the status update.
    DynamicObject bill = datas[0];
    if (bill != null) {
      LOGGER.info(MessageFormat.format("auditBill#not pass---->{0}", bill.get("billno")));
      // 先查询一遍最新数据
      QFilter qFilter = new QFilter("id", "=", bill.getLong("id"));
      // The status values are written on the freshly loaded row, not on the operation's in-memory
      // entity; if no row matches the id, nothing is saved and the collect status is left as it
      // was.
      DynamicObject billDbDy = INFOGROUPPAGEREG_HELPER.loadDynamicObject(qFilter);
      if (billDbDy != null) {
        // 审批不通过直接更新表头状态
        billDbDy.set("billstatus", "E");
        billDbDy.set("auditstatus", "F");
        // 更新单据的状态
        INFOGROUPPAGEREG_HELPER.saveOne(billDbDy);
        // The employee id is read from the reloaded row after it has been saved.
        long employeeId = billDbDy.getLong("employee.id");
        // 更新待收集的人员任务状态为驳回不通过
        ApprovalBillSupport.updateCollectStatus(employeeId, null,
            CollectStatusEnum.AUDIT_FAILED.getCode(), true);
      }
    }
  }
}
