/*
 * Request body for updating the status of a points order. It carries the payment method code, the
 * order id and an order string.
 */
package cn.edu.brarador.cqutprint.api.domain.requestBean;

/**
 * @类名 cn.edu.brarador.cqutprint.api.domain.requestBean.IntegralPayOrder.java
 * @描述 修改用户积分订单状态的json
 */
public class IntegralPayOrder {
    private int pay_method_code;
    /**
     * Held as a long, unlike the int order_id in OrderId, so ids beyond the int range fit here.
     */
    private long order_id;
    private String order_str;

    public int getPay_method_code() {
        return pay_method_code;
    }

    public void setPay_method_code(int pay_method_code) {
        this.pay_method_code = pay_method_code;
    }

    public long getOrder_id() {
        return order_id;
    }

    public void setOrder_id(long order_id) {
        this.order_id = order_id;
    }

    public String getOrder_str() {
        return order_str;
    }

    public void setOrder_str(String order_str) {
        this.order_str = order_str;
    }
}
