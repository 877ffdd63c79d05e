/*
 * Holds a sign-in result and carries it across Android Parcels: a terminal flag, a day count, a
 * points count and a list of Coupon objects. writeToParcel and the Parcel constructor must handle
 * the fields in the same order, three ints and then the typed list, because a Parcel is read back
 * by position. The only constructor takes a Parcel, so CREATOR is how an instance gets built.
 */
package cn.edu.brarador.cqutprint.api.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SignActiveBody implements Parcelable {
    private int siginflag;//是否在打印机终端签到
    private int days;//签到天数
    private int points;//签到积分数
    private List<Coupon> coupon_ids;//签到红包id

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.siginflag);
        dest.writeInt(this.days);
        dest.writeInt(this.points);
        // A null list is written as a length of -1, and createTypedArrayList turns that back into
        // null, not an empty list.
        dest.writeTypedList(this.coupon_ids);
    }

    protected SignActiveBody(Parcel in) {
        this.siginflag = in.readInt();
        this.days = in.readInt();
        this.points = in.readInt();
        // Each element is rebuilt through Coupon.CREATOR, so Coupon must read its own fields in
        // the same order it writes them.
        this.coupon_ids = in.createTypedArrayList(Coupon.CREATOR);
    }

    public static final Parcelable.Creator<SignActiveBody> CREATOR = new Parcelable.Creator<SignActiveBody>() {
        @Override
        public SignActiveBody createFromParcel(Parcel source) {
            return new SignActiveBody(source);
        }

        @Override
        public SignActiveBody[] newArray(int size) {
            return new SignActiveBody[size];
        }
    };

    public int getSiginflag() {
        return siginflag;
    }

    public void setSiginflag(int siginflag) {
        this.siginflag = siginflag;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public List<Coupon> getCoupon_ids() {
        return coupon_ids;
    }

    public void setCoupon_ids(List<Coupon> coupon_ids) {
        this.coupon_ids = coupon_ids;
    }

    @Override
    public int describeContents() {
        // Zero means the written contents hold no file descriptors.
        return 0;
    }

}
