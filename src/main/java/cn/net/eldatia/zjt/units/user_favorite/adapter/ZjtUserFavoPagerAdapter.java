/*
 * Builds one UserFavoFragment page per subject for a view pager. The constructor walks the JSON
 * array stored under the given app key in the shared "p.subject" data-pool object and keeps only
 * entries whose key appears in apps, in the array's order. Each kept entry adds a tab title and a
 * fragment whose arguments carry the note type and that subject key. titles and fragments grow in
 * step, so one index names the same page in both.
 */
package cn.net.eldatia.zjt.units.user_favorite.adapter;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.units.user_favorite.page.UserFavoFragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ZjtUserFavoPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Read when the adapter is created and used only by the constructor.
     */
    JSONObject subject = Pdu.dataPool.getJsonObject("p.subject");
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    public ZjtUserFavoPagerAdapter(String notyType, FragmentManager fm, String[] apps, String app) {
        super(fm);
        JSONArray array = subject.getJSONArray(app);
        // A missing array for app leaves both lists empty, so the pager gets no pages.
        for (int i = 0; (array!=null&&i < array.size()); i++) {
            JSONObject o = array.getJSONObject(i);
            String k = o.getString("key");
            // Example: with apps {"a","b"}, an entry keyed "b" matches at j=1 and adds one page;
            // the break stops the scan, so duplicates in apps never add an entry twice.
            for (int j = 0; j < apps.length; j++) {
                if (k.equals(apps[j])) {
                    String sn = o.getString("shortname");
                    // An empty shortname falls back to the entry's full name for the tab title.
                    if (sn.equals("")) {
                        sn = o.getString("name");
                    }
                    titles.add(sn);
                    UserFavoFragment notesFragment = new UserFavoFragment();
                    Bundle args = new Bundle();
                    // UserFavoFragment.onCreate reads param1 back as its note type and param2 as
                    // its subject key.
                    args.putString("param1", notyType);
                    args.putString("param2", k);
                    notesFragment.setArguments(args);
                    fragments.add(notesFragment);
                    break;
                }
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count comes from titles, which is always the same size as fragments because both are
        // added together.
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager treat every page as changed on
        // notifyDataSetChanged, so fragments are recreated instead of kept at old positions.
        return POSITION_NONE;
    }
}
