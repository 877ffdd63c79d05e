/*
 * Builds the home screen's top bar and its tab pager of subjects from the unit JSON and values in
 * Pdu.dataPool. On resume, refreshIfVisible either builds at once when ZJTManager's DP_UPDATA flag
 * is already set, or starts a thread that waits for the flag and posts to updateHandler, which
 * calls constructUnitData. onConstructUnitData then either runs a command queued in ZJTManager or
 * fills the views. The selected subject group and area set the header, the comma-separated subject
 * list sets the pages, and the open tab is kept in ZJTManager.selectSubjectPosition. Views are
 * bound in onCreateView before any of this, which viewCreated guards.
 */
package cn.net.eldatia.zjt.units.home.page;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import com.google.android.material.appbar.AppBarLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.ZJTManager;
import cn.net.eldatia.zjt.pdu.utils.BaseUnitFragment;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.units.home.adapter.page.HomePagerAdapter;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.FixAppBarLayoutBehavior;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.widgets.StateButton;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.flyco.tablayout.SlidingTabLayout;

public class HomeFragment extends BaseUnitFragment {

    @BindView(R.id.fl_progress)
    FrameLayout flProgress;
    @BindView(R.id.home_locationtext)
    TextView homeLocationtext;
    @BindView(R.id.home_tabmarkline)
    TextView homeTabmarkline;
    @BindView(R.id.home_tabtitle)
    TextView homeTabtitle;
    @BindView(R.id.home_tabmenu)
    LinearLayout homeTabmenu;
    @BindView(R.id.home_tab)
    SlidingTabLayout homeTab;
    @BindView(R.id.home_image1)
    ImageView homeImage1;
    @BindView(R.id.home_viewpager)
    ViewPager homeViewpager;
    @BindView(R.id.iv_select_subject)
    ImageView ivSelectSubject;
    @BindView(R.id.appbar)
    public AppBarLayout appbar;
    @BindView(R.id.btn_select)
    StateButton btnSelect;
    @BindView(R.id.ll_select)
    LinearLayout llSelect;

    /**
     * Null until the first data build; that null is what tells onConstructUnitData to style the
     * tabs and attach the pager.
     */
    private HomePagerAdapter pagerAdapter;
    /**
     * Command run when the subject-group area is tapped. It is filled from the unit JSON in
     * onConstructUnitData and holds null before that.
     */
    private String subjectCmdType;
    private String subjectCmdParam;
    /**
     * Command run when homeImage1 is tapped. It is filled the same way as the subject-group
     * command.
     */
    private String subjectImageCmdType;
    private String subjectImageCmdParam;

    private View rootView;
    /**
     * Set once the views are bound, so refreshIfVisible never builds into unbound fields.
     */
    private boolean viewCreated;

    // Waits until the data pool has been updated, then posts to the UI thread
    Runnable waitUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            boolean isUpdata = ZJTManager.getInstance().DP_UPDATA;
            // The flag is read again on every pass, so the thread ends only once it turns true. An
            // empty Message then goes to updateHandler, because the views must be changed on the
            // Handler's thread, not this one.
            while (!isUpdata) {
                isUpdata = ZJTManager.getInstance().DP_UPDATA;
            }
            Message m = new Message();
            updateHandler.sendMessage(m);
        }
    };


    @SuppressLint("HandlerLeak")
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            constructUnitData();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_zjt, null);
        // Fills the @BindView fields. It must come before initListeners, which uses appbar, the
        // tabs and the buttons.
        ButterKnife.bind(this, rootView);
        viewCreated = true;
        initFields();
        initListeners();
        return rootView;
    }

    private void initListeners() {
        // The cast needs appbar to sit directly in a CoordinatorLayout; its scrolling behavior is
        // replaced with FixAppBarLayoutBehavior.
        CoordinatorLayout.LayoutParams lps = (CoordinatorLayout.LayoutParams) appbar.getLayoutParams();
        lps.setBehavior(new FixAppBarLayoutBehavior(getActivity()));

        homeTabmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the command read from the unit JSON; before the first build both values are
                // null.
                Pdu.commandExecutor.execute(getActivity(), subjectCmdType, subjectCmdParam);
            }
        });

        homeViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Records the open page so the next rebuild can reopen the same tab.
                ZJTManager.getInstance().selectSubjectPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        homeImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Pdu.commandExecutor.execute(getActivity(), subjectImageCmdType, subjectImageCmdParam);
            }
        });

        btnSelect.setStateBackgroundColor(Style.themeA1, Style.themeA2, Style.themeA2);
        btnSelect.setStateTextColor(Style.white1, Style.themeA3, Style.themeA3);
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the subject-group selection unit, which is reached from the panel shown
                // when no group is set.
                String param = CommonUtil.buildUnitJson("user_subjectgroup", null, null);
                Pdu.commandExecutor.execute(getActivity(), "openUnit", param);
            }
        });
    }

    private void initFields() {
    }


    @Override
    public void onResume() {
        super.onResume();
        refreshIfVisible();
    }


    public void refreshIfVisible() {
        // The build needs all three: resumed, user-visible hint true, and views bound. A fragment
        // whose hint is false skips it.
        if (isResumed() && getUserVisibleHint() && viewCreated) {
            if (ZJTManager.getInstance().DP_UPDATA) {
                constructUnitData();
            } else {
                new Thread(waitUpdateRunnable).start();
            }
        }
    }


    @Override
    public void onConstructUnitData(String unitJson, boolean isHit, String configMapping) {
        // A queued command in ZJTManager runs once and both values are cleared, so the next build
        // draws home; the page is not built in this call. A param containing {"unitKey":"home"}
        // skips this branch and builds normally, leaving the command stored.
        if (!TextUtils.isEmpty(ZJTManager.getInstance().CMD_TYPE) && !ZJTManager.getInstance().CMD_TYPE.equals("") &&
                !ZJTManager.getInstance().CMD_PARAM.contains("{\"unitKey\":\"home\"}")) {
            Pdu.commandExecutor.execute(getActivity(), ZJTManager.getInstance().CMD_TYPE, ZJTManager.getInstance().CMD_PARAM);
            ZJTManager.getInstance().CMD_TYPE = "";
            ZJTManager.getInstance().CMD_PARAM = "";
        }
        else {
            JSONObject unitData = JsonUtil.parseJsonObject(unitJson);

            String subjectgroup = Pdu.dataPool.getString("p.user.setting.subjectgroup");
            // No subject group is chosen yet. Only the select panel is shown, and nothing else is
            // built.
            if(subjectgroup.equals("")) {
                appbar.setVisibility(View.GONE);
                llSelect.setVisibility(View.VISIBLE);
                return;
            }

            // A group has been chosen after the empty state, so the top bar comes back and the
            // select panel hides.
            if(appbar.getVisibility() == View.GONE) {
                appbar.setVisibility(View.VISIBLE);
                llSelect.setVisibility(View.GONE);
            }

            //更新顶部学科分类信息
            JSONArray tabmarkMapping = Pdu.dataPool.getJsonArray("p.subjectgroup.subjectgroup");

            updateHeader(tabmarkMapping, subjectgroup);

            String subjectSelectIcon = JsonUtil.getStringByPath(unitData, "data.topbar.area_subjectgroup.btn.icon");
            // The icon name is turned into an icon string by the app style and drawn in gray2.
            CommonUtil.loadBitmapInto(SkbApp.style.iconStr(subjectSelectIcon), Style.gray2, ivSelectSubject);

            subjectCmdType = JsonUtil.getStringByPath(unitData, "data.topbar.area_subjectgroup.btn.cmd_click.cmdType");
            subjectCmdParam = JsonUtil.getStringByPath(unitData, "data.topbar.area_subjectgroup.btn.cmd_click.param");

            String iconHead = JsonUtil.getStringByPath(unitData, "data.topbar.subject.btn.icon");

            CommonUtil.loadImage(SkbApp.style.iconStr(iconHead), homeImage1);

            subjectImageCmdType = JsonUtil.getStringByPath(unitData, "data.topbar.subject.btn.cmd_click.cmdType");
            subjectImageCmdParam = JsonUtil.getStringByPath(unitData, "data.topbar.subject.btn.cmd_click.param");

            String subject = Pdu.dataPool.getString("p.user.setting.subject");
            String blockMapping = JsonUtil.getStringByPath(unitData, "data.blocks_config");
            // With "a,b,c" there are three pages and an offscreen limit of 3, so every subject
            // page stays alive. An empty subject string splits into one empty entry, giving one
            // page.
            final String[] subjects = subject.split(",");
            homeViewpager.setOffscreenPageLimit(subjects.length);
            // First build only: style the tab strip once and link it to the pager.
            if (pagerAdapter == null) {
                homeTab.setTextBold(2);
                homeTab.setTextUnselectColor(Style.gray2);
                homeTab.setTextSelectColor(Style.themeA1);
                homeTab.setIndicatorColor(Style.themeA1);
                homeTab.setTabPadding(16);
                pagerAdapter = new HomePagerAdapter(getChildFragmentManager(), blockMapping, subjects, subjectgroup);
                homeViewpager.setAdapter(pagerAdapter);
                homeTab.setViewPager(homeViewpager);
            }
            // A fresh adapter is set on every build, so a new block mapping, subject list or group
            // takes effect.
            pagerAdapter = new HomePagerAdapter(getChildFragmentManager(), blockMapping, subjects, subjectgroup);
            homeViewpager.setAdapter(pagerAdapter);

            int selectSubjectPosition = 0;
            // When the subject list has changed, the first tab opens and the flag is cleared, so
            // later rebuilds restore the saved position.
            if (ZJTManager.getInstance().subjectIsUpdata) {
                ZJTManager.getInstance().subjectIsUpdata = false;
            } else {
                selectSubjectPosition = ZJTManager.getInstance().selectSubjectPosition;
            }

            homeTab.setCurrentTab(selectSubjectPosition);
            // Rebuilds the tab titles from the adapter now set.
            homeTab.notifyDataSetChanged();

            // Hides the loading overlay once the content is in place.
            flProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void reload(String configKey) {
    }

    /**
     * Sets the header title from the subject group and the location from the selected area. When
     * nothing matches, the old text stays.
     */
    private void updateHeader(JSONArray tabmarkMapping, String subjectgroup) {
        // 更新主学科
        boolean bGotSubjectTitle = false;
        // Walks each group's child list and stops at the first child whose key ends with
        // subjectgroup. For example, a child key "sg_math" matches the group "math".
        for (int i = 0; i < tabmarkMapping.size(); i++) {
            JSONObject item = tabmarkMapping.getJSONObject(i);
            if (item == null)
                continue;
            JSONArray childArray = item.getJSONArray("child");
            for (int j = 0; j < childArray.size(); j++) {
                JSONObject child = childArray.getJSONObject(j);
                if (child == null) {
                    continue;
                }
                if (child.getString("key").endsWith(subjectgroup)) {
                    String subjectName = child.getString("shortname");
                    // An empty short name falls back to the full name.
                    if (subjectName.equals("")) {
                        subjectName = child.getString("name");
                    }
                    homeTabtitle.setText(subjectName);
                    bGotSubjectTitle = true;
                    break;
                }
            }
            if (bGotSubjectTitle) {
                break;
            }
        }

        // 更新主地区
        String selectedAreaKey = Pdu.dataPool.getString("p.user.setting.area");
        JSONArray locationAreas = Pdu.dataPool.getJsonArray("p.area.area");
        // Area keys must match exactly; only the first match is used.
        for (int i = 0; i < locationAreas.size(); i++) {
            JSONObject item = locationAreas.getJSONObject(i);
            String areaKey = item.getString("key");
            if (!areaKey.equals(selectedAreaKey)) {
                continue;
            }
            String areaName = item.getString("name");
            homeLocationtext.setText(areaName);
            if (areaKey.equals("all")) { // 显示全部地区时，也不显示下划线
                homeLocationtext.setVisibility(View.GONE);
                homeTabmarkline.setVisibility(View.GONE);
            } else {
                homeLocationtext.setVisibility(View.VISIBLE);
                homeTabmarkline.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

}
