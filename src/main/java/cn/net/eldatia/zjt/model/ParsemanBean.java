/*
 * Holds four strings, name, icon, title and id, and has no behaviour.
 */
package cn.net.eldatia.zjt.model;

public class ParsemanBean {
    public String name, icon, title, id;
}
