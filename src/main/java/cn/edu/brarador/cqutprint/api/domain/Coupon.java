/*
 * Models one coupon: its type, discount figures, validity window, school and activity ids, and a
 * selected flag. It is Parcelable so it can pass between Android components. writeToParcel
 * flattens the fields into a Parcel in a fixed order, and the protected Parcel constructor reads
 * them back in that same order. CREATOR is the hook the platform calls to run that constructor.
 * The int constants at the top are plain codes that callers compare against the int fields.
 */
package cn.edu.brarador.cqutprint.api.domain;

import android.os.Parcel;
import android.os.Parcelable;

public  class Coupon implements Parcelable {
    /**
     * yuzhi, cash, manjian and disount form one group valued 0, 1, 2 and 3. No method in this
     * class compares them with any field, and setCoupon_type accepts any int unchanged.
     */
    public static final int yuzhi=0;
    public static final int cash = 1;
    public static final int manjian = 2;
    public static final int disount = 3;
    /**
     * notuse, used and overdue form a second group valued 2, 3 and 4, which overlaps the first
     * group. 2 is both manjian and notuse, and 3 is both disount and used, so a bare int does not
     * say which group it came from.
     */
    public static final int notuse = 2;
    public static final int used = 3;
    public static final int overdue = 4;
    private String discount_rules;
    /**
     * min_money, discount_rate and discount_money are floats. Amounts such as 0.1 are held only
     * approximately, and each one round-trips through writeFloat and readFloat as the same float.
     */
    private float min_money;
    private int coupon_type;
    private String end_time;
    private String template_url;
    /**
     * can_use is an int, not a boolean, and is parcelled with writeInt, so any value, including
     * ones other than 0 and 1, comes back unchanged.
     */
    private int can_use;
    private String activity_school_ids;
    private String comments;
    private String absolute_url;
    private int coupon_id;
    private String file_name;
    private int code_id;
    private String coupon_name;
    private float discount_rate;
    private String code;
    private String region_limit;
    private String app_name_str;
    private float discount_money;
    private int school_id;
    private String start_time;
    private String md5;
    private int status;
    /**
     * selected is the only boolean field. It is parcelled as a single byte rather than with a
     * boolean write.
     */
    private boolean selected;
    private String print_service_type_name_str;
    private int activity_id;
    private String coupon_type_name;
    public String getDiscount_rules() {
        return discount_rules;
    }

    public void setDiscount_rules(String discount_rules) {
        this.discount_rules = discount_rules;
    }

    public int getCan_use() {
        return can_use;
    }

    public void setCan_use(int can_use) {
        this.can_use = can_use;
    }

    public int getCoupon_type() {
        return coupon_type;
    }

    public void setCoupon_type(int coupon_type) {
        this.coupon_type = coupon_type;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getTemplate_url() {
        return template_url;
    }

    public void setTemplate_url(String template_url) {
        this.template_url = template_url;
    }

    public String getActivity_school_ids() {
        return activity_school_ids;
    }

    public void setActivity_school_ids(String activity_school_ids) {
        this.activity_school_ids = activity_school_ids;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getAbsolute_url() {
        return absolute_url;
    }

    public void setAbsolute_url(String absolute_url) {
        this.absolute_url = absolute_url;
    }

    public int getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(int coupon_id) {
        this.coupon_id = coupon_id;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public int getCode_id() {
        return code_id;
    }

    public void setCode_id(int code_id) {
        this.code_id = code_id;
    }

    public String getCoupon_name() {
        return coupon_name;
    }

    public void setCoupon_name(String coupon_name) {
        this.coupon_name = coupon_name;
    }

    public float getDiscount_rate() {
        return discount_rate;
    }

    public void setDiscount_rate(float discount_rate) {
        this.discount_rate = discount_rate;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRegion_limit() {
        return region_limit;
    }

    public String getPrint_service_type_name_str() {
        return print_service_type_name_str;
    }

    public void setPrint_service_type_name_str(String print_service_type_name_str) {
        this.print_service_type_name_str = print_service_type_name_str;
    }

    public void setRegion_limit(String region_limit) {
        this.region_limit = region_limit;
    }

    public String getApp_name_str() {
        return app_name_str;
    }

    public void setApp_name_str(String app_name_str) {
        this.app_name_str = app_name_str;
    }

    public int getSchool_id() {
        return school_id;
    }

    public void setSchool_id(int school_id) {
        this.school_id = school_id;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public float getDiscount_money() {
        return discount_money;
    }

    public void setDiscount_money(float discount_money) {
        this.discount_money = discount_money;
    }

    public float getMin_money() {
        return min_money;
    }

    public void setMin_money(float min_money) {
        this.min_money = min_money;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(int activity_id) {
        this.activity_id = activity_id;
    }

    public String getCoupon_type_name() {
        return coupon_type_name;
    }

    public void setCoupon_type_name(String coupon_type_name) {
        this.coupon_type_name = coupon_type_name;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor. The platform reads this bitmask only to
        // flag such special contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes all 26 fields, starting with coupon_type_name and ending with the selected byte;
        // flags is ignored. A Parcel stores no field names, so the constructor below must read the
        // same types in the same order. Adding or moving one write without the matching read
        // shifts every later value, for example a string being read where a float was written.
        dest.writeString(this.coupon_type_name);
        dest.writeString(this.discount_rules);
        dest.writeFloat(this.min_money);
        dest.writeInt(this.coupon_type);
        dest.writeString(this.end_time);
        dest.writeString(this.template_url);
        dest.writeString(this.activity_school_ids);
        dest.writeString(this.comments);
        dest.writeString(this.absolute_url);
        dest.writeInt(this.coupon_id);
        dest.writeString(this.file_name);
        dest.writeInt(this.code_id);
        dest.writeString(this.coupon_name);
        dest.writeFloat(this.discount_rate);
        dest.writeString(this.code);
        dest.writeString(this.region_limit);
        dest.writeString(this.print_service_type_name_str);
        dest.writeString(this.app_name_str);
        dest.writeFloat(this.discount_money);
        dest.writeInt(this.school_id);
        dest.writeInt(this.can_use);
        dest.writeString(this.start_time);
        dest.writeString(this.md5);
        dest.writeInt(this.status);
        dest.writeInt(this.activity_id);
        // true becomes 1 and false becomes 0. The reader treats any non-zero byte as true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    /**
     * Leaves every field at its Java default (null, 0, 0.0f or false), for setters to fill later.
     */
    public Coupon() {
    }

    /**
     * Reads the values in exactly the order writeToParcel wrote them. Reading a Parcel that was
     * written by anything else gives misaligned fields.
     */
    protected Coupon(Parcel in) {
        this.coupon_type_name = in.readString();
        this.discount_rules = in.readString();
        this.min_money = in.readFloat();
        this.coupon_type = in.readInt();
        this.end_time = in.readString();
        this.template_url = in.readString();
        this.activity_school_ids = in.readString();
        this.comments = in.readString();
        this.absolute_url = in.readString();
        this.coupon_id = in.readInt();
        this.file_name = in.readString();
        this.code_id = in.readInt();
        this.coupon_name = in.readString();
        this.discount_rate = in.readFloat();
        this.code = in.readString();
        this.region_limit = in.readString();
        this.print_service_type_name_str = in.readString();
        this.app_name_str = in.readString();
        this.discount_money = in.readFloat();
        this.school_id = in.readInt();
        this.can_use = in.readInt();
        this.start_time = in.readString();
        this.md5 = in.readString();
        this.status = in.readInt();
        this.activity_id = in.readInt();
        this.selected = in.readByte() != 0;
    }

    /**
     * The platform finds this factory by its public static final CREATOR name and calls
     * createFromParcel to rebuild a Coupon on the receiving side.
     */
    public static final Parcelable.Creator<Coupon> CREATOR = new Parcelable.Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel source) {
            return new Coupon(source);
        }

        @Override
        public Coupon[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null; the platform fills
            // them afterwards.
            return new Coupon[size];
        }
    };
}
