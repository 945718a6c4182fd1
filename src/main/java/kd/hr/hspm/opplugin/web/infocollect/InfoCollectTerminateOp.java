package kd.hr.hspm.opplugin.web.infocollect;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hspm.business.approval.IApprovalInfoApplicationService;
import kd.hr.hspm.business.infrastructure.client.workflow.InfoCollectMessageServiceHelper;
import kd.hr.hspm.common.enums.CollectStatusEnum;
import kd.hr.hspm.opplugin.web.validator.infocollect.InfoCollectTerminateValidator;

/**
 * 描述：信息采集提前终止操作
 */
public final class InfoCollectTerminateOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(InfoCollectTerminateOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Loads the fields the later steps read: status and task id for task deletion, and
        // infoapprovalid for the approval update.
        e.getFieldKeys().add("collectstatus");
        e.getFieldKeys().add("infoapprovalid");
        e.getFieldKeys().add("employee");
        e.getFieldKeys().add("taskid");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new InfoCollectTerminateValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        // Only records in WAIT_SUBMIT contribute a task id. For example, of three records in
        // WAIT_SUBMIT, WAIT_SEND and WAIT_SUBMIT, only the first and third tasks are deleted.
        List<Long> taskIds = Arrays.stream(e.getDataEntities())
                .filter(collectRecord -> CollectStatusEnum.WAIT_SUBMIT.getCode().equals(collectRecord.getString("collectstatus")))
                .map(collectRecord -> collectRecord.getLong("taskid"))
                .collect(Collectors.toList());
        // Skips the delete call entirely when no record qualifies.
        if (taskIds.size() > 0) {
            InfoCollectMessageServiceHelper.deleteTask(taskIds);
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        Arrays.stream(e.getDataEntities()).forEach(collectRecord ->
                collectRecord.set("collectstatus", CollectStatusEnum.TERMINATED.getCode()));
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        // A Set, so records that share one approval bill lead to a single entry in the query
        // filter.
        Set<Long> approvalIds = Arrays.stream(e.getDataEntities())
                .map(collectRecord -> collectRecord.getLong("infoapprovalid"))
                .collect(Collectors.toSet());

        DynamicObject[] infoApprovalDys = IApprovalInfoApplicationService.getInstance()
                .queryApprovalInfo("billstatus,auditstatus,isexistsworkflow", new QFilter[]{new QFilter("id", "in", approvalIds)});
        // If no approval bill matches, there is nothing to close; the termination is already
        // written and only a warning is logged.
        if (HRArrayUtils.isEmpty(infoApprovalDys)) {
            LOG.warn("approvalIds maybe error,approvalIds:{}", approvalIds);
            return;
        }
        for (DynamicObject infoApprovalDy : infoApprovalDys) {
            infoApprovalDy.set("billstatus", "F");
            infoApprovalDy.set("auditstatus", "F");

            String businessKey = infoApprovalDy.getString("id");
            // Short-circuits: the workflow engine is queried only for bills flagged
            // isexistsworkflow. A bill is abandoned only if a process is still running with its id
            // as the business key.
            boolean existsProcess = infoApprovalDy.getBoolean("isexistsworkflow") && WorkflowServiceHelper.inProcess(businessKey);
            if (existsProcess) {
                WorkflowServiceHelper.abandonByBusienssKey(businessKey);
            }
        }
        // All changed bills are saved in one call after the loop.
        IApprovalInfoApplicationService.getInstance().saveApprovalInfo(infoApprovalDys);
    }
}
