/*
 * Describes a course as public fields bound from JSON: many display strings, an int status,
 * boolean flags, a notice, intro entries and priced case options. It also holds a discussion group
 * whose value carries uin, ioskey and androidkey. The nested classes give the shape of the nested
 * JSON objects.
 */
package cn.net.eldatia.zjt.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 课程
 */
public class CourseBean {

    public String name, subtitle, identity_name, statusText, usability,
            no, img, particNum, seatsLabel, seatsNum, halt_salesNum, liveLabel, expressLabel,
            expressIcon, halt_salesLabel, participantsLabel, couponLabel, couponIcon, tags,
            associated_no, tag, summary, view_number;
    public int status;
    public boolean express, coupon, isLive;
    public NoticeBean notice;
    public DiscussionGroupBean discussion_group;
    public List<IntroBean> intro;
    public List<CaseListBean> case_list;
    /**
     * Each list is null until assigned.
     */
    public List<String> teachers, subject_key, referral_teachers, area;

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

    public static class CaseListBean {

        public String amount, amount_original, shortname, id;

        /**
         * Binds the JSON key "default" here, because default is a Java keyword.
         */
        @JSONField(name = "default")
        public boolean defaultX;
    }
}
