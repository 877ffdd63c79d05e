/*
 * Supplies one HomeListFragment page for each subject in a subject group of the data pool whose
 * key appears in subjectKeys. The constructor fills titles and fragments together, so the same
 * index always gives a matching title and page. All pages are created up front and handed out by
 * position, and every page is reported as changed so that a refresh recreates them.
 */
package cn.net.eldatia.zjt.units.home.adapter.page;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.units.home.page.HomeListFragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class HomePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Read from the data pool when the adapter is built, before the constructor body runs.
     */
    JSONObject subjects = Pdu.dataPool.getJsonObject("p.subject");

    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    String firstParam;

    public HomePagerAdapter(FragmentManager fm, String firstParam, final String[] subjectKeys, String subjectGroup) {
        super(fm);
        this.firstParam = firstParam;
        JSONArray array = subjects.getJSONArray(subjectGroup);
        // Page order follows the group's array in the data pool, not the order of subjectKeys; a
        // missing group gives no pages.
        for (int i = 0; array != null && i < array.size(); i++) {
            JSONObject item = array.getJSONObject(i);
            String key = item.getString("key");
            for (int j = 0; j < subjectKeys.length; j++) {
                if (key.equals(subjectKeys[j])) {
                    String title = item.getString("shortname");
                    // An empty shortname falls back to the subject's full name.
                    title = title.equals("")?item.getString("name"):title;
                    titles.add(title);
                    HomeListFragment fragment = new HomeListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("param1", firstParam);
                    bundle.putString("param2", key);
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                    // Stopping at the first match adds each subject at most once, even if
                    // subjectKeys repeats it.
                    break;
                }
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page after notifyDataSetChanged.
        return POSITION_NONE;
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
     * super is called here, so the base adapter removes pages that leave the offscreen range, or
     * the pager with a new adapter, and saves their state.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
