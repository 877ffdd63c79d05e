/*
 * Describes the "user_note" unit, built locally and asynchronously, with ZjtUserNoteActivity as
 * its page. It is sent as a Parcelable: eight fields are written in a fixed order and read back in
 * the same order.
 */
package cn.net.eldatia.zjt.units.user_note;

import android.os.Parcel;
import android.os.Parcelable;

import cn.net.eldatia.zjt.pdu.utils.BaseUnit;
import cn.net.eldatia.zjt.units.user_note.page.ZjtUserNoteActivity;

public class User_note extends BaseUnit implements Parcelable {

    public User_note() {

        super();
        /*

        可以为你的单元配置属性
         */
        containerKey = null;

        rootstack = false;
        animat = true;
        construct = "Local";
        constructMode = "Async";

        unitKey = "user_note";
    }

    @Override
    public Class<?> getMainPage() {
        return ZjtUserNoteActivity.class;
    }

    public static final Creator<User_note> CREATOR = new Creator<User_note>() {
        @Override
        public User_note createFromParcel(Parcel in) {
            return new User_note(in);
        }

        @Override
        public User_note[] newArray(int size) {
            return new User_note[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in User_note(Parcel). Booleans are written as
        // the bytes 1 and 0.
        dest.writeString(unitKey);
        dest.writeString(containerKey);
        dest.writeByte((byte) (rootstack ? 0x01 : 0x00));
        dest.writeByte((byte) (animat ? 0x01 : 0x00));

        dest.writeString(construct);
        dest.writeString(constructParam);
        dest.writeString(constructMode);
        dest.writeString(unitDataUpdatdPack);
    }

    /**
     * Only BaseUnit's no-argument constructor runs here, so the defaults from User_note() are not
     * applied and every field comes from the parcel.
     */
    protected User_note(Parcel in) {
        unitKey = in.readString();
        containerKey = in.readString();
        // Any nonzero byte reads back as true.
        rootstack = in.readByte() != 0x00;
        animat = in.readByte() != 0x00;
        construct = in.readString();
        constructParam = in.readString();
        constructMode = in.readString();
        unitDataUpdatdPack = in.readString();
    }
}
