/*
 * Callback that receives the chosen province, city, county and street as four strings.
 */
package cn.net.eldatia.zjt.units.user_address.widget;

/**
 * 地址选择回调
 */
public interface OnAddressSelectedListener {
    void onAddressSelected(String province, String city, String county, String street);
}
