/*
 * Describes the question-set list unit. The no-argument constructor fixes its settings: no
 * container key, not a stack root, animated, built locally and asynchronously, with its own unit
 * key. getMainPage names the activity that shows the unit, and the Parcelable methods let the unit
 * travel between components. writeToParcel and the Parcel constructor must handle the same eight
 * fields in the same order, because values are read back by position, not by name.
 */
package cn.net.eldatia.zjt.units.user_question_set_list;

import android.os.Parcel;
import android.os.Parcelable;

import cn.net.eldatia.zjt.pdu.utils.BaseUnit;
import cn.net.eldatia.zjt.units.user_question_set_list.page.UserQuestionSetListActivity;

public class User_question_set_list extends BaseUnit implements Parcelable {

    /**
     * constructParam and unitDataUpdatdPack are not set here.
     */
    public User_question_set_list() {
        containerKey = null;
        rootstack = false;
        animat = true;
        construct = "Local";
        constructMode = "Async";
        unitKey = "user_question_set_list";
    }

    @Override
    public Class<?> getMainPage() {
        return UserQuestionSetListActivity.class;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.unitKey);
        dest.writeString(this.containerKey);
        // Each boolean goes out as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.rootstack ? (byte) 1 : (byte) 0);
        dest.writeByte(this.animat ? (byte) 1 : (byte) 0);
        dest.writeString(this.construct);
        dest.writeString(this.constructParam);
        dest.writeString(this.constructMode);
        dest.writeString(this.unitDataUpdatdPack);
    }

    protected User_question_set_list(Parcel in) {
        this.unitKey = in.readString();
        this.containerKey = in.readString();
        this.rootstack = in.readByte() != 0;
        this.animat = in.readByte() != 0;
        this.construct = in.readString();
        this.constructParam = in.readString();
        this.constructMode = in.readString();
        this.unitDataUpdatdPack = in.readString();
    }

    public static final Parcelable.Creator<User_question_set_list> CREATOR = new Parcelable.Creator<User_question_set_list>() {
        @Override
        public User_question_set_list createFromParcel(Parcel source) {
            return new User_question_set_list(source);
        }

        @Override
        public User_question_set_list[] newArray(int size) {
            return new User_question_set_list[size];
        }
    };
}
