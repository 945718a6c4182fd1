/*
 * Creates and deletes the todo tasks of info collection through the host's todo service.
 */
package kd.hr.hspm.business.infrastructure.client.workflow;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.hr.hspm.business.infrastructure.client.workflow.dto.TaskParamDTO;

/**
 * 信息采集待办消息
 */
public final class InfoCollectMessageServiceHelper {

    private InfoCollectMessageServiceHelper() {
    }

    public static TaskInfo createTodoTask(TaskParamDTO taskParam) {
        DynamicObject bill = taskParam.getBill();
        // Title and content are passed as the current locale's text of each LocaleString.
        return WorkflowServiceHelper.createTodo(taskParam.getReceiverIds(), taskParam.getTitle().getLocaleValue(),
                taskParam.getContent().getLocaleValue(), bill.getDataEntityType().getName(), bill.getPkValue());
    }

    public static void deleteTask(List<Long> taskIds) {
        WorkflowServiceHelper.deleteTodos(taskIds);
    }
}
