/*
 * Inner ViewPager that keeps its parent from taking horizontal drags until the user drags beyond
 * its first or last page. Each touch down asks the parent not to intercept. A move of more than 5
 * px to the right on page 0, or to the left on the last page, hands the gesture back so an outer
 * pager or pull-to-refresh can take it.
 */
package cn.net.eldatia.zjt.widgets;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class QuestionChildViewPager extends ViewPager {
	String separator = "@";
	// 拦截类型:0不拦截,1拦截
	private int interceptState = 1;
	/**
	 * X position of the latest ACTION_DOWN, used as the origin for the 5 px drag threshold.
	 */
	private float touchStartX;
	private boolean flagUnused = false;

	public QuestionChildViewPager(Context context) {
		this(context, null);
	}

	public QuestionChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean retval = false;
		try {
			float touchCurrentX = ev.getX();

			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				getParent().requestDisallowInterceptTouchEvent(true);
				interceptState = 1;
				touchStartX = touchCurrentX;
				break;
			case MotionEvent.ACTION_MOVE:
				if (interceptState == 1) {
					// Example: a move from x 100 to x 106 on page 0 has nowhere to scroll here, so
					// the parent may intercept.
					if (touchCurrentX - touchStartX > 5 && getCurrentItem() == 0) {
						interceptState = 0;
						getParent().requestDisallowInterceptTouchEvent(false);
					}
					if (touchCurrentX - touchStartX < -5 && getCurrentItem() == this.getAdapter().getCount() - 1) {
						interceptState = 0;
						getParent().requestDisallowInterceptTouchEvent(false);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releases the parent on finger up or cancel so the next gesture starts with
				// default interception.
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
			default:
				break;
			}

			retval = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			retval = false;
		}
		return retval;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
