/*
 * Drives the chapter-exercise screen: it fills a top bar and a tab strip from the unit's page JSON
 * and from values in Pdu.dataPool, and shows one pager fragment per subject. onResume calls
 * constructUnitData each time the screen returns, and onConstructUnitData rebuilds the title,
 * icons, click commands and pager from the content it is given. The selected page index is kept on
 * ZJTManager, so a later rebuild reopens the same tab unless subjectIsUpdata asks for the first
 * one. reset_data sends the current fragment's keys to the unit's reset_data API and reloads that
 * fragment on success.
 */
package cn.net.eldatia.zjt.units.exer_chapter.page;

import android.app.Activity;
import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.net.dratelix.pdu.Pdu;
import cn.net.dratelix.pdu.api.Api;
import cn.net.dratelix.pdu.api.ApiCallBack;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.ZJTManager;
import cn.net.eldatia.zjt.pdu.utils.NotProguard;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.pdu.widget.Alert;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.units.exer_chapter.adapter.ZjtExerChapterPagerAdapter;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.flyco.tablayout.SlidingTabLayout;

/**
 * Views are bound by ZjtExerChapterActivity_ViewBinding, which also sends clicks on the back area,
 * the tab menu and the home icon to onViewClicked.
 */
public class ZjtExerChapterActivity extends BaseActivity {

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
    @BindView(R.id.tabLayout)
    SlidingTabLayout tabLayout;
    @BindView(R.id.home_image1)
    ImageView homeImage1;
    @BindView(R.id.appbar)
    public AppBarLayout appbar;
    /**
     * Whole page JSON from the last onConstructUnitData call; the top bar values are read from its
     * data.topbar paths.
     */
    public JSONObject pageData;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    /**
     * 章节练习页面分栏ViewPager适配器
     */
    private ZjtExerChapterPagerAdapter pagerAdapter;
    /**
     * 点击科目栏跳转地址
     */
    private String subjectCmdType;
    /**
     * Parameter passed with subjectCmdType when the tab menu is clicked; null until page data has
     * arrived.
     */
    private String subjectCmdParam;
    /**
     * 点击主页按钮跳转地址
     */
    private String homeCmdType;
    /**
     * Parameter passed with homeCmdType when the home icon is clicked; null until page data has
     * arrived.
     */
    private String homeCmdParam;
    /**
     * Page index whose fragment requestResetData resets; starts at 0.
     */
    public int currentPosition = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_exer_chapter_zjt;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initViews(Bundle savedInstanceState, View contentView) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Stored on the shared manager rather than in this activity, so the choice
                // outlives the adapter that onConstructUnitData rebuilds and is restored there.
                ZJTManager.getInstance().selectSubjectPosition = position;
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
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so settings changed on another screen (subject group, area,
        // subject list) are picked up when the user comes back.
        constructUnitData();
    }

    @Override
    public void onConstructUnitData(String content, boolean res, String errorDesc) {
        pageData = JsonUtil.parseJsonObject(content);
        String title = JsonUtil.getStringByPath(pageData, "data.topbar.title");
        tvTitle.setText(title);

        // Current subject group key; it picks the group title and is also handed to the pager
        // adapter.
        final String subjectgroup = Pdu.dataPool.getString("p.user.setting.subjectgroup");
        updateSubjectAndArea(Pdu.dataPool.getJsonArray("p.subjectgroup.subjectgroup"), subjectgroup);

        //设置返回图标
        String back_icon = JsonUtil.getStringByPath(pageData, "data.topbar.btn_left.icon");
        CommonUtil.loadImage(SkbApp.style.iconStr(back_icon), ivTopbarLeft);
        //设置切换科目的图标
        String subject_icon = JsonUtil.getStringByPath(pageData, "data.topbar.area_subjectgroup." + "btn.icon");
        CommonUtil.loadBitmapInto(SkbApp.style.iconStr(subject_icon), Style.gray2, ivSelectSubject);
        subjectCmdType = JsonUtil.getStringByPath(pageData, "data.topbar.area_subjectgroup." + "btn.cmd_click.cmdType");
        subjectCmdParam = JsonUtil.getStringByPath(pageData, "data.topbar.area_subjectgroup." + "btn.cmd_click.param");
        String home_icon = JsonUtil.getStringByPath(pageData, "data.topbar.subject.btn.icon");
        CommonUtil.loadImage(SkbApp.style.iconStr(home_icon), homeImage1);
        homeCmdType = JsonUtil.getStringByPath(pageData, "data.topbar.subject.btn.cmd_click.cmdType");
        homeCmdParam = JsonUtil.getStringByPath(pageData, "data.topbar.subject.btn.cmd_click.param");

        // The tabs come from the comma-separated subject setting, e.g. "a,b,c" gives three tabs;
        // the offscreen limit equals the tab count, so every page stays alive once created.
        String[] tabTitles = Pdu.dataPool.getString("p.user.setting.subject").split(",");
        viewPager.setOffscreenPageLimit(tabTitles.length);
        // Tab styling and the link between the tab strip and the pager are set only while no
        // adapter exists yet, that is, on the first call.
        if (pagerAdapter == null) {
            tabLayout.setTextBold(2);
            tabLayout.setTabPadding(16);
            tabLayout.setTextUnselectColor(Style.black1);
            tabLayout.setTextSelectColor(Style.themeA1);
            tabLayout.setIndicatorColor(Style.themeA1);
            pagerAdapter = new ZjtExerChapterPagerAdapter(getSupportFragmentManager(), tabTitles, subjectgroup);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setViewPager(viewPager);
        }

        // A new adapter is built and set on each call so the pages match the current subject and
        // group settings.
        pagerAdapter = new ZjtExerChapterPagerAdapter(getSupportFragmentManager(), tabTitles, subjectgroup);
        viewPager.setAdapter(pagerAdapter);
        // When subjectIsUpdata is set, the flag is consumed and the first tab is chosen; otherwise
        // the index last saved by onPageSelected is restored, e.g. 2 reopens the third tab.
        int currentItem = 0;
        if (ZJTManager.getInstance().subjectIsUpdata) {
            ZJTManager.getInstance().subjectIsUpdata = false;
        } else {
            currentItem = ZJTManager.getInstance().selectSubjectPosition;
        }
        tabLayout.setCurrentTab(currentItem);
        tabLayout.notifyDataSetChanged();
    }

    @Override
    public void reload(String content) {

    }

    @OnClick({R.id.ll_topbar_Left, R.id.tabMenu, R.id.home_image1})
    public void onViewClicked(View view) {
        // The two command buttons run whatever cmdType and param the last page JSON supplied.
        switch (view.getId()) {
            case R.id.ll_topbar_Left:
                finish();
                break;
            case R.id.tabMenu:
                Pdu.commandExecutor.execute(activity, subjectCmdType, subjectCmdParam);
                break;
            case R.id.home_image1:
                Pdu.commandExecutor.execute(activity, homeCmdType, homeCmdParam);
                break;
        }
    }

    /**
     * 重置当前分栏的练习数据
     */
    @NotProguard
    public void reset_data(Activity activity) {
        ((ZjtExerChapterActivity) activity).requestResetData();
    }

    private void requestResetData() {
        // Takes the fragment at currentPosition from the adapter; its point, group, sp and subject
        // keys form the request body.
        final ZjtExerChapterFragment fragment = ((ZjtExerChapterFragment) pagerAdapter.getItem(currentPosition));

        JSONObject json = new JSONObject();
        json.put("point", fragment.pointKey);
        json.put("sg_key", fragment.sgKey);
        json.put("sp_key", fragment.spKey);
        json.put("subject_key", fragment.subjectKey);
        // The loading indicator started here is finished in both onResponse and onError.
        loading.start();
        new Api(unit.unitKey, "reset_data", json.toJSONString(), new ApiCallBack() {

            @Override
            public void onResponse(String content, boolean res) {
                loading.finish();
                JSONObject data = JsonUtil.parseJsonObject(content);
                // A response that does not parse gives a busy-server alert; otherwise the message
                // under rt.d is always shown, and only when rt.s is true is the fragment reloaded
                // and passivecmd called.
                if (data != null) {
                    JSONObject rt = data.getJSONObject("rt");
                    JSONObject d = rt.getJSONObject("d");
                    String msg = d.getString("msg");
                    boolean s = rt.getBooleanValue("s");
                    Alert.open(msg);
                    if (s) {
                        fragment.loadData();
                        passivecmd();
                    }
                } else {
                    Alert.open("服务器忙");
                }
            }

            @Override
            public void onError(String errorDesc) {
                loading.finish();
                Alert.open(errorDesc);
            }
        }, this).request();
    }

    /**
     * Sets the subject group title and the area label from the data pool lists.
     */
    private void updateSubjectAndArea(JSONArray array, String subjectgroup) {
        boolean isSubjectgroup = false;
        // Two-level search: each group's child list is scanned for the first entry whose key ends
        // with the chosen group key, and the flag then stops the outer loop as well, so only the
        // first match is used.
        for (int i = 0; i < array.size(); i++) {
            JSONObject json1 = array.getJSONObject(i);
            if (json1 != null) {
                JSONArray array2 = json1.getJSONArray("child");
                for (int j = 0; j < array2.size(); j++) {
                    JSONObject json2 = array2.getJSONObject(j);
                    if (json2 != null && json2.getString("key").endsWith(subjectgroup)) {
                        String title = json2.getString("shortname");
                        // An empty shortname falls back to the full name.
                        if (title.equals("")) {
                            title = json2.getString("name");
                        }
                        tabTitle.setText(title);
                        isSubjectgroup = true;
                        break;
                    }
                }
                if (isSubjectgroup) {
                    break;
                }
            }
        }

        // The area whose key equals the area setting supplies the location text; if none matches,
        // the label is left as it was.
        final String area = Pdu.dataPool.getString("p.user.setting.area");
        JSONArray area_array = Pdu.dataPool.getJsonArray("p.area.area");
        for (int i = 0; i < area_array.size(); i++) {
            JSONObject json = area_array.getJSONObject(i);
            String key = json.getString("key");
            if (key.equals(area)) {
                String title = json.getString("name");
                locationText.setText(title);
                // The area key "all" hides both the location label and homeTabmarkline; any other
                // matching area shows them.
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
