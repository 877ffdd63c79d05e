/*
 * Plain fields for one course card on the home page. Price and count are kept as strings, status
 * is numeric with statusText beside it, and cases reuse CourseBean.CaseListBean.
 */
package cn.net.eldatia.zjt.units.home.model;

import cn.net.eldatia.zjt.model.CourseBean;

import java.util.List;

public class HomeCourseBean {
    public String tag;
    public String name;
    public String no;
    public String summary;
    public List<String> teachers;
    public String identity_name;
    public String num;
    public String price;
    public int status;
    public String statusText; //状态文字
    public String usability;
    public String img;
    public List<CourseBean.CaseListBean> case_list;
}
