/*
 * Builds one wrong-question page per subject for a fragment pager. It reads a subject catalogue
 * from Pdu.dataPool and keeps only the entries under the given key whose "key" appears in the
 * subjects array. Each match gets a title (its short name, or its full name when the short name is
 * empty) and a UserWrongFragment whose arguments carry the grade and the subject key. Titles and
 * fragments are kept in two lists with matching indexes, and POSITION_NONE makes the pager rebuild
 * every page when the data changes.
 */
package cn.net.eldatia.zjt.units.user_wrongs.adapter;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.units.user_wrongs.page.UserWrongFragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ZjtUserWrongsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Read during field initialisation, before the constructor body, so "p.subject" must already
     * be in Pdu.dataPool.
     */
    JSONObject subject = Pdu.dataPool.getJsonObject("p.subject");
    /**
     * titles and fragments are filled together, so index i in one list always belongs to index i
     * in the other.
     */
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    public ZjtUserWrongsPagerAdapter(String grade, FragmentManager fm, String[] subjects, String key) {
        super(fm);


        // When the catalogue has no array under this key, list is null and the loop guard yields
        // zero pages instead of failing.
        JSONArray list = subject.getJSONArray(key);
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject item = list.getJSONObject(i);
            String subjectKey = item.getString("key");
            // Page order follows the catalogue, not the subjects array. The break stops after the
            // first match, so a subject repeated in subjects still produces only one page.
            for (int j = 0; j < subjects.length; j++) {
                if (subjectKey.equals(subjects[j])) {

                    String title = item.getString("shortname");
                    // An empty short name falls back to the full name. For example, shortname ""
                    // with name "Maths" gives the title "Maths".
                    if (title.equals(""))
                        title = item.getString("name");

                    titles.add(title);
                    UserWrongFragment fragment = new UserWrongFragment();
                    Bundle bundle = new Bundle();
                    // The fragment receives the grade as param1 and the subject key as param2.
                    bundle.putString("param1", grade);
                    bundle.putString("param2", subjectKey);
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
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
        // The page count comes from titles, which always has the same size as fragments.
        return titles.size();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every item as no longer present makes the pager destroy and recreate all pages
        // on each data change, instead of keeping the existing fragments.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

}
