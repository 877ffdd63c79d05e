/*
 * Bean wrapping one int activity_status with a getter and setter and no logic.
 */
package cn.edu.brarador.cqutprint.api.domain.activity;

public class ActivityStatus {
    private int activity_status;

    public int getActivity_status() {
        return activity_status;
    }

    public void setActivity_status(int activity_status) {
        this.activity_status = activity_status;
    }
}
