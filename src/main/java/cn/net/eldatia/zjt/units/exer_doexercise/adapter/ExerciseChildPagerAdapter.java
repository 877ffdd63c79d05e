/*
 * Pages a list of prebuilt views in a child ViewPager, adding each view when it is instantiated
 * and using it as its own page key. The list can be replaced, and POSITION_NONE makes every page
 * rebuild on notifyDataSetChanged.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.adapter;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ExerciseChildPagerAdapter extends PagerAdapter {

    private List<View> pageViews;

    public ExerciseChildPagerAdapter(List<View> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    public void setPageViews(List<View> pageViews) {
        // Replacing the list does not notify the pager. notifyDataSetChanged must follow so the
        // pager rereads getCount and rebuilds its pages.
        this.pageViews = pageViews;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Removes the view object passed in rather than looking it up by position, so this still works
     * after setPageViews has replaced the list.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager)container).addView(pageViews.get(position));

        return pageViews.get(position);
    }

    /**
     * 禁用缓存
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
