/*
 * One subject row: the key that is submitted, the name shown, and whether its switch is on.
 */
package cn.net.eldatia.zjt.units.user_subject.model;

public class UserSubjectMenuBean {
    public String key;
    public String name;
    public boolean isOpen;
}
