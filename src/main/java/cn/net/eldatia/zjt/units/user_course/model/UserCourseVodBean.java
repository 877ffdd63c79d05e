/*
 * Data holder for a two-level tree: each entry has an int id, a name, a number and its text, a
 * process value, a time and a type, plus a child list of ChildBean entries. ChildBean repeats
 * those fields but has no number and no children of its own.
 */
package cn.net.eldatia.zjt.units.user_course.model;

import java.util.List;

public class UserCourseVodBean {
	public String folder;
	public int    id;
	public String name;
	public int    number;
	public String number_text;
	public int    process;
	public String time;
	public int    type;
	public List<ChildBean> child;
	
	public static class ChildBean{
		public String folder;
		public int id;
		public String name;
		public int process;
		public String time;
		public int type;
	}
}
