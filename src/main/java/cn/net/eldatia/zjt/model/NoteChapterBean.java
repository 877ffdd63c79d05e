/*
 * Holds a chapter's int counters, its sg_key and sp_key, and the PointBean list beneath it.
 */
package cn.net.eldatia.zjt.model;

import java.util.List;

/**
 * 笔记下的章节
 */

public class NoteChapterBean {
    public int consolidate;
    public int favorited;
    public int noted;
    public int wrong;
    public int updnoted;
    public List<PointBean> point;
    public String sg_key;
    public String sp_key;
}
