/*
 * Carries a machine_error_declare_id and a message string through plain getters and setters with
 * no checks. An unset id reads as 0 and an unset message as null.
 */
package cn.edu.brarador.cqutprint.api.domain;

/**
 * 报告相关
 *
 */
public class ReportResponse {
    private int machine_error_declare_id;
    private String message;

    public int getMachine_error_declare_id() {
        return machine_error_declare_id;
    }

    public void setMachine_error_declare_id(int machine_error_declare_id) {
        this.machine_error_declare_id = machine_error_declare_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
