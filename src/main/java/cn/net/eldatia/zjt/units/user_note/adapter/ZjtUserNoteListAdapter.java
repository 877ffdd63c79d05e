/*
 * Lists UserNoteListBean items in an EasyRecyclerView, creating a ZjtUserNoteListViewHolder for
 * each row, which does all binding and styling; the adapter adds no click handling.
 */
package cn.net.eldatia.zjt.units.user_note.adapter;

import android.content.Context;
import android.view.ViewGroup;

import cn.net.eldatia.zjt.units.user_note.model.UserNoteListBean;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class ZjtUserNoteListAdapter extends RecyclerArrayAdapter<UserNoteListBean> {
    public ZjtUserNoteListAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ZjtUserNoteListViewHolder(parent);
    }
}
