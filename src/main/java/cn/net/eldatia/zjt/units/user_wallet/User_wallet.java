/*
 * Describes the wallet unit to the BaseUnit framework. The no-argument constructor fixes its unit
 * key and its construction settings, and getMainPage names UserWalletActivity as its entry page.
 * The Parcelable methods let the unit travel inside an Intent or Bundle by writing and reading
 * eight of its base fields.
 */
package cn.net.eldatia.zjt.units.user_wallet;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import cn.net.eldatia.zjt.pdu.utils.BaseUnit;
import cn.net.eldatia.zjt.units.user_wallet.page.UserWalletActivity;

public class User_wallet extends BaseUnit implements Parcelable {
    public User_wallet(){

        containerKey = null;
        rootstack = false;
        animat = true;

        construct = "Server";
        constructMode = "Async";
        unitKey = "user_wallet";
    }

    @Override
    public void open(String pageKey, Activity srcActivity) {
        super.open(pageKey, srcActivity);
    }

    @Override
    public Class<?> getMainPage() {
        return UserWalletActivity.class;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format. The Parcel constructor must read the same eight
        // values in the same order, with each boolean stored as one byte: 1 for true and 0 for
        // false.
        dest.writeString(this.unitKey);
        dest.writeString(this.containerKey);
        dest.writeByte(this.rootstack ? (byte) 1 : (byte) 0);
        dest.writeByte(this.animat ? (byte) 1 : (byte) 0);
        dest.writeString(this.construct);
        dest.writeString(this.constructParam);
        dest.writeString(this.constructMode);
        dest.writeString(this.unitDataUpdatdPack);
    }

    /**
     * Takes every value from the parcel instead of the defaults set by the public constructor, so
     * a unit whose fields were changed before sending arrives with those changed values.
     */
    protected User_wallet(Parcel in) {
        this.unitKey = in.readString();
        this.containerKey = in.readString();
        this.rootstack = in.readByte() != 0;
        this.animat = in.readByte() != 0;
        this.construct = in.readString();
        this.constructParam = in.readString();
        this.constructMode = in.readString();
        this.unitDataUpdatdPack = in.readString();
    }

    public static final Parcelable.Creator<User_wallet> CREATOR = new Creator<User_wallet>() {
        @Override
        public User_wallet createFromParcel(Parcel source) {
            return new User_wallet(source);
        }

        @Override
        public User_wallet[] newArray(int size) {
            return new User_wallet[size];
        }
    };

}
