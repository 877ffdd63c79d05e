/*
 * Holds one ad record: the id, the next-action URL, the slot and zone ids, the image download URL
 * with its md5, the local file name, and a NativeAdResponse kept only in memory. It is Parcelable,
 * so it can be passed between Android components. writeToParcel and the Parcel constructor move
 * seven fields in one fixed order, and CREATOR links the two. Equality depends only on nexturl,
 * banner_id and zone_id.
 */
package cn.edu.brarador.cqutprint.module.ad.domain;

import android.os.Parcel;
import android.os.Parcelable;

import cn.edu.brarador.cqutprint.annotation.MyAnnotation;

import com.beizi.ad.NativeAdResponse;

public class Ad implements Parcelable{
    public final static int nullid = -1;

    /**
     * Empty constructor for building an ad field by field through the setters.
     */
    public Ad() {

    }
    /**
     * Two ads are equal when nexturl, banner_id and zone_id match. id, url, md5, filename and
     * nativeAdResponse are ignored. A null nexturl only matches another null nexturl.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof Ad){
            Ad b = (Ad) obj;
            // Compares nexturl with nulls allowed. If b.nexturl is null, this one must be null
            // too; otherwise String.equals decides, so "a" against null gives false.
            if(b.nexturl == null ? nexturl != null : !b.nexturl.equals(nexturl)){
                return false;
            }
            if(b.banner_id != banner_id){
                return false;
            }
            if(b.zone_id != zone_id){
                return false;
            }
        }else{
            // Anything that is not an Ad, including null, is never equal.
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Leaves out filename and nativeAdResponse.
        return "Ad{" +
                "banner_id=" + banner_id +
                ", id=" + id +
                ", nexturl='" + nexturl + '\'' +
                ", zone_id=" + zone_id +
                ", url='" + url + '\'' +
                ", md5='" + md5 + '\'' +
                '}';
    }

    public NativeAdResponse getNativeAdResponse() {
        return nativeAdResponse;
    }

    public void setNativeAdResponse(NativeAdResponse nativeAdResponse) {
        this.nativeAdResponse = nativeAdResponse;
    }

    /**
     * id 是广告ID
     */
    @MyAnnotation.Ignore
    private int id;

    /**
     * 广告下一步动作的URL
     */
    private String nexturl;

    /**
     * banner_id是广告位ID
     */
    private int banner_id;

    /**
     * zone_id是广告区ID
     */
    private int zone_id;
    /**
     * URL是图片广告的下载地址
     */
    private String url;

    /**
     * md5是图片广告文件的md5码
     */
    private String md5;

    /**
     *本地图片的文件名
     */
    private String filename;
    /**
     * This field is not written to the parcel, so an Ad rebuilt from a Parcel has it null until
     * setNativeAdResponse is called.
     */
    @MyAnnotation.Ignore
    private NativeAdResponse nativeAdResponse;

    /**
     * Reads in the same order writeToParcel writes: id, nexturl, banner_id, zone_id, url, md5,
     * filename. Changing one side without the other shifts every later value into the wrong field.
     */
    protected Ad(Parcel in) {
        id = in.readInt();
        nexturl = in.readString();
        banner_id = in.readInt();
        zone_id = in.readInt();
        url = in.readString();
        md5 = in.readString();
        filename = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here must match the Parcel constructor read for read.
        parcel.writeInt(id);
        parcel.writeString(nexturl);
        parcel.writeInt(banner_id);
        parcel.writeInt(zone_id);
        parcel.writeString(url);
        parcel.writeString(md5);
        parcel.writeString(filename);
    }

    /**
     * Lets Android rebuild single Ad objects and Ad arrays from a Parcel.
     */
    public static final Creator<Ad> CREATOR = new Creator<Ad>() {
        @Override
        public Ad createFromParcel(Parcel in) {
            return new Ad(in);
        }

        @Override
        public Ad[] newArray(int size) {
            return new Ad[size];
        }
    };

    public String getNexturl() {
        return nexturl;
    }

    public void setNexturl(String nexturl) {
        this.nexturl = nexturl;
    }

    public int getBanner_id() {
        return banner_id;
    }

    public void setBanner_id(int banner_id) {
        this.banner_id = banner_id;
    }

    public int getZone_id() {
        return zone_id;
    }

    public void setZone_id(int zone_id) {
        this.zone_id = zone_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
