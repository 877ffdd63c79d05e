/*
 * Request body for placing an order over a list of Article entries, with the channel name and
 * request data type sent alongside. Each field is stored and returned exactly as given.
 */
package cn.edu.brarador.cqutprint.api.domain.requestBean;

import cn.edu.brarador.cqutprint.api.domain.libraray.Article;

import java.util.List;

/**
 * @类名 cn.edu.brarador.cqutprint.api.domain.requestBean.ArticleOrder.java
 * @描述 下订单的filelist的bean类
 */
public class ArticleOrder {
    private String front_channel_name;
    private String request_data_type;
    /**
     * The setter keeps the caller's list reference itself, so later changes to that list show up
     * here. A null list stays null and is not replaced with an empty one.
     */
    private List<Article> filelist;

    public String getFront_channel_name() {
        return front_channel_name;
    }

    public void setFront_channel_name(String front_channel_name) {
        this.front_channel_name = front_channel_name;
    }

    public String getRequest_data_type() {
        return request_data_type;
    }

    public void setRequest_data_type(String request_data_type) {
        this.request_data_type = request_data_type;
    }

    public List<Article> getFilelist() {
        return filelist;
    }

    public void setFilelist(List<Article> filelist) {
        this.filelist = filelist;
    }
}
