/*
 * Recycler adapter for the chapter rows of the wrong-questions list. It builds one
 * UserWrongsChapterViewHolder per row, passing along its context and chapterKey, and registers
 * itself as that holder's click listener. Left and right clicks then go on to whatever listener
 * was given to setChapterClickListener, which must be set before the first click.
 */
package cn.net.eldatia.zjt.units.user_wrongs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.net.eldatia.zjt.model.PointBean;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class UserWrongsChapterAdapter extends RecyclerArrayAdapter<PointBean> implements UserWrongsChapterViewHolder.ErvOnItemClickListener {
    private String chapterKey;
    private Context context;
    private UserWrongsChapterViewHolder.ErvOnItemClickListener itemClickListener;

    public interface ErvOnItemClickListener {
    }

    public UserWrongsChapterAdapter(Context context, String chapterKey) {
        super(context);
        this.context = context;
        this.chapterKey = chapterKey;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The adapter's own context is passed on; the holder casts it to BaseUnitActivity.
        UserWrongsChapterViewHolder userWrongsChapterViewHolder = new UserWrongsChapterViewHolder(viewGroup, this.context, this.chapterKey);
        userWrongsChapterViewHolder.setItemListener(this);
        return userWrongsChapterViewHolder;
    }

    @Override
    public void onLeftClick(View view, int position) {
        this.itemClickListener.onLeftClick(view, position);
    }

    @Override
    public void onRightClick(View view, int position) {
        this.itemClickListener.onRightClick(view, position);
    }

    /**
     * Clicks are forwarded to this listener, so it must be set before rows can be tapped.
     */
    public void setChapterClickListener(UserWrongsChapterViewHolder.ErvOnItemClickListener ervOnItemClickListener) {
        this.itemClickListener = ervOnItemClickListener;
    }
}
