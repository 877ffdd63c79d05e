package cn.edu.brarador.cqutprint.api.domain;

/**
 * An answer that carries only the server's message text (report, refund).
 */
public class Message {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
