/*
 * Builds the tabs of a ViewPager from a list of course areas, making one
 * UserQuestionExerListFragment for each area of type "question_set" and skipping every other type.
 * For each such area the string found in typesJson under the area's type becomes the fragment's
 * item JSON, alongside setId, courseId and sourceKey. setCourseAreas rebuilds the list the same
 * way and notifies the pager, and getPageTitle maps a position back to its area's title.
 */
package cn.net.eldatia.zjt.units.user_question_set.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.net.eldatia.zjt.units.user_course.model.CourseAreaBean;
import cn.net.eldatia.zjt.units.user_question_set.page.UserQuestionExerListFragment;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class QuestionSGPagerAdapter extends FragmentPagerAdapter {
    private List<CourseAreaBean> courseAreas;
    private List<Fragment> fragments;

    private String setId;
    private String typesJson;
    private String courseId;

    /**
     * Set only in the constructor; with several "question_set" areas it holds the last one created
     * there, and setCourseAreas does not replace it.
     */
    private UserQuestionExerListFragment exerListFragment;
    private String sourceKey;

    public UserQuestionExerListFragment getExerListFragment() {
        return exerListFragment;
    }

    public QuestionSGPagerAdapter(FragmentManager fm, List<CourseAreaBean> courseAreaBean,
                String setId, String courseId, String typesJson, String sourceKey) {
        super(fm);
        this.courseAreas = courseAreaBean;
        this.setId = setId;
        this.courseId = courseId;
        this.typesJson = typesJson;
        this.sourceKey = sourceKey;

        this.fragments = new ArrayList<>();

        for(int i = 0; i < courseAreas.size(); ++i) {
            CourseAreaBean bean = courseAreas.get(i);

            // typesJson is parsed again on every pass, and the area's type is used as the lookup
            // path.
            JSONObject types = JsonUtil.parseJsonObject(typesJson);
            String defSpKey = JsonUtil.getStringByPath(types, bean.type);

            // getPageTitle counts only the areas that yield a fragment, so titles line up with
            // fragment positions.
            switch (bean.type) {

                case "question_set":
                    exerListFragment = UserQuestionExerListFragment.newInstance(setId, courseId, defSpKey, sourceKey, true);
                    fragments.add(exerListFragment);
                    break;
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    public void setCourseAreas(List<CourseAreaBean> courseAreas) {
        this.courseAreas = courseAreas;
        // Old fragments are dropped before the rebuild and notifyDataSetChanged runs after it, so
        // the pager sees the new count.
        fragments.clear();

        for(int i = 0; i < this.courseAreas.size(); ++i) {
            CourseAreaBean bean = this.courseAreas.get(i);
            JSONObject types = JsonUtil.parseJsonObject(typesJson);
            String defSpKey = JsonUtil.getStringByPath(types, bean.type);

            switch (bean.type) {

                case "question_set":
                    fragments.add(UserQuestionExerListFragment.newInstance(setId, courseId, defSpKey, sourceKey, true));
                    break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // index counts matching areas seen so far, and && keeps ++index from running for other
        // types. For [intro, question_set "A", question_set "B"] and position 1, index is 0 at "A"
        // and 1 at "B", so "B" is returned; a position past the last match gives null.
        int index = -1;
        for (CourseAreaBean bean : courseAreas) {
            if ("question_set".equals(bean.type) && ++index == position) {
                return bean.title;
            }
        }
        return null;
    }


}
