/*
 * Holds one address entry: contact strings, an id, a code, a select flag and a default marker.
 */
package cn.net.eldatia.zjt.model;

import com.alibaba.fastjson.annotation.JSONField;

public class AddressBean {
    public String address;
    public String consignee;
    public String phone;
    public boolean select;
    public String code;
    public String id;
    public String text;

    @JSONField(name = "default")
    public int defaultX;
}
