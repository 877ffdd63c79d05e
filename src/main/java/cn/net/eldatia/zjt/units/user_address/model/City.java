/*
 * Plain data holder for a city entry: code, numeric id and name.
 */
package cn.net.eldatia.zjt.units.user_address.model;

public class City {

    public String code;
    public int id;
    public String name;
}
