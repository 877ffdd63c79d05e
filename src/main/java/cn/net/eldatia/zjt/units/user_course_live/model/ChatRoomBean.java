/*
 * Plain holder for one chat entry's icHeader, userNickName and userMessage strings.
 */
package cn.net.eldatia.zjt.units.user_course_live.model;

public class ChatRoomBean {
    public String icHeader;
    public String userNickName;
    public String userMessage;
}
