package cn.edu.brarador.cqutprint.api.domain;

import java.util.List;

/**
 * One page of the user's notifications.
 */
public class NoticeList {
    private List<NotifyMsg> data;

    public List<NotifyMsg> getData() {
        return data;
    }

    public void setData(List<NotifyMsg> data) {
        this.data = data;
    }
}
