/*
 * Plain data holder for a nested JSON shape with no logic of its own. It holds an id, a title and
 * an alwaysnote flag, plus a parse section. That section carries a click command, two shopping
 * strings and a list of qualification strings. The click command holds a type and parameters: a
 * unit key, an action and a free-form options value.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.model;

import java.util.List;

public class ExerCommonBean {

    public int id;
    public String title;
    public boolean alwaysnote;
    public ParseBean parse;

    public static class ParseBean {

        public CmdClickBean cmd_click;
        public String shopping_btn;
        public String shopping_text;
        public List<String> qualification;

        public static class CmdClickBean {

            public String cmdType;
            public ParamBean param;

            public static class ParamBean {

                public String unitKey;
                public String action;
                /**
                 * Typed as Object so any JSON value can land here, and a reader has to check its
                 * runtime type before use.
                 */
                public Object options;

            }
        }
    }
}
