/*
 * Holds one print file's data for both its local copy and its cloud copy, as a serializable
 * response object that extends BaseResp. Local fields (path, size, page count, selection flag,
 * price) and cloud fields (print status, progress, share counters) sit side by side. A caller
 * fills whichever group applies and leaves the other at its Java defaults. Beyond plain accessors,
 * the only logic is setStatus(int), which turns a numeric print status into display text, and
 * toString, which renders the fields for logs.
 */
package cn.edu.brarador.cqutprint.api.domain;

import java.io.Serializable;

/**
 * 存储在本地和云端的打印文件信息
 */
public class FileItem extends BaseResp implements Serializable {
    //----------------------本地文件的属性------------------------
    private String path;
    private String filename;
    private String suffix;
    /**
     * A raw long stored as given; nothing in this class converts or checks it, so its unit is
     * whatever the caller used when setting it.
     */
    private long lastModified;//最后修改时间的时间戳
    private long fileSize;//文件大小
    private int pageNum;//PDF文件的页码
    private int printNumbers;//每次打印的编号
    private int attachmentId;//文件ID
    private String printSet;//打印设置
    private String uploadtime;//打印文件的上传时间
    private float money;//预计所需价格
    /**
     * Public, and also reachable through isCheck/setCheck, so direct writes and setter calls
     * change the same flag; it starts false, so a new item is unselected.
     */
    public boolean check = false;//是否已选中
    //----------------------本地文件的属性------------------------
    //----------------------云端文件的属性------------------------
    private String status;//打印状态：未打印 已打印 打印失败
    private int progress;//打印进度
    private boolean complete;//是否完成（true：完成）
    private int isrefund;//是否已申请打印返还
    private int shareid;//共享ID
    private int printcnt;//打印次数
    private int readcnt;//阅读次数
    private int collectcnt;//收藏次数
    //----------------------云端文件的属性------------------------
    private String objectKey;

    private String savePath;//文件的存储路径
    private String imgname;//文件的名字
    private int index;
    private String imgLocalpath;
    private int share;
    /**
     * An int rather than a boolean; this class reads and writes it without interpreting any
     * particular value.
     */
    private int double_side;//是否双面打印

    private String sharePersonName;//共享人名字

    /**
     * one_side_A4 and two_side_A4 are stored independently of money; nothing here derives money
     * from them or from pageNum, so money holds only what setMoney last stored.
     */
    private float one_side_A4;//单面价格

    private float two_side_A4;

    /**
     * Exposed as isExpand/setExpand rather than getIsExpand, and starts false until
     * setExpand(true) is called.
     */
    private boolean isExpand;//是否已经展开子项目


    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * Stores the text exactly as given, bypassing the numeric mapping in setStatus(int); both
     * overloads write the same status field, so whichever call comes last wins.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public int getDouble_side() {
        return double_side;
    }

    public void setDouble_side(int double_side) {
        this.double_side = double_side;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }


    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public int getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(int attachmentId) {
        this.attachmentId = attachmentId;
    }


    public String getPrintSet() {
        return printSet;
    }

    public void setPrintSet(String printSet) {
        this.printSet = printSet;
    }

    public int getPrintNumbers() {
        return printNumbers;
    }

    public void setPrintNumbers(int printNumbers) {
        this.printNumbers = printNumbers;
    }

    /**
     * The accessors are named UploadTime while the field is uploadtime, and toString labels it
     * uploadTime; all three refer to the same value.
     */
    public String getUploadTime() {
        return uploadtime;
    }

    public void setUploadTime(String uploadtime) {
        this.uploadtime = uploadtime;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Maps a numeric code to display text: 0 gives 未打印 and 1 gives 已打印. Every other value, for
     * example 2, 99 or -1, falls through to 打印失败, so an unrecognised code is shown as a failed
     * print rather than rejected.
     */
    public void setStatus(int status) {
        if (status == 0) {
            this.status = "未打印";
        } else if (status == 1) {
            this.status = "已打印";
        } else {
            this.status = "打印失败";
        }
    }

    public String getSharePersonName() {
        return sharePersonName;
    }

    public void setSharePersonName(String sharePersonName) {
        this.sharePersonName = sharePersonName;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public int getIsrefund() {
        return isrefund;
    }

    public void setIsrefund(int isrefund) {
        this.isrefund = isrefund;
    }

    public int getShareid() {
        return shareid;
    }

    public void setShareid(int shareid) {
        this.shareid = shareid;
    }

    public int getPrintcnt() {
        return printcnt;
    }

    public void setPrintcnt(int printcnt) {
        this.printcnt = printcnt;
    }

    public int getCollectcnt() {
        return collectcnt;
    }

    public void setCollectcnt(int collectcnt) {
        this.collectcnt = collectcnt;
    }

    public int getReadcnt() {
        return readcnt;
    }

    public void setReadcnt(int readcnt) {
        this.readcnt = readcnt;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getImgname() {
        return imgname;
    }

    public void setImgname(String imgname) {
        this.imgname = imgname;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    public int getShare() {
        return share;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public String getImgLocalpath() {
        return imgLocalpath;
    }

    public void setImgLocalpath(String imgLocalpath) {
        this.imgLocalpath = imgLocalpath;
    }

    public float getOne_side_A4() {
        return one_side_A4;
    }

    public void setOne_side_A4(float one_side_A4) {
        this.one_side_A4 = one_side_A4;
    }

    public float getTwo_side_A4() {
        return two_side_A4;
    }

    public void setTwo_side_A4(float two_side_A4) {
        this.two_side_A4 = two_side_A4;
    }

    /**
     * Concatenates the fields declared above it, quoting strings and printing numbers and booleans
     * bare; a null string field appears as 'null' inside quotes. fileObjectKey, declared below
     * this method, is not part of the output.
     */
    @Override
    public String toString() {
        return "FileItem{" +
                "path='" + path + '\'' +
                ", filename='" + filename + '\'' +
                ", suffix='" + suffix + '\'' +
                ", lastModified=" + lastModified +
                ", fileSize=" + fileSize +
                ", pageNum=" + pageNum +
                ", printNumbers=" + printNumbers +
                ", attachmentId=" + attachmentId +
                ", printSet='" + printSet + '\'' +
                ", uploadTime='" + uploadtime + '\'' +
                ", money=" + money +
                ", check=" + check +
                ", status='" + status + '\'' +
                ", progress=" + progress +
                ", complete=" + complete +
                ", isrefund=" + isrefund +
                ", shareid=" + shareid +
                ", printcnt=" + printcnt +
                ", readcnt=" + readcnt +
                ", collectcnt=" + collectcnt +
                ", objectKey='" + objectKey + '\'' +
                ", savePath='" + savePath + '\'' +
                ", imgname='" + imgname + '\'' +
                ", index=" + index +
                ", imgLocalpath='" + imgLocalpath + '\'' +
                ", share=" + share +
                ", double_side=" + double_side +
                ", sharePersonName='" + sharePersonName + '\'' +
                ", one_side_A4=" + one_side_A4 +
                ", two_side_A4=" + two_side_A4 +
                ", isExpand=" + isExpand +
                '}';
    }

    /**
     * Separate from objectKey; the two keys are set and read independently, and nothing here keeps
     * them in step.
     */
    private String fileObjectKey;

    public String getFileObjectKey() {
        return fileObjectKey;
    }

    public void setFileObjectKey(String fileObjectKey) {
        this.fileObjectKey = fileObjectKey;
    }
}
