package cn.net.eldatia.zjt.units.exer_doexercise.model;

import java.util.List;

/**
 * Ids are strings, not numbers. ABean.s is a float, so fractional values survive mapping.
 */
public class ExerQuestionsBean {
    public String id;
    public String p_n;
    public String qd;
    public List<String> po;
    public String t;
    public PBean p;
    public String s;
    public ABean a;
    public CBean c;

    public static class PBean {
        public String pm;
        public String c;
    }

    public static class CBean {
        public String c;
    }

    public static class ABean {
        public String a;
        public float s;
        public List<OptBean> opt;

        public static class OptBean {
            public String k;
            public String c;
        }
    }
}
