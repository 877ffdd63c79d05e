/*
 * Request body carrying a single machine_name string, which stays null until the setter is called.
 */
package cn.edu.brarador.cqutprint.api.domain.requestBean;

/**
 * @类名 cn.edu.brarador.cqutprint.api.domain.requestBean.ExtractorBean.java
 * @描述 携带机器名的请求bean
 */
public class ExtractorBean {
    private String machine_name;

    public String getMachine_name() {
        return machine_name;
    }

    public void setMachine_name(String machine_name) {
        this.machine_name = machine_name;
    }
}
