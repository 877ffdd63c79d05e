/*
 * Fills a GridView with question-number cells for an exercise group, one cell per QuestionBean.
 * Each number is drawn inside a ring whose colors show whether the question is unanswered, right
 * or wrong. Text size, ring radius and cell size are computed once in the constructor and reused
 * by every getView call. setQuestions swaps in a new list and redraws the grid, and getCount,
 * getItem and getView all read that same field.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.units.exer_doexercise.model.ExerGroupBean;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.DrawableUtil;
import cn.net.eldatia.zjt.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class ExerGroupGridViewAdapter extends ArrayAdapter<ExerGroupBean.QuestionBean> {

    private Context context;
    private int itemLayoutRes;
    /**
     * getCount, getItem and getView read this field rather than the list held by ArrayAdapter, so
     * setQuestions changes what the grid shows.
     */
    private List<ExerGroupBean.QuestionBean> questions = new ArrayList<>();

    private final int textSize;
    private final int cornerRadius;
    private final int cellSize;

    /**
     *
     * @param context          上下文
     * @param itemLayoutRes item的布局文件id
     */
    public ExerGroupGridViewAdapter(Context context, int itemLayoutRes, List<ExerGroupBean.QuestionBean> questions) {
        super(context, itemLayoutRes, questions);

        this.context = context;

        this.itemLayoutRes = itemLayoutRes;
        this.questions = questions;

        textSize = SkbApp.style.fontsize(30, false);

        cornerRadius = DensityUtil.dip2px(this.context, 25.0F);
        // One eighth of the screen width, truncated to int, used for both width and height; a 1080
        // px wide screen gives 135 px square cells.
        cellSize = (int) (ScreenUtils.getScreenWidth() * 0.125);
    }

    public void setQuestions(List<ExerGroupBean.QuestionBean> questions) {
        this.questions = questions;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return questions == null ? 0 : questions.size();
    }

    @Override
    public ExerGroupBean.QuestionBean getItem(int position) {
        return questions.get(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // The context is cast to Activity to reach its inflater, so the adapter must be built
            // with an Activity context. A new view stores its holder in its tag, so a recycled
            // view skips findViewById.
            convertView = ((Activity)context).getLayoutInflater().inflate(itemLayoutRes, parent, false);
            holder = new ViewHolder();

            holder.numberView = (TextView) convertView.findViewById(R.id.tv_question_num);
            holder.groupView = (FrameLayout) convertView.findViewById(R.id.item_grid_group);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on both new and recycled cells, so every cell stays square at the size computed from
        // the screen width.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(cellSize, cellSize);
        holder.groupView.setLayoutParams(layoutParams);     //设置GridView的单元格大小, 根据屏幕宽度

        // groupQuestionIndex is zero based. The int addition in setText runs before the string
        // concatenation, so index 0 shows "1" and index 9 shows "10".
        ExerGroupBean.QuestionBean question = questions.get(position);

        //显示题号
        holder.numberView.setText(question.groupQuestionIndex + 1 + "");
        holder.numberView.setTextSize(textSize);

        //根据题目的答题情况, 设置圆环样式, 文字颜色
        Drawable roundRectDrawable;
        // Only codes 0 (unanswered), 1 (right) and 2 (wrong) set a ring and text color. Each case
        // builds a circle with a Style fill, a Style stroke and stroke width 2; any other code
        // changes neither the background nor the text color.
        switch (question.answerStatusCode) {
            case 0:     //未答
                roundRectDrawable = DrawableUtil.createCircleStrokeDrawable(cornerRadius, Style.white1, Style.gray3, 2);
                holder.numberView.setBackground(roundRectDrawable);
                holder.numberView.setTextColor(Style.gray2);
                break;
            case 1:     //答对
                roundRectDrawable = DrawableUtil.createCircleStrokeDrawable(cornerRadius, Style.green2, Style.green1, 2);
                holder.numberView.setBackground(roundRectDrawable);
                holder.numberView.setTextColor(Style.green1);
                break;
            case 2:     //答错
                roundRectDrawable = DrawableUtil.createCircleStrokeDrawable(cornerRadius, Style.red2, Style.red1, 2);
                holder.numberView.setBackground(roundRectDrawable);
                holder.numberView.setTextColor(Style.red1);
                break;
        }

        return convertView;
    }


    /**
     * Holds the number view and the cell frame of one inflated cell, so getView can reach them
     * again without looking them up.
     */
    private class ViewHolder {
        TextView numberView;
        FrameLayout groupView;
    }
}
