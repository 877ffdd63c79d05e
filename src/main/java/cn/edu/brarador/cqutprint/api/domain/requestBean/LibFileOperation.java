/*
 * Submission body for the document library page: an integer type code plus the FileId entries it
 * applies to.
 */
package cn.edu.brarador.cqutprint.api.domain.requestBean;

import java.util.List;

/**
 * @类名 LibFileOperation.java
 * @描述 文档库页面提交时需要的实体
 */
public class LibFileOperation {
    private int type;
    /**
     * Null until setFilelist is called, while type defaults to 0.
     */
    private List<FileId> filelist;

    public List<FileId> getFilelist() {
        return filelist;
    }

    public void setFilelist(List<FileId> filelist) {
        this.filelist = filelist;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
