/*
 * Pages a fixed list of prebuilt views for the exercise group material area, with each page's
 * title taken from a parallel array at the same index. A view is added to the ViewPager when it is
 * instantiated and serves as its own page key.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.adapter;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 习题组材料区的viewpager adapter
 */
public class ExerMaterialPagerAdapter extends PagerAdapter {

    private List<View> pageViews;
    private String[] pageTitles;

    public ExerMaterialPagerAdapter(List<View> pageViews, String[] pageTitles) {
        this.pageViews = pageViews;
        this.pageTitles = pageTitles;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView(pageViews.get(position));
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
        // Returning POSITION_NONE marks every page as changed, so notifyDataSetChanged makes the
        // pager remove and re-add every page.
        return POSITION_NONE;
    }

    /**
     * 设置标题
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // pageTitles needs an entry for each page index; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        return pageTitles[position];
    }
}
