/*
 * Describes the user transaction unit to the shared BaseUnit framework and lets it travel between
 * Android components as a Parcelable. The no-argument constructor sets the unit's fixed settings,
 * writeToParcel flattens eight fields, the Parcel constructor restores them through CREATOR, and
 * getMainPage names the activity that shows the unit.
 */
package cn.net.eldatia.zjt.units.user_transaction;

import android.os.Parcel;
import android.os.Parcelable;

import cn.net.eldatia.zjt.pdu.utils.BaseUnit;
import cn.net.eldatia.zjt.units.user_transaction.page.UserTransactionActivity;

public class User_transaction extends BaseUnit implements Parcelable {

    public User_transaction() {
        super();
        containerKey = null;
        rootstack = false;
        animat = true;
        construct = "Server";
        constructMode = "Sync";
        unitKey = "user_transaction";
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the reads in the Parcel constructor exactly, because a
        // Parcel keeps no field names and reordering either side shifts every later value.
        dest.writeString(this.unitKey);
        dest.writeString(this.containerKey);
        // Booleans travel as one byte, 1 or 0, and are read back as true for any non-zero byte.
        dest.writeByte(this.rootstack ? (byte) 1 : (byte) 0);
        dest.writeByte(this.animat ? (byte) 1 : (byte) 0);
        dest.writeString(this.construct);
        dest.writeString(this.constructParam);
        dest.writeString(this.constructMode);
        dest.writeString(this.unitDataUpdatdPack);
    }

    protected User_transaction(Parcel in) {
        this.unitKey = in.readString();
        this.containerKey = in.readString();
        this.rootstack = in.readByte() != 0;
        this.animat = in.readByte() != 0;
        this.construct = in.readString();
        this.constructParam = in.readString();
        this.constructMode = in.readString();
        this.unitDataUpdatdPack = in.readString();
    }

    public static final Parcelable.Creator<User_transaction> CREATOR = new Parcelable.Creator<User_transaction>() {
        public User_transaction createFromParcel(Parcel source) {
            return new User_transaction(source);
        }

        public User_transaction[] newArray(int size) {
            return new User_transaction[size];
        }
    };

    @Override
    public Class<?> getMainPage() {
        return UserTransactionActivity.class;
    }
}
