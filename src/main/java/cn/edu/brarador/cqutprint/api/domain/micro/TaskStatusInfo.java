package cn.edu.brarador.cqutprint.api.domain.micro;

/**
 * The answer to queueing orders on a small terminal; task_status 1 means queued.
 */
public class TaskStatusInfo {
    private int task_status;

    public int getTask_status() {
        return task_status;
    }

    public void setTask_status(int task_status) {
        this.task_status = task_status;
    }
}
