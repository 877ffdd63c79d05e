/*
 * RecyclerArrayAdapter of PopOptionsBtnBean items that builds every row, whatever its view type,
 * as a PopOptionsViewHolder on the parent.
 */
package cn.net.eldatia.zjt.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import cn.net.eldatia.zjt.model.PopOptionsBtnBean;
import cn.net.eldatia.zjt.ui.viewholder.PopOptionsViewHolder;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class PopOptionsAdapter extends RecyclerArrayAdapter<PopOptionsBtnBean> {
    public PopOptionsAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new PopOptionsViewHolder(parent);
    }
}
