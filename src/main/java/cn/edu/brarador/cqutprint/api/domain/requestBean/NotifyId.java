package cn.edu.brarador.cqutprint.api.domain.requestBean;

/**
 * Body of a notification status change: type 1 marks read, type 2 deletes message id.
 */
public class NotifyId {
    private int id;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
