/*
 * Describes a question set as public fields bound from JSON: display strings, int counters and
 * status, flags, a qualification, a notice and a discussion group. It also holds an arrangement
 * tree, intro entries and priced case options. Nested classes mirror the nested JSON objects. The
 * last two fields differ from the rest: type has a default value, and questionVolumeBeanList is
 * named in camelCase, unlike the snake_case keys around it.
 */
package cn.net.eldatia.zjt.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class QuestionSetBean {

    public String name, no, usability, sg_key, sp_key, source_no, subtitle, identity_name, statusText,
            couponLabel, expressIcon, expressLabel, couponIcon, tag, associated_no, shortname, summary;
    public int questiontotal, status, updnoted, favorited, wrong, consolidate, done, noted;
    public boolean express, coupon;
    public QualificationBean qualification;
    public DiscussionGroupBean discussion_group;
    public NoticeBean notice;
    /**
     * qv holds plain strings, while qv_arrange below holds structured QvArrangeBean entries.
     */
    public List<String> subject_key, qv;
    public List<QvArrangeBean> qv_arrange;
    public List<IntroBean> intro;
    public List<CaseListBean> case_list;
    public List<String> area;
    /**
     * Starts as "qs" and keeps that value unless something assigns it.
     */
    public String type = "qs";
    /**
     * Holds QuestionVolumeBean objects, which carry their own counters and keys.
     */
    public List<QuestionVolumeBean> questionVolumeBeanList;

    public static class QualificationBean {

        public String type;
    }

    public static class NoticeBean {

        public String title, content;
    }

    public static class DiscussionGroupBean {

        public String type;
        public ValueBean value;

        public static class ValueBean {

            public String uin, ioskey, androidkey;
        }
    }

    /**
     * Two levels only: a ChildBean has no child list of its own.
     */
    public static class QvArrangeBean {
        public String no, name;
        public int type;
        public List<ChildBean> child;

        public static class ChildBean {
            public String no, name;
            public int type;
        }
    }

    public static class IntroBean {
        public String type, title, content;
    }

    public static class CaseListBean {

        public String amount, amount_original, id, name, shortname;

        /**
         * Binds the JSON key "default", which cannot be a Java field name.
         */
        @JSONField(name = "default")
        public boolean defaultX;
    }
}
