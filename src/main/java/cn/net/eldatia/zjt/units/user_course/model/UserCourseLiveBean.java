/*
 * Public-field data holder for one live entry: three color strings, texts, a title, time strings,
 * an int live_status and an int vod_lastaction. It has no methods.
 */
package cn.net.eldatia.zjt.units.user_course.model;

public class UserCourseLiveBean {
	public String color1;
	public String color2;
	public String color3;
	public String folder;
	public String icon;
	public String id;
	public int    live_status;// 直播状态
	public String text1;
	public String text2;
	public String time;
	public String title;
	public int  vod_lastaction;
	public String vod_time;
}
