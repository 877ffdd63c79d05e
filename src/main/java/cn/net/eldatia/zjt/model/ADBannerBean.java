/*
 * Holds one banner's data: image strings, a key, an area list and a click command. The click
 * command is a cmdType plus a ParamBean of unitKey, action and options. Those three names match
 * the parameters UnitController's commands take.
 */
package cn.net.eldatia.zjt.model;

import java.util.List;

public class ADBannerBean {

    public String img, sg_key, home_img;
    public ClickBean click;
    public List<String> area;

    /**
     * Prints click, img and sg_key only, leaving out home_img and area.
     */
    @Override
    public String toString() {
        return "ADBannerBean{" +
                "click=" + click +
                ", img='" + img + '\'' +
                ", sg_key='" + sg_key + '\'' +
                '}';
    }

    public static class ClickBean {

        public String cmdType;
        public ParamBean param;

        @Override
        public String toString() {
            return "ClickBean{" +
                    "cmdType='" + cmdType + '\'' +
                    ", param=" + param +
                    '}';
        }

        public static class ParamBean {

            public String unitKey, action;
            /**
             * Typed as Object, so it holds whatever value is assigned, whether text or a nested
             * structure.
             */
            public Object options;

            @Override
            public String toString() {
                return "ParamBean{" +
                        "unitKey='" + unitKey + '\'' +
                        ", options=" + options +
                        ", action='" + action + '\'' +
                        '}';
            }
        }
    }
}
