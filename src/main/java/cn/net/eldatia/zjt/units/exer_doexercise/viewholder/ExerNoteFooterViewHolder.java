/*
 * Shows the "see more" footer under the notes and opens the full note list when tapped. The
 * constructor stores the question id, the empty-note text and the subject key and attaches the
 * click handler. setData only reapplies colors, and onClick passes those values plus the current
 * unit to ExerMoreNoteActivity.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.viewholder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.pdu.utils.BaseUnitActivity;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.units.exer_doexercise.page.ExerMoreNoteActivity;
import cn.net.eldatia.zjt.utils.DrawableUtil;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

/**
 * 笔记底部查看更多
 */
public class ExerNoteFooterViewHolder extends BaseViewHolder<Object> implements View.OnClickListener {

    //================================================
    private BaseUnitActivity activity;
    private final RelativeLayout footerLayout;
    private final View underlineView;
    private final TextView moreText;
    private final ImageView arrowIcon;
    private String questionId;
    private String noSelfNoteText;
    private String subjectKey;

    /**
     * The holder's context must be a BaseUnitActivity, because both the launch and the unit extra
     * come from it.
     */
    public ExerNoteFooterViewHolder(final ViewGroup parent, String questionId, String noSelfNoteText, String subjectKey) {
        super(parent, R.layout.view_note_footer_zjt);
        this.questionId = questionId;
        this.noSelfNoteText = noSelfNoteText;
        this.subjectKey = subjectKey;
        //Activity
        activity = (BaseUnitActivity) getContext();
        footerLayout = (RelativeLayout) $(R.id.view_note_footer);
        underlineView = $(R.id.underline);
        moreText = (TextView) $(R.id.tv_more_btn);
        arrowIcon = (ImageView) $(R.id.iv_arrow_r);
        footerLayout.setOnClickListener(this);
    }

    @Override
    public void setData(Object data) {
        super.setData(data);
        underlineView.setBackgroundColor(Style.gray4);
        moreText.setTextColor(Style.gray1);
        // The arrow's current drawable is tinted gray2 on each bind, and the tinted result is set
        // back on the view.
        Drawable drawable = DrawableUtil.tintDrawable(arrowIcon.getDrawable(), Style.gray2);
        arrowIcon.setImageDrawable(drawable);
    }

    @Override
    public void onClick(View v) {
        //打开更多笔记页
        Intent mIntent = new Intent(activity, ExerMoreNoteActivity.class);
        mIntent.putExtra("unit", activity.unit);
        mIntent.putExtra("qId", questionId);
        mIntent.putExtra("notearea_text_noselfnote", noSelfNoteText);
        mIntent.putExtra("subject_key", subjectKey);
        // Started through the activity, so the result is delivered to that activity under request
        // code 9.
        activity.startActivityForResult(mIntent, 9);
    }
}
