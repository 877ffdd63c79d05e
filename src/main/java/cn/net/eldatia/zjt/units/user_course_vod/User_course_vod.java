/*
 * Describes the user_course_vod unit, whose main page is UserCourseVodActivity, and lets it travel
 * inside a Parcel. The no-argument constructor fills in the unit's default settings. writeToParcel
 * and the Parcel constructor carry eight fields across in one fixed order, and CREATOR is the
 * entry point Android uses to rebuild the object.
 */
package cn.net.eldatia.zjt.units.user_course_vod;

import android.os.Parcel;
import android.os.Parcelable;

import cn.net.eldatia.zjt.pdu.utils.BaseUnit;
import cn.net.eldatia.zjt.units.user_course_vod.page.UserCourseVodActivity;

public class User_course_vod extends BaseUnit implements Parcelable {


    public User_course_vod() {
        super();

        this.containerKey = null;
        this.rootstack = false;
        this.animat = true;

        this.construct = "Server";
        this.constructMode = "Sync";

        this.unitKey = "user_course_vod";
    }

    @Override
    public Class<?> getMainPage() {
        return UserCourseVodActivity.class;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.unitKey);
        dest.writeString(this.containerKey);
        // Parcel has no boolean write here, so each flag goes as one byte, 1 for true and 0 for
        // false.
        dest.writeByte(this.rootstack ? (byte) 1 : (byte) 0);
        dest.writeByte(this.animat ? (byte) 1 : (byte) 0);
        dest.writeString(this.construct);
        dest.writeString(this.constructParam);
        dest.writeString(this.constructMode);
        dest.writeString(this.unitDataUpdatdPack);
    }

    /**
     * The implicit BaseUnit no-argument constructor runs first, and these reads then overwrite its
     * fields. Reads must follow writeToParcel's order exactly; adding or moving a field on only
     * one side shifts every later read onto the wrong value.
     */
    protected User_course_vod(Parcel in) {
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
     * Parcelable requires this static CREATOR; newArray returns an array of the given size with
     * every slot null.
     */
    public static final Creator<User_course_vod> CREATOR = new Creator<User_course_vod>() {
        @Override
        public User_course_vod createFromParcel(Parcel source) {return new User_course_vod(source);}

        @Override
        public User_course_vod[] newArray(int size) { return new User_course_vod[size]; }
    };
}
