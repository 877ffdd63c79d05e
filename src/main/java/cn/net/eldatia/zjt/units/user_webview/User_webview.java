/*
 * Describes the "user_webview" unit. The no-argument constructor fixes its configuration,
 * getMainPage names UserWebviewActivity as the screen to open, and the Parcelable members let the
 * unit be written to and rebuilt from a Parcel. writeToParcel and the Parcel constructor must
 * handle the same eight fields in the same order, because the parcel carries values without names.
 */
package cn.net.eldatia.zjt.units.user_webview;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import cn.net.eldatia.zjt.pdu.utils.BaseUnit;
import cn.net.eldatia.zjt.units.user_webview.page.UserWebviewActivity;

public class User_webview extends BaseUnit implements Parcelable {

    public User_webview() {
        unitKey = "user_webview";
        containerKey = null;
        rootstack = false;
        animat = true;
        construct = "Local";
        constructMode = "Async";
    }

    @Override
    public void open(String fromContainerKey, Activity pActivity) {
        super.open(fromContainerKey, pActivity);
    }

    @Override
    public Class<?> getMainPage() {
        return UserWebviewActivity.class;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as one byte each, 1 for true and 0 for false, and any nonzero byte
     * reads back as true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.unitKey);
        dest.writeString(this.containerKey);
        dest.writeByte(this.rootstack ? (byte) 1 : (byte) 0);
        dest.writeByte(this.animat ? (byte) 1 : (byte) 0);
        dest.writeString(this.construct);
        dest.writeString(this.constructParam);
        dest.writeString(this.constructMode);
        dest.writeString(this.unitDataUpdatdPack);
    }

    protected User_webview(Parcel in) {
        this.unitKey = in.readString();
        this.containerKey = in.readString();
        this.rootstack = in.readByte() != 0;
        this.animat = in.readByte() != 0;
        this.construct = in.readString();
        this.constructParam = in.readString();
        this.constructMode = in.readString();
        this.unitDataUpdatdPack = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild an instance through the protected Parcel
     * constructor, and newArray to size arrays of this type.
     */
    public static final Creator<User_webview> CREATOR = new Creator<User_webview>() {
        @Override
        public User_webview createFromParcel(Parcel source) {
            return new User_webview(source);
        }

        @Override
        public User_webview[] newArray(int size) {
            return new User_webview[size];
        }
    };
}
