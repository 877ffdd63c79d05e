/*
 * Describes one school promotion and carries it across Android Parcels: an availability int, an
 * id, start and end time strings, a title, a detail text and a boolean check flag. The public
 * no-argument constructor makes an empty instance to fill through setters. The protected
 * constructor rebuilds an instance from a Parcel and is reached through CREATOR. Nothing here
 * parses the time strings or checks the availability value.
 */
package cn.edu.brarador.cqutprint.api.domain.activity;

import android.os.Parcel;
import android.os.Parcelable;

public class SchoolActivityDetail  implements Parcelable {

    private int isavilable;//活动是否可用
    private int promotion_id;//活动Id
    private String starttime;//举办时间
    private String promotion_detail;//活动详情
    private String promotion_title;//活动标题
    private String endtime;//活动结束时间
    /**
     * Starts as false; in a Parcel it takes a single byte.
     */
    private boolean check;//是否选中该活动

    public int getIsavilable() {
        return isavilable;
    }

    public void setIsavilable(int isavilable) {
        this.isavilable = isavilable;
    }

    public int getPromotion_id() {
        return promotion_id;
    }

    public void setPromotion_id(int promotion_id) {
        this.promotion_id = promotion_id;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getPromotion_detail() {
        return promotion_detail;
    }

    public void setPromotion_detail(String promotion_detail) {
        this.promotion_detail = promotion_detail;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getPromotion_title() {
        return promotion_title;
    }

    public void setPromotion_title(String promotion_title) {
        this.promotion_title = promotion_title;
    }

    public SchoolActivityDetail() {
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * The write order is not the declaration order: check is written before endtime. The Parcel
     * constructor reads in this same sequence, so both methods must change together or every later
     * field gets shifted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.isavilable);
        dest.writeInt(this.promotion_id);
        dest.writeString(this.starttime);
        dest.writeString(this.promotion_detail);
        dest.writeString(this.promotion_title);
        // A boolean has no direct write here, so true goes out as 1 and false as 0.
        dest.writeByte(this.check ? (byte) 1 : (byte) 0);
        dest.writeString(this.endtime);
    }

    protected SchoolActivityDetail(Parcel in) {
        this.isavilable = in.readInt();
        this.promotion_id = in.readInt();
        this.starttime = in.readString();
        this.promotion_detail = in.readString();
        this.promotion_title = in.readString();
        // Any nonzero byte reads back as true, so a written 1 gives true and a written 0 gives
        // false.
        this.check = in.readByte() != 0;
        this.endtime = in.readString();
    }

    public static final Parcelable.Creator<SchoolActivityDetail> CREATOR = new Parcelable.Creator<SchoolActivityDetail>() {
        @Override
        public SchoolActivityDetail createFromParcel(Parcel source) {
            return new SchoolActivityDetail(source);
        }

        @Override
        public SchoolActivityDetail[] newArray(int size) {
            return new SchoolActivityDetail[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the contents include no file descriptors.
        return 0;
    }

}
