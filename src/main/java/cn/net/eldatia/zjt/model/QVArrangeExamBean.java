/*
 * Holds an entry with no, type, name, pattern, a float score and status. Its child entries carry
 * those same six fields but have no children of their own.
 */
package cn.net.eldatia.zjt.model;

import java.util.List;

public class QVArrangeExamBean {

    public String no;
    public int type;
    public String name;
    public int pattern;
    public float score;
    public String status;
    public List<ChildBean> child;

    public static class ChildBean {

        public String no;
        public int type;
        public String name;
        public int pattern;
        public float score;
        public String status;
    }
}
