/*
 * Declares the course-list unit: an instance initializer fills the inherited BaseUnit fields with
 * this unit's key and construction settings, getMainPage names UserCourseListActivity as the page
 * to open, and the Parcelable members copy the same eight fields into and out of a Parcel.
 */
package cn.net.eldatia.zjt.units.user_course_list;

import android.os.Parcel;
import android.os.Parcelable;

import cn.net.eldatia.zjt.pdu.utils.BaseUnit;
import cn.net.eldatia.zjt.units.user_course_list.page.UserCourseListActivity;

/**
 * 课程列表容器
 */
public class User_course_list extends BaseUnit implements Parcelable {

    {
        // The instance initializer runs before every constructor body, the Parcel constructor
        // included, so in a restored unit the values read from the Parcel overwrite these
        // defaults.
        unitKey = "user_course_list";
        containerKey = null;
        rootstack = false;
        animat = true;
        construct = "Local";
        constructMode = "Async";
    }


    @Override
    public Class<?> getMainPage() {
        return UserCourseListActivity.class;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly,
        // because Parcel values carry no names; the two booleans travel as one byte each, 1 for
        // true and 0 for false.
        dest.writeString(this.unitKey);
        dest.writeString(this.containerKey);
        dest.writeByte(this.rootstack ? (byte) 1 : (byte) 0);
        dest.writeByte(this.animat ? (byte) 1 : (byte) 0);
        dest.writeString(this.construct);
        dest.writeString(this.constructParam);
        dest.writeString(this.constructMode);
        dest.writeString(this.unitDataUpdatdPack);
    }

    public User_course_list() {
    }

    protected User_course_list(Parcel in) {
        this.unitKey = in.readString();
        this.containerKey = in.readString();
        // Any nonzero byte reads back as true, mirroring the 1/0 encoding in writeToParcel.
        this.rootstack = in.readByte() != 0;
        this.animat = in.readByte() != 0;
        this.construct = in.readString();
        this.constructParam = in.readString();
        this.constructMode = in.readString();
        this.unitDataUpdatdPack = in.readString();
    }

    /**
     * Android finds this static CREATOR field by name to rebuild instances from a Parcel and to
     * allocate typed arrays of them.
     */
    public static final Parcelable.Creator<User_course_list> CREATOR = new Parcelable.Creator<User_course_list>() {
        @Override
        public User_course_list createFromParcel(Parcel source) {
            return new User_course_list(source);
        }

        @Override
        public User_course_list[] newArray(int size) {
            return new User_course_list[size];
        }
    };
}
