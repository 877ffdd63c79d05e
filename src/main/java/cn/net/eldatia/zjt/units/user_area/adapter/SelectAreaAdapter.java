/*
 * Fills list rows from SelectAreaBean items. Each row shows the item's name, in the theme colour
 * when the item is selected and in gray when it is not.
 */
package cn.net.eldatia.zjt.units.user_area.adapter;

import androidx.annotation.LayoutRes;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.units.user_area.model.SelectAreaBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class SelectAreaAdapter extends BaseQuickAdapter<SelectAreaBean, BaseViewHolder> {

    public SelectAreaAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, SelectAreaBean item) {
        renderItem(helper, item);
    }

    /**
     * The row layout must contain a view with the id itemkeyslist_title. convert hands every row
     * to this protected method, so overriding it changes how all rows are drawn.
     */
    protected void renderItem(BaseViewHolder helper, SelectAreaBean item) {
        helper.setText(R.id.itemkeyslist_title, item.name)
                .setTextColor(R.id.itemkeyslist_title, item.select ? Style.themeA5 : Style.gray2);

    }


}
