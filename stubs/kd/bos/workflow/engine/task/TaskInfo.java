// Stand-in for the host platform: a todo task.
package kd.bos.workflow.engine.task;

public class TaskInfo {
    private final Long id;

    public TaskInfo(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
