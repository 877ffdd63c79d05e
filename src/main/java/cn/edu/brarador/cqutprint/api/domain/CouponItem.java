/*
 * Models one coupon entry together with a coupon_num count, carrying a subset of the coupon
 * fields: type, discount figures, validity window and file details. It is Parcelable.
 * writeToParcel and the protected Parcel constructor use one shared field order, and CREATOR lets
 * the platform rebuild instances. No no-arg constructor is declared, so outside this package and
 * its subclasses an instance comes only from CREATOR reading a Parcel.
 */
package cn.edu.brarador.cqutprint.api.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponItem implements Parcelable {

    private String discount_rules;
    private float min_money;
    private int coupon_type;
    private String end_time;
    private String absolute_url;
    private int coupon_id;
    private String file_name;
    private String coupon_name;
    private float discount_rate;
    /**
     * coupon_num is the one field here with no counterpart in Coupon. It is a primitive int, so an
     * unset count reads as 0.
     */
    private int coupon_num;
    private float discount_money;
    private String start_time;

    public int getCoupon_num() {
        return coupon_num;
    }

    public void setCoupon_num(int coupon_num) {
        this.coupon_num = coupon_num;
    }

    public String getDiscount_rules() {
        return discount_rules;
    }

    public void setDiscount_rules(String discount_rules) {
        this.discount_rules = discount_rules;
    }

    public float getMin_money() {
        return min_money;
    }

    public void setMin_money(float min_money) {
        this.min_money = min_money;
    }

    public int getCoupon_type() {
        return coupon_type;
    }

    public void setCoupon_type(int coupon_type) {
        this.coupon_type = coupon_type;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getAbsolute_url() {
        return absolute_url;
    }

    public void setAbsolute_url(String absolute_url) {
        this.absolute_url = absolute_url;
    }

    public int getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(int coupon_id) {
        this.coupon_id = coupon_id;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getCoupon_name() {
        return coupon_name;
    }

    public void setCoupon_name(String coupon_name) {
        this.coupon_name = coupon_name;
    }

    public float getDiscount_rate() {
        return discount_rate;
    }

    public void setDiscount_rate(float discount_rate) {
        this.discount_rate = discount_rate;
    }

    public float getDiscount_money() {
        return discount_money;
    }

    public void setDiscount_money(float discount_money) {
        this.discount_money = discount_money;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.discount_rules);
        dest.writeFloat(this.min_money);
        dest.writeInt(this.coupon_type);
        dest.writeString(this.end_time);
        dest.writeString(this.absolute_url);
        dest.writeInt(this.coupon_id);
        dest.writeString(this.file_name);
        dest.writeString(this.coupon_name);
        dest.writeFloat(this.discount_rate);
        dest.writeInt(this.coupon_num);
        dest.writeFloat(this.discount_money);
        dest.writeString(this.start_time);
    }

    /**
     * Mirrors writeToParcel read for read. This is the class's only constructor, so fields that
     * are never written to the Parcel cannot be set here.
     */
    protected CouponItem(Parcel in) {
        this.discount_rules = in.readString();
        this.min_money = in.readFloat();
        this.coupon_type = in.readInt();
        this.end_time = in.readString();
        this.absolute_url = in.readString();
        this.coupon_id = in.readInt();
        this.file_name = in.readString();
        this.coupon_name = in.readString();
        this.discount_rate = in.readFloat();
        this.coupon_num = in.readInt();
        this.discount_money = in.readFloat();
        this.start_time = in.readString();
    }

    /**
     * The platform looks up this public static final CREATOR to turn a Parcel back into a
     * CouponItem. newArray returns a null-filled array of the given size.
     */
    public static final Parcelable.Creator<CouponItem> CREATOR = new Parcelable.Creator<CouponItem>() {
        @Override
        public CouponItem createFromParcel(Parcel source) {
            return new CouponItem(source);
        }

        @Override
        public CouponItem[] newArray(int size) {
            return new CouponItem[size];
        }
    };
}
