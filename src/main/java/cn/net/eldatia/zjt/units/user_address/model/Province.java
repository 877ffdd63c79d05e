/*
 * Models a four-level area tree read from JSON. A Province holds AreasBeanXX cities, each city
 * holds AreasBeanX counties, and each county holds AreasBean streets. Every level carries a
 * display name in text and a code. The nested class names lose one X per level down. All members
 * are plain getters and setters with no checks.
 */
package cn.net.eldatia.zjt.units.user_address.model;

import java.util.List;

/**
 * A province of the area list (asset citys.json), nesting its cities, their counties and their
 * streets; each level has a name ("text"), a code and its "areas".
 */
public class Province {
    /**
     * Display name, kept under the JSON key "text".
     */
    private String text;
    /**
     * Area code, kept as a string.
     */
    private String code;
    /**
     * This province's cities.
     */
    private List<AreasBeanXX> areas;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<AreasBeanXX> getAreas() {
        return areas;
    }

    public void setAreas(List<AreasBeanXX> areas) {
        this.areas = areas;
    }

    /**
     * A city.
     */
    public static class AreasBeanXX {
        private String text;
        private String code;
        /**
         * This city's counties.
         */
        private List<AreasBeanX> areas;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public List<AreasBeanX> getAreas() {
            return areas;
        }

        public void setAreas(List<AreasBeanX> areas) {
            this.areas = areas;
        }

        /**
         * A county.
         */
        public static class AreasBeanX {
            private String text;
            private String code;
            /**
             * This county's streets.
             */
            private List<AreasBean> areas;

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public List<AreasBean> getAreas() {
                return areas;
            }

            public void setAreas(List<AreasBean> areas) {
                this.areas = areas;
            }

            /**
             * A street.
             */
            public static class AreasBean {
                /**
                 * A street is the leaf level and has no areas list.
                 */
                private String text;
                private String code;

                public String getText() {
                    return text;
                }

                public void setText(String text) {
                    this.text = text;
                }

                public String getCode() {
                    return code;
                }

                public void setCode(String code) {
                    this.code = code;
                }
            }
        }
    }
}
