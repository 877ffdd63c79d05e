/*
 * Holds one delivery-address edit request. It has a request type, the address text, a contact name
 * and phone, a default flag, and either a single address id or a list of ids. Each is exposed
 * through an unchecked getter and setter.
 */
package cn.edu.brarador.cqutprint.api.domain;

import java.util.List;

public class EditAddressRequst {
    /**
     * These three strings are the only request-type values the class defines. setReq_type accepts
     * any string without checking it against them.
     */
    public static final String delete="delete";
    public static final String insert="insert";
    public static final String update="update";
    private String delivery_address;
    /**
     * is_default is an int, not a boolean, so an unset flag reads as 0.
     */
    private int is_default;
    private int delivery_address_id;
    private String req_type;
    private String name;
    private String cellphone;
    private List<Integer> delivery_address_id_list;

    public List<Integer> getDelivery_address_id_list() {
        return delivery_address_id_list;
    }

    public void setDelivery_address_id_list(List<Integer> delivery_address_id_list) {
        this.delivery_address_id_list = delivery_address_id_list;
    }

    public String getReq_type() {
        return req_type;
    }

    public void setReq_type(String req_type) {
        this.req_type = req_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getDelivery_address() {
        return delivery_address;
    }

    public void setDelivery_address(String delivery_address) {
        this.delivery_address = delivery_address;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }

    public int getDelivery_address_id() {
        return delivery_address_id;
    }

    public void setDelivery_address_id(int delivery_address_id) {
        this.delivery_address_id = delivery_address_id;
    }
}
