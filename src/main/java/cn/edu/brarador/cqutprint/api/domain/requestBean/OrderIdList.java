/*
 * Refund request body wrapping a list of OrderId entries. The list is stored by reference and is
 * null until setOrderlist is called.
 */
package cn.edu.brarador.cqutprint.api.domain.requestBean;

import java.util.List;

/**
 * @类名 cn.edu.brarador.cqutprint.api.domain.requestBean.OrderIdList.java
 * @描述 退款的bean类
 */
public class OrderIdList {
    private List<OrderId> orderlist;

    public List<OrderId> getOrderlist() {
        return orderlist;
    }

    public void setOrderlist(List<OrderId> orderlist) {
        this.orderlist = orderlist;
    }
}
