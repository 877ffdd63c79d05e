/*
 * Carries one picked image through processing. It holds the source path, the processed output
 * path, two maps of extra output paths keyed by integer, the four corner points before correction,
 * an edge-recognition flag, the rotation and a search map id. It is Parcelable, and writeToParcel
 * and the Parcel constructor share a fixed field order. equals and hashCode both use the pair
 * fileid and order, so two entries for the same file at different positions are distinct.
 */
package cn.edu.brarador.cqutprint.module.copy;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class ImageClipinfo implements Parcelable {
    /**
     * order字段是在图片加入到收纳盒时，图片在组内的顺序
     */
    private int order;
    private String name;
    private int fileid;
    /**
     * originPath是用户选择图片的url
     */
    private String originPath;
    /**
     * clipOutPath是处理过后的图片URL
     */
    private String clipOutPath;
    /**
     * 顺时针旋转，zhandian,附件等处理后的图片都要存在这里
     */
    private Map<Integer,String> srcPath = new HashMap<>();

    /**
     * 二值化图片
     */
    private Map<Integer,String> grayOutPath = new HashMap<>();

    /**
     * 图片的矫正前的四个顶点位置
     */
    private PointF topLeft;
    private PointF topRight;
    private PointF bottomLeft;
    private PointF bottomRight;
    /**
     * Defaults to false until setEdgeRecongized is called.
     */
    private boolean isEdgeRecongized;
    /**
     * 矫正后，旋转的角度
     */
    private int rotate = 360;
    // 搜索的map_id
    private int map_id;

    /**
     * Returns the field itself, not a copy, so changes made by the caller show up in this object.
     */
    public Map<Integer, String> getGrayOutPath() {
        return grayOutPath;
    }

    public void setGrayOutPath(Map<Integer, String> grayOutPath) {
        this.grayOutPath = grayOutPath;
    }

    /**
     * Returns the live map, so puts by callers are stored directly here.
     */
    public Map<Integer, String> getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(Map<Integer, String> srcPath) {
        this.srcPath = srcPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFileid() {
        return fileid;
    }

    public void setFileid(int fileid) {
        this.fileid = fileid;
    }


    public PointF getTopLeft() {
        return topLeft;
    }

    public void setTopLeft(PointF topLeft) {
        this.topLeft = topLeft;
    }

    public PointF getTopRight() {
        return topRight;
    }

    public void setTopRight(PointF topRight) {
        this.topRight = topRight;
    }

    public PointF getBottomLeft() {
        return bottomLeft;
    }

    public void setBottomLeft(PointF bottomLeft) {
        this.bottomLeft = bottomLeft;
    }

    public PointF getBottomRight() {
        return bottomRight;
    }

    public void setBottomRight(PointF bottomRight) {
        this.bottomRight = bottomRight;
    }

    public boolean isEdgeRecongized() {
        return isEdgeRecongized;
    }

    public void setEdgeRecongized(boolean edgeRecongized) {
        isEdgeRecongized = edgeRecongized;
    }




    public String getOriginPath() {
        return originPath;
    }

    public void setOriginPath(String originPath) {
        this.originPath = originPath;
    }

    public String getClipOutPath() {
        return clipOutPath;
    }

    public void setClipOutPath(String clipOutPath) {
        this.clipOutPath = clipOutPath;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof ImageClipinfo){
            ImageClipinfo rhs = (ImageClipinfo) obj;
            // Both fileid and order must match. For example, fileid 7 with order 0 and fileid 7
            // with order 1 are not equal.
            if(rhs.getFileid() == this.fileid && rhs.order == this.order){
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects hash alike. For example, fileid 7
        // with order 2 gives 31*7+2 = 219.
        return 31 * fileid + order;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Empty constructor. The two path maps start as empty HashMaps and rotate starts at 360.
     */
    public ImageClipinfo() {
    }

    /**
     * Reads in writeToParcel's order. The four corners are read as Parcelables using PointF's
     * class loader.
     */
    protected ImageClipinfo(Parcel in) {
        order = in.readInt();
        name = in.readString();
        fileid = in.readInt();
        originPath = in.readString();
        clipOutPath = in.readString();
        topLeft = in.readParcelable(PointF.class.getClassLoader());
        topRight = in.readParcelable(PointF.class.getClassLoader());
        bottomLeft = in.readParcelable(PointF.class.getClassLoader());
        bottomRight = in.readParcelable(PointF.class.getClassLoader());
        // The boolean is stored as a byte, and any nonzero byte reads as true.
        isEdgeRecongized = in.readByte() != 0;
        rotate = in.readInt();
        map_id = in.readInt();
        // readValue returns a new map, replacing the empty HashMap from the field initializer. If
        // null was written, the field becomes null. The casts are unchecked.
        srcPath = (Map) in.readValue(srcPath.getClass().getClassLoader());
        grayOutPath = (Map) in.readValue(grayOutPath.getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the parcel layout that the Parcel constructor expects.
        dest.writeInt(order);
        dest.writeString(name);
        dest.writeInt(fileid);
        dest.writeString(originPath);
        dest.writeString(clipOutPath);
        dest.writeParcelable(topLeft, flags);
        dest.writeParcelable(topRight, flags);
        dest.writeParcelable(bottomLeft, flags);
        dest.writeParcelable(bottomRight, flags);
        // Written as 1 for true and 0 for false.
        dest.writeByte((byte) (isEdgeRecongized ? 1 : 0));
        dest.writeInt(rotate);
        dest.writeInt(map_id);
        // Both maps go through writeValue as generic maps of Integer keys to String values.
        dest.writeValue(srcPath);
        dest.writeValue(grayOutPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild ImageClipinfo objects and arrays from a Parcel.
     */
    public static final Creator<ImageClipinfo> CREATOR = new Creator<ImageClipinfo>() {
        @Override
        public ImageClipinfo createFromParcel(Parcel in) {
            return new ImageClipinfo(in);
        }

        @Override
        public ImageClipinfo[] newArray(int size) {
            return new ImageClipinfo[size];
        }
    };

    @Override
    public String toString() {
        // Lists every field, including both path maps.
        return "ImageClipinfo{" +
                "bottomLeft=" + bottomLeft +
                ", order=" + order +
                ", name='" + name + '\'' +
                ", fileid=" + fileid +
                ", originPath='" + originPath + '\'' +
                ", srcPath='" + srcPath + '\'' +
                ", clipOutPath='" + clipOutPath + '\'' +
                ", grayOutPath='" + grayOutPath + '\'' +
                ", topLeft=" + topLeft +
                ", topRight=" + topRight +
                ", bottomRight=" + bottomRight +
                ", isEdgeRecongized=" + isEdgeRecongized +
                ", rotate=" + rotate +
                ", map_id=" + map_id +
                '}';
    }

    public int getMap_id() {
        return map_id;
    }

    public void setMap_id(int map_id) {
        this.map_id = map_id;
    }
}
