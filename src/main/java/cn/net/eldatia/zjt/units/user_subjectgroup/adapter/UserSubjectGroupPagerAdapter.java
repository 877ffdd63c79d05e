/*
 * Pager adapter that serves pages from a fragment list and titles from a parallel title list; the
 * page count comes from titles, so fragments needs an entry for every title.
 */
package cn.net.eldatia.zjt.units.user_subjectgroup.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class UserSubjectGroupPagerAdapter extends FragmentPagerAdapter {

    private List<String> titles;
    private List<Fragment> fragments;

    protected UserSubjectGroupPagerAdapter() {
        super(null);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }


    /**
     * Because super is not called, each created fragment stays attached as the user pages away.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are never removed
    }
}
