/*
 * Turns a list of panel JSON strings into pager fragments. The fragment class is chosen from the
 * type of the first entry in each panel's uiList: cover, group cover, group content or group
 * summary. The constructor loads with clearing, and later loadFragments calls can append more
 * panels. Because getItemPosition returns POSITION_NONE, the notifyDataSetChanged at the end of
 * each load makes the pager recreate its fragments.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cn.net.eldatia.zjt.units.exer_doexercise.fragment.ExerCoverFragmentExer;
import cn.net.eldatia.zjt.units.exer_doexercise.fragment.ExerDoexerciseParentFragmentExer;
import cn.net.eldatia.zjt.units.exer_doexercise.fragment.ExerGroupcoverFragmentExer;
import cn.net.eldatia.zjt.units.exer_doexercise.fragment.ExerGroupsummaryFragmentExer;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ExercisePagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();

    public ExercisePagerAdapter(FragmentManager fm, List<String> jsonStrs) {
        super(fm);
        loadFragments(jsonStrs, true);
    }

    /**
     * With isFirstLoad false, new fragments are appended after the existing ones. Each string must
     * parse to an object whose uiList is non-empty and whose first element has an integer type.
     * Types other than 1 to 4 add no fragment, so a fragment's position can be lower than its JSON
     * index.
     */
    public void loadFragments(List<String> jsonStrs, boolean isFirstLoad) {

        if (isFirstLoad) {
            fragments.clear();
        }

        for (int i = 0; i < jsonStrs.size(); i++) {
            String panelJson = jsonStrs.get(i);

            JSONObject jsonObject = JsonUtil.parseJsonObject(panelJson);
            JSONArray uiList = jsonObject.getJSONArray("uiList");
            int type = uiList.getJSONObject(0).getInteger("type");

            switch (type) {
                case 1: {        //封面
                    fragments.add(ExerCoverFragmentExer.newInstance(panelJson));
                }
                break;

                case 2: {        //习题组封面
                    fragments.add(ExerGroupcoverFragmentExer.newInstance(panelJson));
                }
                break;

                case 3: {        //习题组内容
                    fragments.add(ExerDoexerciseParentFragmentExer.newInstance(panelJson));
                }
                break;

                case 4: {        //习题组小结
                    // Judged against the current jsonStrs batch only: with five strings, a summary
                    // at i = 4 is last, even when it is appended after earlier fragments.
                    boolean isLastPage = i == jsonStrs.size() - 1;
                    fragments.add(ExerGroupsummaryFragmentExer.newInstance(panelJson, isLastPage));
                }
                break;
            }

        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.fragments == null ? 0 : this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    /**
     * 禁用缓存
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
