/*
 * Wraps the standard AppBarLayout behaviour. After each nested scroll or pre-scroll step that
 * CoordinatorLayout passes on, it checks whether a non-touch (fling) scroll has pushed the bar
 * against one of its limits, and if so stops that fling on the scrolling view.
 */
package cn.net.eldatia.zjt.utils;

import android.content.Context;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

/**
 * AppBarLayout behaviour that stops the list's fling once the list reaches its top, so the bar no
 * longer jumps back when it is touched while a fling is still running.
 */
public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {

    public FixAppBarLayoutBehavior(Context context) {
        super(context, null);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type,
                               int[] consumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed,
                dxUnconsumed, dyUnconsumed, type, consumed);
        // Passes the unconsumed part of the scroll, which is what remains after the bar itself has
        // moved.
        stopNestedScrollIfNeeded(dyUnconsumed, child, target, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
                                  int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        stopNestedScrollIfNeeded(dy, child, target, type);
    }

    private void stopNestedScrollIfNeeded(int dy, AppBarLayout child, View target, int type) {
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            final int currOffset = getTopAndBottomOffset();
            // Offset 0 is fully expanded and minus the total scroll range is fully collapsed. With
            // a range of 300, a fling with dy > 0 at offset -300 is stopped, as is one with dy < 0
            // at offset 0.
            if ((dy < 0 && currOffset == 0) || (dy > 0 && currOffset == -child.getTotalScrollRange())) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }
}
