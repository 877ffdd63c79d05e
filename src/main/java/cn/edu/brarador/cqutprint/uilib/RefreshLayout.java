package cn.edu.brarador.cqutprint.uilib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh (SwipeRefreshLayout) plus load-more: a push up past the end of the list inside
 * calls OnLoadListener.onLoad and marks the layout loading until the caller sets loading back to
 * false. No load starts while one is running or a refresh is.
 */
public class RefreshLayout extends SwipeRefreshLayout {

    public interface OnLoadListener {
        void onLoad();
    }

    private final int touchSlop;
    private OnLoadListener onLoadListener;
    private boolean loading;
    private float downY;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                boolean pushedUp = downY - event.getRawY() > touchSlop;
                if (pushedUp && canLoad()) {
                    loading = true;
                    onLoadListener.onLoad();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean canLoad() {
        if (onLoadListener == null || loading || isRefreshing()) {
            return false;
        }
        View list = findList();
        return list != null && !list.canScrollVertically(1);
    }

    /**
     * The scrolling child: the last child, since SwipeRefreshLayout puts its spinner first.
     */
    private View findList() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }
}
