/*
 * A home list block whose row type comes from its blockID. Each instance maps the ID through its
 * own HomeHolder.
 */
package cn.net.eldatia.zjt.units.home.model;

import cn.net.eldatia.zjt.units.home.adapter.HomeHolder;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class HomeBlockBean implements MultiItemEntity {
    public String blockID;
    HomeHolder holder = new HomeHolder();

    @Override
    public int getItemType() {
        return holder.getBlockType(blockID);
    }
}
