/*
 * Defines the "coupon_my" unit as a BaseUnit whose main page is MyCouponActivity. The default
 * constructor fills in the unit's display and construction settings. The Parcelable members let
 * the unit travel inside a Parcel by writing eight fields and reading them back. Reading and
 * writing must list the fields in exactly the same order and with the same types, because a Parcel
 * has no field names to match on.
 */
package cn.net.eldatia.zjt.units.coupon_my;

import android.os.Parcel;
import android.os.Parcelable;

import cn.net.eldatia.zjt.pdu.utils.BaseUnit;
import cn.net.eldatia.zjt.units.coupon_my.page.MyCouponActivity;

public class Coupon_my extends BaseUnit implements Parcelable {
    public Coupon_my() {
        containerKey = null; //单元将显示在该容器内，null表示该字段无效
        rootstack = false; //此单元完全充满一个栈，且栈下面的单元全部自动移除视为true，否则为false
        animat = true; //此单元应用跳转动画效果

        construct = "Local"; //单元构造方式

        // Only unitKey, containerKey, the two flags, construct and constructMode are set here, so
        // constructParam and unitDataUpdatdPack keep whatever BaseUnit gives them until a parcel
        // fills them.
        constructMode = "Sync";

        unitKey = "coupon_my";
    }

    @Override
    protected Class<?> getMainPage() {
        return MyCouponActivity.class;
    }

    //==================================================================
    //Parcelable标准样式实现

    public static final Creator<Coupon_my> CREATOR = new Creator<Coupon_my>() {
        @Override
        public Coupon_my createFromParcel(Parcel in) {
            return new Coupon_my(in);
        }

        @Override
        public Coupon_my[] newArray(int size) {
            return new Coupon_my[size];
        }
    };

    /**
     * Rebuilds a unit in the order writeToParcel used: string, string, byte, byte, then four
     * strings. Any byte other than 0 reads back as true, so a written 1 becomes true again.
     */
    protected Coupon_my(Parcel in) {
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
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(unitKey);
        dest.writeString(containerKey);
        // Each boolean is stored as a single byte, 1 for true and 0 for false, and the parcel
        // constructor reads it the same way.
        dest.writeByte((byte) (rootstack ? 1 : 0));
        dest.writeByte((byte) (animat ? 1 : 0));
        dest.writeString(construct);
        dest.writeString(constructParam);
        dest.writeString(constructMode);
        dest.writeString(unitDataUpdatdPack);
    }

}
