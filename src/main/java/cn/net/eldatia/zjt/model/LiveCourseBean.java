/*
 * Defaults no to "-" and isLive to false until they are set.
 */
package cn.net.eldatia.zjt.model;

/**
 * 直播课
 */

public class LiveCourseBean {
    public String no = "-";
    public boolean isLive = false;
}
