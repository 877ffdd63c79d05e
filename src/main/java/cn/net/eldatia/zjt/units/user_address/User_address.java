/*
 * Describes the user address unit. The constructor fixes its key and launch settings, and
 * getMainPage picks the edit or list activity from constructParam. The Parcel methods save and
 * restore the BaseUnit state first and then the unit's eight fields.
 */
package cn.net.eldatia.zjt.units.user_address;

import android.os.Parcel;
import android.os.Parcelable;

import cn.net.eldatia.zjt.pdu.utils.BaseUnit;
import cn.net.eldatia.zjt.units.user_address.page.AddressEditActivity;
import cn.net.eldatia.zjt.units.user_address.page.AddressListActivity;
import cn.net.eldatia.zjt.utils.JsonUtil;

public class User_address extends BaseUnit {


    public User_address() {
         containerKey = null;
         rootstack = false;
         animat = true;
         construct = "Local";
         constructMode = "Async";
         unitKey = "user_address";
    }

    @Override
    protected Class<?> getMainPage() {
        // constructParam must hold a JSON object: type 1 opens the edit page and any other value
        // opens the list. For example, {"type":1} gives AddressEditActivity, while {"type":2} or a
        // missing type (read as 0) gives AddressListActivity.
        return JsonUtil.parseJsonObject(constructParam).getIntValue("type")==1? AddressEditActivity.class: AddressListActivity.class;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes its part first. The Parcel constructor calls super(in) first and
        // then reads the same fields in the same order, so both sides must change together.
        super.writeToParcel(dest, flags);
        dest.writeString(unitKey);
        dest.writeString(containerKey);
        dest.writeByte(rootstack ? (byte) 1 : (byte) 0);
        dest.writeByte(animat ? (byte) 1 : (byte) 0);
        dest.writeString(construct);
        dest.writeString(constructParam);
        dest.writeString(constructMode);
        dest.writeString(unitDataUpdatdPack);
    }

    public static final Parcelable.Creator<User_address> CREATOR = new Parcelable.Creator<User_address>() {
        @Override
        public User_address createFromParcel(Parcel source) {
            return new User_address(source);
        }

        @Override
        public User_address[] newArray(int size) {
            return new User_address[size];
        }
    };

    protected User_address(Parcel in) {
        super(in);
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
