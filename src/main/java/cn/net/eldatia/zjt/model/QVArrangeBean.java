/*
 * Holds one arranged entry with int counters and keys, plus child entries that repeat those fields
 * but cannot nest any further.
 */
package cn.net.eldatia.zjt.model;

import java.util.List;

public class QVArrangeBean {

    public String sg_key, no, name, sp_key;
    public int wrong, consolidate, noted, questiontotal, updnoted, done, favorited, type;
    public List<ChildBean> child;

    public static class ChildBean {

        public int wrong, consolidate, noted, updnoted, done, favorited, questiontotal, type;
        public String sg_key, no, name, sp_key;
    }
}
