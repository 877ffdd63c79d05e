/*
 * Supplies the two tabs of the coupon screen, usable and expired. Each tab is a fragment created
 * once in the constructor, and its title comes from titles at the same index. getCount takes its
 * value from titles, so the fragment list must stay the same length and in the same order.
 */
package cn.net.eldatia.zjt.units.coupon_my.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import cn.net.eldatia.zjt.units.coupon_my.page.DisableFragment;
import cn.net.eldatia.zjt.units.coupon_my.page.UsableFragment;

import java.util.ArrayList;
import java.util.List;

public class MyCouponPagerAdapter extends FragmentPagerAdapter{

    String[] titles = new String[] { "可用券", "已失效" };
    private List<Fragment> fragments = new ArrayList<>();

    public MyCouponPagerAdapter(FragmentManager fm) {
        super(fm);
        // Both fragments are created eagerly with the same arguments. Index 0 must stay the usable
        // page to match titles[0].
        fragments.add(UsableFragment.newInstance(",","",""));
        fragments.add(DisableFragment.newInstance(",","",""));
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 不销毁页面，保留已创建的 Fragment
    }
}
