/*
 * Wraps a ViewPager in the pull-to-refresh base class so that a pull can begin past the pager's
 * first or last page. The base class builds the pager once through createRefreshableView and then
 * asks isReadyForPullStart and isReadyForPullEnd while the user drags. When the adapter is an
 * ExercisePagerAdapter and the current item is an ExerDoexerciseParentFragmentExer, both checks
 * also read that fragment's inner position (currentPage). The end check also reads the fragment's
 * child QuestionChildViewPager, so a pull needs the outer and inner pages to be at the same edge.
 */
package cn.net.eldatia.zjt.widgets;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.units.exer_doexercise.adapter.ExercisePagerAdapter;
import cn.net.eldatia.zjt.units.exer_doexercise.fragment.ExerDoexerciseParentFragmentExer;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullToRefreshViewPager extends PullToRefreshBase<ViewPager> {

	public PullToRefreshViewPager(Context context) {
		super(context);
	}

	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		// Horizontal makes the base class measure pulls along the x axis, past the left and right
		// ends of the pager.
		return Orientation.HORIZONTAL;
	}

	@Override
	protected ViewPager createRefreshableView(Context context, AttributeSet attrs) {
		return createViewPager(context, attrs);
	}

	/**
	 * Protected so a subclass can return a different ViewPager; createRefreshableView only
	 * delegates here.
	 */
	protected ViewPager createViewPager(Context context, AttributeSet attrs) {
		ViewPager viewPager = new ViewPager(context, attrs);
		// A fixed id lets the pager be found by id and lets its state be saved and restored, which
		// Android does only for views that have an id.
		viewPager.setId(R.id.viewpager);
		return viewPager;
	}

	@Override
	protected boolean isReadyForPullStart() {
		boolean ready = false;
		ViewPager pager = (ViewPager) getRefreshableView();
		PagerAdapter adapter = pager.getAdapter();
		if (null != adapter) {
			// Stays 0 unless the adapter and current item are the exercise types, so for any other
			// adapter only the outer position decides.
			int currentPage = 0;
			if (adapter instanceof ExercisePagerAdapter) {
				ExercisePagerAdapter exerAdapter = (ExercisePagerAdapter) adapter;
				Fragment pagerItem = exerAdapter.getItem(pager.getCurrentItem());
				if (pagerItem != null
						&& pagerItem instanceof ExerDoexerciseParentFragmentExer) {
					currentPage = ((ExerDoexerciseParentFragmentExer) pagerItem).currentPage;
				}
			}

			// Example: outer item 0 with inner page 2 is not ready, so the drag first scrolls the
			// inner pages back; only outer 0 with inner 0 allows the pull.
			if (pager.getCurrentItem() == 0 && currentPage == 0) {
				ready = true;
			}
		}
		return ready;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		boolean ready = false;
		ViewPager pager = (ViewPager) getRefreshableView();
		PagerAdapter adapter = pager.getAdapter();
		// Defaults to true, so a non-exercise adapter, or a fragment without a child pager or
		// child adapter, leaves the decision to the outer position alone.
		boolean isLast = true;
		if (null != adapter) {
			if (adapter instanceof ExercisePagerAdapter) {
				ExercisePagerAdapter exerAdapter = (ExercisePagerAdapter) adapter;
				Fragment pagerItem = exerAdapter.getItem(pager.getCurrentItem());
				if (pagerItem != null
						&& pagerItem instanceof ExerDoexerciseParentFragmentExer) {
					ExerDoexerciseParentFragmentExer parentFragmentExer = (ExerDoexerciseParentFragmentExer) pagerItem;

					int currentPage = parentFragmentExer.currentPage;
					QuestionChildViewPager childViewPager = parentFragmentExer.childViewPager;
					if (childViewPager != null) {
						if (childViewPager.getAdapter() != null) {
							// Example: a child adapter with 5 pages makes inner page 4 the last
							// one.
							isLast = currentPage == childViewPager.getAdapter().getCount() - 1;
						}
					}
				}
			}
			// With 3 outer items, the current item must be 2 and the inner pager must be on its
			// last page; an empty adapter gives -1 here and is never ready.
			ready = (pager.getCurrentItem() == adapter.getCount() - 1 && isLast);
		}
		return ready;
	}
}
