/*
 * Shows one exercise group summary row per ExerGroupBean. Each ExerSummaryViewHolder is built with
 * the context saved in the constructor and given the grid-item and wrong-parse click listeners
 * stored in the adapter.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.adapter;

import android.content.Context;
import android.view.ViewGroup;

import cn.net.eldatia.zjt.units.exer_doexercise.model.ExerGroupBean;
import cn.net.eldatia.zjt.units.exer_doexercise.viewholder.ExerSummaryViewHolder;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class ExerSummaryAdapter extends RecyclerArrayAdapter<ExerGroupBean> {

    private Context context;
    private ExerSummaryViewHolder.GridItemOnClickListener gridItemClickListener;
    private ExerSummaryViewHolder.WrongParseOnClickListener wrongParseClickListener;

    public ExerSummaryAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {

        ExerSummaryViewHolder exerSummaryViewHolder = new ExerSummaryViewHolder(parent, this.context);

        // Both listeners are copied into the holder when it is created, so their setters must run
        // before rows are created. Whatever is stored, including null, is passed on as it is.
        exerSummaryViewHolder.setGridItemOnClickListener(gridItemClickListener);
        exerSummaryViewHolder.setWrongParseOnClickListener(wrongParseClickListener);

        return exerSummaryViewHolder;
    }

    public void setGridItemClickListener(ExerSummaryViewHolder.GridItemOnClickListener gridItemClickListener) {
        this.gridItemClickListener = gridItemClickListener;
    }

    public void setWrongParseClickListener(ExerSummaryViewHolder.WrongParseOnClickListener wrongParseClickListener) {
        this.wrongParseClickListener = wrongParseClickListener;
    }

    public interface GridItemOnClickListener {
    }

    public interface WrongParseOnClickListener {
    }
}
