/*
 * Describes a group of images. It holds the group and user ids, a name, a creation time, a PDF
 * path, a selected-page count, two selection flags and the list of ImageClipinfo items. It is
 * Parcelable, and writeToParcel and the Parcel constructor share one field order. The images list
 * is nested through ImageClipinfo.CREATOR, so each image carries its own full parcel layout.
 */
package cn.edu.brarador.cqutprint.module.copy;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ImageGroup implements Parcelable {

    /**
     * groupid是文件组的编号
     */
    private int groupid;
    private int userid;
    /**
     * name是文件件组的名字
     */
    private String name;
    /**
     * 文件组的创建时间
     */
    private  String time;

    private  String pdf_path;

    /**
     * pdf_path是服务器生成pdf图片的对外URL
     */
    public void setPdf_path(String pdf_path) {
        this.pdf_path = pdf_path;
    }

    public String getPdf_path() {
        return pdf_path;
    }

    public int getGroupid() {
        return groupid;
    }

    public void setGroupid(int groupid) {
        this.groupid = groupid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * isSelect是用用户是否选择了该文件组
     */
    private boolean isSelect;

    public boolean isAbleToSelect() {
        return ableToSelect;
    }

    public void setAbleToSelect(boolean ableToSelect) {
        this.ableToSelect = ableToSelect;
    }

    private boolean ableToSelect;

    public List<ImageClipinfo> getImages() {
        return images;
    }

    public void setImages(List<ImageClipinfo> images) {
        this.images = images;
    }

    /**
     * images表示该文件组的图片
     */
    private List<ImageClipinfo> images;

    @Override
    public String toString() {
        // Omits userid, pdf_path and pages.
        return "ImageGroup{" +
                "ableToSelect=" + ableToSelect +
                ", groupid=" + groupid +
                ", name='" + name + '\'' +
                ", time='" + time + '\'' +
                ", isSelect=" + isSelect +
                ", images=" + images +
                '}';
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getUserid() {
        return userid;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    /**
     * PDF的已选页数
     */
    private int pages;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the Parcel constructor read for read.
        parcel.writeInt(groupid);
        parcel.writeInt(userid);
        parcel.writeString(name);
        parcel.writeString(time);
        parcel.writeString(pdf_path);
        parcel.writeInt(pages);
        // Both flags are stored as bytes, 1 or 0.
        parcel.writeByte((byte) (isSelect ? 1 : 0));
        parcel.writeByte((byte) (ableToSelect ? 1 : 0));
        // Each ImageClipinfo is written through its own writeToParcel. A null list is written as a
        // null marker rather than as an empty list.
        parcel.writeTypedList(images);
    }
    /**
     * Empty constructor; images stays null until setImages is called.
     */
    public ImageGroup() {
    }

    protected ImageGroup(Parcel in) {
        groupid = in.readInt();
        userid = in.readInt();
        name = in.readString();
        time = in.readString();
        pdf_path = in.readString();
        pages = in.readInt();
        // Any nonzero byte reads as true.
        isSelect = in.readByte() != 0;
        ableToSelect = in.readByte() != 0;
        // Rebuilds the list with ImageClipinfo.CREATOR. It returns an ArrayList, or null if a null
        // list was written.
        images = in.createTypedArrayList(ImageClipinfo.CREATOR);
    }

    /**
     * Lets Android rebuild ImageGroup objects and arrays from a Parcel.
     */
    public static final Creator<ImageGroup> CREATOR = new Creator<ImageGroup>() {
        @Override
        public ImageGroup createFromParcel(Parcel in) {
            return new ImageGroup(in);
        }

        @Override
        public ImageGroup[] newArray(int size) {
            return new ImageGroup[size];
        }
    };
}
