/*
 * Login request body that can also travel between Android components as a Parcelable. Getters and
 * setters hold the eight fields. writeToParcel flattens them, and the protected Parcel
 * constructor, reached through CREATOR, rebuilds them in the same sequence. The public no-argument
 * constructor leaves the strings null and school_id 0 for callers that fill the body through
 * setters.
 */
package cn.edu.brarador.cqutprint.api.domain.requestBean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @类名 cn.edu.brarador.cqutprint.api.domain.requestBean.LoginBody.java
 * @描述 登录实体类
 */
public class LoginBody implements Parcelable {
    private String access_token;
    private String cellphone;
    private String verification_code;
    private int school_id;
    private String type;
    private String invite_phone;
    private String front_channel;
    private String openid;

    public LoginBody() { }

    /**
     * Reads fields in exactly the order writeToParcel writes them (cellphone first, openid last),
     * not in declaration order. Adding, removing or reordering a field on only one side shifts
     * every later value into the wrong field.
     */
    protected LoginBody(Parcel in) {
        cellphone = in.readString();
        verification_code = in.readString();
        // school_id is the only int, so it must be read with readInt at this third position to
        // match writeInt.
        school_id = in.readInt();
        type = in.readString();
        invite_phone = in.readString();
        front_channel = in.readString();
        access_token = in.readString();
        openid = in.readString();
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getVerification_code() {
        return verification_code;
    }

    public void setVerification_code(String verification_code) {
        this.verification_code = verification_code;
    }

    public int getSchool_id() {
        return school_id;
    }

    public void setSchool_id(int school_id) {
        this.school_id = school_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getInvite_phone() {
        return invite_phone;
    }

    public void setInvite_phone(String invite_phone) {
        this.invite_phone = invite_phone;
    }

    public String getFront_channel() {
        return front_channel;
    }

    public void setFront_channel(String front_channel) {
        this.front_channel = front_channel;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    @Override
    public String toString() {
        // Prints every field, verification_code and access_token included, with strings quoted and
        // school_id bare.
        return "LoginBody{" +
                "access_token='" + access_token + '\'' +
                ", cellphone='" + cellphone + '\'' +
                ", verification_code='" + verification_code + '\'' +
                ", school_id=" + school_id +
                ", type='" + type + '\'' +
                ", invite_phone='" + invite_phone + '\'' +
                ", front_channel='" + front_channel + '\'' +
                ", openid='" + openid + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor, so no special contents flag is
        // reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract the Parcel constructor relies on: eight values, seven
        // strings and one int in the third position.
        dest.writeString(cellphone);
        dest.writeString(verification_code);
        dest.writeInt(school_id);
        dest.writeString(type);
        dest.writeString(invite_phone);
        dest.writeString(front_channel);
        dest.writeString(access_token);
        dest.writeString(openid);
    }

    /**
     * Android looks up this static CREATOR field to unparcel a LoginBody. createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Creator<LoginBody> CREATOR = new Creator<LoginBody>() {
        @Override
        public LoginBody createFromParcel(Parcel in) {
            return new LoginBody(in);
        }

        @Override
        public LoginBody[] newArray(int size) {
            // Returns an array of the requested size with every slot null, as Parcelable array
            // creation expects.
            return new LoginBody[size];
        }
    };
}
