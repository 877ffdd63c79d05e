/*
 * Describes the startup unit and how it is passed between Android components. The constructor
 * fixes the unit's key and launch settings, and getMainPage names the activity that shows it. The
 * Parcelable methods copy eight BaseUnit fields into and out of a Parcel, so the write order in
 * writeToParcel and the read order in the Parcel constructor must stay identical.
 */
package cn.net.eldatia.zjt.units.startup;

import android.os.Parcel;
import android.os.Parcelable;

import cn.net.eldatia.zjt.pdu.utils.BaseUnit;
import cn.net.eldatia.zjt.units.startup.page.StartupActivity;

public class Startup extends BaseUnit implements Parcelable {


    /**
     * Sets rootstack and animat to true and asks for local, asynchronous construction;
     * constructParam and unitDataUpdatdPack keep whatever BaseUnit gives them.
     */
    public Startup() {
         containerKey = null;
         rootstack = true;
         animat = true;
         construct = "Local";
         constructMode = "Async";
         unitKey = "startup";
    }

    @Override
    public Class<?> getMainPage() {
        return StartupActivity.class;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(unitKey);
        dest.writeString(containerKey);
        // Booleans travel as single bytes, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte(rootstack ? (byte) 1 : (byte) 0);
        dest.writeByte(animat ? (byte) 1 : (byte) 0);
        dest.writeString(construct);
        dest.writeString(constructParam);
        dest.writeString(constructMode);
        dest.writeString(unitDataUpdatdPack);
    }

    public static final Parcelable.Creator<Startup> CREATOR = new Parcelable.Creator<Startup>() {
        @Override
        public Startup createFromParcel(Parcel source) {
            return new Startup(source);
        }

        @Override
        public Startup[] newArray(int size) {
            return new Startup[size];
        }
    };

    protected Startup(Parcel in) {
        this.unitKey = in.readString();
        this.containerKey = in.readString();
        this.rootstack = in.readByte() != 0;
        this.animat = in.readByte() != 0;
        this.construct = in.readString();
        this.constructParam = in.readString();
        this.constructMode = in.readString();
        this.unitDataUpdatdPack = in.readString();
    }

}
