/*
 * Holds one wallet detail record as plain strings, including amount and creation time, without
 * parsing.
 */
package cn.net.eldatia.zjt.units.user_wallet.model;

public class UserWalletDetailRecordBean {
    public String id;
    public String userid;
    public String amount;
    public String reason;
    public String description;
    public String reference_no;
    public String paymenttype;
    public String created;
}
