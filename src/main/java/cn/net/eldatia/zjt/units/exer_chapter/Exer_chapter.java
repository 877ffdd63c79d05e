/*
 * Describes the exer_chapter unit to the BaseUnit framework. The public constructor fills its
 * configuration fields with fixed defaults, and getMainPage names the activity that shows the
 * unit. The Parcelable methods flatten an instance into a Parcel and rebuild it by writing and
 * reading the same eight fields.
 */
package cn.net.eldatia.zjt.units.exer_chapter;

import android.os.Parcel;
import android.os.Parcelable;

import cn.net.eldatia.zjt.pdu.utils.BaseUnit;
import cn.net.eldatia.zjt.units.exer_chapter.page.ZjtExerChapterActivity;

public class Exer_chapter extends BaseUnit implements Parcelable{

    /**
     * constructParam and unitDataUpdatdPack are not set here, so a new instance keeps whatever
     * BaseUnit gives them.
     */
    public Exer_chapter(){
        containerKey = null;
        rootstack = false;
        animat = true;
        construct = "Local";
        constructMode = "Async";
        unitKey = "exer_chapter";
    }
    @Override
    public Class<?> getMainPage() {
        return ZjtExerChapterActivity.class;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel is read by position, so this order must match the parcel constructor field for
        // field. Booleans go out as one byte, 1 or 0.
        dest.writeString(this.unitKey);
        dest.writeString(this.containerKey);
        dest.writeByte(this.rootstack ? (byte) 1 : (byte) 0);
        dest.writeByte(this.animat ? (byte) 1 : (byte) 0);
        dest.writeString(this.construct);
        dest.writeString(this.constructParam);
        dest.writeString(this.constructMode);
        dest.writeString(this.unitDataUpdatdPack);
    }

    protected Exer_chapter(Parcel in) {
        this.unitKey = in.readString();
        this.containerKey = in.readString();
        // Any nonzero byte reads back as true.
        this.rootstack = in.readByte() != 0;
        this.animat = in.readByte() != 0;
        this.construct = in.readString();
        this.constructParam = in.readString();
        this.constructMode = in.readString();
        this.unitDataUpdatdPack = in.readString();
    }

    public static final Parcelable.Creator<Exer_chapter> CREATOR = new Parcelable.Creator<Exer_chapter>() {
        @Override
        public Exer_chapter createFromParcel(Parcel source) {
            return new Exer_chapter(source);
        }

        @Override
        public Exer_chapter[] newArray(int size) {
            return new Exer_chapter[size];
        }
    };

}
