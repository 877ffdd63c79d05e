/*
 * Plain holder for a title and type pair; the course detail activity builds a list of these from
 * the course's area_list array, and toString prints both fields.
 */
package cn.net.eldatia.zjt.units.user_course.model;

public class CourseAreaBean {
	public String title;
	public String type;
	
	@Override
	public String toString() {
		return "CourseAreaBean{" +
				"title='" + title + '\'' +
				", type='" + type + '\'' +
				'}';
	}
}
