/*
 * Describes the "my course" unit for the unit framework. The constructor sets its key, its
 * construction settings and its stack and animation flags. getMainPage names MyCourseActivity as
 * the page to open. The Parcelable members let the unit be carried inside Android parcels and
 * rebuilt later.
 */
package cn.net.eldatia.zjt.units.user_course_center;

import android.os.Parcel;
import android.os.Parcelable;

import cn.net.eldatia.zjt.pdu.utils.BaseUnit;
import cn.net.eldatia.zjt.units.user_course_center.page.MyCourseActivity;

public class User_course_center extends BaseUnit implements Parcelable {
    //////“我的课程”界面单元相关定义
    public User_course_center() {
        // Default settings read by the base unit: no container key, not a stack root, animated,
        // built locally and asynchronously.
        containerKey = null;
        rootstack = false;
        animat = true;

        construct = "Local";
        constructMode = "Async";

        unitKey = "user_course_center";
    }

    @Override
    public Class<?> getMainPage() {
        return MyCourseActivity.class;
    }
    //////定义结束

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly.
        // Booleans are stored as one byte: 1 for true, 0 for false.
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
     * Reads the fields back in the same order writeToParcel wrote them; any nonzero byte reads as
     * true.
     */
    protected User_course_center(Parcel in) {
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
     * Android's Parcelable contract uses this CREATOR to rebuild single units and arrays of units.
     */
    public static final Creator<User_course_center> CREATOR = new Creator<User_course_center>() {
        @Override
        public User_course_center createFromParcel(Parcel source) {
            return new User_course_center(source);
        }

        @Override
        public User_course_center[] newArray(int size) {
            return new User_course_center[size];
        }
    };
}
