/*
 * Builds the tab pages of a shopping guide screen: web page fragments for intro entries of type
 * webview come first, then one list fragment for each course area of type live, vod or
 * question_set. In mode "cs" each area fragment gets the part of the course JSON under its type
 * key; in any other mode it gets the whole course JSON. Titles are added in step with fragments so
 * both share positions, and refreshPages rebuilds both lists, with getItemPosition forcing the
 * pager to recreate every page.
 */
package cn.net.eldatia.zjt.units.user_course.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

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

public class ShoppingGuidePagerAdapter extends FragmentStatePagerAdapter {
    public List<String> titles = new ArrayList<>();
    private List<Fragment> fragments;
    private String courseId;
    private String userId;
    private String courseJson;
    private List<CourseAreaBean> areaList;
    private ViewPagerForScrollView viewPager;
    private UserCourseVodListFragment vodFragment;
    private UserCourseLiveListFragment liveFragment;
    private UserCourseExerListFragment exerFragment;
    private String mode;
    private List<IntroBean> introList;

    /**
     * introList, areaList and mode must be non-null, since mode is compared with equals and intro
     * types feed a String switch.
     */
    public ShoppingGuidePagerAdapter(FragmentManager supportFragmentManager, List<IntroBean> introList, List<CourseAreaBean> areaList, String courseId, String userId, String courseJson, String mode, ViewPagerForScrollView viewPager) {
        super(supportFragmentManager);
        this.courseId = courseId;
        this.userId = userId;
        this.mode = mode;
        this.courseJson = courseJson;
        this.introList = introList;
        this.areaList = areaList;
        this.viewPager = viewPager;
        fragments = new ArrayList<>();

        // Intro pages come first, so with two webview intros and areas [vod, live] the pages are
        // intro, intro, vod, live at indices 0 to 3.
        for (IntroBean introBean : introList) {
            String type = introBean.getType();
            switch (type) {
                case "webview":
                    fragments.add(ShoppingGuideWebviewFragment.newInstance(introBean.getWv().getHtml(), introBean.getWv().getUrl(), introBean.getWv().getModel(), fragments.size(), viewPager));
                    titles.add(introBean.getTitle());
                    break;
            }
        }
        for (int i = 0; i < areaList.size(); i++) {
            CourseAreaBean areaBean = areaList.get(i);
            String content;
            // Only mode "cs" splits the JSON per area; other modes hand the unsplit string to
            // every area fragment.
            if (mode.equals("cs")) {
                content = JsonUtil.getStringByPath(JsonUtil.parseJsonObject(courseJson), areaBean.type);
            } else {
                content = courseJson;
            }
            switch (areaBean.type) {
                case "live":
                    // The last argument is false here, where CourseDetailPagerAdapter passes true.
                    liveFragment = UserCourseLiveListFragment.newInstance(courseId, userId, content, fragments.size(), viewPager, false);
                    fragments.add(liveFragment);
                    break;
                case "vod":
                    vodFragment = UserCourseVodListFragment.newInstance(courseId, userId, content, fragments.size(), viewPager, false);
                    fragments.add(vodFragment);
                    break;
                case "question_set":
                    exerFragment = UserCourseExerListFragment.newInstance(courseId, userId, content, mode, false, fragments.size(),viewPager);
                    // The exercise fragment also gets the mode as its source type after creation.
                    exerFragment.setSourceType(mode);
                    fragments.add(exerFragment);
                    break;
                default:
                    // continue skips the title as well, keeping titles aligned with fragments.
                    continue;
            }
            titles.add(areaBean.title);
        }

    }

    /**
     * A NullPointerException from the superclass's finishUpdate, where the pending fragment
     * transaction is committed, is caught and printed to standard output instead of reaching the
     * caller.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Positions at or past the count return null.
        return getCount() > position ? fragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    /**
     * Same order and rules as the constructor, using the stored areas, course JSON and mode with
     * the new intro list, then notifies the pager.
     */
    public void refreshPages(List<IntroBean> introList) {
        this.introList = introList;
        fragments.clear();
        titles.clear();

        for (IntroBean introBean : introList) {
            String type = introBean.getType();
            switch (type) {
                case "webview":
                    fragments.add(ShoppingGuideWebviewFragment.newInstance(introBean.getWv().getHtml(), introBean.getWv().getUrl(), introBean.getWv().getModel(), fragments.size(), viewPager));
                    titles.add(introBean.getTitle());
                    break;
            }
        }
        for (int i = 0; i < areaList.size(); i++) {
            CourseAreaBean areaBean = areaList.get(i);
            // Same mode rule as the constructor, written as a conditional.
            String content = mode.equals("cs") ? JsonUtil.getStringByPath(JsonUtil.parseJsonObject(courseJson), areaBean.type) : courseJson;
            switch (areaBean.type) {
                case "live":
                    fragments.add(UserCourseLiveListFragment.newInstance(courseId, userId, content, fragments.size(), viewPager, false));
                    break;
                case "vod":
                    fragments.add(UserCourseVodListFragment.newInstance(courseId, userId, content, fragments.size(), viewPager, false));
                    break;
                case "question_set":
                    exerFragment = UserCourseExerListFragment.newInstance(courseId, userId, content, mode, false, fragments.size(),viewPager);
                    exerFragment.setSourceType(mode);
                    fragments.add(exerFragment);
                    break;
                default:
                    continue;
            }
            titles.add(areaBean.title);
        }
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged destroy and recreate all pages.
        return POSITION_NONE;
    }
}
