/*
 * Binds a PopOptionsBtnBean to a list row: it shows the bean's text and an icon that Glide fetches
 * as a bitmap, tints with the theme colour and sets on the ImageView. The constructor runs once
 * per row. It inflates the layout, looks up the views and applies the fixed background, text
 * colour and font size. setData casts the list item and hands it to bindOption, which runs on
 * every bind. Each bind cancels the previous Glide target before starting a new load, so a
 * recycled row cannot get a late icon meant for an earlier item.
 */
package cn.net.eldatia.zjt.ui.viewholder;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.model.PopOptionsBtnBean;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.utils.DrawableUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class PopOptionsViewHolder extends BaseViewHolder<Object> {
    private ImageView icon;
    private TextView label;
    /**
     * Target of the most recent icon load, kept so the next bind can cancel it. It is null until
     * the first bind.
     */
    private SimpleTarget iconTarget;

    @Override
    public void setData(Object data) {
        // The adapter must hand this holder only PopOptionsBtnBean items; anything else fails this
        // cast with a ClassCastException.
        PopOptionsBtnBean optionsBtnBean = (PopOptionsBtnBean) data;
        bindOption(optionsBtnBean);
    }

    public PopOptionsViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_pop_options_zjt);
        LinearLayout layout = $(R.id.ll_container);
        icon = $(R.id.iv_icon);
        label = $(R.id.tv_label);
        layout.setBackgroundColor(Style.white1);
        label.setTextColor(Style.gray1);
        label.setTextSize(SkbApp.style.fontsize(30, false));
    }

    public void bindOption(PopOptionsBtnBean optionsBtnBean) {
        super.setData(optionsBtnBean);
        String icontag = SkbApp.style.iconStr(optionsBtnBean.icon);
        label.setText(optionsBtnBean.text);
        // Loaded as a Bitmap so it can be passed through bitmapToDrawable and tinted before display. Glide
        // uses the application context, so the request is not tied to a screen's lifecycle.
        if (iconTarget != null) {
            // Clearing cancels the earlier request, so its callback cannot overwrite the icon of
            // the item now shown in this recycled row.
            Glide.with(SkbApp.getAppContext()).clear(iconTarget);
        }
        Glide.with(SkbApp.getAppContext())
            .asBitmap()
            .load(icontag)
            .into(iconTarget = new SimpleTarget() {
                @Override
                public void onResourceReady(final Object resource, final Transition animation) {
                    // The raw SimpleTarget delivers an Object; the cast to Bitmap holds because
                    // the request was built with asBitmap().
                    applyIconBitmap((Bitmap)resource, animation);
                }

                public void applyIconBitmap(final Bitmap resource, Transition<? super Bitmap> ganimation) {
                    Drawable drawable = DrawableUtil.bitmapToDrawable(resource);
                    Drawable d = DrawableUtil.tintDrawable(drawable, Style.themeA1);
                    icon.setImageDrawable(d);
                }
            });
    }
}
