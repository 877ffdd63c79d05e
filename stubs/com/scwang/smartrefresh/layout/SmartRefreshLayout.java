// Stand-in for SmartRefreshLayout 1.0.x (not served): the members this app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds one content view. Pulling the content down past its top starts a refresh, pulling it up
 * past its end starts a load-more (when enabled); each stays running until finishRefresh /
 * finishLoadmore. No header or footer is drawn: the content only follows the finger.
 * Load-more is enabled by setting its listener, unless setEnableLoadmore said otherwise.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableLoadmore;
    private boolean loadmoreSetByCaller;
    private boolean refreshing;
    private boolean loading;
    private final int touchSlop;
    private final int triggerDistance;
    private float downY;
    private int pullDirection; // 1 = down (refresh), -1 = up (load more), 0 = none

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        if (!loadmoreSetByCaller) {
            enableLoadmore = listener != null;
        }
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        loadmoreSetByCaller = true;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // Only clears the flag, unlike the library, which also animates the header closed.
        refreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                finishRefresh();
            }
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore() {
        loading = false;
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** Picks the pull direction once the finger has moved past the touch slop. */
    private void decide(View content, float dy) {
        if (pullDirection != 0) {
            return;
        }
        if (dy > touchSlop && refreshListener != null && !content.canScrollVertically(-1)) {
            pullDirection = 1;
        } else if (dy < -touchSlop && enableLoadmore && !content.canScrollVertically(1)) {
            pullDirection = -1;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || refreshing || loading) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pullDirection = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            decide(content, ev.getY() - downY);
        }
        return pullDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || refreshing || loading) {
            return super.onTouchEvent(ev);
        }
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullDirection = 0;
                return refreshListener != null || enableLoadmore;
            case MotionEvent.ACTION_MOVE:
                decide(content, dy);
                if (pullDirection != 0) {
                    content.setTranslationY(pullDirection > 0 ? Math.max(0, dy) / 2 : Math.min(0, dy) / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The content snaps straight back on release, with no rebound animation as in the
                // library.
                content.setTranslationY(0);
                int direction = pullDirection;
                pullDirection = 0;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) >= triggerDistance) {
                    if (direction > 0 && dy > 0) {
                        refreshing = true;
                        refreshListener.onRefresh(this);
                    } else if (direction < 0 && dy < 0 && loadmoreListener != null) {
                        loading = true;
                        loadmoreListener.onLoadmore(this);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
