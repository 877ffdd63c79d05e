package cn.edu.brarador.cqutprint.api.domain.activity;

/**
 * The state of the wish activity; 2 means it is on.
 */
public class ActivityStatusResult {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
