// Stand-in for the host platform: running workflow processes by business key, and the todo service.
package kd.bos.servicehelper.workflow;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.host.HostState;
import kd.bos.workflow.engine.task.TaskInfo;

public final class WorkflowServiceHelper {
    private WorkflowServiceHelper() {
    }

    public static boolean inProcess(String businessKey) {
        return HostState.PROCESSES.contains(businessKey);
    }

    public static void abandonByBusienssKey(String businessKey) {
        HostState.PROCESSES.remove(businessKey);
    }

    /** Creates a todo for the receivers about a bill; refuses one without a receiver. */
    public static TaskInfo createTodo(Set<Long> receiverIds, String title, String content, String entityNumber, Object billId) {
        if (receiverIds == null || receiverIds.isEmpty() || receiverIds.contains(null)) {
            throw new KDException(new ErrorCode("todo.receiver", "todo without a receiver"));
        }
        Map<String, Object> todo = new LinkedHashMap<>();
        todo.put("receivers", new TreeSet<>(receiverIds));
        todo.put("title", title);
        todo.put("content", content);
        todo.put("entity", entityNumber);
        todo.put("billId", billId);
        synchronized (HostState.TODOS) {
            Long id = HostState.TODOS.keySet().stream().max(Long::compare).map(last -> last + 1).orElse(900001L);
            HostState.TODOS.put(id, todo);
            return new TaskInfo(id);
        }
    }

    public static void deleteTodos(Collection<Long> taskIds) {
        taskIds.forEach(HostState.TODOS::remove);
    }
}
