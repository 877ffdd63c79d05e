/*
 * Holds a video-course entry with progress, type, number, a play flag, a video, labels and one
 * level of children. LabelBean and VideoBean each appear twice, nested here and inside ChildBean.
 * The copies have the same fields but are separate types, so one cannot be assigned where the
 * other is expected.
 */
package cn.net.eldatia.zjt.model;

import java.util.List;

public class UserCourseVodDetailBean {

    public String name, time, folder, number_text, id;
    public int process, type, number;
    public boolean btnPlayIsUsed;
    public VideoBean video;
    public List<LabelBean> label;
    /**
     * Child entries have no child list, so the tree stops at this level.
     */
    public List<ChildBean> child;

    public static class LabelBean {
        public String name, type;
        public DataBean data;

        public static class DataBean {
            public String url;
        }
    }

    public static class ChildBean {
        public String name, time, folder, id;
        public int process, type;
        public boolean btnPlayIsUsed;

        public VideoBean video;
        public List<LabelBean> label;

        public static class LabelBean {
            public String name, type;
            public DataBean data;

            public static class DataBean {
                public String url;
            }
        }

        public static class VideoBean {
            public int look_time;
            public String url, name;
        }
    }

    public static class VideoBean {
        public int look_time;
        public String url, name;
    }
}
