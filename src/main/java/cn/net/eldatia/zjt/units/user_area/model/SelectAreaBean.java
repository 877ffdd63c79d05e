/*
 * One area row: its lookup key, its display name, and whether it is the current choice.
 */
package cn.net.eldatia.zjt.units.user_area.model;

public class SelectAreaBean {
    public String key, name;
    public boolean select;
}
