/*
 * Middle level of the expandable exercise tree: it holds ExerBean2 children and sits under
 * ExerBean0. getLevel and getItemType both return 1, which sets its row layout.
 */
package cn.net.eldatia.zjt.units.home.model;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ExerBean1 extends AbstractExpandableItem<ExerBean2> implements MultiItemEntity {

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
        return 1;
    }

    @Override
    public int getItemType() {
        return 1;
    }


}
