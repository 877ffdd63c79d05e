/*
 * Holds one record keyed by newhigh_home_id, with its name, school_id, detailed address, contact
 * telephone and an online flag, all through plain getters and setters with no logic or checks.
 */
package cn.edu.brarador.cqutprint.api.domain;

/**
 * info bean
 *
 */

public class NewhighHome  {

    private int newhigh_home_id;

    private String newhigh_home_name;

    private int school_id;

    private String addr_detail;

    /**
     * The telephone is kept as a String, so leading zeros and separators pass through untouched.
     */
    private String principal_tel;

    /**
     * is_online is an int rather than a boolean. This class puts no range on it and gives no
     * meaning to any value.
     */
    private int is_online;


    public int getNewhigh_home_id() {
        return newhigh_home_id;
    }

    public void setNewhigh_home_id(int newhigh_home_id) {
        this.newhigh_home_id = newhigh_home_id;
    }

    public String getNewhigh_home_name() {
        return newhigh_home_name;
    }

    public void setNewhigh_home_name(String newhigh_home_name) {
        this.newhigh_home_name = newhigh_home_name;
    }

    public int getSchool_id() {
        return school_id;
    }

    public void setSchool_id(int school_id) {
        this.school_id = school_id;
    }

    public String getAddr_detail() {
        return addr_detail;
    }

    public void setAddr_detail(String addr_detail) {
        this.addr_detail = addr_detail;
    }

    public String getPrincipal_tel() {
        return principal_tel;
    }

    public void setPrincipal_tel(String principal_tel) {
        this.principal_tel = principal_tel;
    }

    public int getIs_online() {
        return is_online;
    }

    public void setIs_online(int is_online) {
        this.is_online = is_online;
    }



}
