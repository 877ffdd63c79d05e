/*
 * Binds a ShoppingGuideCaseBean into a row with a title, a subtitle and a marker icon that is
 * visible only for the default case. The icon URL and the title prefix are fixed for each holder
 * at construction. Each bind only sets the texts and the visibility of the icon.
 */
package cn.net.eldatia.zjt.ui.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.model.ShoppingGuideCaseBean;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.utils.CommonUtil;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

/**
 * 导购方案ViewHolder
 */
public class UserQuestionSetSGHolder extends BaseViewHolder<Object> {
    /**
     * 默认方案标记icon url
     */
    private final String iconUrl;
    /**
     * 标题前缀
     */
    private final String titlePrefix;
    private final TextView titleView;
    private final TextView subtitleView;
    private final ImageView iconView;

    /**
     * iconRaw is resolved once through style.iconStr and kept for every later bind. title becomes
     * the prefix of every row title.
     */
    public UserQuestionSetSGHolder(ViewGroup parent, String iconRaw, String title) {
        super(parent, R.layout.item_user_quesiont_set_sg_zjt);
        this.iconUrl = SkbApp.style.iconStr(iconRaw);
        this.titlePrefix = title;
        titleView = $(R.id.tv_title);
        subtitleView = $(R.id.tv_subtitle);
        iconView = $(R.id.iv_icon);
        titleView.setTextColor(Style.gray1);
        subtitleView.setTextColor(Style.gray1);
    }

    @Override
    public void setData(Object data) {
        ShoppingGuideCaseBean scb = (ShoppingGuideCaseBean)data;
        bindCase(scb);
    }

    public void bindCase(ShoppingGuideCaseBean scb) {
        super.setData(scb);
        // Plain string concatenation: a prefix of "方案" and an amount of 2 give "方案2".
        titleView.setText(titlePrefix + scb.amount);
        subtitleView.setText(scb.name);
        // Both branches set the visibility, because a recycled holder may still show the icon from
        // a previous default case.
        if (scb.defaultX) {
            iconView.setVisibility(View.VISIBLE);
            CommonUtil.loadBitmapInto(iconUrl, Style.themeA1, iconView);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so titles line up whether or not
            // a row is the default.
            iconView.setVisibility(View.INVISIBLE);
        }
    }

}
