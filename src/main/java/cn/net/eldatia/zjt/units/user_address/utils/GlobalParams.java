/*
 * Holds one shared, mutable static boolean flag that starts out true.
 */
package cn.net.eldatia.zjt.units.user_address.utils;

public class GlobalParams {
    public static boolean enabled = true;
}
