/*
 * Describes the user_area unit: the no-argument constructor sets its fixed defaults, getMainPage
 * names UserAreaActivity as the screen to open, and the Parcelable methods copy eight fields out
 * and back in. writeToParcel and the Parcel constructor must stay in step, because each one
 * depends on the other's order.
 */
package cn.net.eldatia.zjt.units.user_area;

import android.os.Parcel;
import android.os.Parcelable;

import cn.net.eldatia.zjt.pdu.utils.BaseUnit;
import cn.net.eldatia.zjt.units.user_area.page.UserAreaActivity;

public class User_area extends BaseUnit implements Parcelable{

    public User_area() {

        this.containerKey=null;
        this.rootstack=false;
        this.animat=true;
        this.construct="Local";
        this.constructMode = "Async";
        this.unitKey="user_area";
    }

    @Override
    public Class<?> getMainPage() {
        return UserAreaActivity.class;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values are read back by position, so this write order must match the Parcel
        // constructor field for field. The two booleans travel as single bytes: 1 for true, 0 for
        // false.
        dest.writeString(this.unitKey);
        dest.writeString(this.containerKey);
        dest.writeByte(this.rootstack ? (byte) 1 : (byte) 0);
        dest.writeByte(this.animat ? (byte) 1 : (byte) 0);
        dest.writeString(this.construct);
        dest.writeString(this.constructParam);
        dest.writeString(this.constructMode);
        dest.writeString(this.unitDataUpdatdPack);
    }

    protected User_area(Parcel in) {
        this.unitKey = in.readString();
        this.containerKey = in.readString();
        // Any nonzero byte reads as true, so the 1 written for true comes back as true.
        this.rootstack = in.readByte() != 0;
        this.animat = in.readByte() != 0;
        this.construct = in.readString();
        this.constructParam = in.readString();
        this.constructMode = in.readString();
        this.unitDataUpdatdPack = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild User_area objects from a Parcel. Single
     * objects come from the protected Parcel constructor, and newArray only allocates an empty
     * array of the given size.
     */
    public static final Creator<User_area> CREATOR = new Creator<User_area>() {
        @Override
        public User_area createFromParcel(Parcel source) {
            return new User_area(source);
        }

        @Override
        public User_area[] newArray(int size) {
            return new User_area[size];
        }
    };
}
