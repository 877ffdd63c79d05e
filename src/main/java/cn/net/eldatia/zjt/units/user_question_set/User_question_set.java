/*
 * Decides which page opens for a question-set unit and lets the unit travel through a Parcel. The
 * constructor fixes the unit key "user_question_set" and its launch settings. getMainPage reads
 * the number "no" from constructParam, checks CommonUtil.hasVirtualGoods for "question_set" with
 * that number, and stores the result back into constructParam as "type". It returns
 * UserQuestionSetDetailActivity when the check is true and UserQuestionSetShoppingGuideActivity
 * otherwise, while writeToParcel and the Parcel constructor copy the same eight fields in the same
 * order.
 */
package cn.net.eldatia.zjt.units.user_question_set;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.net.eldatia.zjt.pdu.utils.BaseUnit;
import cn.net.eldatia.zjt.units.user_question_set.page.UserQuestionSetDetailActivity;
import cn.net.eldatia.zjt.units.user_question_set.page.UserQuestionSetShoppingGuideActivity;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONObject;

public class User_question_set extends BaseUnit implements Parcelable {


    public User_question_set(){
        super();
        this.containerKey = null;
        this.rootstack = false;
        this.animat = true;
        this.construct = "Local";
        this.constructMode = "Async";
        this.unitKey = "user_question_set";
    }

    @Override
    public Class<?> getMainPage() {
        Class<?> pageClass = UserQuestionSetShoppingGuideActivity.class;

        // With a null or empty constructParam nothing is parsed and the shopping-guide page is
        // returned unchanged.
        if(!TextUtils.isEmpty(constructParam)) {
            JSONObject jbObject = JsonUtil.parseJsonObject(constructParam);
            String qsNo = jbObject.getString("no");
            boolean isStudy = CommonUtil.hasVirtualGoods("question_set", qsNo);
            // constructParam is replaced with the rewritten JSON, so calling getMainPage changes
            // the value writeToParcel later copies; {"no":"12"} with a true check gains
            // "type":true.
            jbObject.put("type", isStudy);
            this.constructParam = jbObject.toJSONString();

            if(isStudy) {
                pageClass = UserQuestionSetDetailActivity.class;
            }
        }

        return pageClass;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly; each
        // boolean goes as one byte, 1 for true and 0 for false.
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
     * Reads the fields in the order writeToParcel wrote them; any nonzero byte counts as true.
     */
    protected User_question_set(Parcel in) {
        this.unitKey = in.readString();
        this.containerKey = in.readString();
        this.rootstack = in.readByte() != 0;
        this.animat = in.readByte() != 0;
        this.construct = in.readString();
        this.constructParam = in.readString();
        this.constructMode = in.readString();
        this.unitDataUpdatdPack = in.readString();
    }

    public static final Creator<User_question_set> CREATOR = new Creator<User_question_set>() {
        @Override
        public User_question_set createFromParcel(Parcel source) {
            return new User_question_set(source);
        }

        @Override
        public User_question_set[] newArray(int size) {
            return new User_question_set[size];
        }
    };
}
