package cn.edu.brarador.cqutprint.api.domain;

/**
 * The answer to binding the user to a machine (common/binduser).
 */
public class BinduserInfo {
    private String info;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
