/*
 * Wraps a single list of integer pre-queue detail ids behind a getter and setter, which store and
 * return the list reference exactly as given.
 */
package cn.edu.brarador.cqutprint.api.domain;

import java.util.List;

public class AddToPrintListBean{
    private List<Integer> pre_queue_detail_ids;

    public List<Integer> getPre_queue_detail_ids() {
        return pre_queue_detail_ids;
    }

    public void setPre_queue_detail_ids(List<Integer> pre_queue_detail_ids) {
        this.pre_queue_detail_ids = pre_queue_detail_ids;
    }
}
