/*
 * Represents one file or directory on the device for listing and upload: its path, name, type,
 * size, modification time, MD5, existence flag and a generated object key. It also holds list and
 * print state fields, all tagged MyAnnotation.Ignore. Its natural ordering calls java.io.File on
 * each comparison, putting directories first (older ones ahead) and then selected files before
 * unselected ones.
 */
package cn.edu.brarador.cqutprint.api.domain;

import cn.edu.brarador.cqutprint.annotation.MyAnnotation;

import java.io.File;

public class LocalFile implements Comparable<LocalFile> {
    private String file_path;
    private String file_name;
    private String file_type;
    /**
     * A boxed Long, so it can be null, and unboxing a null throws NullPointerException. compareTo
     * does not use it and reads the time from disk instead.
     */
    private Long file_lastmodify_time;
    private String file_md5;
    private boolean isExist;
    @MyAnnotation.Ignore
    private int childFiles;//子文件数
    @MyAnnotation.Ignore
    private boolean check;
    @MyAnnotation.Ignore
    private boolean complete;
    @MyAnnotation.Ignore
    private int print_service_type_code;
    @MyAnnotation.Ignore
    private Boolean isPhotoPrint = false;
    @MyAnnotation.Ignore
    private int error_declare_id;

    public Boolean getPhotoPrint() {
        return isPhotoPrint;
    }

    public void setPhotoPrint(Boolean photoPrint) {
        isPhotoPrint = photoPrint;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public boolean isExist() {
        return isExist;
    }

    public void setExist(boolean exist) {
        isExist = exist;
    }

    public String getFile_type() {
        return file_type;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    private long file_size;

    public long getFile_size() {
        return file_size;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }

    public Long getFile_lastmodify_time() {
        return file_lastmodify_time;
    }

    public void setFile_lastmodify_time(Long file_lastmodify_time) {
        this.file_lastmodify_time = file_lastmodify_time;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getFile_md5() {
        return file_md5;
    }

    public void setFile_md5(String file_md5) {
        this.file_md5 = file_md5;
    }

    /**
     * Leaves out file_object_key and the Ignore-tagged fields other than check and complete.
     */
    @Override
    public String toString() {
        return "LocalFile{" +
                "file_path='" + file_path + '\'' +
                ", file_name='" + file_name + '\'' +
                ", file_type='" + file_type + '\'' +
                ", file_lastmodify_time=" + file_lastmodify_time +
                ", file_md5='" + file_md5 + '\'' +
                ", isExist=" + isExist +
                ", check=" + check +
                ", complete=" + complete +
                ", file_size=" + file_size +
                '}';
    }

    private String file_object_key;//生成的OBJECT KEY

    public String getFile_object_key() {
        return file_object_key;
    }

    public void setFile_object_key(String file_object_key) {
        this.file_object_key = file_object_key;
    }

    @Override
    public int compareTo(LocalFile o) {//目录在前并按修改时间升序，其次已选中的在前
        File file = new File(this.file_path);
        File o1 = new File(o.getFile_path());
        // Two directories are ordered by their modification time on disk, oldest first: times 1000
        // and 2000 give -1, so the 1000 one sorts first. The check flag plays no part here.
        if (file.isDirectory() && o1.isDirectory()) {
            return Long.compare(file.lastModified(), o1.lastModified());
        } else if (file.isDirectory() && !o1.isDirectory()) {
            return -1;
        } else if (!file.isDirectory() && o1.isDirectory()) {
            return 1;
        } else if (this.isCheck() && !o.isCheck()) {
            return -1;
        } else if (!this.isCheck() && o.isCheck()) {
            return 1;
        }
        return 0;
    }

    public int getChildFiles() {
        return childFiles;
    }

    public void setChildFiles(int childFiles) {
        this.childFiles = childFiles;
    }

    public int getPrint_service_type_code() {
        return print_service_type_code;
    }

    public void setPrint_service_type_code(int print_service_type_code) {
        this.print_service_type_code = print_service_type_code;
    }

    public int getError_declare_id() {
        return error_declare_id;
    }

    public void setError_declare_id(int error_declare_id) {
        this.error_declare_id = error_declare_id;
    }
}
