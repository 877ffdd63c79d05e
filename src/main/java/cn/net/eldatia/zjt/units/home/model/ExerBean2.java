/*
 * Leaf row of the exercise tree. It has no children and no level, and its item type is 2, which
 * sets its row layout.
 */
package cn.net.eldatia.zjt.units.home.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ExerBean2 implements MultiItemEntity {

    public String name;
    public String key;
    public String questiontotal;
    public int done;
    public int wrong;
    public int consolidate;
    public String sg_key;
    public String sp_key;

    @Override
    public int getItemType() {
        return 2;
    }
}
