// Stand-in for EasyRecyclerView 4.x (not served): the members this app calls.
package com.jude.easyrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * A RecyclerView inside a SwipeRefreshLayout (pull enabled once a refresh listener is set), with
 * an empty view that takes its place whenever the adapter's data becomes empty.
 */
public class EasyRecyclerView extends FrameLayout {
    private final SwipeRefreshLayout mPtrLayout;
    private final RecyclerView mRecycler;
    private final FrameLayout mEmptyContainer;
    private RecyclerView.Adapter<?> mAdapter;

    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            update();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            update();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            update();
        }
    };

    public EasyRecyclerView(Context context) {
        this(context, null);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPtrLayout = new SwipeRefreshLayout(context);
        mPtrLayout.setEnabled(false);
        mRecycler = new RecyclerView(context);
        mRecycler.setClipToPadding(false);
        mPtrLayout.addView(mRecycler, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mPtrLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mEmptyContainer = new FrameLayout(context);
        mEmptyContainer.setVisibility(GONE);
        addView(mEmptyContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Without a fixed height (wrap_content, or in a scroll) as tall as the rows or the empty view shown. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            View shown = mEmptyContainer.getVisibility() == VISIBLE ? mEmptyContainer : mRecycler;
            int padding = getPaddingTop() + getPaddingBottom();
            shown.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), LayoutParams.MATCH_PARENT),
                    getChildMeasureSpec(heightMeasureSpec, padding, LayoutParams.WRAP_CONTENT));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(shown.getMeasuredHeight() + padding, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public RecyclerView getRecyclerView() {
        return mRecycler;
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        mRecycler.setLayoutManager(manager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(observer);
        }
        mAdapter = adapter;
        mRecycler.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        showRecycler();
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRecycler.addItemDecoration(decoration);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        mRecycler.addOnScrollListener(listener);
    }

    public void scrollToPosition(int position) {
        mRecycler.scrollToPosition(position);
    }

    public void setEmptyView(View emptyView) {
        mEmptyContainer.removeAllViews();
        if (emptyView.getParent() instanceof ViewGroup) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        mEmptyContainer.addView(emptyView);
    }

    public void showEmpty() {
        if (mEmptyContainer.getChildCount() > 0) {
            mEmptyContainer.setVisibility(VISIBLE);
            mPtrLayout.setVisibility(GONE);
        } else {
            showRecycler();
        }
    }

    private void showRecycler() {
        mEmptyContainer.setVisibility(GONE);
        mPtrLayout.setVisibility(VISIBLE);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mPtrLayout.setEnabled(true);
        mPtrLayout.setOnRefreshListener(listener);
    }

    public void setRefreshing(boolean refreshing) {
        mPtrLayout.setRefreshing(refreshing);
    }

    private void update() {
        int count;
        if (mAdapter instanceof RecyclerArrayAdapter) {
            RecyclerArrayAdapter<?> arrayAdapter = (RecyclerArrayAdapter<?>) mAdapter;
            count = arrayAdapter.getCount() + arrayAdapter.getHeaderCount();
        } else {
            count = mAdapter == null ? 0 : mAdapter.getItemCount();
        }
        if (count == 0) {
            showEmpty();
        } else {
            showRecycler();
        }
    }
}
