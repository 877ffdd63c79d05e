/*
 * Builds one ZjtExerChapterFragment page for each subject in the p.subject data-pool entry under
 * pkey whose key appears in pl_keys. The constructor fills two parallel lists, titles and
 * fragments, in the order the subjects appear in that array, not the order of pl_keys. getCount,
 * getItem and getPageTitle all index these lists by the same position.
 */
package cn.net.eldatia.zjt.units.exer_chapter.adapter;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.units.exer_chapter.page.ZjtExerChapterFragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ZjtExerChapterPagerAdapter extends FragmentStatePagerAdapter  {
    /**
     * A field initializer runs after super(fragmentManager) and before the constructor body that
     * reads it.
     */
    JSONObject subjectJson = Pdu.dataPool.getJsonObject("p.subject");
    private List<String> pageTitles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    public ZjtExerChapterPagerAdapter(FragmentManager fragmentManager, String[] pl_keys, String pkey) {
        super(fragmentManager);
        JSONArray all = this.subjectJson.getJSONArray(pkey);
        // If pkey has no array, the adapter has zero pages.
        for (int i = 0; all != null && i < all.size(); i++) {
            JSONObject obj = all.getJSONObject(i);
            String subjectKey = obj.getString("key");
            for (int j = 0; j < pl_keys.length; j++) {
                // The break after a match means each subject makes at most one page, even if its
                // key repeats in pl_keys.
                if (!subjectKey.equals(pl_keys[j])) continue;
                String title = obj.getString("shortname");
                // An empty shortname falls back to the full name.
                if (title.equals("")) title = obj.getString("name");
                this.pageTitles.add(title);
                // 创建页面
                ZjtExerChapterFragment page = new ZjtExerChapterFragment();
                Bundle bundle = new Bundle();
                bundle.putString("param1", subjectKey);
                // Read before the add, so it equals the page's own index: 0 for the first page, 1
                // for the second.
                bundle.putInt("param2", this.fragments.size());
                page.setArguments(bundle);
                this.fragments.add(page);
                break;
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.pageTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.pageTitles.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager rebuild all pages after
        // notifyDataSetChanged instead of keeping the current ones.
        return POSITION_NONE;
    }

    /**
     * super is called, so a page scrolled out of range has its state saved and is removed from
     * the FragmentManager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
