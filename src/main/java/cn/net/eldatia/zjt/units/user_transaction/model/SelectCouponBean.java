/*
 * Holds one coupon's id and its selection state for the picker lists.
 */
package cn.net.eldatia.zjt.units.user_transaction.model;

public class SelectCouponBean {
    public String id;
    public String select;//0,未选择，1：选择，2：不可用
}
