/*
 * Plain holder for one cached row: six private fields, each with a getter and setter pair and no
 * checks, so a zero id or uid, a null content text or any timestamp is kept exactly as set.
 */
package cn.edu.brarador.cqutprint.api.domain;

/**
 * One row of the local "content" table: the cached JSON answer of an interface.
 */
public class Content {
    private int id;
    private int uid;
    private String content;
    private String interface_name;
    /**
     * createAt and updateAt are plain longs whose unit is not fixed here; neither setter touches
     * the other field.
     */
    private long createAt;
    private long updateAt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getInterface_name() {
        return interface_name;
    }

    public void setInterface_name(String interface_name) {
        this.interface_name = interface_name;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }
}
