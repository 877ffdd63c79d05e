/*
 * Shows a section title row in the note list. The row is styled once when created, and its text
 * and top spacing are set on each bind.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

/**
 * 标题Holder
 */

public class ExerMoreNoteTitleViewHolder extends BaseViewHolder<Object> {

    //==============widget==============
    private LinearLayout container;
    private TextView titleView;
    private View underline;

    public ExerMoreNoteTitleViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_note_title_zjt);
        container = $(R.id.ll_note_title);
        titleView = $(R.id.tv_note_title);
        underline = $(R.id.underline);
        //设置背景色
        container.setBackgroundColor(Style.white1);
        //设置下划线
        underline.setBackgroundColor(Style.gray4);
        //设置字体大小
        titleView.setTextSize(SkbApp.style.fontsize(32, false));
    }

    @Override
    public void setData(Object data) {
        // data must be a String; any other type fails the cast.
        String title = (String) data;
        bindTitle(title);
    }

    public void bindTitle(String title) {
        titleView.setText(title);
        //非首个标题动态设置margin-top为20
        int position = getLayoutPosition();
        if (position > 0) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // LayoutParams margins are in pixels, so this gap is 20 px at any screen density.
            layoutParams.topMargin = 20;
            container.setLayoutParams(layoutParams);
        } else if (container.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) container.getLayoutParams()).topMargin = 0;
            container.requestLayout();
        }
    }

}
