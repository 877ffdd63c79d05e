/*
 * Holds four strings, name, wv, type and data, and has no behaviour.
 */
package cn.net.eldatia.zjt.model;

public class UserCourseVideoLabelBean {

    public String name, wv, type, data;

}
