/*
 * Turns a list of tab labels into pager fragments, one per recognised label type: "list" becomes a
 * course list fragment, "handouts" a web view fragment and "chatroom" a chat room fragment. Labels
 * of any other type are skipped. A second label list is kept in step with the fragments so each
 * page's title comes from the label that produced it.
 */
package cn.net.eldatia.zjt.units.user_course_vod.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.net.eldatia.zjt.model.UserCourseVideoLabelBean;
import cn.net.eldatia.zjt.ui.fragment.ChatRoomFragment;
import cn.net.eldatia.zjt.ui.fragment.ShoppingGuideWebviewFragment;
import cn.net.eldatia.zjt.ui.fragment.UserCourseVodListDetailFragment;
import cn.net.eldatia.zjt.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class UserCourseVodPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private List<UserCourseVideoLabelBean> labels;
    private UserCourseVodListDetailFragment listFragment;
    private ShoppingGuideWebviewFragment webviewFragment;

    /**
     * Returns the fragment from the last "list" label, or null if there was none.
     */
    public UserCourseVodListDetailFragment getListFragment() {
        return listFragment;
    }

    public ShoppingGuideWebviewFragment getWebviewFragment() {
        return webviewFragment;
    }

    public UserCourseVodPagerAdapter(FragmentManager fm, List<UserCourseVideoLabelBean> labels, String courseId,String courseNo,String userNo) {
        super(fm);

        // A fresh list, filled below, rather than the constructor's labels argument.
        this.labels = new ArrayList<>();

        fragments = new ArrayList<>();
        for (int i = 0; i < labels.size(); i++) {
            UserCourseVideoLabelBean bean = labels.get(i);
            switch (bean.type) {
                case "list":
                    listFragment  = UserCourseVodListDetailFragment.newInstance(bean.data,courseId,courseNo);
                    fragments.add(listFragment);
                    break;
                case "handouts":
                    String url = JsonUtil.getStringByPath(JsonUtil.parseJsonObject(bean.wv), "url");
                    // The wv JSON is parsed separately for its html, url and model entries.
                    // fragments.size() taken before the add is the page index this fragment will
                    // occupy.
                    webviewFragment = ShoppingGuideWebviewFragment.newInstance(JsonUtil.getStringByPath(JsonUtil.parseJsonObject(bean.wv), "html"), url, JsonUtil.getStringByPath(JsonUtil.parseJsonObject(bean.wv), "model"),fragments.size(),null);
                    fragments.add(webviewFragment);
                    break;
                case "chatroom":
                    fragments.add(ChatRoomFragment.newInstance(bean.data,userNo));
                    break;
            }
            // The list grows only when this pass added a fragment, so labels.get(i) always titles
            // fragments.get(i). For example, types "list", "other", "chatroom" give two pages
            // titled by the first and third labels.
            if (fragments.size() > this.labels.size()) {
                this.labels.add(bean);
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

    @Override
    public CharSequence getPageTitle(int position) {
        // Valid for 0 to getCount() minus 1, since the kept labels match the fragments one for
        // one.
        return labels.get(position).name;
    }
}
