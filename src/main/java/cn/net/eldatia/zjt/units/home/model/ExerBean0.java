/*
 * Top level of a three-level expandable exercise tree whose children are ExerBean1. getLevel and
 * getItemType both return 0, which lets a multi-type adapter pick this row's layout and expand it.
 */
package cn.net.eldatia.zjt.units.home.model;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ExerBean0 extends AbstractExpandableItem<ExerBean1> implements MultiItemEntity {

    public String name;
    public String key;
    public String questiontotal;
    public int done;
    public int wrong;
    public int consolidate;
    public String sg_key;
    public String sp_key;
    public int childSize;

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
