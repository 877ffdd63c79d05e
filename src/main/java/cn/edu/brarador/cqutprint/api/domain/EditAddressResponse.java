/*
 * Holds the reply to an address edit: a message, a single address id and a list of address ids.
 * Each has a plain getter and setter.
 */
package cn.edu.brarador.cqutprint.api.domain;

import java.util.List;

public class EditAddressResponse{
    /**
     * The single id and the list are separate fields. Either may be left unset, reading as 0 or
     * null.
     */
    private int delivery_address_id;
    private List<Integer> delivery_address_id_list;
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getDelivery_address_id() {
        return delivery_address_id;
    }

    public void setDelivery_address_id(int delivery_address_id) {
        this.delivery_address_id = delivery_address_id;
    }

    public List<Integer> getDelivery_address_id_list() {
        return delivery_address_id_list;
    }

    public void setDelivery_address_id_list(List<Integer> delivery_address_id_list) {
        this.delivery_address_id_list = delivery_address_id_list;
    }
}
