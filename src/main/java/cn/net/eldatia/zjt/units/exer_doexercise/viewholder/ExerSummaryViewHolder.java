/*
 * Shows one group of an exercise summary as a header row above a grid of question cells. The
 * constructor finds the views, applies fixed Style colors and font sizes, and installs both click
 * handlers once. The recycler adapter then calls setData, which hands each ExerGroupBean to
 * bindGroup. When a view is tapped, its handler reads the holder's adapter position at that moment
 * and forwards it to the listener set through the matching setter. If that listener is still null,
 * the tap does nothing.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.units.exer_doexercise.adapter.ExerGroupGridViewAdapter;
import cn.net.eldatia.zjt.units.exer_doexercise.model.ExerGroupBean;
import cn.net.eldatia.zjt.widgets.MyGridView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class ExerSummaryViewHolder extends BaseViewHolder {
    private MyGridView questionGrid;
    private final LinearLayout headerGroup;
    private TextView titleView;
    private TextView wrongParseView;
    private Context context;

    private GridItemOnClickListener gridItemListener;
    private WrongParseOnClickListener wrongParseListener;

    /**
     * Receives the grid's own item-click arguments plus the adapter position of the group row, so
     * a handler can tell which group the tapped question cell belongs to.
     */
    public static interface GridItemOnClickListener {
        void onGridItemClick(AdapterView<?> parent, View view, int position, long id, int group_adapter_position);
    }

    public static interface WrongParseOnClickListener {
        void onWrongParseClick(int group_adapter_position);
    }

    @Override
    public void setData(Object data) {
        bindGroup((ExerGroupBean) data);
    }

    public ExerSummaryViewHolder(ViewGroup parent, final Context context) {
        super(parent, R.layout.item_summary_group_zjt);
        this.context = context;
        questionGrid = (MyGridView) $(R.id.grid_question_number);
        headerGroup = (LinearLayout) $(R.id.ll_header_group);
        titleView = (TextView) $(R.id.tv_group_title);
        wrongParseView = (TextView) $(R.id.tv_wrong_parse);

        headerGroup.setBackgroundColor(Style.gray6);

        titleView.setTextSize(SkbApp.style.fontsize(28, false));
        titleView.setTextColor(Style.gray1);

        wrongParseView.setTextSize(SkbApp.style.fontsize(28, false));
        wrongParseView.setTextColor(Style.themeA1);
        // getAdapterPosition is read when the tap happens, not when the holder is built, so the
        // reported group stays correct after rows move or the holder is reused.
        wrongParseView.setOnClickListener((view) -> {
            if (wrongParseListener != null)
                wrongParseListener.onWrongParseClick(getAdapterPosition());
        });

        questionGrid.setBackgroundColor(Style.white1);
        questionGrid.setOnItemClickListener((parent1, view, position, id) -> {
            if (gridItemListener != null)
                gridItemListener.onGridItemClick(parent1, view, position, id, getAdapterPosition());
        });
    }


    public void bindGroup(ExerGroupBean group){
        titleView.setText(group.groupTitle);
        boolean hasWrong = false;
        // Stops at the first question whose answerStatusCode is 2, because one such question is
        // enough to show the link.
        for(int i =0;i<group.questionListInfo.size();i++){
            if(group.questionListInfo.get(i).answerStatusCode==2){
                hasWrong = true;
                break;
            }
        }
        if(hasWrong){
            wrongParseView.setVisibility(View.VISIBLE);
            wrongParseView.setText("错题解析");
        }else{
            // INVISIBLE rather than GONE keeps the link's space in the header row.
            wrongParseView.setVisibility(View.INVISIBLE);
        }
        // A fresh adapter is built on every bind from the group's questionListInfo list, so a
        // recycled holder shows only this group's cells.
        ExerGroupGridViewAdapter adapter = new ExerGroupGridViewAdapter(context, R.layout.item_grid_group_zjt, group.questionListInfo);
        questionGrid.setAdapter(adapter);
        adapter.notifyDataSetChanged();
   }

    public void setGridItemOnClickListener(GridItemOnClickListener l){
        this.gridItemListener = l;
    }

    public void setWrongParseOnClickListener(WrongParseOnClickListener l){
        this.wrongParseListener = l;
    }

}
