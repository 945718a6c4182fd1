package kd.hr.hspm.opplugin.web.infocollect;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.zk.ZkConfig;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hspm.business.infrastructure.client.workflow.InfoCollectMessageServiceHelper;
import kd.hr.hspm.business.infrastructure.client.workflow.dto.TaskParamDTO;
import kd.hr.hspm.common.enums.CollectStatusEnum;
import kd.hrmp.hrpi.business.application.service.IEmployeeApplicationService;

/**
 * 描述：复制人任务下达单保存操作，发送消息通知任务给采集人
 */
public final class InfoCollectTskBillSaveOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(InfoCollectTskBillSaveOp.class);

    /**
     * One pool is shared by all instances and sized from ZkConfig's work-thread count, so bills
     * from concurrent saves queue on it.
     */
    private static final ThreadPool THREAD_POOL = ThreadPools.newFixedThreadPool("infoCollectTskBill-thread",
            ZkConfig.getNumOfWorkThread());

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Loads the linked collection record so that sendNotice can read and change it.
        e.getFieldKeys().add("infocollectrecord");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        this.sendNotice(e.getDataEntities());
    }

    /**
     * 功能描述: 发送消息
     *
     * @param tskBills 触发消息的单据
     */
    private void sendNotice(DynamicObject[] tskBills) {
        // A set, so several bills for the same employee add one id to the user lookup.
        Set<Long> employeeIds = Sets.newHashSetWithExpectedSize(tskBills.length);
        List<DynamicObject> infoCollectRecords = new ArrayList<>(tskBills.length);
        for (DynamicObject tskBill : tskBills) {
            DynamicObject infoCollectRecord = tskBill.getDynamicObject("infocollectrecord");
            infoCollectRecord.set("collectstatus", CollectStatusEnum.WAIT_SUBMIT.getCode());
            infoCollectRecords.add(infoCollectRecord);
            employeeIds.add(infoCollectRecord.getLong("employee.id"));
        }
        // 保存采集记录
        infoCollectRecordSave(infoCollectRecords);

        // Read on the request thread and captured so that the background log lines carry this
        // request's trace id.
        final String traceId = RequestContext.get().getTraceId();

        // Not awaited: sendNotice returns as soon as the job is queued.
        THREAD_POOL.execute(() -> {
            LOG.info("createTodoTask execute start, traceid is: {}", traceId);
            Map<Long, Long> sysUserIdMap = IEmployeeApplicationService.getInstance()
                    .getSysUserIdMapByEmployeeIds(employeeIds);
            for (DynamicObject tskBill : tskBills) {
                DynamicObject infoCollectRecord = tskBill.getDynamicObject("infocollectrecord");
                // The try wraps each bill, so one failed task creation only moves that record to
                // WAIT_SEND and the loop goes on.
                try {
                    Long userId = sysUserIdMap.get(infoCollectRecord.getLong("employee_id"));
                    LocaleString subject = ResManager.getLocaleString("信息采集任务", "InfoCollectTskBillSaveOp_0", "hr-hspm-opplugin");
                    // 构造代办任务参数
                    TaskParamDTO taskParamDTO = new TaskParamDTO(tskBill, Sets.newHashSet(userId), subject, subject);
                    // 创建代办任务
                    TaskInfo todoTask = InfoCollectMessageServiceHelper.createTodoTask(taskParamDTO);
                    LOG.debug("createTodoTask result:{},{}", infoCollectRecord.getLong("id"), todoTask.getId());

                    infoCollectRecord.set("taskid", todoTask.getId());
                } catch (Exception e) {
                    // 创建任务/发送消息失败，任务状态设置为待发送
                    LOG.error("createTodoTask error, tskBill is: {}", tskBill.getLong("id"), e);
                    infoCollectRecord.set("collectstatus", CollectStatusEnum.WAIT_SEND.getCode());
                }
            }
            // 更新采集记录
            infoCollectRecordSave(infoCollectRecords);
            LOG.info("createTodoTask execute end, traceid is: {}", traceId);
        });
    }

    /**
     * 功能描述: 保存采集记录
     *
     * @param infoCollectRecords 采集记录
     */
    private void infoCollectRecordSave(List<DynamicObject> infoCollectRecords) {
        // Saves with rights and data-permission checks turned off through operation options. The
        // result is only logged, so a failed save neither throws nor stops the caller.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
        operateOption.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());

        OperationServiceImpl operationService = new OperationServiceImpl();
        // The whole list is saved as one batch through the local save operation.
        OperationResult operationResult = operationService.localInvokeOperation("save",
                infoCollectRecords.toArray(new DynamicObject[0]), operateOption);
        LOG.info("hspm_infocollectrecord save result:{}", operationResult.isSuccess());
    }
}
