/*
 * Builds one titled ViewPager page per subject. The constructor walks the subject list stored in
 * the data pool under p.subject, keeps the subjects whose key is among the requested keys, and
 * creates a PortfolioListFragment for each. titles and fragments are filled together, so index i
 * in one matches index i in the other; getCount, getItem and getPageTitle all rely on that.
 */
package cn.net.eldatia.zjt.units.user_portfolio.adapter;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.units.user_portfolio.page.PortfolioListFragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PortfolioPagerAdapter extends FragmentStatePagerAdapter {
    private List<String> titles = new ArrayList<>();
    private List<PortfolioListFragment> fragments = new ArrayList<>();
    /**
     * Read once when the adapter is created; the constructor then looks up the array for one user
     * subject key inside it.
     */
    JSONObject subjectData = Pdu.dataPool.getJsonObject("p.subject");

    public PortfolioPagerAdapter(FragmentManager fm, String[] keys, String userSubjectKey) {
        super(fm);

        int index = -1;
        JSONArray subjectArray = subjectData.getJSONArray(userSubjectKey);
        // Pages follow the order of the subject array, not the order of keys; e.g. keys {"b","a"}
        // against subjects [a, b] yields page a, then page b. A null array leaves both lists
        // empty.
        for (int i = 0; subjectArray != null && i < subjectArray.size(); i++) {
            JSONObject subObject = subjectArray.getJSONObject(i);
            String key = subObject.getString("key");

            for (int m = 0; m < keys.length; m++) {
                if (key.equals(keys[m])) {
                    String name = subObject.getString("shortname");
                    // An empty short name falls back to the full name.
                    if (name.equals("")) {
                        name = subObject.getString("name");
                    }
                    titles.add(name);

                    PortfolioListFragment fragment = new PortfolioListFragment();
                    Bundle params = new Bundle();
                    // param1 carries the subject key that the fragment reads back in onCreate.
                    params.putString("param1", key);
                    params.putInt("param2", index++);
                    fragment.setArguments(params);
                    fragments.add(fragment);
                    // Stops at the first matching key, so a key listed twice in keys still yields
                    // one page.
                    break;
                }
            }
        }

    }

    public List<PortfolioListFragment> getFragments() {
        return fragments;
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
     * @see PagerAdapter#POSITION_NONE
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager treat every page as changed on notifyDataSetChanged,
        // so it rebuilds the pages instead of reusing them.
        return POSITION_NONE;
    }

    /**
     * Calls super, so the base class removes the fragment and saves its state when a page is
     * dropped.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
