/*
 * Plain holder for a button's icon, label, type and content strings, all public and mutable, with
 * a toString that prints all four fields.
 */
package cn.net.eldatia.zjt.units.user_course.model;

public class CourseBtnBean {
	public String icon;
	public String label;
	public String type;
	public String content;
	
	@Override
	public String toString() {
		return "CourseBtnBean{" +
				"icon='" + icon + '\'' +
				", label='" + label + '\'' +
				", type='" + type + '\'' +
				", content='" + content + '\'' +
				'}';
	}
}
