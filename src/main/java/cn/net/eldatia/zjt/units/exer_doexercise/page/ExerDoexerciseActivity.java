/*
 * Runs an exercise-answering screen built on a ViewPager of page JSON strings. After the base
 * class delivers the unit data and the business response to onConstructUnitData, the response is
 * parsed on an io thread in a fixed order: parseInfo, then parseGroups, then buildPages, then
 * regroupPages. That produces cover, group-cover, question and group-summary pages, with questions
 * that share a qd merged into one page. Page changes drive updateTopbar and updateNextButton,
 * which set nextButtonState; onClick reads that state to submit a multiple-choice answer, reveal
 * the analysis, or move on. Answers, favorites and statuses live in one JSON object in
 * Pdu.dataPool at submitDataPath, so createSubmitData must run before getAnswerData, saveAnswer or
 * submit read it. When dynamicInfo is present, reaching the end loads another batch through
 * load_more_questions instead of submitting.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.net.dratelix.pdu.Pdu;
import cn.net.dratelix.pdu.api.Api;
import cn.net.dratelix.pdu.api.ApiCallBack;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.NotProguard;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.pdu.widget.Alert;
import cn.net.eldatia.zjt.pdu.widget.Confirm;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.units.exer_doexercise.adapter.ExercisePagerAdapter;
import cn.net.eldatia.zjt.units.exer_doexercise.fragment.ExerBaseFragment;
import cn.net.eldatia.zjt.units.exer_doexercise.fragment.ExerDoexerciseParentFragmentExer;
import cn.net.eldatia.zjt.units.exer_doexercise.fragment.ExerGroupsummaryFragmentExer;
import cn.net.eldatia.zjt.units.exer_doexercise.model.ExerCommonBean;
import cn.net.eldatia.zjt.units.exer_doexercise.model.ExerDataUtil;
import cn.net.eldatia.zjt.units.exer_doexercise.model.ExerDynamicInfoBean;
import cn.net.eldatia.zjt.units.exer_doexercise.model.ExerGroupBean;
import cn.net.eldatia.zjt.units.exer_doexercise.model.ExerQuestionsBean;
import cn.net.eldatia.zjt.units.exer_doexercise.model.ExerStaticInfoBean;
import cn.net.eldatia.zjt.units.exer_doexercise.model.NoteBean;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.LogUtil;
import cn.net.eldatia.zjt.utils.ScreenUtils;
import cn.net.eldatia.zjt.widgets.QuestionChildViewPager;
import cn.net.eldatia.zjt.widgets.PullToRefreshViewPager;
import cn.net.eldatia.zjt.widgets.SettingPopWin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 做练习页面
 */
public class ExerDoexerciseActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ViewPager> {
    /**
     * 做题viewpager
     */
    public ViewPager viewPager;
    /**
     * viewpager的适配器
     */
    private ExercisePagerAdapter pagerAdapter;
    /**
     * 页面集合
     */
    public List<String> pageList;
    /**
     * 下一步按钮
     */
    public Button nextButton;
    /**
     * 练习的题目分组集合
     */
    public List<ExerGroupBean> groups;
    /**
     * 当前page的序号，默认是第一页
     */
    public int currentPage = 0;
    /**
     * 当前已经结束滚动的page的index
     */
    private int lastSettledPage = 0;
    /**
     * 顶部右侧的设置弹出popwindow
     */
    private SettingPopWin settingPopWin;
    /**
     * 顶部左侧返回按钮
     */
    @BindView(R.id.iv_topbar_left)
    ImageView ivTopbarLeft;

    /**
     * 问题图标
     */
    public String questionIcon;
    /**
     * 笔记图标
     */
    public String noteIcon;
    /**
     * 顶部右侧设置按钮图片资源
     */
    private String settingsIcon;
    /**
     * 封面页返回图标
     */
    private String coverLeftIcon;
    /**
     * 组封面页返回图标
     */
    private String groupCoverLeftIcon;
    /**
     * 做题页返回图标
     */
    private String doexerciseLeftIcon;
    /**
     * 选择图标
     */
    public String selectIcon;
    /**
     * 组小结页返回图标
     */
    private String groupSummaryLeftIcon;
    /**
     * 底部按钮的状态（1:选择完成 2:查看解析 3:下一步|下一题）
     */
    public int nextButtonState = 3;
    /**
     * correction页面配置
     */
    public String correctionJson;

    /**
     * 收藏题的图片资源（选中状态）
     */
    public String favoriteActiveIcon;
    /**
     * 收藏题的图片资源（未选中状态）
     */
    public String favoriteIcon;

    /**
     * 30号粗体字体大小
     */
    public int boldFontSize30;
    /**
     * 28号粗体字体大小
     */
    public int boldFontSize28;
    /**
     * sg_key参数
     */
    public String sgKey;
    /**
     * sp_key参数
     */
    public String spKey;
    /**
     * 题目的subject_key
     */
    public String subjectKey;

    /**
     * 页面通用数据对象
     */
    public ExerCommonBean commonBean;
    /**
     * 静态逻辑数据对象
     */
    public ExerStaticInfoBean staticInfo;
    /**
     * 动态逻辑数据对象
     */
    public ExerDynamicInfoBean dynamicInfo;

    /**
     * 设置页面动态字体大小
     */
    private int dynamicFontSize;
    /**
     * 是否有权限
     */
    public boolean qualified;
    /**
     * 练习业务数据的json
     */
    public String rtData;
    /**
     * 页面的数据json
     */
    public String unitData;
    /**
     * viewpager的刷新view
     */
    private PullToRefreshViewPager refreshViewPager;
    /**
     * 离开做练习页面的时候的提示，顶部的标题
     */
    private String quitTitle;
    /**
     * 离开做练习页面的时候的提示，底部的确认按钮
     */
    private String quitButtons;
    /**
     * 离开做练习页面的时候的提示，中间的提示文字
     */
    private String quitText;
    /**
     * 提交的做练习的数据路径
     */
    public String submitDataPath;
    /**
     * 用户设置信息对象
     */
    private JSONObject userSettings;
    /**
     * These sizes are computed once in initData from SkbApp.style. changeFontSize and the notes
     * result in onActivityResult recompute only boldFontSize30 and boldFontSize28, so these fields
     * keep the values from start-up.
     */
    public int fontSize24;
    public int fontSize28;
    public int fontSize30;
    public int fontSize32;
    public int fontSize36;
    public int fontSize38;
    public int fontSize48;
    public int fontSize60;
    public int fontSize72;
    /**
     * Bound by ButterKnife. initStyle colors it, so binding has to be done before initViews calls
     * initStyle.
     */
    @BindView(R.id.top_line)
    View topbarUnderline;
    @BindView(R.id.ll_topbar_Left)
    LinearLayout llTopbarLeft;
    /**
     * 顶部中间图标
     */
    @BindView(R.id.iv_topbar_middle)
    ImageView ivTopbarMiddle;
    /**
     * 顶部右侧的设置图标
     */
    @BindView(R.id.iv_topbar_right)
    ImageView ivTopbarRight;
    /**
     * 页面顶部的中间标题
     */
    @BindView(R.id.tv_topbar_title)
    TextView tvTopbarTitle;
    /**
     * 设置点击的button
     */
    @BindView(R.id.ll_topbar_right)
    LinearLayout llTopbarRight;
    /**
     * 页面顶部的topbar
     */
    @BindView(R.id.bar_layout)
    RelativeLayout barLayout;
    @BindView(R.id.tv_topbar_right)
    TextView tvTopbarRight;
    /**
     * Holds the middle of the top bar. updateTopbar hides it on cover and group-cover pages and
     * shows it on question and group-summary pages.
     */
    @BindView(R.id.fl_topbar_middle)
    FrameLayout flTopbarMiddle;
    /**
     * 页面loading动画
     */
    @BindView(R.id.fl_loading)
    FrameLayout flLoading;
    @BindView(R.id.activity_exer_doexercise)
    FrameLayout activityExerDoexercise;
    /**
     * Both sizes are filled from the default display in initData and are public, for use outside
     * this class.
     */
    public int screenHeight;
    public int screenWidth;
    /**
     * 起始显示的页面位置
     */
    private int startIndex;
    /**
     * 上一次选择的page的位置
     */
    public int previousPage = 0;
    /**
     * 每组题目的qd集合
     */
    private List<List<String>> groupedPages = new ArrayList<>();

    /**
     * Runs before the views exist, so it only reads values. It reads the screen size, precomputes
     * font sizes and icon names from SkbApp.style, loads the user's dynamic font size, and takes
     * sg_key and sp_key from the unit's construct parameter for later submits.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        //获取屏幕信息
        Display display = getWindowManager().getDefaultDisplay();
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
        fontSize24 = SkbApp.style.fontsize(24, false);
        fontSize28 = SkbApp.style.fontsize(28, false);
        fontSize30 = SkbApp.style.fontsize(30, false);
        boldFontSize30 = SkbApp.style.fontsize(30, true);
        boldFontSize28 = SkbApp.style.fontsize(28, true);
        fontSize32 = SkbApp.style.fontsize(32, false);
        fontSize36 = SkbApp.style.fontsize(36, false);
        fontSize38 = SkbApp.style.fontsize(38, false);
        fontSize48 = SkbApp.style.fontsize(48, false);
        fontSize60 = SkbApp.style.fontsize(60, false);
        fontSize72 = SkbApp.style.fontsize(72, false);
        //加载图标
        favoriteActiveIcon = SkbApp.style.icon("favorite_active");
        favoriteIcon = SkbApp.style.icon("favorite");
        questionIcon = SkbApp.style.icon("question");
        noteIcon = SkbApp.style.icon("writenote");
        selectIcon = SkbApp.style.icon("selectbtnicon");
        //获取用户的设置信息(dynamicFontSize字体大小)
        userSettings = JsonUtil.parseJsonObject(Pdu.dataPool.getString("p.user.setting"));
        // When no user setting is stored, dynamicFontSize stays 0. That value is then handed to
        // settingPopWin.setProgress at the end of initViews.
        if (userSettings != null) {
            dynamicFontSize = userSettings.getIntValue("dynamicfontsize");
        }
        // sgKey and spKey are put into every submit request in submit(). The parsed parameter is
        // assumed to be a JSON object.
        JSONObject param = JsonUtil.parseJsonObject(unit.constructParam);
        sgKey = param.getString("sg_key");
        spKey = param.getString("sp_key");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_exer_doexercise_zjt;
    }

    @Override
    public void initViews(Bundle b, View v) {
        // The ViewPager is wrapped in a pull-to-refresh view and this activity is its listener.
        // Pulls at either end arrive in onRefresh, which loads the neighbouring batch of questions
        // in dynamic mode.
        refreshViewPager = (PullToRefreshViewPager) v.findViewById(R.id.pull_refresh_viewpager);
        refreshViewPager.setOnRefreshListener(this);
        viewPager = refreshViewPager.getRefreshableView();
        nextButton = (Button) v.findViewById(R.id.btn_next);
        //初始化样式
        initStyle();
        nextButton.setTextSize(SkbApp.style.fontsize(36, false));
        tvTopbarTitle.setTextSize(SkbApp.style.fontsize(36, false));
        //顶部topbar设置图标
        settingsIcon = SkbApp.style.icon("settings");
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //当页面滚动时触发
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            //当选中页面的时候调用
            @Override
            public void onPageSelected(int position) {
                // The page being left is remembered before currentPage changes. When scrolling
                // stops, onPageScrollStateChanged uses it to check an answer given on the previous
                // page.
                previousPage = currentPage;
                currentPage = position;
                LogUtil.logDebug("当前page位置:" + position);
                //改变顶部图标icon
                updateTopbar(position);
                //更改底部button上面的文字
                updateNextButton(position);
            }

            /**
             * 滚动状态改变的时候调用
             * @param state 为0时表示静止，1表示正在滑动，2表示滑动完毕了
             */
            @Override
            public void onPageScrollStateChanged(int state) {
                // The next button can be used only while the pager is idle. Dragging or settling
                // disables it, and returning to idle enables it again, so a tap never acts on a
                // currentPage that is still changing.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:   //静止状态
                        nextButton.setEnabled(true);
                        LogUtil.logInfo("viewpager空闲状态");
                        //如果静置的页面与上一个静置的页面的index不同
                        if (lastSettledPage != currentPage) {
                            lastSettledPage = currentPage;
                            //刷新当前page及其前后page的数据
                            refreshPages();
                            //如果是组小结页面，也要刷新
                            Fragment fragment = pagerAdapter.getItem(currentPage);
                            if (fragment != null && fragment instanceof ExerGroupsummaryFragmentExer) {
                                ((ExerGroupsummaryFragmentExer) fragment).refreshSummary();
                            }
                            //上一个page的题已作答时，交给上一个page处理
                            Fragment preFragment = pagerAdapter.getItem(previousPage);
                            if (preFragment != null && preFragment instanceof ExerDoexerciseParentFragmentExer) {
                                String previousPageString = pageList.get(previousPage);
                                int selectedPosition = ((ExerDoexerciseParentFragmentExer) preFragment).currentPage;
                                String userAnswer = JsonUtil.parseJsonObject(previousPageString).getJSONArray("uiList").getJSONObject(selectedPosition).
                                        getJSONObject("data").
                                        getJSONObject("question").
                                        getString("userAnswer");
                                if (!TextUtils.isEmpty(userAnswer)) {
                                    ((ExerDoexerciseParentFragmentExer) preFragment).checkAnswer(previousPage, selectedPosition);
                                }
                            }
                        }
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:   //拖拽状态
                        LogUtil.logInfo("viewpager拖动状态");
                        nextButton.setEnabled(false);
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:  //沉降状态
                        LogUtil.logInfo("viewpager沉降状态");
                        nextButton.setEnabled(false);
                        break;
                }
            }
        });
        //popupwindow(点击＂设置＂弹出的框)
        settingPopWin = new SettingPopWin(this);
        // Restores full window opacity when the popup closes. This undoes the 0.7 alpha that
        // onClick applies 200 ms after the popup opens.
        settingPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        // A font-size choice is applied at once and also persisted. saveSettings receives a null
        // color, so only dynamicfontsize is written to the settings entry.
        settingPopWin.setListener(new SettingPopWin.OnSettingPopWinListener() {
            @Override
            public void onFontSizeSelected(int fontSize) {
                dynamicFontSize = fontSize;
                //动态更换字体大小
                changeFontSize(fontSize);
                //保存字体大小的设置
                saveSettings(null, dynamicFontSize);
            }

            @Override
            public void onDarkModeSelected(boolean isDarkMode) {
                ScreenUtils.applyDarkMode(ExerDoexerciseActivity.this, isDarkMode);
            }
        });
        // Starts the slider at the size read in initData, or at 0 when no user setting was found.
        settingPopWin.setProgress(dynamicFontSize);
    }

    /**
     * 设置页面的颜色
     */
    private void initStyle() {
        // Colors come from static Style fields rather than resources, and are applied once when
        // the views are created.
        topbarUnderline.setBackgroundColor(Style.gray4);
        barLayout.setBackgroundColor(Style.white1);
        nextButton.setBackgroundColor(Style.themeA1);
        nextButton.setTextColor(Style.white1);
        tvTopbarTitle.setTextColor(Style.gray1);
    }

    /**
     * 改变字体大小
     *
     * @param fontSize 字体大小
     */
    private void changeFontSize(int fontSize) {
        // The size is written to the data pool before SkbApp.style.reset runs. Only the two bold
        // sizes are recomputed afterwards. refreshPages then re-renders the current page and its
        // two neighbours.
        Pdu.dataPool.setValue("p.user.setting.dynamicfontsize", fontSize);
        //根据dynamicFontSize重置fontSize
        SkbApp.style.reset();
        boldFontSize30 = SkbApp.style.fontsize(30, true);
        boldFontSize28 = SkbApp.style.fontsize(28, true);
        refreshPages();
    }

    /**
     * 让某个page刷新动态数据
     */
    private void refreshPage(int index) {
        // Only question parent fragments carry text sizes. Cover and summary fragments are skipped
        // here, but refreshPages still refreshes their data.
        Fragment fragment1 = pagerAdapter.getItem(index);
        if (fragment1 instanceof ExerDoexerciseParentFragmentExer) {
            ((ExerDoexerciseParentFragmentExer) fragment1).refreshTextSizes();
        }
    }

    @Override
    public void initListeners() {
        // The loading animation starts before the request. It is finished in onConstructUnitData
        // once pages are shown, or when the response reports failure.
        loading.start();
        //请求页面数据
        constructUnitData();
    }

    /**
     * 渲染数据（当前page及其前后一页的数据刷新）
     */
    private void refreshPages() {
        //把上一页、当前页、下一页的数据重新渲染
        Fragment oldFragment = pagerAdapter.getItem(currentPage);
        // Refreshes a window of three pages around currentPage and casts each fragment to
        // ExerBaseFragment, so every adapter item must be one. For example, on page 0 of 5 pages,
        // pages 0 and 1 are refreshed because pre is -1. On page 4, only pages 3 and 4 are
        // refreshed because next equals the size.
        if (oldFragment != null) {
            //刷新当前page
            ((ExerBaseFragment) oldFragment).needRefresh = true;
            ((ExerBaseFragment) oldFragment).refreshData();
            refreshPage(currentPage);
            //刷新它的上一页
            final int pre = currentPage - 1;
            if (pre >= 0) {
                Fragment preFragment = pagerAdapter.getItem(pre);
                if (preFragment != null) {
                    ((ExerBaseFragment) preFragment).needRefresh = true;
                    ((ExerBaseFragment) preFragment).refreshData();
                    refreshPage(pre);
                }
            }
            //刷新它的下一页
            final int next = currentPage + 1;
            if (next < pageList.size()) {
                Fragment nextFragment = pagerAdapter.getItem(next);
                if (nextFragment != null) {
                    ((ExerBaseFragment) nextFragment).needRefresh = true;
                    ((ExerBaseFragment) nextFragment).refreshData();
                    refreshPage(next);
                }
            }
        }
    }

    /**
     * 改变底部按钮上面的文字
     *
     * @param selected 当前页面的index
     */
    public void updateNextButton(int selected) {
        // Chooses the label and nextButtonState from two values: the type of the selected page's
        // first ui (1 cover, 2 group cover, 3 question, 4 group summary) and the type of the
        // following page. Any other type leaves the label empty and the state unchanged.
        String currentPageString = pageList.get(selected);
        //获取当前page的第一个ui数据及其type
        JSONObject firstUiJson = JsonUtil.parseJsonObject(currentPageString).getJSONArray("uiList").getJSONObject(0);
        int currentPageType = firstUiJson.getIntValue("type");
        //获取下一页的type
        JSONObject nextPageObject;
        // 0 stands for "no next page" because page types start at 1. It is the only value that
        // sends a question page down the end-of-list branch below.
        int nextPageType = 0; //为0说明没有下一页
        if (selected < pageList.size() - 1) {
            nextPageObject = JsonUtil.parseJsonObject(pageList.get(selected + 1));
            if (nextPageObject != null) {
                nextPageType = nextPageObject.getJSONArray("uiList").getJSONObject(0).getIntValue("type");
            }
        }
        String nextStep = "";
        switch (currentPageType) {
            case 1: //封面
                nextButtonState = 3;
                // A cover followed straight by a question page, with no group cover in between,
                // reads "开始练习". A cover followed by a group cover reads "下一步".
                nextStep = nextPageType == 3 ? "开始练习" : "下一步";
                break;
            case 2: //组封面
                nextButtonState = 3;
                nextStep = "开始练习";
                break;
            case 3: //做某一道题的界面
                // On a merged question page the label depends on which child question is shown.
                // When the fragment is not a question parent, the position defaults to the first
                // ui.
                int selectedQuestionPosition = 0;
                Fragment currentFragment = pagerAdapter.getItem(selected);
                if (currentFragment != null && currentFragment instanceof ExerDoexerciseParentFragmentExer) {
                    ExerDoexerciseParentFragmentExer parentFragment = (ExerDoexerciseParentFragmentExer) currentFragment;
                    selectedQuestionPosition = parentFragment.currentPage;
                }
                JSONObject uiJson = JsonUtil.parseJsonObject(pageList.get(selected)).getJSONArray("uiList").getJSONObject(selectedQuestionPosition);
                String type = uiJson.getJSONObject("data").getJSONObject("question").getString("t");
                //没有下一页时
                if (nextPageType == 0) {
                    String qid = uiJson.getJSONObject("data").getJSONObject("question").getString("id");
                    String answers = getAnswerData(qid);
                    String answer = JsonUtil.parseJsonObject(answers).getString("answer");
                    if (!TextUtils.isEmpty(answer)) {
                        nextButtonState = 3;
                        nextStep = getNextStepText(qid, uiJson, nextPageType);
                    } else {
                        nextButtonState = 2;
                        nextStep = "查看解析";
                    }
                } else {
                    // A multiple-choice question whose page JSON already holds a userAnswer gets
                    // state 1 and "选择完成", so the next tap calls submitMultipleAnswer. Every other
                    // case is decided by the cached answer in getAnswerStepText.
                    if ("multiple".equals(type)) {
                        String userAnswer = uiJson.getJSONObject("data").getJSONObject("question").getString("userAnswer");
                        if (!TextUtils.isEmpty(userAnswer)) {
                            nextButtonState = 1;
                            nextStep = "选择完成";
                        } else {
                            nextStep = getAnswerStepText(uiJson, nextPageType);
                        }
                    } else {
                        nextStep = getAnswerStepText(uiJson, nextPageType);
                    }
                }
                break;
            case 4://组总结界面
                nextButtonState = 3;
                if (nextPageType == 0) {
                    nextStep = "查看练习报告";
                } else {
                    // When group covers are shown the label is "继续<title>练习". Otherwise the total
                    // group count is added, giving for example "继续<title>练习(共3组)" with 3 groups. A
                    // summary followed by anything other than a question page or the end keeps an
                    // empty label.
                    if (3 == nextPageType) {
                        String title = firstUiJson.getJSONObject("data").getJSONObject("next_group").getString("title");
                        nextStep = staticInfo.show_groupcover ? "继续" + title + "练习" : "继续" + title + "练习(" + "共" + groups.size() + "组)";
                    }
                }
                break;
        }
        nextButton.setText(nextStep);
    }

    @NonNull
    public String getNextStepText(String qid, JSONObject uiJson, int nextPageType) {
        String nextStep;
        // Requires at least one group and a non-empty last group. Their last question is treated
        // as the end of the loaded set.
        List<ExerQuestionsBean> questions = groups.get(groups.size() - 1).questionList;
        String lasQId = questions.get(questions.size() - 1).id;
        if (qid.equals(lasQId)) {
            // In dynamic mode, the end of the loaded batch reads "退出" only when it is also
            // dynamicInfo.last_qid. Otherwise it reads "下一题", because goNext will load the batch
            // behind. In static mode the label points to that group's summary.
            if (dynamicInfo != null) {
                if (qid.equals(dynamicInfo.last_qid)) {
                    nextStep = "退出";
                } else {
                    nextStep = "下一题";
                }
            } else {
                nextStep = "查看" + uiJson.getJSONObject("data").getString("group_title") + "小结";
            }
        } else {
            nextStep = "下一题";
            if (dynamicInfo == null) {
                if (3 == nextPageType) {
                    nextStep = "下一题";
                } else if (4 == nextPageType) {
                    Fragment currentFragment = pagerAdapter.getItem(currentPage);
                    int selectedChildPagerPosition = 0;
                    if (currentFragment != null && currentFragment instanceof ExerDoexerciseParentFragmentExer) {
                        ExerDoexerciseParentFragmentExer parentFragment = (ExerDoexerciseParentFragmentExer) currentFragment;
                        selectedChildPagerPosition = parentFragment.currentPage;
                    }
                    String currentPageString = pageList.get(currentPage);
                    int size = JsonUtil.parseJsonObject(currentPageString).getJSONArray("uiList").size();
                    // Points to the summary only when the child pager shows the last ui of the
                    // page. For example, on a merged page with 3 uis, child 2 gives the summary
                    // label and child 1 gives "下一题".
                    if (selectedChildPagerPosition == size - 1) {
                        nextStep = "查看" + uiJson.getJSONObject("data").getString("group_title") + "小结";
                    } else {
                        nextStep = "下一题";
                    }
                }
            }
        }
        return nextStep;
    }

    /**
     * Used while more pages follow. With no cached answer it sets state 2 and "查看解析". With an
     * answer it sets state 3, and the label depends on whether the next page is a question or a
     * group summary.
     */
    public String getAnswerStepText(JSONObject uiJson, int nextPageType) {
        String nextStep = "";
        String qid = uiJson.getJSONObject("data").getJSONObject("question").getString("id");
        String answers = getAnswerData(qid);
        String answer = JsonUtil.parseJsonObject(answers).getString("answer");
        if (!TextUtils.isEmpty(answer)) {
            nextButtonState = 3;
            // buildPages places a type 2 page only at the start, so after a question page the next
            // page is type 3 or type 4. Any other value leaves the label empty.
            if (3 == nextPageType) {
                nextStep = "下一题";
            } else if (4 == nextPageType) {
                Fragment currentFragment = pagerAdapter.getItem(currentPage);
                int selectedChildPagerPosition = 0;
                if (currentFragment != null && currentFragment instanceof ExerDoexerciseParentFragmentExer) {
                    ExerDoexerciseParentFragmentExer parentFragment = (ExerDoexerciseParentFragmentExer) currentFragment;
                    selectedChildPagerPosition = parentFragment.currentPage;
                }
                String currentPageString = pageList.get(currentPage);
                int size = JsonUtil.parseJsonObject(currentPageString).getJSONArray("uiList").size();
                if (selectedChildPagerPosition == size - 1) {
                    nextStep = "查看" + uiJson.getJSONObject("data").getString("group_title") + "小结";
                } else {
                    nextStep = "下一题";
                }

            }
        } else {
            nextButtonState = 2;
            nextStep = "查看解析";
        }
        return nextStep;
    }

    /**
     * 改变顶部导航栏信息
     *
     * @param selected 当前页面的index
     */
    public void updateTopbar(int selected) {
        // Reads the first ui's type. A cover or group cover hides both the middle block and the
        // settings button. A question shows both. A group summary shows only the middle block.
        int type = JsonUtil.parseJsonObject(JsonUtil.parseJsonObject(pageList.get(selected)).getJSONArray("uiList").getJSONObject(0).toJSONString()).getInteger("type");
        switch (type) {
            case 1: //封面
                flTopbarMiddle.setVisibility(View.INVISIBLE);
                llTopbarRight.setVisibility(View.INVISIBLE);
                break;
            case 2: //组封面
                flTopbarMiddle.setVisibility(View.INVISIBLE);
                llTopbarRight.setVisibility(View.INVISIBLE);
                break;
            case 3: //做某一道题的界面
                flTopbarMiddle.setVisibility(View.VISIBLE);
                llTopbarRight.setVisibility(View.VISIBLE);
                break;
            case 4://组总结界面
                flTopbarMiddle.setVisibility(View.VISIBLE);
                llTopbarRight.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onConstructUnitData(final String unitData, boolean s, final String rtJson) {
        // Only a successful construct call is handled. When s is false, this method does nothing.
        if (s == true) {
            // 业务返回的数据
            final JSONObject rtJsonObject = JsonUtil.parseJsonObject(rtJson);
            // A response that does not parse as JSON closes the screen after the "服务器忙" alert. A
            // response with rt.s false closes it after showing the server's d.msg.
            if (rtJsonObject != null) {
                JSONObject rtObject = rtJsonObject.getJSONObject("rt");
                boolean s_flag = rtObject.getBooleanValue("s");
                if (s_flag) {
                    // Parsing runs on an io thread. The fields it writes include commonBean,
                    // staticInfo, dynamicInfo, groups, startIndex and submitDataPath. The
                    // main-thread subscriber reads them only after onNext delivers the page list.
                    Observable.create(new Observable.OnSubscribe<List<String>>() {
                        @Override
                        public void call(Subscriber<? super List<String>> subscriber) {
                            JSONObject unitJsonObject = JsonUtil.parseJsonObject(unitData);
                            //第一步：获取UiData中的信息渲染页面
                            JSONObject dataObject = unitJsonObject.getJSONObject("data");
                            if (dataObject != null) {
                                JSONObject pages = dataObject.getJSONObject("pages");
                                // Each page kind must carry topbar.btn_left.icon in the unit data,
                                // and each name is resolved through SkbApp.style.iconStr.
                                // initTopbar applies doexerciseLeftIcon.
                                coverLeftIcon = pages.getJSONObject("cover")
                                        .getJSONObject("topbar")
                                        .getJSONObject("btn_left")
                                        .getString("icon");
                                coverLeftIcon = SkbApp.style.iconStr(coverLeftIcon);

                                groupCoverLeftIcon = pages.getJSONObject("groupcover")
                                        .getJSONObject("topbar")
                                        .getJSONObject("btn_left")
                                        .getString("icon");
                                groupCoverLeftIcon = SkbApp.style.iconStr(groupCoverLeftIcon);

                                doexerciseLeftIcon = pages.getJSONObject("doexercise")
                                        .getJSONObject("topbar")
                                        .getJSONObject("btn_left")
                                        .getString("icon");
                                doexerciseLeftIcon = SkbApp.style.iconStr(doexerciseLeftIcon);

                                groupSummaryLeftIcon = pages.getJSONObject("groupsummary")
                                        .getJSONObject("topbar")
                                        .getJSONObject("btn_left")
                                        .getString("icon");
                                groupSummaryLeftIcon = SkbApp.style.iconStr(groupSummaryLeftIcon);

                                // The whole correction page configuration is kept as a JSON string
                                // in the public field, separate from the per-question data that
                                // buildPages copies.
                                correctionJson = pages.getJSONObject("correction").toJSONString();

                                //离开做练习页面的时候的提示
                                JSONObject config = dataObject.getJSONObject("config").getJSONObject("quit_confirm");
                                quitButtons = config.getString("btns");
                                quitText = config.getString("text");
                                quitTitle = config.getString("title");
                                //第二步：解析rt中的流程信息
                                List<String> pageList = parsePages(rtJsonObject, unitJsonObject);
                                //根据locate确定起始显示的页面
                                if (staticInfo != null && !TextUtils.isEmpty(staticInfo.locate)) {
                                    String[] secs = staticInfo.locate.split(",");
                                    startIndex = findStartIndex(pageList, secs);
                                } else if (dynamicInfo != null && !TextUtils.isEmpty(dynamicInfo.locate)) {
                                    String[] secs = dynamicInfo.locate.split(",");
                                    startIndex = findStartIndex(pageList, secs);
                                }
                                // findStartIndex returns the page count when nothing matches, so
                                // that value is clamped to the last page. With 10 pages and no
                                // match, 10 becomes 9.
                                startIndex = startIndex < pageList.size() ? startIndex : pageList.size() - 1;
                                // Seeds the answer cache from the server's answer, favorite and
                                // wstatus, and sets submitDataPath. This must happen before the
                                // subscriber calls updateNextButton, which reads the cache through
                                // getAnswerData.
                                JSONObject d = rtJsonObject.getJSONObject("rt").getJSONObject("d");
                                createSubmitData(commonBean.id, d.getJSONObject("answer"), d.getJSONObject("favorite"),
                                        d.getJSONObject("wstatus"));
                                subscriber.onNext(pageList);
                            }
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<String>>() {
                        @Override
                        public void call(List<String> pageList) {
                            // initTopbar uses commonBean and doexerciseLeftIcon, which were set on
                            // the io thread above. It runs on the main thread only after onNext.
                            initTopbar();
                            // Every load keeps the raw JSON and the pages. The first load creates
                            // the adapter; a later load swaps the pages into the existing adapter.
                            ExerDoexerciseActivity.this.rtData = rtJson;
                            ExerDoexerciseActivity.this.unitData = unitData;
                            ExerDoexerciseActivity.this.pageList = pageList;
                            if (pagerAdapter == null) {
                                pagerAdapter = new ExercisePagerAdapter(getSupportFragmentManager(), pageList);
                                viewPager.setAdapter(pagerAdapter);
                            } else {
                                pagerAdapter.loadFragments(pageList, true);
                            }
                            // The pull direction is set only in dynamic mode. In static mode the
                            // refresh view keeps the mode it already has.
                            if (dynamicInfo != null) {
                                String[] edgeIds = getEdgeQuestionIds();
                                updateRefreshMode(edgeIds);
                            }
                            // Called directly because the pager sends no page-selected event for
                            // page 0. Without these calls, a start on page 0 would leave the top
                            // bar and the button label unset.
                            updateTopbar(startIndex);
                            updateNextButton(startIndex);
                            // Jumping without animation still fires onPageSelected. That sets
                            // currentPage to startIndex before refreshPages runs below.
                            if (startIndex != 0) {
                                viewPager.setCurrentItem(startIndex, false);
                            }
                            loading.finish();
                            refreshPages();
                        }
                    });
                    // These run right after subscribing, without waiting for the io-thread parse.
                    // The loading animation is finished separately in the subscriber.
                    flLoading.setVisibility(View.GONE);
                    passivecmd();
                } else {
                    loading.finish();
                    Alert.open(rtObject.getJSONObject("d").getString("msg"));
                    finish();
                }

            } else {
                Alert.open("服务器忙");
                finish();
            }
        }
    }

    /**
     * 设置页面相应信息
     */
    private void initTopbar() {
        // settingsIcon is loaded in initViews, and the left icon comes from the unit data. Both
        // must be set before this runs.
        CommonUtil.loadBitmapInto(settingsIcon, Style.gray2, ivTopbarRight); //设置topbar右侧的设置图标
        // A missing commonBean or title only logs, so the icons below still load.
        try {
            tvTopbarTitle.setText(commonBean.title); //设置题目标题
        } catch (Exception e) {
            LogUtil.logDebug("ExerDoexerciseActivity tvTopbarTitle设置失败");
        }
        CommonUtil.loadBitmapInto(doexerciseLeftIcon, Style.gray2, ivTopbarLeft);//设置topbar左侧返回图标
    }

    /**
     * 控制viewpager能否上下滑动刷新
     *
     * @param edgeIds 第一题和最后一题的id
     */
    private void updateRefreshMode(String[] edgeIds) {
        // Compares the first and last loaded question ids with the ends of the full dynamic range.
        // For example, a batch that starts at first_qid but does not reach last_qid allows only
        // PULL_FROM_END, which loads the batch behind. A batch that covers both ends disables
        // pulling.
        if (edgeIds[0].equals(dynamicInfo.first_qid)) {
            if (edgeIds[1].equals(dynamicInfo.last_qid)) {
                //显示禁止刷新
                refreshViewPager.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                //只能向下刷新
                refreshViewPager.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        } else {
            if (edgeIds[1].equals(dynamicInfo.last_qid)) {
                //只能向上刷新
                refreshViewPager.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                //全部可以刷新
                refreshViewPager.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
    }

    /**
     * 确认第一个页面显示在哪里
     *
     * @param pageList 页面集合
     * @param secs     本次要显示的题坐标
     * @return 选中的position，找不到时为页面数量
     */
    private int findStartIndex(List<String> pageList, String[] secs) {
        // Starts at the page count, which stands for "not found". Only question pages are
        // searched, and the first matching page wins.
        int result = pageList.size();
        JSONObject currentPageObject;
        int currentPageType;
        int cur_group_index;
        int cur_question_index;
        // secs must hold two integers. A locate with fewer parts or non-numeric parts throws while
        // parsing.
        int gII = Integer.parseInt(secs[0]);
        int qII = Integer.parseInt(secs[1]);
        for (int i = 0; i < pageList.size(); i++) {
            currentPageObject = JsonUtil.parseJsonObject(pageList.get(i));
            JSONArray uiList = currentPageObject.getJSONArray("uiList");
            currentPageType = uiList.getJSONObject(0).getIntValue("type");
            if (currentPageType == 3) {
                // A merged page with qdInfo is searched ui by ui. Any other question page is
                // matched on its first ui only. That includes a merged page whose qd has no entry
                // in rt.d.qd, since its qdInfo is null too.
                if (currentPageObject.getJSONArray("qdInfo") != null) {
                    boolean isContains = false;
                    for (int j = 0; j < uiList.size(); j++) {
                        JSONObject data = uiList.getJSONObject(j).getJSONObject("data");
                        cur_group_index = data.getIntValue("cur_group_index");
                        cur_question_index = data.getIntValue("cur_question_index");
                        if (gII == cur_group_index) {
                            if (qII == cur_question_index) {
                                isContains = true;
                            }
                        }
                    }
                    if (isContains) {
                        result = i;
                        break;
                    }
                } else {
                    JSONObject data = uiList.getJSONObject(0).getJSONObject("data");
                    cur_group_index = data.getIntValue("cur_group_index");
                    cur_question_index = data.getIntValue("cur_question_index");
                    if (gII == cur_group_index) {
                        if (qII == cur_question_index) {
                            result = i;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void reload(String unitData) {
        checkQualification();
        pagerAdapter.loadFragments(pageList, true);
        refreshPages();
    }

    @Override
    public void onBackPressed() {
        // The back key does not finish the activity directly. It opens the same quit confirmation
        // as the top-left button.
        Confirm.open(this, quitTitle, quitText, quitButtons);
    }

    @OnClick({R.id.ll_topbar_Left, R.id.ll_topbar_right, R.id.btn_next})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_topbar_Left) { //返回
            Confirm.open(this, quitTitle, quitText, quitButtons);
        } else if (id == R.id.ll_topbar_right) { //TOPBAR的设置按钮
            // The settings button toggles the popup: a tap while it is showing closes it, and a
            // tap while it is hidden opens it with the current font size.
            if (settingPopWin.isShowing()) {
                settingPopWin.dismiss();
            } else {
                //popup window设置调整字体UI
                settingPopWin.setProgress(dynamicFontSize);
                //弹出设置页面
                settingPopWin.showAtLocation((View) findViewById(R.id.activity_exer_doexercise), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // Dims the window 200 ms after the popup opens, and only if the popup is still
                // showing. A popup closed within that time therefore leaves the window at full
                // opacity.
                Observable
                        .timer(200, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                if (settingPopWin.isShowing()) {
                                    WindowManager.LayoutParams params = getWindow().getAttributes();
                                    params.alpha = 0.7f;
                                    getWindow().setAttributes(params);
                                }
                            }
                        });
            }
        } else if (id == R.id.btn_next) {
            // The branch depends on nextButtonState, which updateNextButton last set: 1 submits a
            // multiple choice, 2 reveals the analysis, 3 moves forward.
            switch (nextButtonState) {
                case 1://选择完成
                    // Submits the selected options and switches to state 3. The label is not
                    // changed here.
                    Fragment oldFragment = pagerAdapter.getItem(currentPage);
                    if (oldFragment != null) {
                        if (oldFragment instanceof ExerDoexerciseParentFragmentExer) {
                            ExerDoexerciseParentFragmentExer parentFragment = (ExerDoexerciseParentFragmentExer) oldFragment;
                            parentFragment.submitMultipleAnswer();
                        }
                        nextButtonState = 3;
                    }
                    break;
                case 2://查看解析
                    // Sends an unknown answer for the shown child question. The label is then
                    // recomputed through getNextStepText, which is also used when more pages
                    // follow.
                    nextButtonState = 3;
                    Fragment currentFragment = pagerAdapter.getItem(currentPage);
                    int selectedChildPagerPosition = 0;
                    if (currentFragment != null && currentFragment instanceof ExerDoexerciseParentFragmentExer) {
                        ExerDoexerciseParentFragmentExer parentFragment = (ExerDoexerciseParentFragmentExer) currentFragment;
                        parentFragment.submitUnknownAnswer();
                        selectedChildPagerPosition = parentFragment.currentPage;
                    }
                    JSONObject uiJson = JsonUtil.parseJsonObject(pageList.get(currentPage)).getJSONArray("uiList").getJSONObject(selectedChildPagerPosition);
                    String qid = uiJson.getJSONObject("data").getJSONObject("question").getString("id");
                    int nextPageType = 0;
                    if (currentPage < pageList.size() - 1) {
                        JSONObject nextPageObject = JsonUtil.parseJsonObject(pageList.get(currentPage + 1));
                        if (nextPageObject != null) {
                            nextPageType = nextPageObject.getJSONArray("uiList").getJSONObject(0).getIntValue("type");
                        }
                    }
                    String nextStep = getNextStepText(qid, uiJson, nextPageType);
                    nextButton.setText(nextStep);
                    break;
                case 3://下一题
                    // On a question page, moves within the child pager first. For example, with
                    // pageCount 3 and child 1 it shows child 2, and on child 2 it calls goNext(2).
                    // Pages that are not question pages go straight to goNext(0).
                    Fragment oldFragment1 = pagerAdapter.getItem(currentPage);
                    if (oldFragment1 != null && oldFragment1 instanceof ExerDoexerciseParentFragmentExer) {
                        ExerDoexerciseParentFragmentExer parentFragment1 = (ExerDoexerciseParentFragmentExer) oldFragment1;
                        QuestionChildViewPager childViewPager = parentFragment1.childViewPager;
                        int objSize = parentFragment1.pageCount;
                        int selected = parentFragment1.currentPage;
                        //还没到最后一个子页面时，切换到下一个子页面
                        if ((objSize - 1) > selected) {
                            selected++;
                            childViewPager.setCurrentItem(selected);
                        } else {
                            goNext(selected);
                        }
                    } else {
                        goNext(0);
                    }
                    break;
            }

        }
    }

    /**
     * selectedPosition indexes the uiList of the current page. At the last page, dynamic mode
     * either confirms quitting at last_qid or disables the button and loads the batch behind.
     * Static mode submits with finish set to true.
     */
    public void goNext(int selectedPosition) {
        //如果当前页面是最后一页
        if (currentPage == pagerAdapter.getCount() - 1) {
            if (dynamicInfo != null) {
                String qid = JsonUtil.parseJsonObject(pageList.get(currentPage)).getJSONArray("uiList")
                        .getJSONObject(selectedPosition)
                        .getJSONObject("data")
                        .getJSONObject("question")
                        .getString("id");
                if (qid.equals(dynamicInfo.last_qid)) {
                    Confirm.open(this, quitTitle, quitText, quitButtons);
                } else {
                    //向后刷新
                    nextButton.setEnabled(false);
                    loadMoreQuestions(true);
                }
            } else {
                submit(true);
            }
        } else {
            viewPager.setCurrentItem(currentPage + 1);
        }
    }

    /**
     * 提交练习答案
     *
     * @param finish 为true时跳转到汇总页面，否则提交后执行返回的下一个命令
     */
    private void submit(final boolean finish) {
        // The request carries the whole cached answer object from submitDataPath as data, together
        // with the sp, sg and subject keys and the finish flag.
        String submitDataBakJson = Pdu.dataPool.getString(submitDataPath);
        //提交的参数
        Map<String, Object> params = new HashMap<>();
        params.put("data", JsonUtil.parseJsonObject(submitDataBakJson));
        params.put("sp_key", spKey);
        params.put("sg_key", sgKey);
        params.put("subject_key", subjectKey);
        params.put("finish", finish);
        String param = new JSONObject(params).toJSONString();
        // With finish set, the request is not sent from here. rtData and the serialized groups go
        // to the ExerDataUtil singleton, and the request parameter goes as an extra to
        // ExerSummaryActivity with action "submit".
        if (finish) {
            ExerDataUtil.getInstance().setRtData(rtData);
            ExerDataUtil.getInstance().setQuestionData(JSON.toJSONString(groups));
            Intent intent = new Intent(this, ExerSummaryActivity.class);
            intent.putExtra("unitKey", unit.unitKey);
            intent.putExtra("action", "submit");
            intent.putExtra("requestParam", param);
            intent.putExtra("unit", unit);
            intent.putExtra("pb_unitData", unitData);
            intent.putExtra("curSubmitDataNotePath", submitDataPath);
            startActivity(intent);
        } else {
            Pdu.dataPool.getString("s");
            Api api = new Api(unit.unitKey, "submit", param, new ApiCallBack() {
                @Override
                public void onResponse(String json, boolean needRefresh) {
                    Pdu.dataPool.getString("s");
                    loading.finish();
                    LogUtil.logDebug("提交答案结果：" + json);
                    JSONObject json_map = JsonUtil.parseJsonObject(json);
                    if (json_map != null) {
                        JSONObject rt = json_map.getJSONObject("rt");
                        boolean s = rt.getBooleanValue("s");
                        if (s) {
                            JSONObject data = rt.getJSONObject("d");
                            JSONObject cmd_next = data.getJSONObject("cmd_next");
                            //下一个命令
                            String cmdType = cmd_next.getString("cmdType");
                            //下一个命令参数
                            String param = cmd_next.getString("param");
                            // On success the server's cmd_next names the next command and its
                            // parameter, and Pdu.commandExecutor runs it with this activity.
                            Pdu.commandExecutor.execute(ExerDoexerciseActivity.this, cmdType, param);
                        } else {
                            Alert.open(rt.getJSONObject("d").getString("msg"));
                        }
                    } else {
                        Alert.open("服务器忙");
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    loading.finish();
                    Alert.open(errorMsg);
                }
            }, this);
            // The loading animation starts before the request. It is finished in both onResponse
            // and onError.
            loading.start();
            api.request();
        }
    }

    /**
     * 总题目信息解析
     *
     * @param rtJsonObject   业务返回的数据
     * @param unitJsonObject 页面的数据
     */
    public List<String> parsePages(JSONObject rtJsonObject, JSONObject unitJsonObject) {
        // The order matters. parseInfo sets staticInfo, which buildPages reads. buildPages fills
        // groupedPages, which regroupPages reads. unitJsonObject supplies the question_type,
        // parseman and page configuration that buildPages copies into each question.
        JSONObject data = rtJsonObject.getJSONObject("rt").getJSONObject("d");
        parseInfo(data);
        JSONArray questions = data.getJSONArray("questions");
        JSONArray groups_array = data.getJSONArray("groups");
        JSONObject answers = data.getJSONObject("answer");
        groups = parseGroups(questions, groups_array, answers);
        JSONObject cover = data.getJSONObject("cover");
        List<String> pages = buildPages(groups, groups_array, cover, unitJsonObject, rtJsonObject);
        pages = regroupPages(pages, rtJsonObject);
        return pages;

    }

    /**
     * 分析业务数据中的CommonBean、StaticBean、DynamicBean信息
     *
     * @param d 业务数据
     */
    public void parseInfo(JSONObject d) {
        // The presence of dynamic_info decides dynamic mode throughout this class: whether
        // pull-to-refresh is used, whether the end of the list loads more questions, and which
        // labels are chosen.
        JSONObject common = d.getJSONObject("common");
        commonBean = JsonUtil.toJavaObject(common, ExerCommonBean.class);
        JSONObject static_info = d.getJSONObject("static_info");
        staticInfo = JsonUtil.toJavaObject(static_info, ExerStaticInfoBean.class);
        JSONObject dynamic_info = d.getJSONObject("dynamic_info");
        dynamicInfo = JsonUtil.toJavaObject(dynamic_info, ExerDynamicInfoBean.class);
        // Runs after commonBean is set, because the check reads commonBean.parse.qualification.
        checkQualification();  //判断身份权限
    }

    /**
     * 判断权限是否足够
     */
    private void checkQualification() {
        // qualified becomes true when the required list is empty, or when any identity stored at
        // p.user.qualification.identity is in it. For example, required ["a","b"] and identities
        // ["c","b"] match at index 1. Any exception, such as missing data, is only logged.
        try {
            String rawData = Pdu.dataPool.getString("p.user.qualification.identity");
            JSONArray array = JsonUtil.parseJsonArray(rawData);
            if (commonBean.parse.qualification.size() != 0) {
                for (int i = 0; i < array.size(); i++) {
                    String sv = array.getString(i);
                    if (commonBean.parse.qualification.contains(sv)) {
                        qualified = true;
                        break;
                    }
                }
            } else {
                qualified = true;
            }
        } catch (Exception e) {
            LogUtil.logDebug("ExerDoexerciseActivity 判断身份权限失败");
        }
    }

    /**
     * 题信息解析
     *
     * @param questions        做题的数据
     * @param groups_array     作题的组的集合
     * @param answers          答案缓存的数据
     */
    public List<ExerGroupBean> parseGroups(JSONArray questions, JSONArray groups_array, JSONObject answers) {
        // questions is an array of arrays with one inner array per group. groups_array is read at
        // the same index for the title, so it needs at least as many entries.
        List<ExerGroupBean> list = new ArrayList<>();
        if (questions != null) {
            for (int i = 0; i < questions.size(); i++) {
                JSONArray array = questions.getJSONArray(i);
                List<ExerQuestionsBean> questionsBeans = new ArrayList<>();
                List<ExerGroupBean.QuestionBean> questionsDatas = new ArrayList<>();
                for (int j = 0; j < array.size(); j++) {
                    JSONObject object = array.getJSONObject(j);
                    ExerQuestionsBean questionsBean = object.toJavaObject(ExerQuestionsBean.class);
                    // Overwritten for every question, so subjectKey ends up holding the last
                    // question's s.
                    subjectKey = questionsBean.s;
                    questionsBeans.add(questionsBean);
                    ExerGroupBean.QuestionBean questionsData = new ExerGroupBean.QuestionBean();
                    questionsData.groupQuestionIndex = j;
                    if (answers != null) {
                        JSONObject answerObject = answers.getJSONObject(questionsBean.id);
                        if (answerObject != null) {
                            // Only questions with a cached answer get a status: 1 when r is 1 and
                            // 2 otherwise. For example, {"q7":{"r":0}} gives q7 status 2.
                            // Questions without an answer keep the bean's default.
                            int r = answerObject.getIntValue("r"); //1为正确
                            if (r == 1) {
                                questionsData.answerStatusCode = 1;
                            } else {
                                questionsData.answerStatusCode = 2;
                            }
                        }
                    }
                    questionsDatas.add(questionsData);
                }
                ExerGroupBean groupBean = new ExerGroupBean();
                groupBean.questionList = questionsBeans;
                groupBean.questionListInfo = questionsDatas;
                if (groups_array != null) {
                    JSONObject object1 = groups_array.getJSONObject(i);
                    groupBean.groupTitle = object1.getString("title");
                }
                list.add(groupBean);
            }
        }
        return list;
    }

    /**
     * 按qd把同一组的题合并到同一个页面中
     *
     * @param pageList     页面集合
     * @param rtJsonObject 业务返回的数据
     * @return 合并后的页面集合
     */
    private List<String> regroupPages(List<String> pageList, JSONObject rtJsonObject) {
        // Wraps every flat page as {uiList, qdInfo}. Question pages in the same group that share a
        // qd other than "0" collapse into one page, placed where the first of them appears. Every
        // other page becomes a single-ui page.
        List<String> correctPageList = new ArrayList<>();

        //step1.把每组的题按qd收集起来
        List<Map<String, List<String>>> group_eds = new ArrayList<>();
        Map<String, List<String>> aMap;
        List<String> questionQds;
        // Step one maps, for each group, each qd to that group's question page strings. It relies
        // on groupedPages from buildPages and parses every page once per group and qd pair.
        for (int i = 0; i < groupedPages.size(); i++) {
            aMap = new HashMap<>();
            questionQds = groupedPages.get(i);
            for (int j = 0; j < questionQds.size(); j++) {
                String questionQd = questionQds.get(j);
                List<String> qdPages = new ArrayList<>();
                for (int k = 0; k < pageList.size(); k++) {
                    String page = pageList.get(k);
                    JSONObject object = JsonUtil.parseJsonObject(page);
                    int type = object.getIntValue("type");
                    if (type == 3) {
                        JSONObject data = object.getJSONObject("data");
                        JSONObject question = data.getJSONObject("question");
                        String qd = question.getString("qd");
                        int cur_group_index = data.getIntValue("cur_group_index");
                        //如果当前qd和要收集的qd相等、属于当前组并且qdPages中不包含当前page
                        if (questionQd.equals(qd) && !qdPages.contains(page) && cur_group_index == i) {
                            qdPages.add(page);
                        }
                    }
                }
                aMap.put(questionQd, qdPages);
            }
            group_eds.add(aMap);
        }
        //step2.获取qdinfo信息
        JSONObject d = rtJsonObject.getJSONObject("rt").getJSONObject("d");
        JSONObject qd = d.getJSONObject("qd");

        //step3.循环重新生成新的页面顺序
        String page;  //页面的数据
        JSONArray uiList;  //要生成的页面的数据
        List<String> qdi = new ArrayList<>(); //保存已经重新组合过的qd
        JSONObject object;  //页面的数据对象
        int type;  //页面的类型
        JSONObject data;  //页面的数据
        JSONObject question;  //页面中专门显示题的数据
        String qd1; //页面qd信息
        int cur_group_index;  //当前页面属于哪一组
        int cur_question_index;  //当前页面属于组中的第几道题
        for (int k = 0; k < pageList.size(); k++) {
            uiList = new JSONArray();
            page = pageList.get(k);
            object = JsonUtil.parseJsonObject(page);
            type = object.getIntValue("type");
            if (type == 3) {
                data = object.getJSONObject("data");
                question = data.getJSONObject("question");
                qd1 = question.getString("qd");
                cur_group_index = data.getIntValue("cur_group_index");
                cur_question_index = data.getIntValue("cur_question_index");
                if (!"0".equals(qd1)) {
                    //(1)如果当前是组中的第一道题或者这个qd没有被重组过，那么就需要重新组合
                    if (qdi.contains(cur_group_index + ":" + qd1) && cur_question_index != 0) {
                        // A qd that was already merged in this group is skipped, unless this question is first
                        // in its group (cur_question_index 0). In that case a merged page is built
                        // again from this group's collected pages.
                        continue;
                    }
                    // For example, a group whose questions have qd A, A, B yields a page with two
                    // uis for A followed by a page for B. The second A is skipped by the check
                    // above.
                    Map<String, List<String>> groupObject = group_eds.get(cur_group_index);
                    //从qd中获取组装的页面
                    List<String> groupPages = groupObject.get(qd1);
                    for (int i = 0; i < groupPages.size(); i++) {
                        String groupPage = groupPages.get(i);
                        JSONObject groupPageObject = JsonUtil.parseJsonObject(groupPage);
                        uiList.add(groupPageObject);
                    }
                    //需要把qdInfo传递到子页面中。
                    Map<String, Object> map = new HashMap<>();
                    map.put("uiList", uiList);
                    // qdInfo comes from rt.d.qd under this qd. It is null when the response has no
                    // qd object or no entry for it.
                    JSONArray qdInfo = null;
                    if (qd != null) {
                        qdInfo = qd.getJSONArray(qd1);
                    }
                    map.put("qdInfo", qdInfo);
                    page = new JSONObject(map).toJSONString();
                    // The key combines the group and the qd, so the same qd in groups 0 and 1
                    // ("0:A" and "1:A") merges separately.
                    qdi.add(cur_group_index + ":" + qd1); //把当前位置的qd保存在qdi中
                    correctPageList.add(page);
                }//qd为"0"时单独成页
                else {
                    uiList.add(JsonUtil.parseJsonObject(pageList.get(k)));
                    Map<String, Object> map = new HashMap<>();
                    map.put("uiList", uiList);
                    map.put("qdInfo", null);
                    page = new JSONObject(map).toJSONString();
                    correctPageList.add(page);
                }
            } else {
                uiList.add(JsonUtil.parseJsonObject(pageList.get(k)));
                Map<String, Object> map = new HashMap<>();
                map.put("uiList", uiList);
                map.put("qdInfo", null);
                page = new JSONObject(map).toJSONString();
                correctPageList.add(page);
            }
        }
        return correctPageList;
    }

    /**
     * 虚拟页面创建管理，这里需要生成的是数据
     *
     * @param groups           题目分组
     * @param pages            组的信息
     * @param coverObject      封面数据
     * @param correctionObject 页面的数据
     * @param rtJsonObject     业务返回的数据
     * @return 页面集合
     */
    public List<String> buildPages(List<ExerGroupBean> groups, JSONArray pages, JSONObject coverObject, JSONObject correctionObject, JSONObject rtJsonObject) {
        // Builds the flat list in this order: an optional cover, an optional group cover for the
        // first group only, then for each group its question pages followed by a summary page. For
        // example, groups of 3 and 2 questions with only the cover shown give 1+3+1+2+1 = 8 pages.
        List<String> pageList = new ArrayList<>();
        //封面页数据
        if (staticInfo != null && staticInfo.show_cover) {
            Map<String, Object> map = new HashMap<>();
            map.put("type", 1); //封面页面
            map.put("data", coverObject); //封面数据
            String itemObject = new JSONObject(map).toJSONString();
            pageList.add(itemObject);
        }
        //组封面页数据
        if (staticInfo != null && staticInfo.show_groupcover) {
            Map<String, Object> map = new HashMap<>();
            map.put("type", 2); //组封面页面
            map.put("data", pages.getJSONObject(0)); //第一组的信息
            String itemObject = new JSONObject(map).toJSONString();
            pageList.add(itemObject);
        }
        // groupedPages is rebuilt in step with groups on every call. regroupPages indexes it by
        // cur_group_index.
        groupedPages.clear();
        JSONObject data = rtJsonObject.getJSONObject("rt").getJSONObject("d");
        JSONObject correctionData = correctionObject.getJSONObject("data");
        ExerQuestionsBean questionsBean;
        for (int i = 0; i < groups.size(); i++) {
            ExerGroupBean groupBean = groups.get(i);
            List<ExerQuestionsBean> questionsBeans = groupBean.questionList;
            List<String> questionQds = new ArrayList<>();
            for (int j = 0; j < questionsBeans.size(); j++) {
                questionsBean = questionsBeans.get(j);
                String qd = questionsBean.qd;
                // Collects each group's qd values in order of first appearance, without duplicates
                // and without "0", as regroupPages expects.
                if (!"0".equals(qd) && !questionQds.contains(qd)) {
                    questionQds.add(qd);
                }
                Map<String, Object> map = new HashMap<>();
                map.put("cur_group_index", i);
                // The 1-based group label, for example "第2组" for index 1, is what getNextStepText
                // shows in the summary label.
                map.put("group_title", "第" + (i + 1) + "组");
                //当前question的数据信息
                map.put("question", JSON.toJSON(questionsBean));
                map.put("cur_question_index", j);
                //题类型参数
                String qt = questionsBean.t;
                // The question's t must be a key in config.question_type of the unit data.
                map.put("question_type", correctionData.getJSONObject("config").getJSONObject("question_type").getString(qt));
                //答案解析参数
                if (questionsBean.p != null) {
                    String parseman = questionsBean.p.pm;
                    map.put("parseman", correctionData.getJSONObject("parseman").getJSONObject(parseman));
                }
                //基本的练习页面信息
                map.put("doexercise", correctionData.getJSONObject("pages").getJSONObject("doexercise"));
                //笔记信息
                String qID = questionsBean.id;
                // Notes are keyed by question id. mergeParseNotes and updateSelfNote later replace
                // these per-question note objects.
                JSONObject note = data.getJSONObject("note");
                if (note != null) {
                    map.put("note", note.getJSONObject(qID));
                }
                Map<String, Object> map1 = new HashMap<>();
                map1.put("type", 3); //题信息
                map1.put("data", new JSONObject(map));
                pageList.add(new JSONObject(map1).toJSONString());
            }
            groupedPages.add(questionQds);
            // Summary pages depend only on staticInfo being present, not on its show flags.
            if (staticInfo != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("group", pages.getJSONObject(i));
                // The last group gets no next_group. That is consistent with updateNextButton
                // reading next_group only when a question page follows.
                if (i < groups.size() - 1) {
                    map.put("next_group", pages.getJSONObject(i + 1));
                }
                map.put("groupsummary", correctionData.getJSONObject("pages").getJSONObject("groupsummary"));
                map.put("cur_group_index", i);
                Map<String, Object> map1 = new HashMap<>();
                map1.put("type", 4); //组总结信息
                map1.put("data", new JSONObject(map));
                pageList.add(new JSONObject(map1).toJSONString());
            }
        }
        return pageList;
    }

    /**
     * 缓存答案、收藏和状态数据
     *
     * @param qid        ID
     * @param answer     答案
     * @param favorite   收藏
     * @param aCode      状态码
     */
    public void cacheSubmitData(int qid, JSONObject answer, JSONObject favorite, JSONObject aCode) {
        // Merges a newly loaded batch into the cache, and values already cached win. For example,
        // cached answers {q1:X} with server answers {q1:Y, q2:Z} give {q1:X, q2:Z}.
        String curSubmitDataBakJson = Pdu.dataPool.getString(submitDataPath);
        if (!TextUtils.isEmpty(curSubmitDataBakJson)) {
            JSONObject curSubmitDataBakJson_map = JsonUtil.parseJsonObject(curSubmitDataBakJson);
            JSONObject bakJsonAnswer = curSubmitDataBakJson_map.getJSONObject("answer");
            if (bakJsonAnswer == null) {
                curSubmitDataBakJson_map.put("answer", answer);
            } else {
                mergeMissing(bakJsonAnswer, answer);
            }
            JSONObject bakJsonFavorites = curSubmitDataBakJson_map.getJSONObject("favorite");
            if (bakJsonFavorites == null) {
                curSubmitDataBakJson_map.put("favorite", favorite);
            } else {
                mergeMissing(bakJsonFavorites, favorite);
            }
            JSONObject bakJsonStatuses = curSubmitDataBakJson_map.getJSONObject("wstatus");
            if (bakJsonStatuses == null) {
                curSubmitDataBakJson_map.put("wstatus", aCode);
            } else {
                mergeMissing(bakJsonStatuses, aCode);
            }
            Pdu.dataPool.setValue(submitDataPath, curSubmitDataBakJson_map);
        } else {//没有缓存数据时新建
            // With no cache yet, a fresh entry is created, which also moves submitDataPath to a
            // new data-pool path.
            createSubmitData(qid, answer, favorite, aCode);
        }
    }

    /**
     * 保存设置（s.startup.s1122）
     *
     * @param color    颜色
     * @param fontSize 字体大小
     */
    private void saveSettings(String color, int fontSize) {
        // The first write creates the settings entry with action submit_settings. Later writes
        // update only color and size. A negative size is skipped on creation, but on update only
        // -1 is skipped.
        String settings = Pdu.dataPool.getString("s.startup.s1122");
        if (TextUtils.isEmpty(settings)) {
            JSONObject object = new JSONObject();
            if (!TextUtils.isEmpty(color)) {
                object.put("color", color);
            }
            if (fontSize >= 0) {
                object.put("dynamicfontsize", fontSize);
            }
            object.put("action", "submit_settings");
            Pdu.dataPool.setValue("s.startup.s1122", object);
        } else {
            JSONObject setting_json = JsonUtil.parseJsonObject(settings);
            if (!TextUtils.isEmpty(color)) {
                setting_json.put("color", color);
            }
            if (fontSize != -1) {
                setting_json.put("dynamicfontsize", fontSize);
            }
            Pdu.dataPool.setValue("s.startup.s1122", setting_json);
        }
    }

    /**
     * 把答案，状态码，收藏对象组装起来保存到新的数据路径中
     *
     * @param qid      ID
     * @param answer   答案
     * @param favorite 收藏数据
     * @param aCode    状态码
     */
    private void createSubmitData(int qid, Object answer, Object favorite, Object aCode) {
        // qzwstatus starts null and is filled by saveAnswer. createPath("startup") gives each call
        // a new path, so every full load starts a fresh cache.
        Map<String, Object> params = new HashMap<>();
        params.put("id", qid);
        params.put("answer", answer);
        params.put("favorite", favorite);
        params.put("wstatus", aCode);
        params.put("qzwstatus", null);
        params.put("action", "submit_exer_doexercise");
        submitDataPath = Pdu.dataPool.createPath("startup");
        Pdu.dataPool.setValue(submitDataPath, new JSONObject(params));
    }

    /**
     * 把来源中缓存里没有的项合并到缓存中
     *
     * @param to   目标
     * @param from 来源
     */
    private void mergeMissing(JSONObject to, JSONObject from) {
        // Only ids missing from the target are copied, so local changes are never overwritten. A
        // null source changes nothing.
        if (from != null) {
            Set<String> ids = from.keySet();
            Set<String> bakJsonIds = to.keySet();
            for (String id : ids) {
                if (!bakJsonIds.contains(id)) { //如果缓存里没有该题的数据,则用来源里的
                    to.put(id, from.get(id));
                }
            }
        }
    }

    /**
     * 判断当前的题是否收藏
     *
     * @param qID qID
     * @return 是否收藏
     */
    public boolean isFavorite(String qID) {
        // Returns false when there is no cache, no favorite map, or no entry for the id.
        boolean isFavorite = false;
        String curSubmitDataBakJson = Pdu.dataPool.getString(submitDataPath);
        JSONObject curSubmitDataBakJson_map = JsonUtil.parseJsonObject(curSubmitDataBakJson);
        if (curSubmitDataBakJson_map != null) {
            JSONObject bakJsonFavorites = curSubmitDataBakJson_map.getJSONObject("favorite");
            if (bakJsonFavorites != null) {
                isFavorite = bakJsonFavorites.getBooleanValue(qID);
            }
        }
        return isFavorite;
    }

    /**
     * 获取当前题的答案、收藏和状态
     *
     * @return 当前题的答案数据
     */
    public String getAnswerData(String qID) {
        // Returns a JSON string with answer, favorite and wstatus, defaulting to no answer, false
        // and 0. Callers read answer as a string, so an empty or missing answer means the question
        // counts as unanswered.
        String answers = "";
        JSONObject answer = null;
        boolean favorite = false;
        int aCode = 0;
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("answer", answer);
        objectMap.put("favorite", favorite);
        objectMap.put("wstatus", aCode);
        answers = new JSONObject(objectMap).toJSONString();
        String submitDataBakJson = Pdu.dataPool.getString(submitDataPath);
        //有缓存数据时从缓存中读取
        if (!TextUtils.isEmpty(submitDataBakJson)) {
            JSONObject submitDataBakJson_map = JsonUtil.parseJsonObject(submitDataBakJson);
            JSONObject bakJsonAnswer = submitDataBakJson_map.getJSONObject("answer");
            if (bakJsonAnswer != null) {
                answer = bakJsonAnswer.getJSONObject(qID);
            }
            JSONObject bakJsonFavorites = submitDataBakJson_map.getJSONObject("favorite");
            if (bakJsonFavorites != null) {
                favorite = bakJsonFavorites.getBooleanValue(qID);
            }
            JSONObject bakJsonStatues = submitDataBakJson_map.getJSONObject("wstatus");
            if (bakJsonStatues != null) {
                aCode = bakJsonStatues.getIntValue(qID);
            }
            Map<String, Object> map = new HashMap<>();
            map.put("answer", answer);
            map.put("favorite", favorite);
            map.put("wstatus", aCode);
            answers = new JSONObject(map).toJSONString();
        }
        return answers;
    }

    /**
     * 缓存当前题的答案、状态和收藏信息
     *
     * @param quiId        题ID
     * @param answer       答案
     * @param collected    是否收藏
     * @param correctCode  状态码，为0时不保存
     */
    public void saveAnswer(String quiId, Object answer, boolean collected, int correctCode) {
        // The answer is written only when it is non-null. The status goes into both wstatus and
        // qzwstatus only when it is non-zero. The favorite flag is always written. For example,
        // saveAnswer("q1", null, true, 0) changes only favorite.q1.
        String submitDataBakJson = Pdu.dataPool.getString(submitDataPath);
        JSONObject data = JsonUtil.parseJsonObject(submitDataBakJson);
        if (data == null) {
            data = new JSONObject();
        }
        if (answer != null) {
            JSONObject answerData = data.getJSONObject("answer");
            if (answerData != null) {
                answerData.put(quiId, answer);
            } else {
                Map<String, Object> map = new HashMap<>();
                map.put(quiId, answer);
                data.put("answer", new JSONObject(map));
            }
        }
        if (correctCode != 0) {
            JSONObject statusData = data.getJSONObject("wstatus");
            if (statusData != null) {
                statusData.put(quiId, correctCode);
            } else {
                Map<String, Object> map = new HashMap<>();
                map.put(quiId, correctCode);
                data.put("wstatus", new JSONObject(map));
            }
            JSONObject statusData1 = data.getJSONObject("qzwstatus");
            if (statusData1 != null) {
                statusData1.put(quiId, correctCode);
            } else {
                Map<String, Object> map = new HashMap<>();
                map.put(quiId, correctCode);
                data.put("qzwstatus", new JSONObject(map));
            }
        }
        //收藏数据
        JSONObject favoriteData = data.getJSONObject("favorite");
        if (favoriteData != null) {
            favoriteData.put(quiId, collected);
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put(quiId, collected);
            data.put("favorite", new JSONObject(map));
        }
        Pdu.dataPool.setValue(submitDataPath, data);
    }

    @Override
    protected void onDestroy() {
        // The popup and the loading animation are closed so that neither outlives the activity.
        super.onDestroy();
        if (settingPopWin.isShowing()) {
            settingPopWin.dismiss();
        }
        if (loading.isShow()) {
            loading.finish();
        }
    }

    /**
     * 提交练习数据
     *
     * @param context 当前页面
     */
    @NotProguard
    public void quit(Activity context) {
        ((ExerDoexerciseActivity) context).submit(false);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ViewPager> refreshView) {
        // The pull indicator is completed at once. loadMoreQuestions then reads the refresh view's
        // current mode to decide the direction.
        refreshViewPager.onRefreshComplete();
        loadMoreQuestions(false);
    }

    /**
     * 加载更多题目
     *
     * @param isPrePage 为true时向后加载，否则按刷新方向加载
     */
    private void loadMoreQuestions(boolean isPrePage) {
        // isPrePage set to true always loads the batch behind. A pull loads behind in
        // PULL_FROM_END mode and in front otherwise. When the shown question is already the end of
        // the whole range, an alert replaces the request.
        String currentQuestionId = getCurrentQuestionId();
        String side;
        if (isPrePage) {
            side = "behind";
            if (currentQuestionId.equals(dynamicInfo.last_qid)) {
                Alert.open("没有更多习题了");
                return;
            }
        } else {
            if (refreshViewPager.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                side = "behind";
                if (currentQuestionId.equals(dynamicInfo.last_qid)) {
                    Alert.open("没有更多习题了");
                    return;
                }
            } else {
                side = "front";
                if (currentQuestionId.equals(dynamicInfo.first_qid)) {
                    Alert.open("没有更多习题了");
                    return;
                }
            }
        }
        // The request reuses the construct parameter with qid, side and subject_key set on it.
        String param = unit.constructParam;
        param = Pdu.dataPool.setValueByPath(param, "qid", currentQuestionId);
        param = Pdu.dataPool.setValueByPath(param, "side", side);
        param = Pdu.dataPool.setValueByPath(param, "subject_key", subjectKey);
        Api api = new Api(unit.unitKey, "load_more_questions", param, new ApiCallBack() {
            @Override
            public void onResponse(final String json, boolean needRefresh) {
                LogUtil.logDebug("向前刷新viewpager，success_result=" + json);
                JSONObject rtJsonObject = JsonUtil.parseJsonObject(json);
                JSONObject rt = rtJsonObject.getJSONObject("rt");
                boolean s = rt.getBooleanValue("s");
                if (s) {
                    Observable.create(new Observable.OnSubscribe<List<String>>() {
                                @Override
                                public void call(Subscriber<? super List<String>> subscriber) {
                                    JSONObject rtJsonObject = JsonUtil.parseJsonObject(json);
                                    JSONObject rt = rtJsonObject.getJSONObject("rt");
                                    JSONObject data = rt.getJSONObject("d");
                                    //做缓存
                                    cacheSubmitData(
                                            commonBean.id,
                                            data.getJSONObject("answer"),
                                            data.getJSONObject("favorite"),
                                            data.getJSONObject("wstatus")
                                    );
                                    JSONArray questions_array = data.getJSONArray("questions");
                                    JSONArray groups_array = data.getJSONArray("groups");
                                    JSONObject answers = data.getJSONObject("answer");
                                    // The returned batch replaces groups and pageList rather than
                                    // being appended, so only one batch is in memory at a time.
                                    groups = parseGroups(questions_array, groups_array, answers);
                                    JSONObject cover = data.getJSONObject("cover");
                                    JSONObject unitJsonObject = JsonUtil.parseJsonObject(unitData);
                                    List<String> pageList = buildPages(groups, groups_array, cover, unitJsonObject, rtJsonObject);
                                    pageList = regroupPages(pageList, rtJsonObject);
                                    subscriber.onNext(pageList);
                                }
                            }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<List<String>>() {
                                @Override
                                public void call(List<String> pageList) {
                                    ExerDoexerciseActivity.this.pageList = pageList;
                                    //刷新页面之后要把刷新有关的属性恢复到初始值
                                    pagerAdapter.loadFragments(pageList, true);
                                    // A batch loaded from page 0 (in front) opens at its last
                                    // page. Any other batch opens at its first page. Either way
                                    // the new position sits next to where the user was.
                                    if (currentPage == 0) {
                                        viewPager.setCurrentItem(ExerDoexerciseActivity.this.pageList.size() - 1, false);
                                    } else {
                                        viewPager.setCurrentItem(0, false);
                                    }
                                    // previousPage is reset because its index referred to the
                                    // batch that was replaced.
                                    previousPage = 0;
                                    refreshPages();
                                    String[] edgeIds = getEdgeQuestionIds();
                                    updateRefreshMode(edgeIds);
                                    loading.finish();
                                }
                            });
                } else {
                    Alert.open("没有更多了");
                    loading.finish();
                }
                // The button is re-enabled as soon as the response arrives, even while the new
                // batch is still being parsed on the io thread.
                nextButton.setEnabled(true);
            }

            @Override
            public void onError(String errorMsg) {
                Alert.open(errorMsg);
                loading.finish();
                nextButton.setEnabled(true);
            }
        }, this);
        loading.start();
        api.request();
    }

    /**
     * 获取当前显示的题的id
     *
     * @return 题的id
     */
    private String getCurrentQuestionId() {
        // Expects a question page: the shown child's ui must hold data.question.id.
        String currentPageString = pageList.get(currentPage);
        String qid;
        Fragment currentFragment = pagerAdapter.getItem(currentPage);
        int selectedChildPagerPosition = 0;
        if (currentFragment != null && currentFragment instanceof ExerDoexerciseParentFragmentExer) {
            ExerDoexerciseParentFragmentExer parentFragment = (ExerDoexerciseParentFragmentExer) currentFragment;
            selectedChildPagerPosition = parentFragment.currentPage;
        }
        JSONObject selectedPageObject = JsonUtil.parseJsonObject(currentPageString);
        qid = selectedPageObject.getJSONArray("uiList")
                .getJSONObject(selectedChildPagerPosition)
                .getJSONObject("data")
                .getJSONObject("question")
                .getString("id");
        return qid;
    }

    /**
     * 获取第一页第一题和最后一页最后一题的id，作为判断viewPager的刷新方式的依据
     *
     * @return 两个题的id
     */
    private String[] getEdgeQuestionIds() {
        // Requires the first and last pages to be question pages. The ids are taken from the first
        // ui of the first page and the last ui of the last page.
        String[] edgeIds = new String[2];
        edgeIds[0] = JsonUtil.parseJsonObject(pageList.get(0)).getJSONArray("uiList").getJSONObject(0).getJSONObject("data").getJSONObject("question").getString("id");
        String lastPageString = pageList.get(pageList.size() - 1);
        int size = JsonUtil.parseJsonObject(lastPageString).getJSONArray("uiList").size();
        edgeIds[1] = JsonUtil.parseJsonObject(lastPageString).getJSONArray("uiList").getJSONObject(size - 1).getJSONObject("data").getJSONObject("question").getString("id");
        return edgeIds;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code is paired with one result code: 5 with 6, 7 with 8, and 9 with 10.
        // Other pairs are ignored.
        switch (requestCode) {
            case 5:
                if (resultCode == 6) {
                    Observable.create(new Observable.OnSubscribe<List<String>>() {
                        @Override
                        public void call(Subscriber<? super List<String>> subscriber) {
                            // The notes are merged into pageList on an io thread. Fragments are
                            // rebuilt only afterwards, on the main thread.
                            mergeParseNotes(data);
                            subscriber.onNext(null);
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<List<String>>() {
                                @Override
                                public void call(List<String> ignore) {
                                    checkQualification();
                                    // The close_no_refresh extra skips the rebuild. The notes
                                    // merged above stay in pageList and are applied at the next
                                    // rebuild.
                                    if (data.getStringExtra("close_no_refresh") != null) {
                                        return;
                                    }
                                    pagerAdapter.loadFragments(pageList, true);

                                    SkbApp.style.reset();
                                    JSONObject setting_json = JsonUtil.parseJsonObject(Pdu.dataPool.getString("p.user.setting"));
                                    // The font size is re-read from p.user.setting, which must
                                    // exist here. Only the two bold sizes are recomputed.
                                    dynamicFontSize = setting_json.getIntValue("dynamicfontsize");

                                    boldFontSize30 = SkbApp.style.fontsize(30, true);
                                    boldFontSize28 = SkbApp.style.fontsize(28, true);
                                    refreshPages();
                                }
                            });
                }
                break;
            case 7:
                if (resultCode == 8) {
                    updateSelfNote(data);
                }
                break;
            case 9:
                if (resultCode == 10) {
                    updateSelfNote(data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 把解析页返回的笔记数据合并到页面数据中
     *
     * @param data 返回的数据
     */
    private void mergeParseNotes(Intent data) {
        // Matches each question ui in pageList to the ui in parse_ui_data with the same group and
        // question index, and copies that ui's note. Only pages that changed are serialized back
        // into pageList.
        if (data != null) {
            String parseData = data.getStringExtra("parseData");
            if (!TextUtils.isEmpty(parseData)) {
                JSONObject parseObject = JsonUtil.parseJsonObject(parseData);
                // rtData is replaced by the copy held in ExerDataUtil when one exists, so later
                // submits send that data.
                if (ExerDataUtil.getInstance().getRtData() != null) {
                    rtData = ExerDataUtil.getInstance().getRtData().toJSONString();
                }
                JSONArray parseUiData = parseObject.getJSONArray("parse_ui_data");

                for (int i = 0; i < pageList.size(); i++) {
                    String page = pageList.get(i);
                    JSONObject pageObject = JsonUtil.parseJsonObject(page);
                    JSONArray uiList = pageObject.getJSONArray("uiList");
                    boolean needReset = false;
                    for (int j = 0; j < uiList.size(); j++) {
                        JSONObject uiObject = uiList.getJSONObject(j);
                        int type = uiObject.getIntValue("type");
                        if (type == 3) {
                            JSONObject data1 = uiObject.getJSONObject("data");
                            int cur_group_index = data1.getIntValue("cur_group_index");
                            int cur_question_index = data1.getIntValue("cur_question_index");

                            for (int k = 0; k < parseUiData.size(); k++) {
                                String parseUiObject = parseUiData.getString(k);
                                JSONArray uiArray = JsonUtil.parseJsonObject(parseUiObject).getJSONArray("uiList");
                                for (int m = 0; m < uiArray.size(); m++) {
                                    JSONObject uiJson = uiArray.getJSONObject(m);
                                    JSONObject data2 = uiJson.getJSONObject("data");
                                    int parse_cur_group_index = data2.getIntValue("cur_group_index");
                                    int parse_cur_question_index = data2.getIntValue("cur_question_index");
                                    if (cur_group_index == parse_cur_group_index) {
                                        if (cur_question_index == parse_cur_question_index) {
                                            data1.put("note", data2.getJSONObject("note"));
                                            needReset = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (needReset) {
                        pageList.set(i, pageObject.toJSONString());
                    }
                }
            }
        }
    }

    private void updateSelfNote(Intent data){
        // Applies the returned self note to the child question that is shown. The page JSON must
        // already hold note.self. The same object is written into rtData at rt.d.note.<qid>.self
        // before the fragments are rebuilt.
        String self = data.getStringExtra("self");
        if (!TextUtils.isEmpty(self)) {
            NoteBean noteBean = JsonUtil.parseObject(self, NoteBean.class);
            String pageSring = pageList.get(currentPage);
            Fragment currentFragment = pagerAdapter.getItem(currentPage);
            if (currentFragment != null && currentFragment instanceof ExerDoexerciseParentFragmentExer) {
                ExerDoexerciseParentFragmentExer parentFragment = (ExerDoexerciseParentFragmentExer) currentFragment;
                int selectedChildPagerPosition = parentFragment.currentPage;
                JSONObject selectedPageObject = JsonUtil.parseJsonObject(pageSring);
                JSONObject dataObject = selectedPageObject.getJSONArray("uiList").getJSONObject(selectedChildPagerPosition).getJSONObject("data");
                JSONObject selfObject = dataObject.getJSONObject("note").getJSONObject("self");
                selfObject.put("c", noteBean.c);
                selfObject.put("id", noteBean.id);
                selfObject.put("d", noteBean.d);
                selfObject.put("up", noteBean.up);

                String qid = dataObject.getJSONObject("question").getString("id");
                rtData = Pdu.dataPool.setValueByPath(rtData, "rt.d.note." + qid + ".self", selfObject);
                pageList.set(currentPage, selectedPageObject.toJSONString());
                pagerAdapter.loadFragments(pageList, true);
                refreshPages();
            }
        }
    }
}
