/*
 * Builds one CourseListFragment page per subject that sits in the "p.subject" config array named
 * by param1 and whose key appears in keys. Titles and fragments are filled together as parallel
 * lists, so index i of each belongs to the same page. Each fragment receives category as "param1"
 * and the subject key as "param2".
 */
package cn.net.eldatia.zjt.units.user_course_list.page.adapter;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.units.user_course_list.page.CourseListFragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CoursePagerAdapter extends FragmentStatePagerAdapter {

    String category;
    /**
     * Field initializers run before the constructor body, so the config is read from the shared
     * data pool as the adapter is created.
     */
    JSONObject subjectConfig = Pdu.dataPool.getJsonObject("p.subject");
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    public CoursePagerAdapter(FragmentManager fm, String category, String[] keys, String param1) {
        super(fm);
        this.category = category;
        // A missing array leaves both lists empty, so getCount returns 0.
        JSONArray subjects = subjectConfig.getJSONArray(param1);
        for (int i = 0; subjects != null && i < subjects.size(); i++) {

            JSONObject subject = subjects.getJSONObject(i);
            String key = subject.getString("key");

            // Pages follow the order of the config array, not of keys; the break means one subject
            // gives at most one page even if keys holds its key twice.
            for (int j = 0; j < keys.length; j++) {

                if (key.equals(keys[j])) {

                    String name = subject.getString("shortname");
                    // shortname must be present, as equals on null throws; an empty shortname
                    // falls back to the full name.
                    if (name.equals(""))
                        name = subject.getString("name");
                    titles.add(name);
                    CourseListFragment listFragment = new CourseListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("param1", category);
                    bundle.putString("param2", key);
                    listFragment.setArguments(bundle);
                    fragments.add(listFragment);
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

    /**
     * Pages scrolled away, or left when the pager gets a new adapter, are removed from the
     * FragmentManager with their state saved. Every Fragment object stays in the list.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager treat every page as changed on
        // notifyDataSetChanged, so all pages are rebuilt.
        return POSITION_NONE;
    }
}
