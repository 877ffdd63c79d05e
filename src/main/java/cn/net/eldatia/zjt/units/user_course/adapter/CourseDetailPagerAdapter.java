/*
 * Builds the tab pages of a course detail screen: one list fragment for each course area whose
 * type is live, vod or question_set, followed by one web page fragment for each intro entry of
 * type webview. Each area fragment receives the part of the course JSON found under its type key,
 * and every fragment receives its own page index and the shared pager. Titles are added in step
 * with fragments, so page n's title is titles[n]. refreshPages rebuilds both lists, and because
 * getItemPosition reports every page as gone, the pager recreates all pages.
 */
package cn.net.eldatia.zjt.units.user_course.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cn.net.eldatia.zjt.model.IntroBean;
import cn.net.eldatia.zjt.ui.fragment.ShoppingGuideWebviewFragment;
import cn.net.eldatia.zjt.units.user_course.model.CourseAreaBean;
import cn.net.eldatia.zjt.units.user_course.page.UserCourseExerListFragment;
import cn.net.eldatia.zjt.units.user_course.page.UserCourseLiveListFragment;
import cn.net.eldatia.zjt.units.user_course.page.UserCourseVodListFragment;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.widgets.ViewPagerForScrollView;

import java.util.ArrayList;
import java.util.List;

public class CourseDetailPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Page titles, kept in the same order and length as fragments; a title is added only when a
     * fragment is added.
     */
    public List<String> titles = new ArrayList<>();
    private List<Fragment> fragments;
    private String courseId;
    private String userId;
    private String courseJson;
    private List<CourseAreaBean> areaList;
    private ViewPagerForScrollView viewPager;
    /**
     * Latest fragment the constructor created for each area type; with two areas of the same type,
     * the later one is kept.
     */
    private UserCourseVodListFragment vodFragment;
    private UserCourseLiveListFragment liveFragment;
    private UserCourseExerListFragment exerFragment;
    private String mode;
    private List<IntroBean> introList;

    public UserCourseExerListFragment getExerFragment() {
        return exerFragment;
    }

    public UserCourseLiveListFragment getLiveFragment() {
        return liveFragment;
    }

    public UserCourseVodListFragment getVodFragment() {
        return vodFragment;
    }

    /**
     * areaList, introList and each intro's type must be non-null, since a switch on a null String
     * throws.
     */
    public CourseDetailPagerAdapter(FragmentManager supportFragmentManager, List<IntroBean> introList, List<CourseAreaBean> areaList, String courseId, String userId, String courseJson,  String mode, ViewPagerForScrollView viewPager) {
        super(supportFragmentManager);
        this.courseId = courseId;
        this.userId = userId;
        this.mode = mode;
        this.courseJson = courseJson;
        this.introList = introList;
        this.areaList = areaList;
        this.viewPager = viewPager;
        fragments = new ArrayList<>();
        for (int i=0; i<areaList.size(); i++) {
            CourseAreaBean areaBean = areaList.get(i);
            // The course JSON is parsed again for every area, and the value under the area's type
            // key becomes that fragment's content.
            String content = JsonUtil.getStringByPath(JsonUtil.parseJsonObject(courseJson), areaBean.type);
            switch (areaBean.type) {
                case "live":
                    // fragments.size() before the add is the index the new page will take: areas
                    // [live, other, vod] give live index 0 and vod index 1, the unknown type
                    // taking no slot.
                    liveFragment = UserCourseLiveListFragment.newInstance(courseId, userId, content, fragments.size(), viewPager, true);
                    fragments.add(liveFragment);
                    break;
                case "vod":
                    vodFragment = UserCourseVodListFragment.newInstance(courseId, userId, content, fragments.size(), viewPager, true);
                    fragments.add(vodFragment);
                    break;
                case "question_set":
                    exerFragment =UserCourseExerListFragment.newInstance(courseId, userId, content, mode, true, fragments.size(), viewPager);
                    fragments.add(exerFragment);
                    break;
                default:
                    // continue also skips the titles.add below, so unknown area types leave no
                    // title behind.
                    continue;
            }
            titles.add(areaBean.title);
        }
        for (IntroBean introBean : introList) {
            String type = introBean.getType();
            switch (type) {
                case "webview":
                    fragments.add(ShoppingGuideWebviewFragment.newInstance(introBean.getWv().getHtml(), introBean.getWv().getUrl(), introBean.getWv().getModel(), fragments.size(), viewPager));
                    titles.add(introBean.getTitle());
                    break;
            }
        }
    }
    @Override
    public Fragment getItem(int position) {
        // Positions at or past the page count yield null.
        return getCount() > position ? fragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    /**
     * Rebuilds every page from the stored areas and course JSON plus the new intro list, clearing
     * both lists first so indices start again at zero.
     */
    public void refreshPages(List<IntroBean> introList) {
        this.introList = introList;
        fragments.clear();
        titles.clear();

        for (int i=0; i<areaList.size(); i++) {
            CourseAreaBean areaBean = areaList.get(i);
            String content = JsonUtil.getStringByPath(JsonUtil.parseJsonObject(courseJson), areaBean.type);
            switch (areaBean.type) {
                case "live":
                    fragments.add(UserCourseLiveListFragment.newInstance(courseId, userId, content, fragments.size(), viewPager, true));
                    break;
                case "vod":
                    fragments.add(UserCourseVodListFragment.newInstance(courseId, userId, content, fragments.size(), viewPager, true));
                    break;
                case "question_set":
                    fragments.add(UserCourseExerListFragment.newInstance(courseId, userId,  content, mode, true, fragments.size(),viewPager));
                    break;
                default:
                    continue;
            }
            titles.add(areaBean.title);
        }
        for (IntroBean introBean : introList) {
            String type = introBean.getType();
            switch (type) {
                case "webview":
                    fragments.add(ShoppingGuideWebviewFragment.newInstance(introBean.getWv().getHtml(), introBean.getWv().getUrl(), introBean.getWv().getModel(), fragments.size(), viewPager));
                    titles.add(introBean.getTitle());
                    break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes FragmentStatePagerAdapter drop and recreate every page on
        // notifyDataSetChanged, which is what lets refreshPages swap in new fragments.
        return POSITION_NONE;
    }
}
