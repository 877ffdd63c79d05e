/*
 * The header is a TextView whose top padding is its visible height, so pulling means changing that
 * padding. On a touch down the raw Y is recorded; each move scales the finger travel and grows or
 * shrinks the header while the list is at its top; on release the header either locks at the
 * threshold and calls onRefresh, or collapses. Until the caller calls stopRefresh or stopLoadMore,
 * a further refresh or load-more is ignored.
 */
package cn.edu.brarador.cqutprint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-to-refresh and load-more: pulling the list down from its top past the
 * header's threshold and letting go calls onRefresh; tapping the footer calls onLoadMore. Both
 * are on until turned off; stopRefresh / stopLoadMore end each one's "loading" state.
 */
public class XListView extends ListView {
    /**
     * Finger travel is divided by this: a 90 px move changes the header by 50 px.
     */
    private static final float PULL_RATIO = 1.8f;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener listener;
    private final TextView header;
    private final TextView footer;
    /**
     * Five times 12 dp: at density 2.0 padding is 24 px and the threshold 120 px.
     */
    private final int threshold;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * -1 means no position has been recorded for the current gesture.
     */
    private float lastY = -1;
    private String refreshTime;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        threshold = padding * 5;
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, 0, 0, 0);
        // Not selectable, so taps on the header are not item clicks. ListView counts header views
        // in positions, so the first data item is at position 1.
        addHeaderView(header, null, false);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, padding, 0, padding);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Clicks reach the footer's own listener, not the list's item click listener.
        addFooterView(footer, null, false);
        updateFooter();
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        // Clears any running load so that, switched back on, the footer starts idle.
        loadingMore = false;
        updateFooter();
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loadingMore = false;
        updateFooter();
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
    }

    private void startLoadMore() {
        // A second tap while a load runs does nothing until stopLoadMore.
        if (!pullLoadEnabled || loadingMore) {
            return;
        }
        loadingMore = true;
        updateFooter();
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void updateFooter() {
        footer.setVisibility(pullLoadEnabled ? VISIBLE : GONE);
        footer.setText(loadingMore ? "正在加载..." : "查看更多");
    }

    /**
     * Height 0 clears the text, a running refresh shows the refreshing text, and otherwise the
     * hint depends on the threshold, with the last refresh time added when one was set.
     */
    private void setHeaderHeight(int height) {
        header.setPadding(0, height, 0, 0);
        if (height == 0) {
            header.setText("");
        } else if (refreshing) {
            header.setText("正在刷新...");
        } else {
            // With a 120 px threshold, 80 px shows the pull hint and 130 px the release hint.
            String text = height >= threshold ? "松开刷新数据" : "下拉刷新";
            header.setText(refreshTime == null ? text : text + "\n上次更新时间：" + refreshTime);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no recorded start begins from the current position, so its delta is
                // 0.
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float deltaY = (ev.getRawY() - lastY) / PULL_RATIO;
                lastY = ev.getRawY();
                // Only at the top of the list, and only while the header is open or the finger
                // moves down; otherwise the list scrolls as usual. Returning true keeps the list
                // from scrolling while the header moves.
                if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0
                        && (header.getPaddingTop() > 0 || deltaY > 0)) {
                    // Never below 0: header 20 px and delta -30 gives 0.
                    setHeaderHeight(Math.max(0, header.getPaddingTop() + (int) deltaY));
                    return true;
                }
                break;
            // Any other action, such as ACTION_UP or ACTION_CANCEL, ends the gesture and decides
            // between refresh and collapse.
            default:
                lastY = -1;
                if (pullRefreshEnabled && !refreshing && header.getPaddingTop() > 0) {
                    if (header.getPaddingTop() >= threshold) {
                        refreshing = true;
                        // Held at the threshold height with the refreshing text until stopRefresh.
                        setHeaderHeight(threshold);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // The base class still sees downs, releases and unconsumed moves, so item clicks and
        // scrolling keep working.
        return super.onTouchEvent(ev);
    }
}
