/*
 * Shows the user's portfolio screen: a top bar whose icon, title and subject-group button come
 * from page JSON, a stats strip of days used, exercise count and viewing time, and a ViewPager of
 * per-subject list pages under a sliding tab strip. onResume calls constructUnitData, and
 * onConstructUnitData receives the page data as a JSON string. It reads user settings from
 * Pdu.dataPool, starts the viewing-time request, marks the chosen subject group and area, and
 * rebuilds the tabs through setupTabs. List pages report back through resetProgress, storing a
 * subject key and tab index that reset_data and the next setupTabs consume.
 */
package cn.net.eldatia.zjt.units.user_portfolio.page;

import android.app.Activity;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import cn.net.eldatia.zjt.units.user_portfolio.adapter.PortfolioPagerAdapter;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.widgets.StatusBarUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.List;

/**
 * 用户模块：我的作品集
 */
public class UserPortfolioActivity extends BaseActivity implements PortfolioListFragment.CallBack {

    /**
     * These views are assigned by UserPortfolioActivity_ViewBinding from the layout ids, and are
     * set to null again by its unbind.
     */
    @BindView(R.id.iv_topbar_left)
    ImageView ivTopbarLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.home_locationtext)
    TextView homeLocationtext;
    @BindView(R.id.home_tabmarkline)
    TextView homeTabmarkline;
    @BindView(R.id.home_tabtitle)
    TextView homeTabtitle;
    @BindView(R.id.iv_select_subject)
    ImageView ivSelectSubject;
    @BindView(R.id.home_tabmenu)
    LinearLayout homeTabmenu;
    @BindView(R.id.tv_day)
    TextView tvDay;
    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.home_tab)
    SlidingTabLayout homeTab;
    @BindView(R.id.home_viewpager)
    ViewPager homeViewpager;
    @BindView(R.id.activity_user_portfolio)
    LinearLayout activityUserPortfolio;
    @BindView(R.id.ll_bg)
    LinearLayout llBg;
    /**
     * Parsed page JSON from the latest onConstructUnitData; all top-bar icon, title and command
     * paths are read from it.
     */
    public JSONObject pageData;
    /**
     * Subject group key from user settings, re-read on each onConstructUnitData and passed both to
     * the viewing-time request and to every pager adapter built by setupTabs.
     */
    public String subjectGroup;
    /**
     * Full key of the first child entry whose key ends with subjectGroup; keeps its earlier value
     * when updateSelection finds no match.
     */
    public String selectedKey;
    /**
     * Subject key reported by a list page through resetProgress and sent as subject_key by
     * reset_data; empty until a page reports one.
     */
    public String subjectKey = "";
    /**
     * Tab index requested through resetProgress; setupTabs uses it once and clears it, so a
     * request for index 0 looks the same as no request.
     */
    public int pendingTabIndex = 0;
    private PortfolioPagerAdapter adapter;
    /**
     * Command of the subject-group button, read from page JSON and run by Pdu.commandExecutor when
     * home_tabmenu is tapped.
     */
    private String cmdType;
    private String cmdParam;


    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_portfolio_zjt;
    }

    @Override
    public void initViews(Bundle savedInstanceState, View rootView) {
        llBg.setBackgroundColor(Style.themeA1);
    }

    @Override
    public void initListeners() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so the settings read from Pdu.dataPool are
        // fetched again each time the screen comes back.
        constructUnitData();
    }

    @Override
    protected void setupStatusBar() {
        StatusBarUtil.setColor(this, Style.themeA1, 0);
    }

    @Override
    public void reload(String options) {

    }

    @Override
    public void onConstructUnitData(String data, boolean isServer, String reply) {
        // subjectGroup is read before loadViewTime sends it and before setupTabs, called last,
        // builds the adapter with it.
        pageData = JsonUtil.parseJsonObject(data);
        subjectGroup = Pdu.dataPool.getString("p.user.setting.subjectgroup");
        loadViewTime(subjectGroup);
        JSONArray subjectGroupJsonArray = Pdu.dataPool.getJsonArray("p.subjectgroup.subjectgroup");
        updateSelection(subjectGroupJsonArray, subjectGroup);

        //顶部左侧图标
        String leftIcon = JsonUtil.getStringByPath(pageData, "data.topbar.btn_left.icon");
        CommonUtil.loadBitmapInto(SkbApp.style.iconStr(leftIcon), Style.white1, ivTopbarLeft);

        String yptj = JsonUtil.getStringByPath(pageData, "data.topbar.btn_left.text");
        tvTitle.setText(yptj);

        //科目分组选择图标
        String sgIcon = JsonUtil.getStringByPath(pageData, "data.topbar.area_subjectgroup." + "btn.icon");
        CommonUtil.loadBitmapInto(SkbApp.style.iconStr(sgIcon), Style.gray1, ivSelectSubject);

        cmdType = JsonUtil.getStringByPath(pageData, "data.topbar.area_subjectgroup." + "btn.cmd_click.cmdType");
        cmdParam = JsonUtil.getStringByPath(pageData, "data.topbar.area_subjectgroup." + "btn.cmd_click.param");


        setupTabs();
    }

    @OnClick({R.id.iv_topbar_left, R.id.home_tabmenu})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_topbar_left:
                finish();
                break;
            case R.id.home_tabmenu:
                // Runs whatever command the page JSON attached to the subject-group button.
                Pdu.commandExecutor.execute(activity, cmdType, cmdParam);
                break;
        }
    }

    /**
     * Asks the server to reset all exercise data (type "all") for the subject key stored by
     * resetProgress. The argument is cast to this class, so it must be a UserPortfolioActivity.
     */
    @NotProguard
    public void reset_data(Activity activity) {
        final UserPortfolioActivity t = (UserPortfolioActivity) activity;
        JSONObject params = new JSONObject();
        params.put("subject_key", t.subjectKey);
        params.put("type", "all");
        String pm = params.toJSONString();
        new Api("exer_chapter", "reset_data", pm, new ApiCallBack() {
            @Override
            public void onResponse(String rt, boolean isCache) {
                JSONObject obj = JsonUtil.parseJsonObject(rt);
                String tips = JsonUtil.getStringByPath(obj, "rt.d.msg");
                // A non-empty rt.d.msg is shown to the user as an alert.
                if (!tips.equals("")) {
                    Alert.open(tips);
                }

                // Rebuilds the tabs after the reset; because pendingTabIndex still holds the value
                // from resetProgress, a non-zero index reselects the tab the user reset.
                t.setupTabs();
            }

            @Override
            public void onError(String err) {

            }
        }, activity).request();
        // Called right after request() returns, whatever the response turns out to be.
        t.passivecmd();
    }

    /**
     * Subjects come as a comma-separated setting, e.g. "a,b,c" gives three tabs; each call
     * refreshes the stats and installs a new pager adapter.
     */
    public void setupTabs() {
        String players = Pdu.dataPool.getString("p.user.setting.subject");
        final String[] subjects = players.split(",");
        updateStats(subjects);
        // Enlarges the number but not the one-character unit: "12天" has length 3, so the span
        // covers characters 0 to 2.
        applyLargeSpan(tvDay, 1);
        applyLargeSpan(tvNum, 1);

        // A limit equal to the subject count keeps every page alive, e.g. three pages for "a,b,c".
        homeViewpager.setOffscreenPageLimit(subjects.length);
        // Tab-strip styling is applied once, the first time no adapter exists yet.
        if (adapter == null) {
            homeTab.setTextBold(2);
            homeTab.setTextUnselectColor(Style.black1);
            homeTab.setTextSelectColor(Style.themeA1); // 设置选项卡的选中颜色
            homeTab.setIndicatorColor(Style.themeA1);
            homeTab.setTabPadding(17f);

            adapter = new PortfolioPagerAdapter(getSupportFragmentManager(), subjects, subjectGroup);
            homeViewpager.setAdapter(adapter);
            homeTab.setViewPager(homeViewpager);
        }


        adapter = new PortfolioPagerAdapter(getSupportFragmentManager(), subjects, subjectGroup);
        homeViewpager.setAdapter(adapter);
        // A subject-update flag in ZJTManager resets to the first tab and clears the flag;
        // otherwise the stored selectSubjectPosition is used, overridden by a non-zero
        // pendingTabIndex, e.g. position 2 with pending 1 selects tab 1.
        int tabPosition = 0;
        if (ZJTManager.getInstance().subjectIsUpdata){
            ZJTManager.getInstance().subjectIsUpdata = false;
            tabPosition = 0;
        }else {
            tabPosition = ZJTManager.getInstance().selectSubjectPosition;
            if (pendingTabIndex != 0){
                tabPosition = pendingTabIndex;
                pendingTabIndex = 0;
            }
        }
        homeTab.setCurrentTab(tabPosition);
        homeTab.notifyDataSetChanged();

        // Each list page gets this activity as its callback so it can call resetProgress.
        List<PortfolioListFragment> fragments = adapter.getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).setCallBack(this);
        }

    }

    /**
     * On a non-empty reply whose rt.s is "true", shows rt.d.data with the 分钟 suffix and enlarges
     * all but those two characters, e.g. "35分钟" shows "35" at double size. An empty reply or an
     * error leaves tvTime unchanged.
     */
    private void loadViewTime(String subjectGroup) {
        JSONObject data = new JSONObject();
        data.put("sg_key", subjectGroup);
        String pm = data.toJSONString();
        new Api(unit.unitKey, "UserVideoViewTime", pm, new ApiCallBack() {
            @Override
            public void onResponse(String rt, boolean isCache) {
                if (!rt.equals("")) {
                    JSONObject obj = JsonUtil.parseJsonObject(rt);
                    String s = JsonUtil.getStringByPath(obj, "rt.s");
                    if (s.equals("true")) {
                        String data_ = JsonUtil.getStringByPath(obj, "rt.d.data");
                        tvTime.setText(data_ + "分钟");
                        applyLargeSpan(tvTime, 2);
                    }
                }
            }

            @Override
            public void onError(String err) {

            }
        }).request();
    }

    /**
     * Scales the first (length - len) characters to twice the size and keeps the last len
     * characters, the unit suffix, at normal size; the text must be at least len characters long.
     */
    public void applyLargeSpan(TextView tv, int len) {
        String raw = tv.getText().toString();
        SpannableString ss = new SpannableString(raw);
        ss.setSpan(new RelativeSizeSpan(2f), 0, raw.length() - len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.setText(ss);
    }

    /**
     * Same as applyLargeSpan but at 1.5 times the size.
     */
    public void applyMediumSpan(TextView tv, int len) {
        String raw = tv.getText().toString();
        SpannableString ss = new SpannableString(raw);
        ss.setSpan(new RelativeSizeSpan(1.5f), 0, raw.length() - len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.setText(ss);
    }


    /**
     * Days come from overview.used; the count sums exercise_total only over the current subjects,
     * e.g. subjects a,b with a=10, b=5, c=7 gives "15道". With no overview, both views keep their
     * earlier text.
     */
    private void updateStats(String[] subjects) {
        JSONObject obj = Pdu.dataPool.getJsonObject("p.user.overview");
        if (obj != null) {
            int days = obj.getIntValue("used");
            tvDay.setText(days + "天");
            int totalNum = 0;
            JSONObject numObj = obj.getJSONObject("exercise_total");
            if (numObj != null) {
                for (int i = 0; i < subjects.length; i++) {
                    totalNum += numObj.getIntValue(subjects[i]);
                }
            }
            tvNum.setText(totalNum + "道");
        }
    }

    /**
     * 设置选中的科目分组
     *
     * @param jsonArray userSubjectGroup
     * @param userSG    用户选择的 SG
     */
    private void updateSelection(JSONArray jsonArray, String userSG) {
        // Set when a child matches, so the outer loop stops at the first group that holds a match.
        boolean flag = false;
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject type = jsonArray.getJSONObject(i);
            if (type == null) {
                continue;
            }
            JSONArray childArray = type.getJSONArray("child");
            for (int j = 0; j < childArray.size(); j++) {
                JSONObject sub = childArray.getJSONObject(j);
                if (sub == null) {
                    continue;
                }
                String key = sub.getString("key");
                // Matching is by suffix, so any child key ending with the user's group key counts,
                // and the first one found wins.
                if (key.endsWith(userSG)) {
                    String shortname = sub.getString("shortname");
                    // An empty shortname falls back to the full name.
                    if (shortname.equals("")) {
                        shortname = sub.getString("name");
                    }
                    homeTabtitle.setText(shortname);
                    flag = true;
                    selectedKey = key;
                    break;
                }
            }
            if (flag) {
                break;
            }
        }

        // 地区
        String userArea = Pdu.dataPool.getString("p.user.setting.area");
        // Finds the area whose key equals the user's setting. The "all" area hides the location
        // label and its separator line. If no key matches, both views keep their previous state.
        JSONArray userAreas = Pdu.dataPool.getJsonArray("p.area.area");
        for (int i = 0; i < userAreas.size(); i++) {
            JSONObject userAreaJsonObject = userAreas.getJSONObject(i);
            String key = userAreaJsonObject.getString("key");
            if (key.equals(userArea)) {
                String name = userAreaJsonObject.getString("name");
                homeLocationtext.setText(name);
                if (key.equals("all")) {// 不显示地区及分隔线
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


    @Override
    public void resetProgress(String subjectKey, int index) {
        this.subjectKey = subjectKey;
        pendingTabIndex = index;
    }
}
