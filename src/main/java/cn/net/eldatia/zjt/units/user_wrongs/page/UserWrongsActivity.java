/*
 * Shows a user's wrong-answer list as one swipeable page per subject, under a top bar whose icon,
 * title, subject-group label and area label come from unit JSON and from settings in Pdu.dataPool.
 * onResume and reload both call constructUnitData. onConstructUnitData takes the unit JSON, fills
 * the top bar through updateTabAndLocation and rebuilds the pager adapter. The page listener set
 * in initViews stores the chosen page in the ZJTManager singleton, and the next rebuild reads it
 * back unless subjectIsUpdata is set. The tab menu click replays the command fields captured
 * during the last rebuild.
 */
package cn.net.eldatia.zjt.units.user_wrongs.page;

import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.ZJTManager;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.units.user_wrongs.adapter.ZjtUserWrongsPagerAdapter;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.flyco.tablayout.SlidingTabLayout;

public class UserWrongsActivity extends BaseActivity {
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.locationText)
    TextView locationText;
    @BindView(R.id.home_tabmarkline)
    TextView homeTabmarkline;
    @BindView(R.id.tabTitle)
    TextView tabTitle;
    @BindView(R.id.iv_select_subject)
    ImageView ivSelectSubject;
    @BindView(R.id.tabMenu)
    LinearLayout tabMenu;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.iv_topbar_left)
    ImageView ivTopbarLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.fl_progress)
    FrameLayout flProgress;
    @BindView(R.id.tabLayout)
    SlidingTabLayout tabLayout;
    /**
     * Holds the unit JSON from the latest onConstructUnitData call; every top bar path below is
     * read from it.
     */
    public JSONObject topbarData;
    private ZjtUserWrongsPagerAdapter pagerAdapter;
    /**
     * Passed unchanged to every pager adapter this activity creates.
     */
    private String wrongType = "wrong";
    private String cmdType, cmdParam;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_note_zjt;
    }

    @Override
    public void initViews(Bundle savedInstanceState, View rootView) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Saved in the shared manager so that a later rebuild can reopen this subject
                // instead of the first one.
                int selectSubjectPosition = position;
                ZJTManager.getInstance().selectSubjectPosition = selectSubjectPosition;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListeners() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        constructUnitData();
    }

    @Override
    public void onConstructUnitData(String data, boolean isServer, String reply) {
        topbarData = JsonUtil.parseJsonObject(data);
        String ll_topbar_left_png = JsonUtil.getStringByPath(topbarData, "data.topbar." + "btn_left.icon");
        // The raw icon value from the JSON is resolved through the app style before it is loaded,
        // here and for the subject button below.
        ll_topbar_left_png = SkbApp.style.iconStr(ll_topbar_left_png);
        CommonUtil.loadImage(ll_topbar_left_png, ivTopbarLeft);
        String title = JsonUtil.getStringByPath(topbarData, "data.topbar." + "title");
        tvTitle.setText(title);
        String key = Pdu.dataPool.getString("p.user.setting.subjectgroup");
        JSONArray _subjectGroup = Pdu.dataPool.getJsonArray("p.subjectgroup.subjectgroup");
        updateTabAndLocation(_subjectGroup, key);
        String btn_iconStr = JsonUtil.getStringByPath(topbarData, "data.topbar." + "area_subjectgroup.btn.icon");
        btn_iconStr = SkbApp.style.iconStr(btn_iconStr);
        CommonUtil.loadBitmapInto(btn_iconStr, Style.gray2, ivSelectSubject);
        // Kept for the tabMenu click, which passes these to Pdu.commandExecutor.
        cmdType = JsonUtil.getStringByPath(topbarData, "data.topbar." + "area_subjectgroup.btn.cmd_click.cmdType");
        cmdParam = JsonUtil.getStringByPath(topbarData, "data.topbar." + "area_subjectgroup.btn.cmd_click.param");
        //头部科目分类
        final String content = Pdu.dataPool.getString("p.user.setting.subject");
        // The setting is a comma-separated list, so "a,b,c" yields three pages, while an empty
        // string still yields one page holding an empty subject.
        final String[] subjects = content.split(",");
        // Keeps every subject page alive off screen, so swiping back does not rebuild it: three
        // subjects give a limit of 3.
        viewPager.setOffscreenPageLimit(subjects.length);
        int pagerSelect = 0;
        // Tab colours, bold text and the tab-to-pager link are set only on the first build; later
        // builds reuse that setup.
        if (pagerAdapter == null) {
            tabLayout.setTextUnselectColor(Style.black1);
            tabLayout.setTextBold(2);
            tabLayout.setTextSelectColor(Style.themeA1);
            tabLayout.setIndicatorColor(Style.themeA1);
            pagerAdapter = new ZjtUserWrongsPagerAdapter(wrongType,getSupportFragmentManager(), subjects, key);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setViewPager(viewPager);
        }
        // Each build then installs a fresh adapter made from the current subject list and group
        // key, so a changed setting shows up after resume.
        pagerAdapter = new ZjtUserWrongsPagerAdapter(wrongType,getSupportFragmentManager(),subjects, key);
        viewPager.setAdapter(pagerAdapter);
        // A changed subject setting clears the flag and falls back to tab 0, because the saved
        // position may not fit the new list; otherwise the last page the user chose is restored.
        if (ZJTManager.getInstance().subjectIsUpdata){
            ZJTManager.getInstance().subjectIsUpdata =false;
        }else{
            pagerSelect=ZJTManager.getInstance().selectSubjectPosition;
        }
        tabLayout.setCurrentTab(pagerSelect);
        // Refreshes the tab strip after the new adapter is installed, so the tab titles follow the
        // current pages.
        tabLayout.notifyDataSetChanged();
    }

    @Override
    public void reload(String options) {
        constructUnitData();
    }

    @OnClick({R.id.ll_topbar_Left, R.id.tabMenu})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_topbar_Left:
                finish();
                break;
            case R.id.tabMenu:
                // cmdType and cmdParam hold whatever the last onConstructUnitData read, and are
                // null before the first one.
                Pdu.commandExecutor.execute(context, cmdType, cmdParam);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the group label and the area label from the current settings; a label whose key has no
     * match keeps its old text.
     */
    private void updateTabAndLocation(JSONArray _subjectGroup, String key) {
        String subjectName = "";
        boolean is = false;
        for (int i = 0; i < _subjectGroup.size(); i++) {
            JSONObject item = _subjectGroup.getJSONObject(i);
            if (item != null) {
                JSONArray children = item.getJSONArray("child");
                for (int j = 0; j < children.size(); j++) {
                    JSONObject parent = children.getJSONObject(j);
                    if (parent != null) {
                        // Matching is by suffix, so a child key such as "g.12" matches a setting
                        // of "12"; the first match ends both loops.
                        if (parent.getString("key").endsWith(key)) {
                            subjectName = parent.getString("shortname");
                            // An empty short name falls back to the full name.
                            if (subjectName.equals("")) {
                                subjectName = parent.getString("name");
                            }
                            tabTitle.setText(subjectName);
                            is = true;
                            break;
                        }
                    }
                }
            }
            if (is == true) {
                break;
            }
        }
        String _areaId = Pdu.dataPool.getString("p.user.setting.area");
        JSONArray _arr = Pdu.dataPool.getJsonArray("p.area.area");
        for (int i = 0; i < _arr.size(); i++) {
            JSONObject item = _arr.getJSONObject(i);
            String _areaId2 = item.getString("key");
            if (_areaId2.equals(_areaId)) {
                String areaName = item.getString("name");
                locationText.setText(areaName);
                // The "all" area hides both the area label and its divider line; any other matched
                // area shows them again.
                if (_areaId2.equals("all")) {
                    locationText.setVisibility(View.GONE);
                    homeTabmarkline.setVisibility(View.GONE);
                }else{
                    locationText.setVisibility(View.VISIBLE);
                    homeTabmarkline.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }
}
