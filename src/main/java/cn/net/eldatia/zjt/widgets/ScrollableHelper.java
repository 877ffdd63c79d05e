/*
 * Answers two questions about the scrollable view exposed by the current ScrollableContainer:
 * whether it is scrolled to its top, and how to fling it at a given velocity. A caller registers
 * the container through setCurrentScrollableContainer. isAtTop and fling2 then fetch the
 * container's view on every call, so a container that later returns a different view is followed
 * without registering it again. AdapterView, ScrollView, RecyclerView and WebView each get their
 * own top test. fling2 handles only AbsListView among adapter views, so an AdapterView such as a
 * Spinner can be tested for top but is never flung.
 */
package cn.net.eldatia.zjt.widgets;

import android.annotation.SuppressLint;
import android.os.Build;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

public class ScrollableHelper {

    private ScrollableContainer container;
    private View fallbackView;
    /**
     * Read once at construction and used only by fling2 to choose between fling and
     * smoothScrollBy.
     */
    private int sdkVersion = android.os.Build.VERSION.SDK_INT;

    public interface ScrollableContainer {
        View getScrollableView();
    }

    /**
     * The container whose scrollable view isAtTop checks and fling2 flings, such as the page shown.
     */
    public void setCurrentScrollableContainer(ScrollableContainer container) {
        this.container = container;
    }

    /**
     * 获取ScrollableContainer对象里面真正的ScrollableView，它可能是AdapterView/ScrollView/RecycleView/WebView
     */
    private View getScrollableView() {
        // Looked up on each call rather than cached; with no container set, fallbackView is
        // returned instead.
        return container == null ? fallbackView : container.getScrollableView();
    }

    /**
     * Returns false when there is no view and throws IllegalStateException for a view of any type
     * not listed below.
     */
    public boolean isAtTop() {
        View scrollableView = getScrollableView();
        if (null == scrollableView)
            return false;

        boolean ret = false;
        if (scrollableView instanceof AdapterView<?>) {
            AdapterView<?> adapterView = (AdapterView<?>) scrollableView;
            ret = isAdapterViewAtTop(adapterView);
        } else if (scrollableView instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) scrollableView;
            ret = isScrollViewAtTop(scrollView);
        } else if (scrollableView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) scrollableView;
            ret = isRecyclerViewAtTop(recyclerView);
        } else if (scrollableView instanceof WebView) {
            WebView webView = (WebView) scrollableView;
            ret = isWebViewAtTop(webView);
        } else {
            throw new IllegalStateException("scrollableView must be a instance of AdapterView|ScrollView|RecyclerView");
        }

        return ret;
    }

    private static boolean isRecyclerViewAtTop(RecyclerView recyclerView) {
        if (null != recyclerView) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                int firstPos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                // An empty RecyclerView counts as at top; a layout manager that is not a
                // LinearLayoutManager or one of its subclasses, such as GridLayoutManager, always
                // gives false.
                View firstVisibleView = recyclerView.getChildAt(0);
                if (firstVisibleView == null) {
                    return true;
                } else if (firstPos == 0) {
                    // RecyclerView.LayoutParams extends MarginLayoutParams, so this cast holds for
                    // RecyclerView children. Example: topMargin 8 with getTop 8 is at top, getTop
                    // 2 is not.
                    int top = ((ViewGroup.MarginLayoutParams) firstVisibleView.getLayoutParams()).topMargin;
                    return (firstVisibleView.getTop() >= top);
                }
            }
        }

        return false;
    }

    private static boolean isAdapterViewAtTop(AdapterView<?> adapterView) {
        if (null != adapterView) {
            int firstVisiblePosition = adapterView.getFirstVisiblePosition();
            View firstVisibleView = adapterView.getChildAt(0);
            // An empty adapter view counts as at top; otherwise item 0 must be first and its top
            // must be exactly 0, so a first child at top 16 reports false.
            if (firstVisibleView == null) {
                return true;
            } else if (firstVisiblePosition == 0 && firstVisibleView != null && firstVisibleView.getTop() == 0) {
                return true;
            }
        }

        return false;
    }

    private static boolean isScrollViewAtTop(ScrollView scrollView) {
        // Zero or a negative (overscrolled) offset counts as top.
        return scrollView != null && scrollView.getScrollY() <= 0;
    }

    private static boolean isWebViewAtTop(WebView webView) {
        return webView != null && webView.getScrollY() <= 0;
    }

    /**
     * AbsListView.fling exists only from API 21. Older versions call smoothScrollBy, which takes
     * distance in pixels and duration in ms. Other view types, and
     * null, are ignored.
     */
    @SuppressLint("NewApi")
    public void fling2(int velocityY, int distance, int duration) {
        View scrollableView = getScrollableView();
        if (scrollableView instanceof AbsListView) {
            AbsListView absListView = (AbsListView) scrollableView;
            if (sdkVersion >= 21) {
                absListView.fling(velocityY);
            } else {
                absListView.smoothScrollBy(distance, duration);
            }
        } else if (scrollableView instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) scrollableView;
            scrollView.fling(velocityY);
        } else if (scrollableView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) scrollableView;
            // Only vertical velocity is passed; horizontal is 0.
            recyclerView.fling(0, velocityY);
        } else if (scrollableView instanceof WebView) {
            WebView webView = (WebView) scrollableView;
            webView.flingScroll(0, velocityY);
        }
    }
}
