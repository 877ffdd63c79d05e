/*
 * Holds one notification's four values as private fields with getter and setter pairs and no
 * checks.
 */
package cn.edu.brarador.cqutprint.api.domain;

/**
 * One notification: its id, title, text (context) and creation time.
 */
public class NotifyMsg {
    private int message_id;
    private String title;
    /**
     * context is the field's own name for the notification text; it has nothing to do with an
     * Android Context.
     */
    private String context;
    /**
     * Kept as text.
     */
    private String createtime;

    public int getMessage_id() {
        return message_id;
    }

    public void setMessage_id(int message_id) {
        this.message_id = message_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
