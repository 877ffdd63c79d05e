/*
 * Describes the wrong-questions unit: the no-argument constructor sets its defaults, getMainPage
 * names UserWrongsActivity as the screen it opens, and opening is left to BaseUnit. The unit is
 * Parcelable, so writeToParcel and the Parcel constructor copy the same eight fields in the same
 * order.
 */
package cn.net.eldatia.zjt.units.user_wrongs;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import cn.net.eldatia.zjt.pdu.utils.BaseUnit;
import cn.net.eldatia.zjt.units.user_wrongs.page.UserWrongsActivity;

public class User_wrongs extends BaseUnit implements Parcelable {
    /**
     * Android uses this creator to rebuild the unit from a Parcel; it delegates to the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<User_wrongs> CREATOR = new Parcelable.Creator<User_wrongs>() {
        @Override
        public User_wrongs createFromParcel(Parcel parcel) {
            return new User_wrongs(parcel);
        }

        @Override
        public User_wrongs[] newArray(int size) {
            return new User_wrongs[size];
        }
    };

    /**
     * containerKey stays null and rootstack false, while animation is on and the unit is built
     * locally in Sync mode under the key "user_wrongs".
     */
    public User_wrongs() {
        this.containerKey = null;
        this.rootstack = false;
        this.animat = true;
        this.construct = "Local";
        this.constructMode = "Sync";
        this.unitKey = "user_wrongs";
    }

    @Override
    public Class<?> getMainPage() {
        return UserWrongsActivity.class;
    }

    @Override
    public void open(String topic, Activity activity) {
        super.open(topic, activity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Booleans go out as single bytes (1 or 0). Adding, removing or reordering a field here
        // needs the same change in the Parcel constructor.
        parcel.writeString(this.unitKey);
        parcel.writeString(this.containerKey);
        parcel.writeByte(this.rootstack ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.animat ? (byte) 1 : (byte) 0);
        parcel.writeString(this.construct);
        parcel.writeString(this.constructParam);
        parcel.writeString(this.constructMode);
        parcel.writeString(this.unitDataUpdatdPack);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; any byte other than 0 reads back
     * as true.
     */
    protected User_wrongs(Parcel parcel) {
        this.unitKey = parcel.readString();
        this.containerKey = parcel.readString();
        this.rootstack = parcel.readByte() != 0;
        this.animat = parcel.readByte() != 0;
        this.construct = parcel.readString();
        this.constructParam = parcel.readString();
        this.constructMode = parcel.readString();
        this.unitDataUpdatdPack = parcel.readString();
    }
}
