/*
 * Binds each PortfolioBean into a grid cell built from the given layout, with its name in tv_name
 * and its count text in tv_num.
 */
package cn.net.eldatia.zjt.units.user_portfolio.adapter;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.units.user_portfolio.model.PortfolioBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class PortfolioAdapter extends BaseQuickAdapter<PortfolioBean, BaseViewHolder> {

    public PortfolioAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, PortfolioBean item) {
        // num is already a String, so it is shown as plain text.
        helper.setText(R.id.tv_name, item.name)
                .setText(R.id.tv_num, item.num);

    }
}
