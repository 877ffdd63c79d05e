/*
 * Shows one user note in a list: the question text, the author's avatar and nickname, the
 * thumbs-up count, the note time and the note text. Colours and font sizes are applied once when
 * the holder is created, while bind fills in the content each time the row is reused.
 */
package cn.net.eldatia.zjt.units.user_note.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.ui.adapter.GlideCircleTransform;
import cn.net.eldatia.zjt.units.user_note.model.UserNoteListBean;
import cn.net.eldatia.zjt.utils.CommonUtil;

import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class ZjtUserNoteListViewHolder extends BaseViewHolder<Object> {
    /**
     * These initializers run after the super constructor has inflated item_user_note_list_zjt, so
     * $() finds the views in that layout.
     */
    private final TextView contentView = $(R.id.tv_question_content);
    private final LinearLayout listContainer = $(R.id.ll_item_user_note_list);
    private LinearLayout noteContainer = $(R.id.ll_note);
    private ImageView headView = $(R.id.iv_user_head);
    private TextView nickNameView = $(R.id.tv_user_nick_name);
    private LinearLayout thumbsupContainer = $(R.id.ll_thumbsup_container);
    private ImageView thumbsupIcon = $(R.id.iv_thumbsup);
    private TextView thumbsupCount = $(R.id.tv_thumbsup_sum);
    private TextView noteTimeView = $(R.id.tv_note_time);
    private TextView noteContentView = $(R.id.tv_note_content);
    private View underlineTop = $(R.id.tv_question_underline_top);
    private View underline = $(R.id.tv_question_underline);
    private View underlineBottom = $(R.id.tv_question_underline_bottom);

    public ZjtUserNoteListViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_user_note_list_zjt);
        underlineTop.setBackgroundColor(Style.gray4);
        underline.setBackgroundColor(Style.gray4);
        underlineBottom.setBackgroundColor(Style.gray4);
        listContainer.setBackgroundColor(Style.white1);
        noteContainer.setBackgroundColor(Style.white1);
        noteContentView.setTextColor(Style.gray1);
        nickNameView.setTextColor(Style.black1);
        noteTimeView.setTextColor(Style.gray3);

        nickNameView.setTextSize(SkbApp.style.fontsize(28, false));
        noteTimeView.setTextSize(SkbApp.style.fontsize(24, false));
        thumbsupCount.setTextSize(SkbApp.style.fontsize(24, false));
        noteContentView.setTextSize(SkbApp.style.fontsize(30, false));
        contentView.setTextSize(SkbApp.style.fontsize(24, false));
        contentView.setTextColor(Style.gray3);
    }

    @Override
    public void setData(Object item) {
        // Items arrive as Object and must be UserNoteListBean.
        bind((UserNoteListBean) item);
    }

    public void bind(UserNoteListBean bean) {
        // The first row hides its top divider so the list starts without a line; every other row
        // shows it, which also resets a recycled row that was first.
        if (getAdapterPosition() == 0) {
            underlineTop.setVisibility(View.GONE);
        } else {
            underlineTop.setVisibility(View.VISIBLE);
        }

        contentView.setText(bean.qc);

        nickNameView.setText(bean.n);
        thumbsupCount.setText(bean.up + "");
        noteTimeView.setText(bean.d);
        noteContentView.setText(bean.nc);

        String url = bean.p;
        // Loads the avatar from bean.p through Glide with the application context, cropped to a
        // circle by GlideCircleTransform.
        Glide.with(SkbApp.getAppContext())
                .load(url)
                .transform(new GlideCircleTransform(headView.getContext()))
                .into(headView);
        // Both are set visible on every bind so a recycled row always shows them.
        thumbsupContainer.setVisibility(View.VISIBLE);
        noteTimeView.setVisibility(View.VISIBLE);

        noteTimeView.setText(bean.d);
        noteContentView.setText(bean.nc);
        thumbsupCount.setText("" + bean.up);
        thumbsupCount.setTextColor(Style.gray2);
        // The thumbs-up icon comes from the style's "thumbsup" entry and is loaded with gray2, the
        // colour also used for the count.
        CommonUtil.loadBitmapInto(SkbApp.style.icon("thumbsup"), Style.gray2, thumbsupIcon);
    }

}
