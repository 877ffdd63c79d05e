/*
 * Holds icon, text and type strings, and has no behaviour.
 */
package cn.net.eldatia.zjt.model;

public class PopOptionsBtnBean {
    public String icon, text, type;
}
