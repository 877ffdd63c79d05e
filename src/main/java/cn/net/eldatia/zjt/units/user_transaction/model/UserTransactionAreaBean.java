/*
 * Plain field holder for one transaction-area entry, with type starting as "normal" and a coupon
 * flag and amount for that entry.
 */
package cn.net.eldatia.zjt.units.user_transaction.model;

public class UserTransactionAreaBean {
    public String type = "normal";
    public String amount;
    public String no;
    public String color;
    public String text1;
    public String text2;
    public String label;
    public String subtitle;


    public boolean canCoupon;
    public String couponMoney = "";
}
