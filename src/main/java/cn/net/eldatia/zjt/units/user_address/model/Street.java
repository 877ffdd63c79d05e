/*
 * Plain data holder for a street entry: code, numeric id and name.
 */
package cn.net.eldatia.zjt.units.user_address.model;

public class Street {
    public String code;
    public int id;
    public String name;
}
