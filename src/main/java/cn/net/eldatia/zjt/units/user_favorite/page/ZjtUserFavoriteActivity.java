/*
 * Builds the favorites screen from its unit data each time the activity resumes or reloads. It
 * fills the top bar from the JSON, resolves the tab title and location text from the shared data
 * pool, and creates one pager page per comma-separated subject. The page the user selects is
 * stored in the ZJTManager singleton and read back on the next rebuild. When the subjectIsUpdata
 * flag is set, the rebuild opens the first tab instead and clears the flag. A tab-menu click runs
 * the command read from the unit data, and the left top-bar button closes the activity.
 */
package cn.net.eldatia.zjt.units.user_favorite.page;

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
import cn.net.eldatia.zjt.units.user_favorite.adapter.ZjtUserFavoPagerAdapter;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.flyco.tablayout.SlidingTabLayout;

public class ZjtUserFavoriteActivity extends BaseActivity {

    @BindView(R.id.iv_topbar_left)
    ImageView ivTopbarLeft;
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
    @BindView(R.id.tabMenu)
    LinearLayout tabMenu;
    @BindView(R.id.tabLayout)
    SlidingTabLayout tabLayout;
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.fl_progress)
    FrameLayout flProgress;

    /**
     * Parsed from the data string on every onConstructUnitData call, and replaced each time.
     */
    public JSONObject unitData;
    /**
     * Both stay null until onConstructUnitData has run once, and are passed unchanged to the
     * command executor on a tab-menu click.
     */
    private String tabCmdType, tabCmdParam;
    private ZjtUserFavoPagerAdapter pagerAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_note_zjt;
    }

    @Override
    public void initViews(Bundle savedInstanceState, View rootView) {
        // Writes each selected page index into the shared ZJTManager state, so the next rebuild
        // can reselect that tab.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int selectSubjectPosition) {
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

        // Rebuilding on every resume makes the screen re-read the data pool, so subject, group or
        // area settings changed elsewhere show up on return.
        constructUnitData();
    }

    /**
     * Passed to every pager adapter created below.
     */
    private String favoriteType = "favorited";

    @Override
    public void onConstructUnitData(String data, boolean isServer, String reply) {
        // Every later lookup uses dotted paths under "data.topbar" in this object.
        unitData = JsonUtil.parseJsonObject(data);
        //顶部栏设置
        String leftIcon = JsonUtil.getStringByPath(unitData, "data.topbar." + "btn_left.icon");
        CommonUtil.loadImage(SkbApp.style.iconStr(leftIcon), ivTopbarLeft);
        String title = JsonUtil.getStringByPath(unitData, "data.topbar." + "title");
        tvTitle.setText(title);
        //标签+位置
        String subjectgroupkey = Pdu.dataPool.getString("p.user.setting.subjectgroup");
        JSONArray subjectgroupChildData = Pdu.dataPool.getJsonArray("p.subjectgroup.subjectgroup");
        updateTabAndLocation(subjectgroupChildData, subjectgroupkey);
        //选择标签icon
        String selectIcon = JsonUtil.getStringByPath(unitData, "data.topbar." + "area_subjectgroup.btn.icon");
        CommonUtil.loadBitmapInto(SkbApp.style.iconStr(selectIcon), Style.gray2, ivSelectSubject);
        tabCmdType = JsonUtil.getStringByPath(unitData, "data.topbar." + "area_subjectgroup.btn.cmd_click.cmdType");
        tabCmdParam = JsonUtil.getStringByPath(unitData, "data.topbar." + "area_subjectgroup.btn.cmd_click.param");
        //内容设置
        String subjectStr = Pdu.dataPool.getString("p.user.setting.subject");
        // One page per entry, for example "a,b,c" gives 3 pages with an offscreen limit of 3, so
        // every page stays alive. An empty setting splits into a single empty entry, which gives
        // one page.
        String[] subjectArray = subjectStr.split(",");
        viewPager.setOffscreenPageLimit(subjectArray.length);
        int currentItem = 0;

        // Tab styling and the tab-to-pager link are applied only on the first construction, while
        // no adapter exists yet.
        if (pagerAdapter == null) {
            tabLayout.setTextBold(2);
            tabLayout.setTextUnselectColor(Style.black1);
            tabLayout.setTextSelectColor(Style.themeA1);
            tabLayout.setIndicatorColor(Style.themeA1);

            pagerAdapter = new ZjtUserFavoPagerAdapter(favoriteType, getSupportFragmentManager(), subjectArray, subjectgroupkey);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setViewPager(viewPager);
        }
        // A new adapter is set on every call, so the pages match the subject list read just above.
        pagerAdapter = new ZjtUserFavoPagerAdapter(favoriteType, getSupportFragmentManager(), subjectArray, subjectgroupkey);
        viewPager.setAdapter(pagerAdapter);
        // If the subject list changed, the saved position may not fit it, so the first tab is
        // chosen. Clearing the flag makes later rebuilds restore the saved position again.
        if (ZJTManager.getInstance().subjectIsUpdata) {
            ZJTManager.getInstance().subjectIsUpdata = false;
            currentItem = 0;
        } else {
            currentItem = ZJTManager.getInstance().selectSubjectPosition;
        }
        tabLayout.setCurrentTab(currentItem);
        // Refreshes the tab strip from the adapter that was just installed.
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
                // The command type and parameter come from "area_subjectgroup.btn.cmd_click" in
                // the unit data.
                Pdu.commandExecutor.execute(context, tabCmdType, tabCmdParam);
                break;
        }
    }

    /**
     * Runs two searches. The first scans each group's "child" array and uses the first child whose
     * key ends with the group key, so a key "grp.math" matches the group key "math". The second
     * finds the area whose key exactly equals the user's area setting.
     */
    private void updateTabAndLocation(JSONArray jsonArray, String subjectgroupkey) {
        boolean isFind = false;
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            if (object != null) {
                JSONArray subChild = object.getJSONArray("child");
                for (int j = 0; j < subChild.size(); j++) {
                    JSONObject subItem = subChild.getJSONObject(j);
                    if (subItem == null) {
                        continue;
                    }
                    String key = subItem.getString("key");
                    if (!key.endsWith(subjectgroupkey)) {
                        continue;
                    }
                    String shortName = subItem.getString("shortname");
                    // An empty short name falls back to the full name.
                    if (shortName.equals("")) {
                        shortName = subItem.getString("name");
                    }
                    tabTitle.setText(shortName);
                    isFind = true;
                    break;
                }
            }
            // Stops the outer loop once an inner match has set the title.
            if (isFind) {
                break;
            }
        }

        String areakey = Pdu.dataPool.getString("p.user.setting.area");
        JSONArray areaArray = Pdu.dataPool.getJsonArray("p.area.area");
        for (int i = 0; i < areaArray.size(); i++) {
            JSONObject item = areaArray.getJSONObject(i);
            String key = item.getString("key");
            if (key.equals(areakey)) {
                String name = item.getString("name");
                locationText.setText(name);
                // The "all" area shows no location, so the text and its marker line are hidden.
                // Any other area makes both visible again.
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
}
