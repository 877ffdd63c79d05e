/*
 * Describes the subject group unit. The no-argument constructor fills the BaseUnit fields with
 * this unit's defaults: key user_subjectgroup, Local and Async construction, animated, not a stack
 * root and no container. getMainPage names UserSubjectGroupActivity as the screen to open. The
 * unit is Parcelable so it can travel in an Intent extra, and writeToParcel and the Parcel
 * constructor must keep the same eight-field order.
 */
package cn.net.eldatia.zjt.units.user_subjectgroup;

import android.os.Parcel;
import android.os.Parcelable;

import cn.net.eldatia.zjt.pdu.utils.BaseUnit;
import cn.net.eldatia.zjt.units.user_subjectgroup.page.UserSubjectGroupActivity;

public class User_subjectgroup extends BaseUnit implements Parcelable {

    public User_subjectgroup() {
        containerKey = null;
        rootstack = false;
        animat = true;
        construct = "Local";
        constructMode = "Async";
        unitKey = "user_subjectgroup";
    }


    @Override
    public Class<?> getMainPage() {
        return UserSubjectGroupActivity.class;
    }




    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.unitKey);
        dest.writeString(this.containerKey);
        // The two flags are written as the bytes 1 or 0, and on reading any non-zero byte counts
        // as true.
        dest.writeByte(this.rootstack ? (byte) 1 : (byte) 0);
        dest.writeByte(this.animat ? (byte) 1 : (byte) 0);
        dest.writeString(this.construct);
        dest.writeString(this.constructParam);
        dest.writeString(this.constructMode);
        dest.writeString(this.unitDataUpdatdPack);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding a field to one side
     * without the other shifts every later read.
     */
    protected User_subjectgroup(Parcel in) {
        this.unitKey = in.readString();
        this.containerKey = in.readString();
        this.rootstack = in.readByte() != 0;
        this.animat = in.readByte() != 0;
        this.construct = in.readString();
        this.constructParam = in.readString();
        this.constructMode = in.readString();
        this.unitDataUpdatdPack = in.readString();
    }

    public static final Creator<User_subjectgroup> CREATOR = new Creator<User_subjectgroup>() {
        @Override
        public User_subjectgroup createFromParcel(Parcel source) {
            return new User_subjectgroup(source);
        }

        @Override
        public User_subjectgroup[] newArray(int size) {
            return new User_subjectgroup[size];
        }
    };
}
