/*
 * Holds the outcome of placing an order: a result code, school id, verification code, address,
 * file name, payment time and amount, payment method and order type names, order number, point
 * figures and a success message. It is Serializable, only stores values, and provides a toString
 * for logs.
 */
package cn.edu.brarador.cqutprint.api.domain;

import java.io.Serializable;

/**
 * 订单结果信息
 */

public class IntegralOrder implements Serializable {
    /**
     * An int rather than a boolean; this class attaches no meaning to any particular value and
     * does not check it.
     */
    private int result;//订单是否完成


    private int school_id;
    private String verification_code;
    private String address;
    private String filename;
    /**
     * Kept as text; this class does not parse or validate the timestamp.
     */
    private String pay_timestamp;
    /**
     * A String here, whereas FilePrices keeps totals as floats, so the amount is neither parsed
     * nor rounded by this class.
     */
    private String total_shouldpay;
    private String pay_method_name;
    private String order_type_name;
    /**
     * A long, so order numbers beyond the int range still fit.
     */
    private long order_number;
    /**
     * user_points and points are separate ints, and nothing here keeps any relation between them.
     */
    private int user_points;
    private String success_msg;
    private int points;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getSchool_id() {
        return school_id;
    }

    public void setSchool_id(int school_id) {
        this.school_id = school_id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getPay_timestamp() {
        return pay_timestamp;
    }

    public void setPay_timestamp(String pay_timestamp) {
        this.pay_timestamp = pay_timestamp;
    }

    public String getTotal_shouldpay() {
        return total_shouldpay;
    }

    public void setTotal_shouldpay(String total_shouldpay) {
        this.total_shouldpay = total_shouldpay;
    }

    public String getPay_method_name() {
        return pay_method_name;
    }

    public void setPay_method_name(String pay_method_name) {
        this.pay_method_name = pay_method_name;
    }

    public String getOrder_type_name() {
        return order_type_name;
    }

    public void setOrder_type_name(String order_type_name) {
        this.order_type_name = order_type_name;
    }

    public long getOrder_number() {
        return order_number;
    }

    public void setOrder_number(long order_number) {
        this.order_number = order_number;
    }

    public int getUser_points() {
        return user_points;
    }

    public void setUser_points(int user_points) {
        this.user_points = user_points;
    }

    public String getSuccess_msg() {
        return success_msg;
    }

    public void setSuccess_msg(String success_msg) {
        this.success_msg = success_msg;
    }

    public String getVerification_code() {
        return verification_code;
    }

    public void setVerification_code(String verification_code) {
        this.verification_code = verification_code;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    /**
     * Prints all thirteen fields, starting with address; verification_code is included, so logging
     * this object writes the code out in full.
     */
    @Override
    public String toString() {
        return "IntegralOrder{" +
                "address='" + address + '\'' +
                ", result=" + result +
                ", school_id=" + school_id +
                ", verification_code='" + verification_code + '\'' +
                ", filename='" + filename + '\'' +
                ", pay_timestamp='" + pay_timestamp + '\'' +
                ", total_shouldpay='" + total_shouldpay + '\'' +
                ", pay_method_name='" + pay_method_name + '\'' +
                ", order_type_name='" + order_type_name + '\'' +
                ", order_number=" + order_number +
                ", user_points=" + user_points +
                ", success_msg='" + success_msg + '\'' +
                ", points=" + points +
                '}';
    }
}
