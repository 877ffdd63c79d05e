/*
 * Builds correction list rows for an easyrecyclerview RecyclerArrayAdapter of CorrectionBean
 * items. Each new CorrectionViewHolder gets the checked-changed listener that the adapter holds at
 * that moment.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.adapter;

import android.content.Context;
import android.view.ViewGroup;

import cn.net.eldatia.zjt.units.exer_doexercise.model.CorrectionBean;
import cn.net.eldatia.zjt.units.exer_doexercise.viewholder.CorrectionViewHolder;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class CorrectionAdapter extends RecyclerArrayAdapter<CorrectionBean> {

    private CorrectionViewHolder.CheckedChangedListener checkedChangedListener;

    public CorrectionAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        CorrectionViewHolder correctionViewHolder = new CorrectionViewHolder(parent);
        correctionViewHolder.setOnCheckedChangedListener(checkedChangedListener);
        return correctionViewHolder;
    }

    /**
     * The listener is copied into each holder only when the holder is created, so call this before
     * rows are created; holders made earlier keep the listener they already got.
     */
    public void setCheckedChangedListener(CorrectionViewHolder.CheckedChangedListener checkedChangedListener) {
        this.checkedChangedListener = checkedChangedListener;
    }

    public interface CheckedChangedListener {
    }
}
