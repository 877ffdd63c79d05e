package cn.edu.brarador.cqutprint.uilib.RollViwePager.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import cn.edu.brarador.cqutprint.uilib.RollViwePager.RollPagerView;

/**
 * Repeats getRealCount() pages over and over so the banner never reaches an end. getView is
 * given the real page (the pager position modulo getRealCount()).
 */
public abstract class LoopPagerAdapter extends PagerAdapter {
    /** How many times the real pages are repeated. */
    private static final int LOOPS = 1000;

    /**
     * Built for the banner that shows it.
     */
    public LoopPagerAdapter(RollPagerView rollPagerView) {
    }

    public abstract View getView(ViewGroup container, int position);

    protected abstract int getRealCount();

    /**
     * A position in the middle of the loop that shows the first real page.
     */
    public int getStartPosition() {
        int real = getRealCount();
        return real <= 1 ? 0 : real * (LOOPS / 2);
    }

    @Override
    public int getCount() {
        int real = getRealCount();
        return real <= 1 ? real : real * LOOPS;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, position % getRealCount());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
