/*
 * Bean holding an app id, an order number and wish text, all set together by its only constructor
 * and changeable later through setters.
 */
package cn.edu.brarador.cqutprint.api.domain;

public class XinYuanDetail {
    private String app_id;//应用编号
    private String order_number;
    private String wish_details;

    /**
     * No argument is checked, so null values are stored just as given.
     */
    public XinYuanDetail(String app_id, String order_number, String wish_details) {
        this.app_id = app_id;
        this.order_number = order_number;
        this.wish_details = wish_details;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public String getWish_details() {
        return wish_details;
    }

    public void setWish_details(String wish_details) {
        this.wish_details = wish_details;
    }
}
