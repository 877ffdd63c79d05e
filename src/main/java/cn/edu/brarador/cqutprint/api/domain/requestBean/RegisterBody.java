/*
 * Registration request body holding a cellphone, a password, two code strings, an inviting phone,
 * school_id and the front channel name. Each field sits behind a plain getter and setter with no
 * validation, so empty or null values go out unchanged.
 */
package cn.edu.brarador.cqutprint.api.domain.requestBean;

/**
 * @类名 cn.edu.brarador.cqutprint.api.domain.requestBean.RegisterBody.java
 * @描述 注册实体类
 */
public class RegisterBody {
    private String cellphone;
    private String password;
    /**
     * cellphonecode and verfiycode are separate fields with their own accessors; nothing here
     * copies one into the other.
     */
    private String cellphonecode;
    private String verfiycode;
    private String invitphone;
    /**
     * An unset school_id is 0, not null, because it is a primitive.
     */
    private int school_id;
    private String front_channel_name;

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCellphonecode() {
        return cellphonecode;
    }

    public void setCellphonecode(String cellphonecode) {
        this.cellphonecode = cellphonecode;
    }

    public String getVerfiycode() {
        return verfiycode;
    }

    public void setVerfiycode(String verfiycode) {
        this.verfiycode = verfiycode;
    }

    public String getInvitphone() {
        return invitphone;
    }

    public void setInvitphone(String invitphone) {
        this.invitphone = invitphone;
    }

    public int getSchool_id() {
        return school_id;
    }

    public void setSchool_id(int school_id) {
        this.school_id = school_id;
    }

    public String getFront_channel_name() {
        return front_channel_name;
    }

    public void setFront_channel_name(String front_channel_name) {
        this.front_channel_name = front_channel_name;
    }

}
