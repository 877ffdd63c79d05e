/*
 * Holds the creation parameters of the coupon-details unit. The no-argument constructor fills the
 * defaults, and getMainPage names the activity that the unit opens. Parcelable support lets the
 * object travel inside an Intent or Bundle. The parcel constructor reads the fields in exactly the
 * order writeToParcel writes them, so any new field must be added at the same position in both
 * methods.
 */
package cn.net.eldatia.zjt.units.coupon_details;

import android.os.Parcel;
import android.os.Parcelable;

import cn.net.eldatia.zjt.pdu.utils.BaseUnit;
import cn.net.eldatia.zjt.units.coupon_details.page.CouponDetailActivity;

/**
 * 优惠券详情，单元的创建入参
 */

public class Coupon_details extends BaseUnit implements Parcelable{
    /**
     * constructParam and unitDataUpdatdPack are not set here and keep whatever the base class
     * gives them.
     */
    public  Coupon_details(){
        this.containerKey = null;
        this.rootstack = false;
        this.animat = true;
        this.construct = "Local";
        this.constructMode = "Sync";
        this.unitKey = "coupon_details";
    }

    @Override
    protected Class<?> getMainPage() {
        return CouponDetailActivity.class;
    }


    /**
     * The read order must mirror writeToParcel exactly, because a Parcel has no field names; one
     * field out of order shifts every value after it.
     */
    protected Coupon_details(Parcel in) {
        unitKey = in.readString();
        containerKey = in.readString();
        rootstack = in.readByte() != 0;
        animat = in.readByte() != 0;
        construct = in.readString();
        constructParam = in.readString();
        constructMode = in.readString();
        unitDataUpdatdPack = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(unitKey);
        dest.writeString(containerKey);
        // Booleans are stored as a single byte, 1 or 0, and read back with != 0.
        dest.writeByte((byte) (rootstack ? 1 : 0));
        dest.writeByte((byte) (animat ? 1 : 0));
        dest.writeString(construct);
        dest.writeString(constructParam);
        dest.writeString(constructMode);
        dest.writeString(unitDataUpdatdPack);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android locates this static CREATOR by name to rebuild the object from a Parcel.
     */
    public static final Creator<Coupon_details> CREATOR = new Creator<Coupon_details>() {
        @Override
        public Coupon_details createFromParcel(Parcel in) {
            return new Coupon_details(in);
        }

        @Override
        public Coupon_details[] newArray(int size) {
            return new Coupon_details[size];
        }
    };
}
