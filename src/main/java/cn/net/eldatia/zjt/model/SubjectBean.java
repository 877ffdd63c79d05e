/*
 * Describes a subject with its key, names, question total and child subjects. It also keeps four
 * fields set by the app rather than read from the data: selection, progress, last-element flag and
 * parent position.
 */
package cn.net.eldatia.zjt.model;

import java.util.List;

public class SubjectBean {

    public boolean isSelected;//自定义属性，是否选中
    public int process;//自定义属性，学习进度
    public boolean isLastIndex;//自定义属性，是否是最后一个元素
    public int parentPosition;//自定义属性，父元素的position（集合中的index）
    public String area, key, name, short_name, subtitle, has_course;
    public int questiontotal;
    /**
     * Nests subjects of the same type, so a subject can head a tree of any depth.
     */
    public List<SubjectBean> child;
    public List<String> extend;

    /**
     * Includes child, so printing one subject also prints each descendant through their own
     * toString.
     */
    @Override
    public String toString() {
        return "SubjectBean{" +
                "area='" + area + '\'' +
                ", key='" + key + '\'' +
                ", name='" + name + '\'' +
                ", questiontotal=" + questiontotal +
                ", short_name='" + short_name + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", child=" + child +
                ", extend=" + extend +
                ", isSelected=" + isSelected +
                ", process=" + process +
                ", isLastIndex=" + isLastIndex +
                ", parentPosition=" + parentPosition +
                ", has_course='" + has_course + '\'' +
                '}';
    }
}
