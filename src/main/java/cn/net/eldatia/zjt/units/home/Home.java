/*
 * Describes the home unit and lets it travel inside a Parcel. The no-argument constructor fills
 * the inherited BaseUnit fields with fixed values, such as unitKey "home" and containerKey "main".
 * writeToParcel and the Parcel constructor must move the same eight fields in the same order,
 * because a Parcel is read back strictly in sequence. Adding a field means adding it at the same
 * place in both.
 */
package cn.net.eldatia.zjt.units.home;

import android.os.Parcel;
import android.os.Parcelable;

import cn.net.eldatia.zjt.pdu.utils.BaseUnit;

public class Home extends BaseUnit implements Parcelable {
    @Override
    public Class<?> getMainPage() {
        // This unit names no main page class.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.unitKey);
        dest.writeString(this.containerKey);
        // Booleans go out as a single byte, 1 or 0, and the reading constructor turns any nonzero
        // byte back into true.
        dest.writeByte(this.rootstack ? (byte) 1 : (byte) 0);
        dest.writeByte(this.animat ? (byte) 1 : (byte) 0);
        dest.writeString(this.construct);
        dest.writeString(this.constructParam);
        dest.writeString(this.constructMode);
        dest.writeString(this.unitDataUpdatdPack);
    }

    public Home() {
        containerKey = "main";
        rootstack = true;
        animat = true;
        construct="Local";
        constructMode = "Async";
        unitKey = "home";
    }

    protected Home(Parcel in) {
        this.unitKey = in.readString();
        this.containerKey = in.readString();
        this.rootstack = in.readByte() != 0;
        this.animat = in.readByte() != 0;
        this.construct = in.readString();
        this.constructParam = in.readString();
        this.constructMode = in.readString();
        this.unitDataUpdatdPack = in.readString();
    }

    public static final Parcelable.Creator<Home> CREATOR = new Parcelable.Creator<Home>() {
        @Override
        public Home createFromParcel(Parcel source) {
            return new Home(source);
        }

        @Override
        public Home[] newArray(int size) {
            return new Home[size];
        }
    };
}
