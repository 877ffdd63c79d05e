/*
 * Builds one parse fragment per section panel JSON, in list order, and gives each the same
 * noteSource number. The constructor clears and loads. loadFragments with isFirstLoad false
 * appends, and POSITION_NONE makes the pager rebuild its pages after each load.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cn.net.eldatia.zjt.units.exer_doexercise.fragment.ExerParseDoexerciseParentFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 做题统计的解析界面 FragmentStatePagerAdapter
 */
public class ExerciseParsePagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();

    public ExerciseParsePagerAdapter(FragmentManager fm, List<String> parsePanelJsons, int noteSource) {
        super(fm);

        loadFragments(parsePanelJsons, true, noteSource);
    }

    /**
     * 加载碎片
     * @param sectionPanelJsons 节面板json
     * @param isFirstLoad       是否是第一次加载, 是的话清空现有的fragment
     */
    public void loadFragments(List<String> sectionPanelJsons, boolean isFirstLoad, int noteSource) {
        if (isFirstLoad) {
            fragments.clear();
        }

        //实例化碎片
        for (int j = 0; j < sectionPanelJsons.size(); j++) {
            String sectionJson = sectionPanelJsons.get(j);

            // The JSON is not inspected here; the string goes straight to the fragment, so three
            // sections give three pages at positions 0 to 2.
            fragments.add(ExerParseDoexerciseParentFragment.newInstance(sectionJson, noteSource));
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * 禁用缓存
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
