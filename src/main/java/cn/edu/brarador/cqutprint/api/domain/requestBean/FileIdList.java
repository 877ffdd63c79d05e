/*
 * Request body pairing a share_src integer with a list of integer file ids. The list is held by
 * reference and stays null until its setter is called.
 */
package cn.edu.brarador.cqutprint.api.domain.requestBean;

import java.util.List;

/**
 * @类名 cn.edu.brarador.cqutprint.api.domain.requestBean.FileIdList.java
 * @描述 绑定文件的filelist
 */
public class FileIdList {
    private int share_src;

    public int getShare_src() {
        return share_src;
    }

    public void setShare_src(int share_src) {
        this.share_src = share_src;
    }

    public List<Integer> getFile_id() {
        return file_id;
    }

    public void setFileid(List<Integer> file_id) {
        this.file_id = file_id;
    }

    private List<Integer> file_id;
}
