/*
 * Holds one volume's personal int counters, its keys and flags as strings, and a summary list.
 */
package cn.net.eldatia.zjt.model;

import java.util.List;

/**
 * 题库分卷的实体类
 */
public class QuestionVolumeBean {
    public int wrong, consolidate, noted, updnoted, favorited;//个人做题情况

    /**
     * questiontotal is a String here, while PointBean and QuestionSetBean hold it as an int.
     */
    public String questiontotal, pattern, no, name, sg_key, free, qs_no, sp_key;
    public List<String> summary;
}
