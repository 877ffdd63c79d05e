// Stand-in for Android-PullToRefresh (com.handmark, a copied module, never published): the members this app calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Wraps the view made by createRefreshableView. Dragging past its start (when isReadyForPullStart)
 * or past its end (when isReadyForPullEnd), in the direction of getPullToRefreshScrollDirection and
 * as far as the Mode allows, calls the OnRefreshListener; getCurrentMode tells which end was
 * pulled. onRefreshComplete ends the refresh. No loading indicator is drawn.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private Mode mMode = Mode.PULL_FROM_START;
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean refreshing;
    private final int touchSlop;
    private final int triggerDistance;
    private float downPos;
    private Mode pulling;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? HORIZONTAL : VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public abstract Orientation getPullToRefreshScrollDirection();

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
        // BOTH keeps whichever end was last current, and DISABLED leaves the current mode
        // unchanged; the library resets it to PULL_FROM_START for BOTH and to the mode itself
        // otherwise.
        if (mode != Mode.BOTH && mode != Mode.DISABLED) {
            mCurrentMode = mode;
        }
    }

    public final Mode getCurrentMode() {
        return mCurrentMode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final void onRefreshComplete() {
        // This only clears the flag; there is no header to hide or scroll back as in the library.
        refreshing = false;
    }

    private float position(MotionEvent ev) {
        return getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? ev.getX() : ev.getY();
    }

    /** Picks the end being pulled once the finger has moved past the touch slop. */
    private void decide(float delta) {
        if (pulling != null) {
            return;
        }
        if (delta > touchSlop && mMode.permitsStart() && isReadyForPullStart()) {
            pulling = Mode.PULL_FROM_START;
        } else if (delta < -touchSlop && mMode.permitsEnd() && isReadyForPullEnd()) {
            pulling = Mode.PULL_FROM_END;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a refresh runs, touches pass through so the wrapped view keeps scrolling; by
        // default the library intercepts them instead unless scrolling while refreshing is
        // enabled.
        if (mMode == Mode.DISABLED || refreshing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downPos = position(ev);
            pulling = null;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            decide(position(ev) - downPos);
        }
        return pulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || refreshing) {
            return super.onTouchEvent(ev);
        }
        float delta = position(ev) - downPos;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPos = position(ev);
                pulling = null;
                return true;
            case MotionEvent.ACTION_MOVE:
                decide(delta);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Mode pulled = pulling;
                pulling = null;
                if (pulled == null || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    return true;
                }
                if (pulled == Mode.PULL_FROM_START ? delta >= triggerDistance : -delta >= triggerDistance) {
                    mCurrentMode = pulled;
                    refreshing = true;
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh(this);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
