package cn.net.eldatia.zjt.units.home.model;

/**
 * One entry of the home menu strip (p.menu): shown for subject group sg_key and the subjects in
 * s_key ("all" for every subject); a tap runs click.
 */
public class HomeMenuNewBean {
    public String name;
    public String icon;
    public String sg_key;
    public String s_key;
    public ClickBean click;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getS_key() {
        return s_key;
    }

    public ClickBean getClick() {
        return click;
    }

    public static class ClickBean {
        public String cmdType;
        public ParamBean param;

        public String getCmdType() {
            return cmdType;
        }

        public ParamBean getParam() {
            return param;
        }
    }

    public static class ParamBean {
        public String unitKey;
        public String action;
        public Object options;

        public String getUnitKey() {
            return unitKey;
        }
    }
}
