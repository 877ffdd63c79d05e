/*
 * Plain mutable holder whose fields have one getter and one setter each, with no checks, so either
 * may be null or zero until set.
 */
package cn.edu.brarador.cqutprint.api.domain.libraray;

import cn.edu.brarador.cqutprint.api.domain.OrderItem;
import java.util.List;

/**
 * One page of the user's orders and the total count.
 */
public class OrderListBean {
    private List<OrderItem> orderlist;
    /**
     * orderlist holds one page, while total_count is the whole count, so it can be larger than the
     * page's size.
     */
    private int total_count;

    public List<OrderItem> getOrderlist() {
        return orderlist;
    }

    public void setOrderlist(List<OrderItem> orderlist) {
        this.orderlist = orderlist;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }
}
