/*
 * Describes the user_course unit. Its main page depends on whether the course named in
 * constructParam is already owned: if so, the detail page opens; if not, the shopping guide opens.
 * It sets the same fixed defaults as User_area and parcels the same eight fields in the same
 * order.
 */
package cn.net.eldatia.zjt.units.user_course;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.net.eldatia.zjt.pdu.utils.BaseUnit;
import cn.net.eldatia.zjt.units.user_course.page.UserCourseDetailActivity;
import cn.net.eldatia.zjt.units.user_course.page.UserCourseShoppingGuideActivity;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONObject;

public class User_course extends BaseUnit implements Parcelable{

    public User_course() {

        this.containerKey=null;
        this.rootstack=false;
        this.animat=true;
        this.construct="Local";
        this.constructMode = "Async";
        this.unitKey="user_course";
    }

    @Override
    public Class<?> getMainPage() {
        // If constructParam is null or empty, isCourse stays false, constructParam is left
        // unchanged, and the shopping guide page is returned.
        boolean isCourse = false;
        if (!TextUtils.isEmpty(constructParam)) {

            JSONObject cjParam = JsonUtil.parseJsonObject(constructParam);
            // hasVirtualGoods is asked about the "course" kind using the param's "no" value. The
            // answer is written back into constructParam under "type", so calling getMainPage
            // changes the unit's own state. For example, {"no":"7"} for an owned course becomes
            // {"no":"7","type":true}. Calling it again just overwrites "type".
            isCourse = CommonUtil.hasVirtualGoods("course", cjParam.getString("no"));
            cjParam.put("type",isCourse);
            constructParam = cjParam.toJSONString();
        }
        return isCourse?UserCourseDetailActivity.class:UserCourseShoppingGuideActivity.class;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the Parcel constructor's read order exactly; the booleans are written as 1/0
        // bytes.
        dest.writeString(this.unitKey);
        dest.writeString(this.containerKey);
        dest.writeByte(this.rootstack ? (byte) 1 : (byte) 0);
        dest.writeByte(this.animat ? (byte) 1 : (byte) 0);
        dest.writeString(this.construct);
        dest.writeString(this.constructParam);
        dest.writeString(this.constructMode);
        dest.writeString(this.unitDataUpdatdPack);
    }

    protected User_course(Parcel in) {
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
     * Rebuilds User_course objects from a Parcel through the protected constructor. constructParam
     * comes back exactly as it was written, including any "type" already added by getMainPage.
     */
    public static final Creator<User_course> CREATOR = new Creator<User_course>() {
        @Override
        public User_course createFromParcel(Parcel source) {
            return new User_course(source);
        }

        @Override
        public User_course[] newArray(int size) {
            return new User_course[size];
        }
    };
}
