/*
 * Holds the outcome of an upload as a user id and two status pairs, each an int code beside a text
 * name, with a toString that prints all five fields.
 */
package cn.edu.brarador.cqutprint.api.domain.smalldevice;

public class UsbUploadRes {

    private int user_id;
    /**
     * Each code has a matching name field, but the setters are independent, so a code and its name
     * can disagree.
     */
    private int upload_flag;
    private String upload_flag_name;
    private String save_status_name;
    private int save_status;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getUpload_flag() {
        return upload_flag;
    }

    public void setUpload_flag(int upload_flag) {
        this.upload_flag = upload_flag;
    }

    public String getUpload_flag_name() {
        return upload_flag_name;
    }

    public void setUpload_flag_name(String upload_flag_name) {
        this.upload_flag_name = upload_flag_name;
    }

    public String getSave_status_name() {
        return save_status_name;
    }

    public void setSave_status_name(String save_status_name) {
        this.save_status_name = save_status_name;
    }

    public int getSave_status() {
        return save_status;
    }

    public void setSave_status(int save_status) {
        this.save_status = save_status;
    }

    @Override
    public String toString() {
        // Name fields are wrapped in single quotes and codes are not; a null name prints as
        // 'null', e.g. upload_flag=1 with no name gives upload_flag=1, upload_flag_name='null'.
        return "UsbUploadRes{" +
                "user_id=" + user_id +
                ", upload_flag=" + upload_flag +
                ", upload_flag_name='" + upload_flag_name + '\'' +
                ", save_status_name='" + save_status_name + '\'' +
                ", save_status=" + save_status +
                '}';
    }
}
