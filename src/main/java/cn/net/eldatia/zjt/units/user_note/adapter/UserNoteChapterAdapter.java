/*
 * Feeds PointBean items to an EasyRecyclerView list, creating one UserNoteChapterViewHolder per
 * row with the shared context and note type. The adapter registers itself as each holder's
 * count-area listener and passes those taps on, with the row position, to the listener set through
 * setOnRightItemClickListener.
 */
package cn.net.eldatia.zjt.units.user_note.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.net.eldatia.zjt.model.PointBean;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class UserNoteChapterAdapter extends RecyclerArrayAdapter<PointBean> implements UserNoteChapterViewHolder.ERVRightOnItemClickListener {
    private Context context;
    private String noteType;

    public UserNoteChapterAdapter(Context context, String noteType) {
        super(context);
        this.context = context;
        this.noteType = noteType;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        UserNoteChapterViewHolder holder = new UserNoteChapterViewHolder(parent, context, noteType);
        holder.setOnNoteCountClickListener(this);
        return holder;
    }

    /**
     * A holder calls this when its count area is tapped; the tap is dropped while no listener is
     * set.
     */
    @Override
    public void onNoteCountClick(View view, int position) {
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }

    /* 点击监听 */
    private ErvRightOnItemClickListener listener;
    public interface ErvRightOnItemClickListener {
        void onItemClick(View v, int position);
    }
    public void setOnRightItemClickListener(ErvRightOnItemClickListener listener) {
        this.listener = listener;
    }
}
