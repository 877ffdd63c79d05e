/*
 * Holds a no string with an int count, and has no behaviour.
 */
package cn.net.eldatia.zjt.model;

public class CartBean {
    public String no;
    public int count;
}
