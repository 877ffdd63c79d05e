/*
 * Hosts the course list page. Every onResume calls constructUnitData, and onConstructUnitData
 * receives the page JSON, fills the top bar (back icon, title, subject-group name, area label,
 * "my" button) and rebuilds a CoursePagerAdapter with one page per comma-separated subject in
 * p.user.setting.subject, which the SlidingTabLayout mirrors as tabs. pageData is public because
 * CourseListFragment reads its list settings and click command from it. The selected page index is
 * stored in ZJTManager on each page change and restored after a rebuild, unless subjectIsUpdata is
 * set; in that case the flag is cleared and the first tab is selected.
 */
package cn.net.eldatia.zjt.units.user_course_list.page;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.ZJTManager;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.units.user_course_list.page.adapter.CoursePagerAdapter;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DrawableUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.flyco.tablayout.SlidingTabLayout;

public class UserCourseListActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.locationText)
    TextView locationText;

    @BindView(R.id.home_tabmarkline)
    TextView homeTabmarkline;

    @BindView(R.id.tabTitle)
    TextView tabTitle;

    @BindView(R.id.iv_select_subject)
    ImageView ivSelectSubject;

    @BindView(R.id.tabLayout)
    SlidingTabLayout tabLayout;


    @BindView(R.id.tv_my)
    TextView tvMy;
    @BindView(R.id.iv_all)
    ImageView ivAll;
    @BindView(R.id.iv_topbar_left)
    ImageView ivBack;

    @BindView(R.id.fl_progress)
    FrameLayout flProgress;

    @BindView(R.id.home_tabline)
    View homeTabline;
    @BindView(R.id.appbar)
    AppBarLayout appbar;

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    private CoursePagerAdapter pagerAdapter;
    /**
     * Replaced on each onConstructUnitData call; fragments read it when their view is created and
     * again on every item tap.
     */
    public JSONObject pageData;
    /**
     * The four command fields are filled in onConstructUnitData and stay null until it has run, so
     * button clicks before then pass nulls to the executor.
     */
    private String menuCmdType;
    private String menuCmdParam;
    private String myCmdType;
    private String myCmdParam;

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up subject or area changes made on other pages.
        this.constructUnitData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.coor_rv_zjt;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initViews(Bundle savedInstanceState, View parentView) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int selectSubjectPosition) {
                // Kept in the singleton so the tab can be restored after onConstructUnitData
                // replaces the pager adapter.
                ZJTManager.getInstance().selectSubjectPosition = selectSubjectPosition;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onConstructUnitData(String data, boolean isServer, String reply) {
        // Every later lookup in this method reads from this parsed object.
        this.pageData = JsonUtil.parseJsonObject(data);
        //顶部区域
        String leftIcon = JsonUtil.getStringByPath(pageData, "data.topbar." + "btn_left.icon");
        CommonUtil.loadImage(SkbApp.style.iconStr(leftIcon), ivBack);
        String title = JsonUtil.getStringByPath(pageData, "data.topbar." + "title");
        tvTitle.setText(title);

        //学科
        String subjectGroup = Pdu.dataPool.getString("p.user.setting.subjectgroup");
        // Sets the subject-group title and the area label from data-pool lists.
        this.updateTabsAndLocation(Pdu.dataPool.getJsonArray("p.subjectgroup.subjectgroup"), subjectGroup);
        String icon = JsonUtil.getStringByPath(pageData, "data.topbar.area_subjectgroup." + "btn.icon");
        CommonUtil.loadBitmapInto(SkbApp.style.iconStr(icon), Style.gray2, ivSelectSubject);
        menuCmdType = JsonUtil.getStringByPath(pageData, "data.topbar.area_subjectgroup." + "btn.cmd_click.cmdType");
        menuCmdParam = JsonUtil.getStringByPath(pageData, "data.topbar.area_subjectgroup." + "btn.cmd_click.param");
        //我的
        Drawable arrowDrawable = DrawableUtil.tintDrawable(ResourcesCompat.getDrawable(SkbApp.getInstance().getResources(), R.drawable.arrow_r, null), Style.themeA1);
        ivAll.setBackground(arrowDrawable);
        tvMy.setTextColor(Style.themeA1);
        String label = JsonUtil.getStringByPath(pageData, "data.topbar." + "subject.btn.label");
        tvMy.setText(label);
        myCmdType = JsonUtil.getStringByPath(pageData, "data.topbar." + "subject.btn.cmd_click.cmdType");
        myCmdParam = JsonUtil.getStringByPath(pageData, "data.topbar." + "subject.btn.cmd_click.param");
        //分页
        String subjects = Pdu.dataPool.getString("p.user.setting.subject");
        String courseList = JsonUtil.getStringByPath(pageData, "data.area_list");
        // One page per subject: "a,b,c" gives three pages, and the offscreen limit of 3 keeps all
        // of them alive instead of re-creating them on swipes.
        String[] split = subjects.split(",");
        viewPager.setOffscreenPageLimit(split.length);
        // Tab styling and linking the tab layout to the pager happen only on the first call.
        if (pagerAdapter == null) {
            tabLayout.setTextBold(2);
            tabLayout.setTextUnselectColor(Style.black1);
            tabLayout.setTextSelectColor(Style.themeA1);
            tabLayout.setIndicatorColor(Style.themeA1);
            pagerAdapter = new CoursePagerAdapter(getSupportFragmentManager(), courseList, split,subjectGroup);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setViewPager(viewPager);
        }
        // Every call, the first included, ends with a fresh adapter, so the pages reflect the
        // current subject list.
        pagerAdapter = new CoursePagerAdapter(getSupportFragmentManager(), courseList, split,subjectGroup);
        viewPager.setAdapter(pagerAdapter);
        if (ZJTManager.getInstance().subjectIsUpdata) {
            ZJTManager.getInstance().subjectIsUpdata = false;
            tabLayout.setCurrentTab(0);
        } else {
            tabLayout.setCurrentTab(ZJTManager.getInstance().selectSubjectPosition);
        }
        // Makes the tab layout re-read its titles from the new adapter.
        tabLayout.notifyDataSetChanged();
    }

    @Override
    public void reload(String options) {

    }

    @OnClick({R.id.tabMenu, R.id.tv_my, R.id.ll_topbar_Left})
    public void onViewClicked(View view) {
        // The view ids are the three click targets wired to this method.
        switch (view.getId()) {
            //我的领域
            case R.id.tabMenu:
                Pdu.commandExecutor.execute(context, menuCmdType, menuCmdParam);
                break;
            //我的
            case R.id.tv_my:
                Pdu.commandExecutor.execute(context, myCmdType, myCmdParam);
                break;
            //返回键
            case R.id.ll_topbar_Left:
                finish();
                break;
        }
    }

    /**
     * Shows the name of the subject-group child whose key ends with subjectgroupKey, so a child
     * key "x.y" matches "y"; the search stops at the first match. It then shows the user's area
     * name, found by exact key match.
     */
    private void updateTabsAndLocation(JSONArray subjectgroup, String subjectgroupKey) {
        boolean isFound = false;
        for (int i = 0; i < subjectgroup.size(); i++) {
            JSONObject jobject = subjectgroup.getJSONObject(i);
            if (jobject != null) {
                JSONArray child = jobject.getJSONArray("child");
                for (int j = 0; j < child.size(); j++) {
                    JSONObject jo = child.getJSONObject(j);
                    if (jo == null) {
                        continue;
                    }
                    if (jo.getString("key").endsWith(subjectgroupKey)) {
                        String shortName = jo.getString("shortname");
                        // An empty shortname falls back to the full name.
                        if (shortName.equals("")) {
                            shortName = jo.getString("name");
                        }
                        tabTitle.setText(shortName);
                        isFound = true;
                        break;
                    }
                }
                // The inner break only leaves the child loop; this flag stops the outer group loop
                // as well.
                if (isFound) {
                    break;
                }
            }
        }
        String areaKey = Pdu.dataPool.getString("p.user.setting.area");
        JSONArray areas = Pdu.dataPool.getJsonArray("p.area.area");

        for (int i = 0; i < areas.size(); i++) {
            JSONObject area = areas.getJSONObject(i);
            String key = area.getString("key");
            if (!key.equals(areaKey)) continue;
            String title = area.getString("name");
            locationText.setText(title);
            // The "all" area hides both the label and the marker line beside it.
            if (key.equals("all")) {
                locationText.setVisibility(View.GONE);
                homeTabmarkline.setVisibility(View.GONE);
            } else {
                locationText.setVisibility(View.VISIBLE);
                homeTabmarkline.setVisibility(View.VISIBLE);
            }
            break;
        }
    }
}
