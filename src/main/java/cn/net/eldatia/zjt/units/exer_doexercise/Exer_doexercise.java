/*
 * Describes the "exer_doexercise" unit, whose main page is ExerDoexerciseActivity. It can be
 * passed through a Parcel. The public constructor sets its fixed defaults, and the Parcel
 * constructor restores all eight fields in the same order writeToParcel writes them.
 */
package cn.net.eldatia.zjt.units.exer_doexercise;

import android.os.Parcel;
import android.os.Parcelable;

import cn.net.eldatia.zjt.pdu.utils.BaseUnit;
import cn.net.eldatia.zjt.units.exer_doexercise.page.ExerDoexerciseActivity;

public class Exer_doexercise extends BaseUnit implements Parcelable {

    @Override
    public Class<?> getMainPage() {
        return ExerDoexerciseActivity.class;
    }

    public Exer_doexercise() {
        containerKey = null;
        rootstack = false;
        animat = true;
        construct = "Server";
        constructMode = "Sync";
        unitKey = "exer_doexercise";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the reads in the Parcel constructor exactly. Booleans are stored
     * as a byte of 1 or 0.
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


    /**
     * Fields are read in the same order they were written. Any non-zero byte is read as true.
     */
    protected Exer_doexercise(Parcel in) {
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
     * The Parcelable contract requires this creator, which rebuilds instances through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Exer_doexercise> CREATOR = new Parcelable.Creator<Exer_doexercise>() {
        @Override
        public Exer_doexercise createFromParcel(Parcel source) {
            return new Exer_doexercise(source);
        }

        @Override
        public Exer_doexercise[] newArray(int size) {
            return new Exer_doexercise[size];
        }
    };
}
