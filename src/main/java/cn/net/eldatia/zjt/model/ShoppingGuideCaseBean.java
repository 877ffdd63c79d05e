/*
 * Holds one purchasable case: amount strings, a name, a shortname, an id and a default flag.
 */
package cn.net.eldatia.zjt.model;

import com.alibaba.fastjson.annotation.JSONField;

public class ShoppingGuideCaseBean {

    public String amount;
    public String amount_original;
    public String name;
    public String shortname;
    public String id;

    @JSONField(name = "default")
    public boolean defaultX;

    /**
     * Prints every field, defaultX included, with string values in single quotes.
     */
    @Override
    public String toString() {
        return "ShoppingGuideCaseBean{" +
                "amount='" + amount + '\'' +
                ", amount_original='" + amount_original + '\'' +
                ", defaultX=" + defaultX +
                ", name='" + name + '\'' +
                ", shortname='" + shortname + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
