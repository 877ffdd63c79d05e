/*
 * Carries a machine name, an int user id and a list of strings, all set through setters with no
 * constructor logic.
 */
package cn.edu.brarador.cqutprint.api.domain.smalldevice;

import java.util.List;

public class UsbUploadRquest {
    private String machine_name;
    private int user_id;
    /**
     * Null until set; the setter keeps the caller's list reference, so later changes to it show
     * here.
     */
    private List<String> f_path_info;

    public String getMachine_name() {
        return machine_name;
    }

    public void setMachine_name(String machine_name) {
        this.machine_name = machine_name;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public List<String> getF_path_info() {
        return f_path_info;
    }

    public void setF_path_info(List<String> f_path_info) {
        this.f_path_info = f_path_info;
    }
}
