/*
 * Holds a point's keys, its per-point int counters, an isEnd flag and a Comprehensive block of
 * all-prefixed totals.
 */
package cn.net.eldatia.zjt.model;

import java.util.List;

public class PointBean {

    public String name, sg_key, sp_key, area, key;
    public int questiontotal, done, consolidate, noted, wrong, favorited, updnoted;
    public boolean isEnd;

    public Comprehensive comprehensive;
    /**
     * Lets each point nest further points, forming a tree. Nothing here ties isEnd to whether
     * child is empty.
     */
    public List<PointBean> child;

    public static class Comprehensive {
        public int allNoted;
        public int allUpdnoted;
        public int allFavorited;
        public int allWrong;
        public int allConsolidate;
        public int allDone;
    }

}
