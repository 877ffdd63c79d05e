/*
 * Carries one print order, with its amounts, status text and list of files, across Android
 * Parcels. The Parcel constructor and writeToParcel handle the file list first and then twelve
 * scalar fields in a fixed sequence. The file elements are rebuilt through FileList's CREATOR.
 * Getters and setters read and replace the same fields with no checks.
 */
package cn.edu.brarador.cqutprint.api.domain.micro;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class OrderPrintListInfo implements Parcelable {
    /**
     * Every field except order_id is a String, so this class does no parsing, arithmetic or
     * rounding; each value is stored and parceled as given, and may be null.
     */
    private String total_shouldpay;
    private String createtime;
    private String verification_code;
    private String order_status_name;
    private String order_number;
    private String paymethod;
    /**
     * The only primitive field; it cannot be null and stays 0 until it is set or read from a
     * Parcel.
     */
    private int order_id;
    private String order_type_name;
    private String price_after_discount;
    private String school_name;
    private String diff_total_shouldpay;
    private String refund_total_shouldpay;

    public String getTotal_shouldpay() {
        return total_shouldpay;
    }

    public void setTotal_shouldpay(String total_shouldpay) {
        this.total_shouldpay = total_shouldpay;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getVerification_code() {
        return verification_code;
    }

    public void setVerification_code(String verification_code) {
        this.verification_code = verification_code;
    }

    public String getOrder_status_name() {
        return order_status_name;
    }

    public void setOrder_status_name(String order_status_name) {
        this.order_status_name = order_status_name;
    }

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public String getPaymethod() {
        return paymethod;
    }

    public void setPaymethod(String paymethod) {
        this.paymethod = paymethod;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public String getOrder_type_name() {
        return order_type_name;
    }

    public void setOrder_type_name(String order_type_name) {
        this.order_type_name = order_type_name;
    }

    public String getPrice_after_discount() {
        return price_after_discount;
    }

    public void setPrice_after_discount(String price_after_discount) {
        this.price_after_discount = price_after_discount;
    }

    /**
     * Returns the stored list itself, so edits made through it change this object.
     */
    public List<FileList> getFilelist() {
        return filelist;
    }

    public void setFilelist(List<FileList> filelist) {
        this.filelist = filelist;
    }

    public String getDiff_total_shouldpay() {
        return diff_total_shouldpay;
    }

    public void setDiff_total_shouldpay(String diff_total_shouldpay) {
        this.diff_total_shouldpay = diff_total_shouldpay;
    }

    public String getRefund_total_shouldpay() {
        return refund_total_shouldpay;
    }

    public void setRefund_total_shouldpay(String refund_total_shouldpay) {
        this.refund_total_shouldpay = refund_total_shouldpay;
    }

    /**
     * Null unless set or read; a null list is written by writeTypedList and read back as null, not
     * as an empty list.
     */
    private List<FileList> filelist;

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    /**
     * Reads the list, then the strings with order_id as the seventh scalar, matching writeToParcel
     * item for item; moving order_id on only one side would make a string's bytes be read as the
     * int and shift every later field.
     */
    protected OrderPrintListInfo(Parcel in) {
        filelist = in.createTypedArrayList(FileList.CREATOR);
        total_shouldpay = in.readString();
        createtime = in.readString();
        verification_code = in.readString();
        order_status_name = in.readString();
        order_number = in.readString();
        paymethod = in.readString();
        order_id = in.readInt();
        order_type_name = in.readString();
        price_after_discount = in.readString();
        school_name = in.readString();
        diff_total_shouldpay = in.readString();
        refund_total_shouldpay = in.readString();
    }

    /**
     * flags is not consulted; the output depends only on the field values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(filelist);
        dest.writeString(total_shouldpay);
        dest.writeString(createtime);
        dest.writeString(verification_code);
        dest.writeString(order_status_name);
        dest.writeString(order_number);
        dest.writeString(paymethod);
        dest.writeInt(order_id);
        dest.writeString(order_type_name);
        dest.writeString(price_after_discount);
        dest.writeString(school_name);
        dest.writeString(diff_total_shouldpay);
        dest.writeString(refund_total_shouldpay);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    /**
     * Parcel code finds this field by its name to rebuild orders; newArray makes arrays of the
     * requested size, with null entries.
     */
    public static final Creator<OrderPrintListInfo> CREATOR = new Creator<OrderPrintListInfo>() {
        @Override
        public OrderPrintListInfo createFromParcel(Parcel in) {
            return new OrderPrintListInfo(in);
        }

        @Override
        public OrderPrintListInfo[] newArray(int size) {
            return new OrderPrintListInfo[size];
        }
    };
}
