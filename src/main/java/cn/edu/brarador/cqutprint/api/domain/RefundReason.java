/*
 * Holds one refund reason text, its refund_dict_id and a selected flag, and implements Parcelable
 * so all three can pass through an Android Parcel. writeToParcel and the Parcel constructor share
 * a fixed order: string, int, then one byte.
 */
package cn.edu.brarador.cqutprint.api.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 退款划后原因
 *
 */
public class RefundReason implements Parcelable {
    private String context;// 对应的退款划后原因文字描述
    private int refund_dict_id;// 退款原因id
    private boolean isSelected;// 设置是否是选中状态


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.context);
        dest.writeInt(this.refund_dict_id);
        // Parcel here stores the boolean as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    /**
     * This is the only declared constructor, so instances come from CREATOR, a subclass or a class
     * in this package. Any nonzero byte reads back as true.
     */
    protected RefundReason(Parcel in) {
        this.context = in.readString();
        this.refund_dict_id = in.readInt();
        this.isSelected = in.readByte() != 0;
    }

    public static final Creator<RefundReason> CREATOR = new Creator<RefundReason>() {
        @Override
        public RefundReason createFromParcel(Parcel source) {
            return new RefundReason(source);
        }

        @Override
        public RefundReason[] newArray(int size) {
            return new RefundReason[size];
        }
    };

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public int getRefund_dict_id() {
        return refund_dict_id;
    }

    public void setRefund_dict_id(int refund_dict_id) {
        this.refund_dict_id = refund_dict_id;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
