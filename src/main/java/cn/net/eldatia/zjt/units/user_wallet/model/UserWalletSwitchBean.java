/*
 * Holds one switch: key selects a record page, label becomes its tab title.
 */
package cn.net.eldatia.zjt.units.user_wallet.model;

public class UserWalletSwitchBean {
    public String key;
    public String label;
}
