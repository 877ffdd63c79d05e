/*
 * Holds one exam group: its label, an index, and the exams in it, where each exam has a key, a
 * name and an image.
 */
package cn.net.eldatia.zjt.units.user_subjectgroup.model;

import java.util.List;

/**
 * One exam group of p.subjectgroup.subjectgroup with its exams ("child").
 */
public class SubjectGroupBean {
    public String label;
    public int index;
    /**
     * The exams of this group, taken from its "child" entries.
     */
    public List<SubjectBean> subjectBeanList;

    public static class SubjectBean {
        private String key;
        private String name;
        private String img;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }
}
