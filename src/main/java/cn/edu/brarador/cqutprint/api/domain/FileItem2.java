/*
 * Carries the result of uploading one file: page count, server file id, whether the file already
 * existed, its MD5, error and timeout messages, print settings, and the storage and relay
 * addresses. It extends BaseResp and only stores and returns values, with no checks or derived
 * fields.
 */
package cn.edu.brarador.cqutprint.api.domain;

import cn.edu.brarador.cqutprint.annotation.MyAnnotation;

public class FileItem2 extends BaseResp {
    private int total_pages;
    private int file_id;
    private boolean isexist;
    private String md5;
    /**
     * The only field in this class tagged MyAnnotation.Ignore; its accessors behave like every
     * other pair here.
     */
    @MyAnnotation.Ignore
    private boolean uploadSuccess;
    private String err_msg;
    private String filename;
    private String ossPath;
    /**
     * ossOriginAdress and ossServerAddress are two independent strings, kept apart so a caller can
     * choose between the direct address and the relay address.
     */
    private String ossOriginAdress;//oss服务地址
    private String ossServerAddress;//后台中转服务地址
    private String timeOutMsg;

    public String getTimeOutMsg() {
        return timeOutMsg;
    }

    public void setTimeOutMsg(String timeOutMsg) {
        this.timeOutMsg = timeOutMsg;
    }

    private String printSet;

    public String getPrintSet() {
        return printSet;
    }

    public void setPrintSet(String printSet) {
        this.printSet = printSet;
    }

    public String getOssPath() {
        return ossPath;
    }

    public void setOssPath(String ossPath) {
        this.ossPath = ossPath;
    }

    public String getOssOriginAdress() {
        return ossOriginAdress;
    }

    public void setOssOriginAdress(String ossOriginAdress) {
        this.ossOriginAdress = ossOriginAdress;
    }

    public String getOssServerAddress() {
        return ossServerAddress;
    }

    public void setOssServerAddress(String ossServerAddress) {
        this.ossServerAddress = ossServerAddress;
    }

    public int getTotal_pages() {
        return total_pages;
    }

    public void setTotal_pages(int total_pages) {
        this.total_pages = total_pages;
    }

    public int getFile_id() {
        return file_id;
    }

    public void setFile_id(int file_id) {
        this.file_id = file_id;
    }

    /**
     * The getter is named isexist while the setter is setIsexist; both read and write the same
     * isexist field, which starts false.
     */
    public boolean isexist() {
        return isexist;
    }

    public void setIsexist(boolean isexist) {
        this.isexist = isexist;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public boolean isUploadSuccess() {
        return uploadSuccess;
    }

    public void setUploadSuccess(boolean uploadSuccess) {
        this.uploadSuccess = uploadSuccess;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public void setErr_msg(String err_msg) {
        this.err_msg = err_msg;
    }
}
