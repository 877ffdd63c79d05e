package cn.net.eldatia.zjt.units.exer_doexercise.model;

/**
 * DataBean carries a separate key per platform: ioskey and androidkey.
 */
public class FeedbackBtnBean {

    public String label;
    public String btn;
    public String icon;
    public String value;
    public String type;
    public DataBean data;

    public static class DataBean {

        public String ioskey;
        public String androidkey;
    }
}
