/*
 * Shows one course's detail page, which has three parts: a header filled from the course entry in
 * Pdu.dataPool, a tab strip bound to a pager of fragments, and a bottom popup of exercise options.
 * initViews wires the tabs, the pager and the popup, and applies the font sizes that initData
 * computes. initListeners asks for server data, which arrives in onConstructUnitData and fills the
 * header, the popup buttons and the pager. A click in the exercise-list fragment reaches
 * onExerClick, which stores qvid, sg_key and sp_key and opens the popup. A popup item either runs
 * the do-exercise command or opens a confirm dialog; through reset_data, that dialog leads to a
 * reset request.
 */
package cn.net.eldatia.zjt.units.user_course.page;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.dratelix.pdu.Pdu;
import cn.net.dratelix.pdu.api.Api;
import cn.net.dratelix.pdu.api.ApiCallBack;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.model.IntroBean;
import cn.net.eldatia.zjt.model.PopOptionsBtnBean;
import cn.net.eldatia.zjt.pdu.utils.NotProguard;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.pdu.widget.Alert;
import cn.net.eldatia.zjt.pdu.widget.Confirm;
import cn.net.eldatia.zjt.ui.adapter.PopOptionsAdapter;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.units.user_course.adapter.CourseDetailPagerAdapter;
import cn.net.eldatia.zjt.units.user_course.model.CourseAreaBean;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.EasyShapeUtils;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.ScreenUtils;
import cn.net.eldatia.zjt.widgets.ViewPagerForScrollView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The same instance receives exercise clicks from the exercise-list fragment through onExerClick
 * and popup item clicks through onItemClick.
 */
public class UserCourseDetailActivity extends BaseActivity implements UserCourseExerListFragment.ExerListOnClickListener, RecyclerArrayAdapter.OnItemClickListener {

    @BindView(R.id.iv_topbar_left)
    ImageView ivTopbarLeft;
    @BindView(R.id.tv_topbar_title)
    TextView tvTopbarTitle;
    @BindView(R.id.topbar_underline)
    View topbarUnderline;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_subtitle)
    TextView tvSubtitle;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_view_num)
    TextView tvViewNum;
    @BindView(R.id.iv_adv)
    ImageView ivAdv;
    @BindView(R.id.ll_area_info)
    LinearLayout llAreaInfo;
    @BindView(R.id.appbar)
    AppBarLayout appBarLayout;
    @BindView(R.id.stl_label)
    SlidingTabLayout stlLabel;
    @BindView(R.id.vp_content)
    ViewPagerForScrollView vpContent;
    @BindView(R.id.tv_sup_name)
    TextView tvSupName;
    @BindView(R.id.tv_sup_summary)
    TextView tvSupSummary;
    @BindView(R.id.tv_school)
    TextView tv_school;

    /**
     * Read from the unit's constructParam "no" on each server load and used to look up the course
     * in Pdu.dataPool.
     */
    private String              courseNo; //课程ID

    /**
     * Set together by onExerClick from the tapped exercise and sent back in the reset request;
     * they stay null until the first exercise click.
     */
    private String                    sgKey;
    private String                    spKey;
    private String                    qvid;
    /**
     * JSON string for the do-exercise command's param. It is seeded from the server response, and
     * each exercise click rewrites qvid, sg_key and sp_key under options.constructParam.
     */
    private String                    doExerciseParam;
    /**
     * The confirm dialog's btns array, re-serialized to a string so it can be handed unchanged to
     * Confirm.open.
     */
    private String                    confirmButtons;//弹窗按钮列表
    private String                    confirmTitle;
    private String                    doExerciseCmdType;
    /**
     * Read at click time by the back icon's listener, so a tap always uses the values from the
     * latest server load, or nulls before the first one.
     */
    private String                    topbarLeftCmdType; //topbar左侧按钮
    private String                    topbarLeftCmdParam;
    /**
     * Created on the first load that has intro entries; later loads only call refreshPages on it.
     */
    private CourseDetailPagerAdapter  pagerAdapter;
    private int                       titleFontSize;
    private int                       subtitleFontSize;
    private PopupWindow               optionsPopup;//刷题选项弹窗
    private TextView                  popTitleView;//弹窗标题栏
    /**
     * Holds ScreenUtils.getScreenHeight(), not the width; the popup's button list is sized from
     * it.
     */
    private int                       screenWidth;
    /**
     * Created in initViews; its contents are replaced from btn_list on each server load.
     */
    private PopOptionsAdapter         optionsAdapter;
    /**
     * Taken from pagerAdapter after each load that builds the pager; null until then, which reload
     * and the reset callback both check.
     */
    private UserCourseExerListFragment exerListFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_course_detail_zjt;
    }

    @Override
    public void initViews(Bundle savedInstanceState, View contentView) {
        topbarUnderline.setBackgroundColor(Style.gray4);
        tvTime.setTextColor(Style.themeA1);
        llAreaInfo.setBackgroundColor(Style.white1);
        // The two sizes come from initData.
        tvTitle.setTextSize(titleFontSize);
        tvTitle.setTextColor(Style.black1);
        tvSubtitle.setTextSize(subtitleFontSize);
        tvSubtitle.setTextColor(Style.gray2);
        stlLabel.setTextBold(2);
        stlLabel.setTextUnselectColor(Style.gray2);
        stlLabel.setTextSelectColor(Style.themeA1);
        stlLabel.setIndicatorColor(Style.themeA1);
        stlLabel.setTabPadding(16.0f);
        // Tapping a tab moves the pager; the pager-to-tab direction is linked later by
        // stlLabel.setViewPager once an adapter exists.
        stlLabel.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                vpContent.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        vpContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                vpContent.resetHeight(position);
            }
            @Override
            public void onPageSelected(int position) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Keeps up to five pages on each side of the current one retained instead of destroyed, so
        // swiping between tabs does not rebuild the fragments.
        vpContent.setOffscreenPageLimit(5);

        ivTopbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the command type and param stored by the last server load.
                Pdu.commandExecutor.execute(context, topbarLeftCmdType, topbarLeftCmdParam);
            }
        });

        // Eight values form four x/y corner radius pairs; the first and last pairs are 0 and the
        // middle two are 15.
        float radiuss[] = new float[]{0, 0, 15, 15, 15, 15, 0, 0};
        EasyShapeUtils.setRadiiBackground(tv_school, Style.themeA1, radiuss);
        //刷题选项弹窗
        screenWidth = ScreenUtils.getScreenHeight();
        // Inflated with no parent, so the list's layout params are set explicitly below.
        View optionsPopupView = View.inflate(this, R.layout.view_pop_exer_options_zjt, null);
        LinearLayout llTitleContainer = (LinearLayout) optionsPopupView.findViewById(R.id.ll_title_container);
        popTitleView = (TextView) optionsPopupView.findViewById(R.id.tv_pop_title);
        EasyRecyclerView ervButtons = (EasyRecyclerView) optionsPopupView.findViewById(R.id.erv_btn);
        llTitleContainer.setBackgroundColor(Style.white1);
        popTitleView.setTextColor(Style.gray2);
        popTitleView.setTextSize(SkbApp.style.fontsize(28, false));

        ervButtons.setLayoutManager(new LinearLayoutManager(this));
        // Fixes the list height at 15% of the screen height, whatever the button count. For
        // example, a 2000 px tall screen gives (int)(2000 * 0.15f) = 300 px.
        ervButtons.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (screenWidth * 0.15f)));
        // Gray divider 1 px high, inset on the left by 44 dp converted to pixels for this screen.
        ervButtons.addItemDecoration(new DividerDecoration(Style.gray4, 1, DensityUtil.dip2px(this, 44.0f), 0));
        // The field starts null, so the first call creates the adapter and attaches it to the
        // newly inflated list.
        if (optionsAdapter == null) {
            optionsAdapter = new PopOptionsAdapter(this);
            ervButtons.setAdapter(optionsAdapter);
        } else {
            optionsAdapter.notifyDataSetChanged();
        }
        // Item taps go to onItemClick, which reads the tapped button's type.
        optionsAdapter.setOnItemClickListener(this);

        // The popup spans the full width and is only as tall as its content.
        optionsPopup = new PopupWindow(optionsPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Black with alpha 0xB0, that is 176 of 255, about 69% opaque.
        optionsPopup.setBackgroundDrawable(new ColorDrawable(0xB0000000));
        // Focusable and outside-touchable, so a tap outside the popup dismisses it and runs the
        // dismiss listener below.
        optionsPopup.setFocusable(true);
        optionsPopup.setOutsideTouchable(true);
        optionsPopup.setAnimationStyle(R.style.setting_anim);
        optionsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full window opacity, undoing the 0.5 dim that showOptionsPopup applies.
                WindowManager.LayoutParams wl = getWindow().getAttributes();
                wl.alpha = 1f;
                getWindow().setAttributes(wl);
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        subtitleFontSize = SkbApp.style.fontsize(24, false);
        titleFontSize = SkbApp.style.fontsize(32, false);
    }

    @Override
    public void initListeners() {
        // Asks for server data; the result is delivered to onConstructUnitData.
        constructUnitData(SERVER);
    }

    @Override
    public void onConstructUnitData(String parsedData, boolean isCache, String rawData) {
        if (isCache) {
            JSONObject rawObj = JsonUtil.parseJsonObject(rawData);
            // rt.d.expiry from the raw response is the only value ever written into tvTime.
            String createdAt = JsonUtil.getStringByPath(rawObj, "rt.d.expiry");
            tvTime.setText(createdAt);
        } else {
            JSONObject pdu = JsonUtil.parseJsonObject(parsedData);
            topbarLeftCmdType = JsonUtil.getStringByPath(pdu, "data.pages.detail.topbar.btn_left.cmd_click.cmdType");
            topbarLeftCmdParam = JsonUtil.getStringByPath(pdu, "data.pages.detail.topbar.btn_left.cmd_click.param");
            String topbarTitle = JsonUtil.getStringByPath(pdu, "data.pages.detail.topbar.title");
            tvTopbarTitle.setText(topbarTitle);
            tvTopbarTitle.setTextColor(Style.gray1);
            String iconStr = JsonUtil.getStringByPath(pdu, "data.pages.detail.topbar.btn_left.icon");
            // The left icon is tinted gray2 whatever image the server names.
            CommonUtil.loadBitmapInto(SkbApp.style.iconStr(iconStr), Style.gray2, ivTopbarLeft);

            // When question_set is absent, this whole popup section is skipped. If it is present,
            // area_left with btn_list, confirm with btns, and area_right are each dereferenced
            // without a null check; only btn_doexercise and its param are optional.
            JSONObject questionSet = JsonUtil.parseJsonObject(JsonUtil.getStringByPath(pdu, "data.pages.detail.area_list.question_set"));
            if (questionSet != null) {
                JSONObject leftSet = questionSet.getJSONObject("area_left");
                List<PopOptionsBtnBean> mData = leftSet.getJSONArray("btn_list").toJavaList(PopOptionsBtnBean.class);
                // Clearing first makes a reload replace the buttons rather than append to them.
                optionsAdapter.clear();
                optionsAdapter.addAll(mData);

                JSONObject confirm = questionSet.getJSONObject("confirm");
                confirmTitle = confirm.getString("title");
                confirmButtons = confirm.getJSONArray("btns").toJSONString();

                JSONObject rightSet = questionSet.getJSONObject("area_right");
                JSONObject doExercise = rightSet.getJSONObject("btn_doexercise");
                if (doExercise != null) {
                    JSONObject cmdClick = doExercise.getJSONObject("cmd_click");
                    doExerciseCmdType = cmdClick.getString("cmdType");
                    JSONObject param = cmdClick.getJSONObject("param");
                    // With no param, doExerciseParam keeps its earlier value, which is null on the
                    // first load.
                    if (param != null) {
                        doExerciseParam = param.toJSONString();
                    }
                }
            }

            // The "no" value selects the data pool entry; for example, no "12" reads the key
            // "p.course.12".
            JSONObject unitParams = JsonUtil.parseJsonObject(unit.constructParam);
            courseNo = JsonUtil.getStringByPath(unitParams, "no");
            JSONObject courseBean = JsonUtil.parseJsonObject(Pdu.dataPool.getString("p.course." + courseNo));

            String title = JsonUtil.getStringByPath(courseBean, "name");
            tvTitle.setText(title);
            String subtitle = JsonUtil.getStringByPath(courseBean, "summary");
            tvSubtitle.setText(subtitle);
            // The subtitle is hidden when summary is empty and is never made visible again by a
            // later load.
            if (subtitle.equals("")) {
                tvSubtitle.setVisibility(View.GONE);
            }
            String viewNumber = JsonUtil.getStringByPath(courseBean, "view_number");
            tvViewNum.setText(viewNumber);
            String adUrl = JsonUtil.getStringByPath(courseBean, "supplier.img");
            CommonUtil.loadImage(adUrl, ivAdv);
            String supName = JsonUtil.getStringByPath(courseBean, "supplier.name");
            tvSupName.setText(supName);
            String supSummary = JsonUtil.getStringByPath(courseBean, "supplier.summary");
            tvSupSummary.setText(supSummary);

            // area_list is converted to CourseAreaBean entries and passed to the pager adapter
            // only when it is first created.
            List<CourseAreaBean> areaBeans = JsonUtil.parseJsonArray(JsonUtil.getStringByPath(courseBean, "area_list")).toJavaList(CourseAreaBean.class);
            // The pager is built only when intro is a non-empty array; otherwise no tabs appear
            // and exerListFragment stays as it was.
            JSONArray introJSONArray = courseBean.getJSONArray("intro");
            if (introJSONArray != null) {
                List<IntroBean> introBeans = introJSONArray.toJavaList(IntroBean.class);
                if (introBeans.size() > 0) {
                    // The first build passes intro, areas, unitKey, courseNo, the page's area_list
                    // JSON, "cs" and the pager. Later loads pass only the new intro list to
                    // refreshPages.
                    if (pagerAdapter == null) {
                        String areaListStringByPath = JsonUtil.getStringByPath(pdu, "data.pages.detail.area_list");
                        pagerAdapter = new CourseDetailPagerAdapter(getSupportFragmentManager(), introBeans, areaBeans, unit.unitKey, courseNo, areaListStringByPath, "cs", vpContent);
                        vpContent.setAdapter(pagerAdapter);
                    } else {
                        pagerAdapter.refreshPages(introBeans);
                    }
                    // Re-linking after the adapter is set or refreshed keeps the tab titles in
                    // step with the pages.
                    stlLabel.setViewPager(vpContent);

                    // The fragment is fetched again after each load so that this activity stays
                    // registered as its click listener.
                    exerListFragment = pagerAdapter.getExerFragment();
                    if (exerListFragment != null) {
                        exerListFragment.setClickListener(this);
                    }
                }
            }
        }
    }

    @Override
    public void reload(String options) {
        if (pagerAdapter != null) {
            UserCourseLiveListFragment liveFragment = pagerAdapter.getLiveFragment();
            if (liveFragment != null) {
                liveFragment.startRefresh();
            }
            UserCourseVodListFragment vodFragment = pagerAdapter.getVodFragment();
            if (vodFragment != null) {
                vodFragment.reload();
            }
        }
        if (exerListFragment != null) {
            exerListFragment.loadData();
        }
        this.passivecmd();
    }

    @Override
    public void onExerClick(String qvid, String name, String sgKey, String spKey) {
        this.qvid = qvid;
        this.sgKey = sgKey;
        this.spKey = spKey;
        popTitleView.setText(name);
        showOptionsPopup();
        // Each call reassigns the string with one key written under options.constructParam; for
        // example, qvid "q1" ends up at options.constructParam.qvid.
        doExerciseParam = Pdu.dataPool.setValueByPath(doExerciseParam, "options.constructParam.qvid", qvid);
        doExerciseParam = Pdu.dataPool.setValueByPath(doExerciseParam, "options.constructParam.sg_key", sgKey);
        doExerciseParam = Pdu.dataPool.setValueByPath(doExerciseParam, "options.constructParam.sp_key", spKey);
    }

    @Override
    public void onItemClick(int position) {
        PopOptionsBtnBean optionsBtnBean = optionsAdapter.getItem(position);
        switch (optionsBtnBean.type) {
            case "doexercise":
                Pdu.commandExecutor.execute(this, doExerciseCmdType, doExerciseParam);
                optionsPopup.dismiss();
                break;
            case "reset_data":
                Confirm.open(this, confirmTitle, "", confirmButtons);
                break;
            default:
        }
    }

    @NotProguard
    public void reset_data(Activity activity) {
        UserCourseDetailActivity userCourseDetailActivity = (UserCourseDetailActivity) activity;
        userCourseDetailActivity.requestResetData();
    }

    /**
     * 请求数据重置
     */
    private void requestResetData() {
        if (optionsPopup != null) {
            optionsPopup.dismiss();
        }
        JSONObject object = new JSONObject();
        object.put("qvid", qvid);
        object.put("sg_key", sgKey);
        object.put("sp_key", spKey);
        loading.start();
        Api api = new Api(unit.unitKey, "reset_data", object.toJSONString(), new ApiCallBack() {
            @Override
            public void onResponse(String jsonString, boolean isCache) {
                loading.finish();
                JSONObject errorObject = JsonUtil.parseJsonObject(jsonString);
                if (errorObject != null) {
                    // A parsed response is expected to contain rt and rt.d; the message is shown
                    // whether the reset succeeded or not.
                    JSONObject rt = errorObject.getJSONObject("rt");
                    JSONObject d = rt.getJSONObject("d");
                    String msg = d.getString("msg");
                    // getBooleanValue yields false when s is missing, so the exercise list is
                    // reloaded only on an explicit true.
                    boolean s = rt.getBooleanValue("s");
                    Alert.open(msg);
                    if (s && exerListFragment != null) {
                        exerListFragment.loadData();
                    }
                    passivecmd();
                } else {
                    // A body that does not parse as a JSON object shows a generic server-busy
                    // alert and skips passivecmd.
                    Alert.open("服务器忙");
                }
            }

            @Override
            public void onError(String errorMessage) {
                loading.finish();
                Alert.open(errorMessage);
            }
        }, this);
        // The request is sent only after the callback is fully set up.
        api.request();
    }

    /**
     * 切换选项弹窗的显示
     */
    private void showOptionsPopup() {
        if (optionsPopup.isShowing()) {
            optionsPopup.dismiss();
        } else {
            optionsPopup.showAtLocation(llAreaInfo, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // The window is dimmed to 0.5 after 300 ms on the main thread, and only if the popup
            // is still showing. A popup dismissed within that delay therefore leaves the window at
            // full opacity, already restored by the dismiss listener.
            Observable.timer(300, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    if (optionsPopup.isShowing()) {
                        WindowManager.LayoutParams wlbg = getWindow().getAttributes();
                        wlbg.alpha = 0.5f;
                        getWindow().setAttributes(wlbg);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a popup that is still open so it does not outlive the activity's window.
        if (optionsPopup != null && optionsPopup.isShowing()) {
            optionsPopup.dismiss();
        }
    }
}
