/*
 * Describes the user-favorite unit to the BaseUnit framework. The constructor fixes its unit key,
 * local construct and sync construct mode, and getMainPage points the framework at
 * ZjtUserFavoriteActivity. The Parcelable members let the unit's settings travel through a Parcel
 * and be rebuilt in the same field order.
 */
package cn.net.eldatia.zjt.units.user_favorite;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import cn.net.eldatia.zjt.pdu.utils.BaseUnit;
import cn.net.eldatia.zjt.units.user_favorite.page.ZjtUserFavoriteActivity;

public class User_favorite extends BaseUnit implements Parcelable {

    /**
     * Starts with no container key, not as a stack root, and with the open/close animation on;
     * constructParam and unitDataUpdatdPack are not set here.
     */
    public User_favorite() {
        containerKey = null;
        rootstack = false;
        animat = true;// 运行时是否有打开/关闭动画
        construct = "Local";
        constructMode = "Sync";
        unitKey = "user_favorite";
    }

    @Override
    public Class<?> getMainPage() {
        return ZjtUserFavoriteActivity.class;
    }

    @Override
    public void open(String key, Activity activity) {
        // Delegates unchanged to BaseUnit.open.
        super.open(key, activity);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor; each boolean goes
        // as one byte, 1 for true and 0 for false.
        dest.writeString(this.unitKey);
        dest.writeString(this.containerKey);
        dest.writeByte(this.rootstack ? (byte) 1 : (byte) 0);
        dest.writeByte(this.animat ? (byte) 1 : (byte) 0);
        dest.writeString(this.construct);
        dest.writeString(this.constructParam);
        dest.writeString(this.constructMode);
        dest.writeString(this.unitDataUpdatdPack);
    }

    protected User_favorite(Parcel in) {
        this.unitKey = in.readString();
        this.containerKey = in.readString();
        // Any nonzero byte reads as true, which matches the 1/0 written by writeToParcel.
        this.rootstack = in.readByte() != 0;
        this.animat = in.readByte() != 0;
        this.construct = in.readString();
        this.constructParam = in.readString();
        this.constructMode = in.readString();
        this.unitDataUpdatdPack = in.readString();
    }

    /**
     * Required by the Parcelable contract so a Parcel can be turned back into a User_favorite, or
     * an array of them sized for the platform.
     */
    public static final Creator<User_favorite> CREATOR = new Creator<User_favorite>() {
        @Override
        public User_favorite createFromParcel(Parcel source) {
            return new User_favorite(source);
        }

        @Override
        public User_favorite[] newArray(int size) {
            return new User_favorite[size];
        }
    };
}
