/*
 * Builds one list fragment per subject that is both in the chosen subject group and in the user's
 * subject keys, and serves these fragments to a ViewPager with their short names as tab titles.
 * The title and fragment lists are filled together in the constructor, so index i of one always
 * matches index i of the other.
 */
package cn.net.eldatia.zjt.units.user_question_set_list.adapter;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.units.user_question_set_list.page.QuestionSetListFragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class QuestionSetListPagerAdapter extends FragmentStatePagerAdapter {
    String areaList;
    /**
     * Read from the shared data pool once, when the adapter is created.
     */
    JSONObject subject = Pdu.dataPool.getJsonObject("p.subject");
    private List<String> titles;
    private List<Fragment> fragments;
    public QuestionSetListPagerAdapter(FragmentManager fm, String area, String[] keys, String subTabGroupValue) {
        super(fm);
        titles = new ArrayList<>();
        fragments = new ArrayList<>();
        this.areaList = area;

        JSONArray subjectGroupArray = subject.getJSONArray(subTabGroupValue);
        // Tabs follow the order of the group array, not of keys: keys [b, a] against a group [a,
        // b, c] yield tabs a then b, and a missing group yields no tabs at all.
        for (int i = 0; subjectGroupArray != null && i < subjectGroupArray.size(); i++) {
            JSONObject item = subjectGroupArray.getJSONObject(i);
            String subjectKey = item.getString("key");
            for (int j = 0; j < keys.length; j++) {
                if (subjectKey.equals(keys[j])) {
                    String subjectShortName = item.getString("shortname");
                    if (subjectShortName.equals("")) {
                        subjectShortName = item.getString("name");
                    }
                    titles.add(subjectShortName);

                    QuestionSetListFragment fragment = new QuestionSetListFragment();
                    Bundle bundle = new Bundle();
                    // The fragment reads these two arguments back in its onCreate as the area
                    // config and the subject key.
                    bundle.putString("param1", areaList);
                    bundle.putString("param2", subjectKey);
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                    // Stop at the first matching key so a subject listed twice in keys still gets
                    // only one tab.
                    break;
                }
            }
        }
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

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager drop and recreate its fragments on a data
        // change instead of keeping stale ones.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
