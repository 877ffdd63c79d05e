/*
 * Frame layout holding a ViewPager with a horizontal row of indicator dots over its bottom centre.
 * setPages copies the data, installs a fresh adapter whose page views come from holders made by
 * the creator, and rebuilds the dots; each page change updates which dot shows the selected image.
 * start and pause drive auto-turning through a runnable on a main-thread handler, which reposts
 * itself while running is true and there are at least two pages.
 */
package cn.net.eldatia.zjt.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner: pages made by an MZHolderCreator, turned on by themselves every delayed time while
 * started, with a row of indicator dots.
 */
public class MZBannerView extends FrameLayout {

    public interface BannerPageClickListener {
        void onPageClick(View page, int position);
    }

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A copy of the caller's data, so later changes to the caller's list reach the pager only
     * through another setPages.
     */
    private final List<Object> pages = new ArrayList<>();
    private MZHolderCreator creator;
    private BannerPageClickListener clickListener;
    private boolean canLoop = true;
    /**
     * True between start and pause; the runnable checks it before turning.
     */
    private boolean running;
    /**
     * Milliseconds between turns; the runnable reads it each time it reposts, so a change applies
     * from the next turn.
     */
    private int delayedTime = 3000;
    private int indicatorNormalRes;
    private int indicatorSelectedRes;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (running && pages.size() > 1) {
                int next = viewPager.getCurrentItem() + 1;
                // Wraps from the last page to the first: with three pages, item 2 turns to item 0.
                viewPager.setCurrentItem(next >= pages.size() ? 0 : next, true);
                // Reposts itself, so one start keeps the banner turning until pause or detachment.
                handler.postDelayed(this, delayedTime);
            }
        }
    };

    public MZBannerView(Context context) {
        this(context, null);
    }

    public MZBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (8 * context.getResources().getDisplayMetrics().density);
        addView(indicator, lp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    public <T> void setPages(List<T> data, MZHolderCreator creator) {
        pages.clear();
        if (data != null) {
            pages.addAll(data);
        }
        this.creator = creator;
        // A new adapter each time, so the pager rebuilds its pages from the new list.
        viewPager.setAdapter(new BannerAdapter());
        buildIndicator();
    }

    public void setBannerPageClickListener(BannerPageClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Whether the banner turns on by itself.
     */
    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void setDelayedTime(int delayedTime) {
        this.delayedTime = delayedTime;
    }

    public void setIndicatorVisible(boolean visible) {
        indicator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setIndicatorRes(int normalRes, int selectedRes) {
        indicatorNormalRes = normalRes;
        indicatorSelectedRes = selectedRes;
        buildIndicator();
    }

    public void start() {
        // Removing any queued turn first keeps repeated start calls from posting the runnable
        // twice and turning at double speed; with looping off, start only stops the timer.
        pause();
        if (canLoop) {
            running = true;
            handler.postDelayed(turn, delayedTime);
        }
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(turn);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the handler so that no turn runs after the view has left the window.
        pause();
        super.onDetachedFromWindow();
    }

    private void buildIndicator() {
        indicator.removeAllViews();
        // Without a normal image from setIndicatorRes the row stays empty; whichever of setPages
        // and setIndicatorRes runs last builds the dots.
        if (indicatorNormalRes == 0) {
            return;
        }
        int gap = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pages.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(gap, 0, gap, 0);
            indicator.addView(dot);
        }
        // Marks the current item right away, because onPageSelected fires only on later changes.
        updateIndicator(viewPager.getCurrentItem());
    }

    private void updateIndicator(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            ((ImageView) indicator.getChildAt(i)).setImageResource(i == position ? indicatorSelectedRes : indicatorNormalRes);
        }
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key object, so the test is
            // identity.
            return view == object;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // A new holder and view for each instantiation; the pager asks again when a page it
            // has destroyed comes back into range.
            MZViewHolder holder = creator.createViewHolder();
            View view = holder.createView(container.getContext());
            holder.onBind(container.getContext(), position, pages.get(position));
            // The listener is read at click time, so one set after the pages exist still takes
            // effect; position is the page's index in pages.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onPageClick(v, position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
