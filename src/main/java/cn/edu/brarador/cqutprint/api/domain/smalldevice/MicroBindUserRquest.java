/*
 * Pairs a user id and a machine name as two strings, fixed at construction and changeable through
 * setters.
 */
package cn.edu.brarador.cqutprint.api.domain.smalldevice;

public class MicroBindUserRquest {
    private String machine_name;
    private String user_id;

    /**
     * user_id comes first; since both are String, swapped arguments still compile and exchange the
     * values.
     */
    public MicroBindUserRquest(String user_id,String machine_name) {
        this.machine_name = machine_name;
        this.user_id = user_id;
    }

    public String getMachine_name() {
        return machine_name;
    }

    public void setMachine_name(String machine_name) {
        this.machine_name = machine_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
