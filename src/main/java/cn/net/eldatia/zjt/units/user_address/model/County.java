/*
 * Plain data holder for a county entry: code, numeric id and name.
 */
package cn.net.eldatia.zjt.units.user_address.model;

public class County {

    public String code;
    public int id;
    public String name;
}
