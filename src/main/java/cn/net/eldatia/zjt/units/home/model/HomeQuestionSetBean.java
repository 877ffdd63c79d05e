/*
 * Plain fields for one question set shown on home.
 */
package cn.net.eldatia.zjt.units.home.model;

public class HomeQuestionSetBean {
    public String name;
    public String no;
    public String summary;
    public String price;
    public String usability;
}
