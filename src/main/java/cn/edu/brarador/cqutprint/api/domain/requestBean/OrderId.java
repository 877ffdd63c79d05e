/*
 * Refund request entry holding an int order_id, a list of integer refund_dict_id values and two
 * strings, tn and order_number. Nothing ties the fields together, so callers fill whichever ones
 * the request needs.
 */
package cn.edu.brarador.cqutprint.api.domain.requestBean;

import java.util.List;

/**
 * @类名 OrderId.java
 * @描述 退款用的bean
 */

public class OrderId {
    private int order_id;
    /**
     * Stored by reference and null until set, whereas order_id defaults to 0.
     */
    private List<Integer> refund_dict_id;
    private String tn;
    private String order_number;

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public String getTn() {
        return tn;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }

    public List<Integer> getRefund_dict_id() {
        return refund_dict_id;
    }

    public void setRefund_dict_id(List<Integer> refund_dict_id) {
        this.refund_dict_id = refund_dict_id;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }
}
