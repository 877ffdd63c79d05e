/*
 * Holds a login answer in private fields, each with a getter and setter pair and no checks. The
 * gift sits in the nested PackageInfoBean, reached through package_info. Ints read zero and object
 * fields read null until set.
 */
package cn.edu.brarador.cqutprint.api.domain;

import java.util.List;

/**
 * The answer to a login: who signed in, their school and province, whether the terms were read,
 * and the new-user gift (coupons and points) when there is one.
 */
public class LoginBean {
    private int user_id;
    private String nickname;
    private String message;
    /**
     * School and province each come as an id and a name in separate fields; nothing here keeps an
     * id and its name in step.
     */
    private int school_id;
    private String school_name;
    private int province_id;
    private String province;
    /**
     * An int status rather than a boolean; this class fixes no meaning for its values.
     */
    private int terms_read_status;
    /**
     * Null when no gift was set, so check it before reading coupons or points.
     */
    private PackageInfoBean package_info;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getSchool_id() {
        return school_id;
    }

    public void setSchool_id(int school_id) {
        this.school_id = school_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public int getProvince_id() {
        return province_id;
    }

    public void setProvince_id(int province_id) {
        this.province_id = province_id;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getTerms_read_status() {
        return terms_read_status;
    }

    public void setTerms_read_status(int terms_read_status) {
        this.terms_read_status = terms_read_status;
    }

    public PackageInfoBean getPackage_info() {
        return package_info;
    }

    public void setPackage_info(PackageInfoBean package_info) {
        this.package_info = package_info;
    }

    /**
     * The new-user gift: coupons and fish-roe points.
     */
    public static class PackageInfoBean {
        /**
         * Set and returned as the same list reference, with no copy, so it may be null or empty.
         */
        private List<Coupon> coupons_info;
        /**
         * Zero when never set, like any int field here.
         */
        private int points;

        public List<Coupon> getCoupons_info() {
            return coupons_info;
        }

        public void setCoupons_info(List<Coupon> coupons_info) {
            this.coupons_info = coupons_info;
        }

        public int getPoints() {
            return points;
        }

        public void setPoints(int points) {
            this.points = points;
        }
    }
}
