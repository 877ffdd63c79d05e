// Stand-in for EasyRecyclerView 4.x (not served): the members this app calls.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter over a list of items, with header rows above them and, once setMore is called, a
 * load-more footer below them: showing the footer asks the listener for the next page, and a page
 * that brings no items turns the footer into the no-more view. Positions given to callers
 * (getItem, getViewType, OnItemClickListener) count items only, not headers.
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int TYPE_HEADER_BASE = -100000;
    private static final int TYPE_MORE = -200001;
    private static final int TYPE_NO_MORE = -200002;

    private static final int MORE_IDLE = 0;
    private static final int MORE_LOADING = 1;
    private static final int MORE_NONE = 2;
    private static final int MORE_PAUSED = 3;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /** A header row: its view is made once and bound each time it is shown. */
    public interface ItemView {
        View onCreateView(ViewGroup parent);

        void onBindView(View headerView);
    }

    protected final List<T> mObjects;
    private final List<ItemView> headers = new ArrayList<>();
    private OnItemClickListener mItemClickListener;
    private OnLoadMoreListener mLoadMoreListener;
    private int moreLayout;
    private int noMoreLayout;
    private int moreState = MORE_IDLE;

    public RecyclerArrayAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public RecyclerArrayAdapter(Context context, List<T> objects) {
        mObjects = new ArrayList<>(objects);
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public int getViewType(int position) {
        return 0;
    }

    public void add(T object) {
        mObjects.add(object);
        if (mLoadMoreListener != null) {
            moreState = MORE_IDLE;
        }
        notifyDataSetChanged();
    }

    /** Appends a page; with load-more on, an empty page means there is no more. */
    public void addAll(Collection<? extends T> collection) {
        if (collection != null) {
            mObjects.addAll(collection);
        }
        if (mLoadMoreListener != null) {
            moreState = collection == null || collection.isEmpty() ? MORE_NONE : MORE_IDLE;
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mObjects.clear();
        moreState = MORE_IDLE;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return mObjects.get(position);
    }

    public int getCount() {
        return mObjects.size();
    }

    public List<T> getAllData() {
        return new ArrayList<>(mObjects);
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public void addHeader(ItemView header) {
        headers.add(header);
        notifyDataSetChanged();
    }

    public void removeAllHeader() {
        headers.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setMore(int layoutRes, OnLoadMoreListener listener) {
        moreLayout = layoutRes;
        mLoadMoreListener = listener;
        moreState = MORE_IDLE;
        notifyDataSetChanged();
    }

    public void setNoMore(int layoutRes) {
        noMoreLayout = layoutRes;
        notifyDataSetChanged();
    }

    /** After a page failed: the footer goes until the data changes again. */
    public void pauseMore() {
        // This stub simply drops the footer, whereas the library's pauseMore shows the error view
        // set with setError, which this stub does not offer.
        moreState = MORE_PAUSED;
        notifyDataSetChanged();
    }

    private int footerType() {
        if (mLoadMoreListener == null || mObjects.isEmpty() || moreState == MORE_PAUSED) {
            return 0;
        }
        if (moreState == MORE_NONE) {
            return noMoreLayout != 0 ? TYPE_NO_MORE : 0;
        }
        return moreLayout != 0 ? TYPE_MORE : 0;
    }

    @Override
    public int getItemCount() {
        return headers.size() + mObjects.size() + (footerType() != 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER_BASE - position;
        }
        int dataPosition = position - headers.size();
        if (dataPosition >= mObjects.size()) {
            return footerType();
        }
        return getViewType(dataPosition);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_MORE || viewType == TYPE_NO_MORE) {
            int layout = viewType == TYPE_MORE ? moreLayout : noMoreLayout;
            return new StateViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        }
        if (viewType <= TYPE_HEADER_BASE && viewType > TYPE_HEADER_BASE - headers.size()) {
            View view = headers.get(TYPE_HEADER_BASE - viewType).onCreateView(parent);
            return new StateViewHolder(view);
        }
        final BaseViewHolder holder = OnCreateViewHolder(parent, viewType);
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition() - headers.size();
                    if (mItemClickListener != null && position >= 0 && position < mObjects.size()) {
                        mItemClickListener.onItemClick(position);
                    }
                }
            });
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position < headers.size()) {
            headers.get(position).onBindView(holder.itemView);
            return;
        }
        int dataPosition = position - headers.size();
        if (dataPosition >= mObjects.size()) {
            if (holder.getItemViewType() == TYPE_MORE && moreState == MORE_IDLE) {
                moreState = MORE_LOADING;
                // Asked after this layout pass, since the listener usually changes the data.
                holder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mLoadMoreListener != null) {
                            mLoadMoreListener.onLoadMore();
                        }
                    }
                });
            }
            return;
        }
        holder.setData(getItem(dataPosition));
    }

    private static class StateViewHolder extends BaseViewHolder<Object> {
        StateViewHolder(View itemView) {
            super(itemView);
        }
    }
}
