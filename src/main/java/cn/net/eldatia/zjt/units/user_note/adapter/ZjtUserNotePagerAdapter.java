/*
 * Builds one UserNoteFragment page per matching subject for a ViewPager, titled by the subject's
 * short name. Pages and titles are created together in the constructor and kept in two parallel
 * lists, so page i has title i.
 */
package cn.net.eldatia.zjt.units.user_note.adapter;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.units.user_note.page.UserNoteFragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ZjtUserNotePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Field initializers run after super(fm) and before the constructor body, so this config is
     * read from Pdu.dataPool at construction.
     */
    JSONObject subjectConfig = Pdu.dataPool.getJsonObject("p.subject");
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    public ZjtUserNotePagerAdapter(String note, FragmentManager fm, String[] keys, String subjectType) {
        super(fm);
        String paperType = note;
        JSONArray subjects = subjectConfig.getJSONArray(subjectType);
        // Pages follow the config order, not keys: with config subjects A, B, C and keys {C, A}
        // the pages are A then C; a missing subject array gives no pages.
        for (int i=0; subjects!=null && i<subjects.size(); i++) {
            JSONObject subjectJo = subjects.getJSONObject(i);
            String key = subjectJo.getString("key");
            for (int j=0; j < keys.length; j++) {
                // break stops at the first match, so a key repeated in keys still gives one page;
                // shortname must be present since it is dereferenced, and an empty one falls back
                // to name.
                if (key.equals(keys[j])) {
                    String shortName =  subjectJo.getString("shortname");
                    if (shortName.equals("")) {
                        shortName = subjectJo.getString("name");
                    }
                    titles.add(shortName);
                    UserNoteFragment fragment = new UserNoteFragment();
                    Bundle bundle = new Bundle();
                    // The fragment gets the note type as param1 and the subject key as param2.
                    bundle.putString("param1", paperType);
                    bundle.putString("param2", key);
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                    break;
                }
            }
        }
    }

    /**
     * super is called, so a page scrolled away from, or left when the pager gets a new adapter,
     * has its state saved and is removed.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
    /**
     * 获取FragmentPager中对孕的Fragment并给与新的数据源——》解决notifyDataSetChanged
     * 失效的问题
     */
    @Override
    public int getItemPosition(Object object) {
        // Reporting POSITION_NONE for every object makes notifyDataSetChanged destroy and rebuild
        // all pages through getItem.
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



}
