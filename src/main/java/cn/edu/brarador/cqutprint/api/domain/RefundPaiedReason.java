/*
 * Holds one refund reason as a name and an id, plus a selected flag that starts false, is
 * independent of both and changes only through setSelected.
 */
package cn.edu.brarador.cqutprint.api.domain;

/**
 * 退款的原因对象
 *
 */
public class RefundPaiedReason {
    /**
     * Package-private rather than private, so classes in this package can read or change it
     * without going through the accessors.
     */
    boolean selected;// 设置是否是选中状态
    private String refund_reason_name;
    private int refund_reason_id;

    public String getRefund_reason_name() {
        return refund_reason_name;
    }

    public void setRefund_reason_name(String refund_reason_name) {
        this.refund_reason_name = refund_reason_name;
    }

    public int getRefund_reason_id() {
        return refund_reason_id;
    }

    public void setRefund_reason_id(int refund_reason_id) {
        this.refund_reason_id = refund_reason_id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
