/*
 * Wraps one integer file_id for request bodies. An instance that was never set reports 0.
 */
package cn.edu.brarador.cqutprint.api.domain.requestBean;

/**
 * @类名 cn.edu.brarador.cqutprint.api.domain.requestBean.FileId.java
 * @描述 文件id的bean类
 */
public class FileId {
    private int file_id;

    public int getFile_id() {
        return file_id;
    }

    public void setFile_id(int file_id) {
        this.file_id = file_id;
    }
}
