/*
 * Shows the answer explanations for one group of exercise questions in a swipeable pager, and
 * hands the edited data back to the caller when closed. initData reads the group, unit config and
 * runtime data from the launch bundle and shared stores. initListeners then builds page JSON on an
 * IO thread: buildUiJsonList turns each question into a type-3 UI entry, and
 * buildQuestionGroupJson merges entries that share a non-"0" qd into one page. The main thread
 * then installs the adapter and jumps to the target page. Page changes, font settings and note
 * results all end in refreshFragments, which reloads the current page and its two neighbours.
 * Answer, favourite and note state lives in the Pdu data pool under submitDataNotePath and in
 * rtDataString, which finishWithResult hands back.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.page;

import android.content.Intent;
import android.os.Bundle;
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
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.units.exer_doexercise.adapter.ExerciseParsePagerAdapter;
import cn.net.eldatia.zjt.units.exer_doexercise.fragment.ExerDoexerciseParentFragmentExer;
import cn.net.eldatia.zjt.units.exer_doexercise.fragment.ExerGroupsummaryFragmentExer;
import cn.net.eldatia.zjt.units.exer_doexercise.fragment.ExerParseBaseFragment;
import cn.net.eldatia.zjt.units.exer_doexercise.fragment.ExerParseDoexerciseParentFragment;
import cn.net.eldatia.zjt.units.exer_doexercise.model.ExerCommonBean;
import cn.net.eldatia.zjt.units.exer_doexercise.model.ExerDataUtil;
import cn.net.eldatia.zjt.units.exer_doexercise.model.ExerGroupBean;
import cn.net.eldatia.zjt.units.exer_doexercise.model.ExerQuestionsBean;
import cn.net.eldatia.zjt.units.exer_doexercise.model.NoteBean;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.LogUtil;
import cn.net.eldatia.zjt.utils.ScreenUtils;
import cn.net.eldatia.zjt.widgets.PullToRefreshViewPager;
import cn.net.eldatia.zjt.widgets.SettingPopWin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 解析activity
 */
public class ExerParseActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ViewPager> {
    /**
     * Icon identifiers resolved once in initData from the app style; public so the pages can read
     * them.
     */
    public String favoriteIcon, favoriteActiveIcon, questionIcon, noteIcon, selectIcon;
    /**
     * Scaled sizes from SkbApp.style.fontsize, filled in initData; when the user picks a new font
     * size, applyFontSize recomputes only the two bold sizes.
     */
    public int fontSize24, fontSize28, fontSize30, fontSize32, fontSize36, fontSize38, boldFontSize28, boldFontSize30, fontSize48;
    public int fontSize60, fontSize72;
    /**
     * Number of groups and the zero-based index of this group, both from the launch bundle; -1
     * when absent. The title shows curGroupIndex + 1, so index 0 reads as group 1.
     */
    private int groupSize;
    private int curGroupIndex;
    /**
     * Used as an index into groupBean.questionList while building pages, so it must lie inside
     * that list; it is also the fallback pager page when no qd target page was found.
     */
    private int position; //当前题在组中的位置
    /**
     * unitData supplies config, parseman and page settings; rtData is the runtime data whose rt.d
     * node holds common info, notes and qd details.
     */
    private JSONObject unitData, rtData;
    public String correctionJson;
    /**
     * 1 selects the wrong-question title in initViews; any other value selects the whole-group
     * title.
     */
    private int type; //整组或错题解析
    public String subjectKey;
    /**
     * Data-pool path of this exercise's answer/favorite/wstatus object; getAnswerState and
     * saveAnswerState both work on the value stored here.
     */
    private String submitDataNotePath;
    private String submitDataNoteValue;
    /**
     * Serialized runtime data; handleNoteResult writes note edits into it and finishWithResult
     * stores it back into ExerDataUtil.
     */
    private String rtDataString;
    public ExerGroupBean groupBean;
    public ExerCommonBean commonBean;
    /**
     * After buildQuestionGroupJson, holds one JSON string per pager page, each with a uiList array
     * and qdInfo; an index into this list matches the adapter page index.
     */
    public List<String> uiJsonList;
    public ViewPager viewPager; //ViewPager对象
    /**
     * Updated in onPageSelected; previousPage keeps the page that was left, so its answer can be
     * checked once scrolling stops.
     */
    public int currentPage = 0, previousPage = 0;
    /**
     * Set by checkQualification; nothing in this class sets it back to false.
     */
    public boolean qualified;
    /**
     * Page for which the idle callback last ran refreshFragments; it starts at 0, so settling on
     * page 0 again does not reload.
     */
    private int lastPageIndex = 0;
    private boolean firstLoad = true;
    private ExerciseParsePagerAdapter pagerAdapter; //ViewPager的适配器
    private boolean parseReady = false;
    private int tempIndex = 0;
    /**
     * After buildUiJsonList it holds exactly one list: the distinct non-"0" qd values in
     * first-seen order.
     */
    private List<List<String>> qdGroups = new ArrayList<>();
    /**
     * Reaches 0 on the first distinct qd, so adding standaloneCount gives the zero-based page of a
     * qd group.
     */
    private int qdCounter = -1; //qd标志位,初始为-1,id不为0时加一
    /**
     * -1 means no group page was found and initListeners falls back to position; 0 means stay on
     * the first page.
     */
    public int targetPageIndex = -1; //定位position对应的group位置
    /**
     * Questions whose qd equals the target question's qd, in list order; currentQuestionIndex is
     * the target's offset inside this list.
     */
    private List<ExerQuestionsBean> sameQdQuestions = new ArrayList<>();
    /**
     * Passed to the pager adapter so the merged page can open at the target question.
     */
    private int currentQuestionIndex = 0;

    private String settingsIcon, closeIcon;
    /**
     * Font-size and dark-mode popup built in initViews; its dismiss listener restores full window
     * alpha.
     */
    private SettingPopWin settingPopWin;
    /**
     * Read from p.user.setting in initData and updated from the popup; it is pushed back to the
     * popup's progress before each show.
     */
    private int dynamicFontSize; //动态文字大小
    public int screenWidth, screenHeight;
    /**
     * Read from the unit's construct parameters at the end of initData.
     */
    public String sgKey, spKey;

    //#############################################Butterknife绑定的对象#############################################
    @BindView(R.id.iv_topbar_Left)
    ImageView ivTopbarLeft;
    @BindView(R.id.iv_topbar_right)
    ImageView ivTopbarRight;
    @BindView(R.id.topbar_underline)
    View topbarUnderline;
    @BindView(R.id.tv_topbar_title)
    TextView tvTopbarTitle;
    @BindView(R.id.tv_topbar_right)
    TextView tvTopbarRight;
    @BindView(R.id.activity_exer_parse)
    FrameLayout activityExerParse;
    @BindView(R.id.PullToRefreshViewPager)
    PullToRefreshViewPager mPullToRefreshViewPager;
    @BindView(R.id.fl_loading)
    FrameLayout flLoading;
    @BindView(R.id.ll_topbar_Left)
    LinearLayout llTopbarLeft;
    @BindView(R.id.ll_topbar_right)
    LinearLayout llTopbarRight;
    @BindView(R.id.ll_middle_type1)
    LinearLayout llMiddleType1;
    @BindView(R.id.iv_topbar_middle)
    ImageView ivTopbarMiddle;
    @BindView(R.id.stl_middle)
    SmartTabLayout stlMiddle;
    @BindView(R.id.ll_middle_type2)
    LinearLayout llMiddleType2;
    @BindView(R.id.fl_topbar_middle)
    FrameLayout flTopbarMiddle;
    @BindView(R.id.btn_next)
    Button btnNext;
    @BindView(R.id.bar_layout)
    RelativeLayout barLayout;
    /**
     * Distinct non-"0" qd values collected while building UI entries; the same list object is
     * stored in qdGroups.
     */
    private List<String> qdIds;

    @Override
    public int getLayoutId() {
        return R.layout.activity_exer_parse_zjt;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        //设置全局文字大小
        fontSize24 = SkbApp.style.fontsize(24, false);
        fontSize28 = SkbApp.style.fontsize(28, false);
        fontSize30 = SkbApp.style.fontsize(30, false);
        fontSize32 = SkbApp.style.fontsize(32, false);
        fontSize36 = SkbApp.style.fontsize(36, false);
        fontSize38 = SkbApp.style.fontsize(38, false);
        fontSize48 = SkbApp.style.fontsize(48, false);
        fontSize60 = SkbApp.style.fontsize(60, false);
        fontSize72 = SkbApp.style.fontsize(72, false);
        boldFontSize30 = SkbApp.style.fontsize(30, true);
        boldFontSize28 = SkbApp.style.fontsize(28, true);
        //设置图标
        favoriteActiveIcon = SkbApp.style.icon("favorite_active");
        favoriteIcon = SkbApp.style.icon("favorite");
        questionIcon = SkbApp.style.icon("question");
        noteIcon = SkbApp.style.icon("writenote");
        selectIcon = SkbApp.style.icon("selectbtnicon");
        closeIcon = SkbApp.style.icon("close");
        //获得屏幕高度和宽度
        Display display = getWindowManager().getDefaultDisplay();
        // Raw display size in pixels, kept public for pages that size their views against it.
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
        //获取当前group组的index信息
        curGroupIndex = savedInstanceState.getInt("cur_group_index", -1);
        groupSize = savedInstanceState.getInt("group_size", -1);
        //当前题所在的位置
        position = savedInstanceState.getInt("position", -1);
        //获取当前习题提交数据的路径和值
        submitDataNotePath = savedInstanceState.getString("curSubmitDataNotePath");
        submitDataNoteValue = savedInstanceState.getString("curSubmitDataNoteValue");
        //获取subject
        subjectKey = savedInstanceState.getString("subject_key");
        //保存当题的note信息
        if (!TextUtils.isEmpty(submitDataNoteValue))
            Pdu.dataPool.setValue(submitDataNotePath, JsonUtil.parseJsonObject(submitDataNoteValue));
        //获取引擎传递过来的初始数据
        String parseListJson = savedInstanceState.getString("parseList");
        groupBean = JsonUtil.parseObject(parseListJson, ExerGroupBean.class);
        String unitDataStr = savedInstanceState.getString("pb_unitData");
        unitData = JsonUtil.parseJsonObject(unitDataStr);
        // rtData comes from the shared ExerDataUtil holder, not from the bundle; its string copy
        // is what finishWithResult writes back, so lasting edits must go into rtDataString.
        rtData = ExerDataUtil.getInstance().getRtData();
        if (rtData != null)
            rtDataString = rtData.toJSONString();
        //解析的类型 1:错题解析,其他:整组解析
        type = savedInstanceState.getInt("type", -1);
        JSONObject userSettingsJson = JsonUtil.parseJsonObject(Pdu.dataPool.getString("p.user.setting"));
        // Assumes the stored user settings parse to an object; a missing dynamicfontsize key
        // yields 0 through getIntValue.
        dynamicFontSize = userSettingsJson.getIntValue("dynamicfontsize");
        //设置图标
        settingsIcon = SkbApp.style.icon("settings");
        //获得sgKey和spKey
        JSONObject constructParam = JsonUtil.parseJsonObject(unit.constructParam);
        sgKey = constructParam.getString("sg_key");
        spKey = constructParam.getString("sp_key");
    }

    @Override
    public void initViews(Bundle savedInstanceState, View rootView) {
        ButterKnife.bind(this, rootView);
        mPullToRefreshViewPager.setOnRefreshListener(this);

        viewPager = mPullToRefreshViewPager.getRefreshableView();
        topbarUnderline.setBackgroundColor(Style.gray4);

        barLayout.setBackgroundColor(Style.white1);
        btnNext.setBackgroundColor(Style.themeA1);
        btnNext.setTextColor(Style.white1);
        btnNext.setTextSize(fontSize36);
        tvTopbarTitle.setTextSize(fontSize36);
        tvTopbarTitle.setTextColor(Style.gray1);
        // The bottom button always closes through finishWithResult, and its label says so.
        btnNext.setText("关闭");

        // This title is temporary; initListeners replaces it with commonBean.title once the data
        // is built.
        if (type == 1)
            tvTopbarTitle.setText("错题解析：第" + (curGroupIndex + 1) + "组");
        else
            tvTopbarTitle.setText("整组解析：第" + (curGroupIndex + 1) + "组");

        //设置ViewPage监听器
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                previousPage = currentPage;
                currentPage = position;
                LogUtil.logVerbose("当前page位置:" + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // Idle re-enables the close button, which dragging and settling disable, so
                    // closing cannot start mid-swipe.
                    case ViewPager.SCROLL_STATE_IDLE:
                        btnNext.setEnabled(true);
                        LogUtil.logInfo("viewpager空闲状态");
                        //如果跟上次选择的页面相同,不进行加载
                        if (lastPageIndex != currentPage) {
                            lastPageIndex = currentPage;
                            //设置加载fragmente刷新数据
                            refreshFragments();
                            //加载整组解析的数据
                            Fragment currentFragment = pagerAdapter.getItem(currentPage);
                            // Summary pages recompute their totals each time they become the
                            // current page.
                            if (currentFragment != null && currentFragment instanceof ExerGroupsummaryFragmentExer) {
                                ExerGroupsummaryFragmentExer groupV2 = (ExerGroupsummaryFragmentExer) currentFragment;
                                groupV2.refreshSummary();
                            }
                            //上一页已选择答案时进行检查
                            Fragment previousFragmentexer = pagerAdapter.getItem(previousPage);
                            // The page just left has its answer checked only after the swipe
                            // settles on another page.
                            if (previousFragmentexer != null && previousFragmentexer instanceof ExerDoexerciseParentFragmentExer) {
                                ExerDoexerciseParentFragmentExer exerFragmentParentExer = (ExerDoexerciseParentFragmentExer) previousFragmentexer;
                                //上一页
                                String previousQuestionJson = uiJsonList.get(previousPage);
                                // The child index picks which question inside the merged page's
                                // uiList is inspected; the path
                                // uiList[index].data.question.userAnswer must exist in that page's
                                // JSON.
                                int index = exerFragmentParentExer.currentPage;
                                String userAnswer = JsonUtil.parseJsonObject(previousQuestionJson).getJSONArray("uiList").getJSONObject(index).getJSONObject("data").getJSONObject("question").getString("userAnswer");
                                // An empty or missing userAnswer means the question was not
                                // answered, so no check runs.
                                if (!TextUtils.isEmpty(userAnswer)) {
                                    exerFragmentParentExer.checkAnswer(previousPage, index);
                                }
                            }
                        }
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        LogUtil.logInfo("viewpager拖动状态");
                        btnNext.setEnabled(false);
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        LogUtil.logInfo("viewpager沉降状态");
                        btnNext.setEnabled(false);
                        break;
                }
            }
        });

        //加载图标
        CommonUtil.loadBitmapInto(closeIcon, Style.gray2, ivTopbarLeft);
        CommonUtil.loadBitmapInto(settingsIcon, Style.gray2, ivTopbarRight);
        llTopbarRight.setVisibility(View.VISIBLE);

        settingPopWin = new SettingPopWin(this);
        settingPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        settingPopWin.setListener(new SettingPopWin.OnSettingPopWinListener() {
            // A font choice is applied at once and saved with a null colour, which saveSettings
            // leaves untouched when a settings object is already stored.
            @Override
            public void onFontSizeSelected(int size) {
                dynamicFontSize = size;
                applyFontSize(dynamicFontSize);
                saveSettings(null, dynamicFontSize);
            }

            @Override
            public void onDarkModeSelected(boolean dark) {
                ScreenUtils.applyDarkMode(ExerParseActivity.this, dark);
            }
        });
        // Syncs the popup slider with the size read in initData.
        settingPopWin.setProgress(dynamicFontSize);
    }

    @Override
    public void initListeners() {
        Observable.create(new Observable.OnSubscribe<List<String>>() {
            @Override
            public void call(Subscriber<? super List<String>> subscriber) {
                // Requires data.pages.correction in unitData; its JSON is kept in correctionJson
                // for the pages to read.
                JSONObject pagesJson = unitData.getJSONObject("data").getJSONObject("pages");
                JSONObject correctionJsonObject = pagesJson.getJSONObject("correction");
                correctionJson = correctionJsonObject.toJSONString();
                //构建解析的数据
                List<String> parseUiJsonList = buildParseData();
                // A single list is emitted per build.
                subscriber.onNext(parseUiJsonList);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<String>>() {
            @Override
            public void call(List<String> parseUiJsonList) {
                //设置标题
                tvTopbarTitle.setText(commonBean.title);
                uiJsonList = parseUiJsonList;
                //初始化viewPager的适配器
                if (null == pagerAdapter) {
                    pagerAdapter = new ExerciseParsePagerAdapter(getSupportFragmentManager(), parseUiJsonList, currentQuestionIndex);
                    viewPager.setAdapter(pagerAdapter);
                } else {
                    pagerAdapter.loadFragments(parseUiJsonList, true, currentQuestionIndex);
                }
                //定位到position
                if (targetPageIndex > 0) {
                    //设置viewpage跳转到指定页面
                    viewPager.setCurrentItem(targetPageIndex, false);
                } else if (targetPageIndex == 0) {
                    //如果为0,不需要跳转页面
                } else {
                    viewPager.setCurrentItem(position, false);
                }
                //取消加载框
                flLoading.setVisibility(View.GONE);
                //加载数据
                refreshFragments();
            }
        });
    }

    /**
     * Stores the new size, resets the style so fontsize() returns values for it, recomputes the
     * bold sizes and reloads the visible pages; the other size fields keep their initData values.
     */
    private void applyFontSize(int size) {
        Pdu.dataPool.setValue("p.user.setting.dynamicfontsize", size);
        SkbApp.style.reset();
        boldFontSize30 = SkbApp.style.fontsize(30, true);
        boldFontSize28 = SkbApp.style.fontsize(28, true);

        refreshFragments();
    }

    /**
     * Only pages of type ExerParseDoexerciseParentFragment resize their text; other fragment types
     * are left as they are.
     */
    private void refreshParseFragment(int page) {
        Fragment fragment = pagerAdapter.getItem(page);
        if (fragment instanceof ExerParseDoexerciseParentFragment) {
            ExerParseDoexerciseParentFragment exerParseDoexerciseParentFragment = (ExerParseDoexerciseParentFragment) fragment;
            exerParseDoexerciseParentFragment.refreshTextSizes();
        }
    }

    @Override
    public void onConstructUnitData(String sgKey, boolean build, String dataValue) {

    }

    @Override
    public void reload(String activityKey) {
        checkQualification();
        //重新加载数据
        pagerAdapter.loadFragments(uiJsonList, true, currentQuestionIndex);
        refreshFragments();
    }

    /**
     * 构建解析的数据
     */
    public List<String> buildParseData() {
        //取出通用部分的数据
        JSONObject jsonObj_root = rtData.getJSONObject("rt");
        JSONObject jsonObj_data = jsonObj_root.getJSONObject("d");
        //设置commonBean数据对象
        setCommonData(jsonObj_data);
        //处理问题组数据
        List<String> uiJsonList = buildUiJsonList(groupBean, unitData, rtData);
        List<String> parseUiJsonList = buildQuestionGroupJson(uiJsonList, rtData);
        return parseUiJsonList;
    }

    /**
     * 设置标题与基本信息
     */
    public void setCommonData(JSONObject dJsonObj) {
        // Maps rt.d.common into commonBean, then evaluates access from its parse.qualification
        // list.
        commonBean = JsonUtil.toJavaObject(dJsonObj.getJSONObject("common"), ExerCommonBean.class);
        checkQualification();
    }

    private void checkQualification() {
        //判断是否拥有查看解析权限
        String qualificationStr = Pdu.dataPool.getString("p.user.qualification.identity");
        JSONArray userQualificationArray = JsonUtil.parseJsonArray(qualificationStr);
        List<String> commonQualificationArray = commonBean.parse.qualification;
        if (commonQualificationArray.size() != 0) {
            for (int i = 0; i < userQualificationArray.size(); i++) {
                String identity = userQualificationArray.getString(i);
                if (commonQualificationArray.contains(identity)) {
                    qualified = true;
                    break;
                }
            }
        } else {
            qualified = true;
        }
    }

    /**
     * 构建UI数据
     */
    public List<String> buildUiJsonList(ExerGroupBean groupBean, JSONObject unitDataJson, JSONObject jsonObj) {
        List<String> uiJsonList = new ArrayList<>();
        qdGroups.clear();
        JSONObject jsonObj_root = jsonObj.getJSONObject("rt");
        //放在d节点下
        JSONObject dataJson = jsonObj_root.getJSONObject("d");
        List<ExerQuestionsBean> questionBeans = groupBean.questionList;
        qdIds = new ArrayList<>();
        JSONObject data = unitDataJson.getJSONObject("data");
        //保存相同qd的题
        sameQdQuestions.clear();
        int standaloneCount = 0;
        //构建uijson
        for (int index = 0; index < questionBeans.size(); index++) {
            ExerQuestionsBean questionsBean = questionBeans.get(index);
            // Looked up on each pass; position must index questionList.
            ExerQuestionsBean positionQuestionsBean = questionBeans.get(position);
            //记录所有qd情况
            String questionDetail = questionsBean.qd;
            // A qd of "0" marks a standalone question, which still counts toward page indexes; a
            // repeated qd adds nothing.
            if ("0".equals(questionDetail) || qdIds.contains(questionDetail)) {
                if ("0".equals(questionDetail))
                    standaloneCount++;
            } else {
                qdIds.add(questionDetail);
                qdCounter++;
                if (questionDetail.equals(positionQuestionsBean.qd)) {
                    // Example: qd values ["0","A","A","0","B"] with position 4 reach "B" with
                    // qdCounter 1 and standaloneCount 2, so targetPageIndex is 3, which is B's
                    // page after grouping.
                    targetPageIndex = qdCounter + standaloneCount;
                }
            }
            // If the target's qd is "0", every standalone question matches and is collected here.
            if (questionDetail.equals(positionQuestionsBean.qd)) {
                sameQdQuestions.add(questionsBean);
            }
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("cur_group_index", curGroupIndex);
            dataMap.put("group_size", groupSize);
            dataMap.put("group_title", "第" + (curGroupIndex + 1) + "组");
            dataMap.put("question", JSON.toJSON(questionsBean));
            //保存第几题的信息
            dataMap.put("cur_question_index", groupBean.questionListInfo.get(index).groupQuestionIndex);
            //保存第几题的答案状态信息
            dataMap.put("answerStatusCode", groupBean.questionListInfo.get(index).answerStatusCode);
            //题型
            String type = questionsBean.t;
            JSONObject questionType = data.getJSONObject("config").getJSONObject("question_type");
            // The config maps the question type code t to its type name.
            String questionTypeStr = questionType.getString(type);
            dataMap.put("question_type", questionTypeStr);
            String pm = questionsBean.p.pm;
            dataMap.put("parseman", data.getJSONObject("parseman").getJSONObject(pm));
            //doexercise
            dataMap.put("doexercise", data.getJSONObject("pages").getJSONObject("doexercise"));
            String questionId = questionsBean.id;
            JSONObject note = dataJson.getJSONObject("note");
            //note
            if (note != null) {
                // Notes are keyed by question id; the value is null when that id has no note.
                dataMap.put("note", note.getJSONObject(questionId));
            }
            Map<String, Object> uiJsonMap = new HashMap<>();
            // Type 3 is the question-entry tag that buildQuestionGroupJson groups on.
            uiJsonMap.put("type", 3);
            JSONObject dataMapJson = new JSONObject(dataMap);
            uiJsonMap.put("data", dataMapJson);
            JSONObject resultJson = new JSONObject(uiJsonMap);
            uiJsonList.add(resultJson.toJSONString());
        }
        qdGroups.add(qdIds);
        //获得相同qd的ui在所有ui中的位置
        for (int i = 0; i < sameQdQuestions.size(); i++) {
            if (sameQdQuestions.get(i).id.equals(questionBeans.get(position).id)) {
                currentQuestionIndex = i;
            }
        }
        return uiJsonList;
    }


    /**
     * 将题目按qd分组
     */
    private List<String> buildQuestionGroupJson(List<String> uiList, JSONObject jsonObj) {
        List<String> result = new ArrayList<>();
        List<Map<String, List<String>>> groupList = new ArrayList<>();
        // Maps each qd to all entries with that qd, in list order; an identical entry string is
        // added only once.
        for (int i = 0; i < qdGroups.size(); i++) {
            Map<String, List<String>> group = new HashMap<>();
            List<String> ids = qdGroups.get(i);
            for (int j = 0; j < ids.size(); j++) {
                String id = ids.get(j);
                List<String> uis = new ArrayList<>();
                for (int k = 0; k < uiList.size(); k++) {
                    String uiJson = uiList.get(k);
                    // Each entry is reparsed for every qd, so the work grows with distinct qd
                    // count times question count.
                    JSONObject uiJsonObject = JsonUtil.parseJsonObject(uiJson);
                    if (uiJsonObject.getIntValue("type") == 3) {
                        String qd = uiJsonObject.getJSONObject("data").getJSONObject("question").getString("qd");
                        if (id.equals(qd) && !uis.contains(uiJson)) {
                            uis.add(uiJson);
                        }
                    }
                }
                group.put(id, uis);
            }

            groupList.add(group);
        }
        JSONObject qd = jsonObj.getJSONObject("rt").getJSONObject("d").getJSONObject("qd");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < uiList.size(); i++) {
            List<JSONObject> targetJsons = new ArrayList<>();
            String uiJson = uiList.get(i);
            JSONObject uiJsonObject = JsonUtil.parseJsonObject(uiJson);
            int type = uiJsonObject.getIntValue("type");
            if (type == 3) {
                JSONObject uiData = uiJsonObject.getJSONObject("data");
                JSONObject questionData = uiData.getJSONObject("question");
                String qdObject = questionData.getString("qd");
                //初始值为0的,不用归为一组
                if ("0".equals(qdObject)) {
                    targetJsons.add(JsonUtil.parseJsonObject(uiJson));
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("uiList", targetJsons);
                    dataMap.put("qdInfo", null);
                    JSONObject newData = new JSONObject(dataMap);
                    result.add(newData.toJSONString());
                } else {
                    if (!ids.contains(qdObject)) {
                        //归类一组
                        Map<String, List<String>> group = groupList.get(0);
                        List<String> jsons = group.get(qdObject);
                        for (int j = 0; j < jsons.size(); j++) {
                            targetJsons.add(JsonUtil.parseJsonObject(jsons.get(j)));
                        }
                        Map<String, Object> dataMap = new HashMap<>();
                        dataMap.put("uiList", targetJsons);
                        JSONArray qdInfo = null;
                        // qdInfo comes from rt.d.qd.<qd>; it stays null when rt.d.qd is absent.
                        if (qd != null) {
                            qdInfo = qd.getJSONArray(qdObject);
                        }

                        dataMap.put("qdInfo", qdInfo);
                        JSONObject newData = new JSONObject(dataMap);
                        result.add(newData.toJSONString());
                        // Recording the qd makes later questions with the same qd add no page.
                        // Example: ["0","A","A","0","B"] yields pages [q0], [q1,q2], [q3], [q4].
                        ids.add(qdObject);
                    }
                }
            } else {
                // Entries of any other type pass through as single-item pages.
                targetJsons.add(JsonUtil.parseJsonObject(uiJson));
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("uiList", targetJsons);
                dataMap.put("qdInfo", null);
                JSONObject newData = new JSONObject(dataMap);
                result.add(newData.toJSONString());
            }
        }
        return result;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ViewPager> refreshView) {

    }

    /**
     * 刷新fragment的数据
     */
    private void refreshFragments() {
        Fragment currentFragment = pagerAdapter.getItem(currentPage);
        if (currentFragment != null) {
            ExerParseBaseFragment parseBaseFragment = (ExerParseBaseFragment) currentFragment;
            parseBaseFragment.isPageSelected = true;
            parseBaseFragment.loadData();
            refreshParseFragment(currentPage);
            //左
            if (currentPage - 1 >= 0) {
                Fragment leftFragment = pagerAdapter.getItem(currentPage - 1);
                if (leftFragment != null) {
                    ExerParseBaseFragment leftParseBaseFragment = (ExerParseBaseFragment) leftFragment;
                    leftParseBaseFragment.isPageSelected = true;
                    leftParseBaseFragment.loadData();
                    refreshParseFragment(currentPage - 1);
                }
            }
            //右
            if (currentPage + 1 < uiJsonList.size()) {
                Fragment rightFragment = pagerAdapter.getItem(currentPage + 1);
                if (rightFragment != null) {
                    ExerParseBaseFragment rightParseBaseFragment = (ExerParseBaseFragment) rightFragment;
                    rightParseBaseFragment.isPageSelected = true;
                    rightParseBaseFragment.loadData();
                    refreshParseFragment(currentPage + 1);
                }
            }
        }
    }

    /*
    保存设置项
     */
    private void saveSettings(String color, int fontSize) {
        String settingsStr = Pdu.dataPool.getString("s.startup.s1122");
        if (TextUtils.isEmpty(settingsStr)) {
            JSONObject settingsJson = new JSONObject();
            settingsJson.put("color", color);
            settingsJson.put("dynamicfontsize", fontSize);
            settingsJson.put("action", "submit_settings");
            Pdu.dataPool.setValue("s.startup.s1122", settingsJson);
        } else {
            JSONObject settingsJson = JsonUtil.parseJsonObject(settingsStr);
            if (!TextUtils.isEmpty(color))
                settingsJson.put("color", color);
            if (fontSize != -1)
                settingsJson.put("dynamicfontsize", fontSize);
            Pdu.dataPool.setValue("s.startup.s1122", settingsJson);
        }
    }

    /**
     * 获取当前题的答案和收藏答案
     */
    public String getAnswerState(String qd) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("answer", null);
        dataMap.put("favorite", false);
        dataMap.put("wstatus", 0);
        String json = new JSONObject(dataMap).toJSONString();
        String stateJson = Pdu.dataPool.getString(submitDataNotePath);
        if (!TextUtils.isEmpty(stateJson)) {
            JSONObject jsonObject = JsonUtil.parseJsonObject(stateJson);
            JSONObject answerMap = jsonObject.getJSONObject("answer");
            JSONObject answer = null;
            if (answerMap != null)
                answer = answerMap.getJSONObject(qd);
            JSONObject favoriteMap = jsonObject.getJSONObject("favorite");
            boolean favorite = false;
            if (favoriteMap != null)
                favorite = favoriteMap.getBooleanValue(qd);
            JSONObject wstatusMap = jsonObject.getJSONObject("wstatus");
            int wstatus = 0;
            if (wstatusMap != null)
                wstatus = wstatusMap.getIntValue(qd);
            Map<String, Object> dataMap1 = new HashMap<>();
            dataMap1.put("answer", answer);
            dataMap1.put("favorite", favorite);
            dataMap1.put("wstatus", wstatus);
            json = new JSONObject(dataMap1).toJSONString();
        }
        return json;
    }


    /**
     * 保存答案状态信息
     */
    public void saveAnswerState(String qd, Object answer, boolean favorite, int wstatus) {
        JSONObject massages = JsonUtil.parseJsonObject(Pdu.dataPool.getString(submitDataNotePath));
        if (answer != null) {
            JSONObject answerMap = massages.getJSONObject("answer");
            if (answerMap != null) {
                answerMap.put(qd, answer);
            } else {
                Map<String, Object> map = new HashMap<>();
                map.put(qd, answer);
                massages.put("answer", new JSONObject(map));
            }
        }
        if (wstatus != 0) {
            JSONObject wstatusMap = massages.getJSONObject("wstatus");
            if (wstatusMap != null) {
                wstatusMap.put(qd, wstatus);
            } else {
                Map<String, Object> map = new HashMap<>();
                map.put(qd, wstatus);
                massages.put("wstatus", new JSONObject(map));
            }
            // The same wstatus is mirrored into qzwstatus under the same key.
            JSONObject qzwstatusMap = massages.getJSONObject("qzwstatus");
            if (qzwstatusMap != null) {
                qzwstatusMap.put(qd, wstatus);
            } else {
                Map<String, Object> map = new HashMap<>();
                map.put(qd, wstatus);
                massages.put("qzwstatus", new JSONObject(map));
            }
        }
        JSONObject favoriteMap = massages.getJSONObject("favorite");
        if (favoriteMap != null) {
            favoriteMap.put(qd, favorite);
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put(qd, favorite);
            massages.put("favorite", new JSONObject(map));
        }
        // The whole merged object is written back to the same path.
        Pdu.dataPool.setValue(submitDataNotePath, massages);
    }

    //关闭框架
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * 关闭activity
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        Map<String, Object> parseDataMap = new HashMap<>();
        ExerDataUtil.getInstance().setRtData(rtDataString);
        parseDataMap.put("parse_ui_data", JSON.toJSONString(uiJsonList));
        JSONObject parseUiJsonObject = new JSONObject(parseDataMap);
        intent.putExtra("parseData", parseUiJsonObject.toJSONString());
        intent.putExtra("close_no_refresh", "yes");
        setResult(6, intent);
        finish();
        // The slide-out animation is set right after finish.
        overridePendingTransition(0, R.anim.zjt_slide_out_bottom);
    }

    /**
     * activity返回事件处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 7:
                if (resultCode == 8)
                    handleNoteResult(data);
                break;
            case 9:
                if (resultCode == 10)
                    handleNoteResult(data);
                break;
        }
    }

    /**
     * 处理随笔和笔记返回后的数据
     */
    private void handleNoteResult(Intent data) {
        // Acts only when the current page is an ExerParseDoexerciseParentFragment; the note goes
        // into its child at currentPosition.
        String noteJson = data.getStringExtra("self");
        if (!TextUtils.isEmpty(noteJson)) {
            NoteBean noteBean = JsonUtil.parseObject(noteJson, NoteBean.class);
            //获得当前的ui数据
            int currentPage = this.currentPage;
            String currentUiData = uiJsonList.get(currentPage);
            Fragment currentFragment = pagerAdapter.getItem(currentPage);
            if (currentFragment != null && currentFragment instanceof ExerParseDoexerciseParentFragment) {
                ExerParseDoexerciseParentFragment fragmentexer = (ExerParseDoexerciseParentFragment) currentFragment;
                int currentPosition = fragmentexer.currentPosition;
                JSONObject currentJson = JsonUtil.parseJsonObject(currentUiData);
                JSONObject targetJsonData = currentJson.getJSONArray("uiList").getJSONObject(currentPosition).getJSONObject("data");
                JSONObject noteParentObj = targetJsonData.getJSONObject("note");
                // note and note.self are created on demand, so a question with no note can receive
                // one.
                if (noteParentObj == null) {
                    noteParentObj = new JSONObject();
                    targetJsonData.put("note", noteParentObj);
                }
                JSONObject noteJsonObj = noteParentObj.getJSONObject("self");
                if (noteJsonObj == null) {
                    noteJsonObj = new JSONObject();
                    noteParentObj.put("self", noteJsonObj);
                }
                noteJsonObj.put("c", noteBean.c);
                noteJsonObj.put("id", noteBean.id);
                noteJsonObj.put("d", noteBean.d);
                noteJsonObj.put("up", noteBean.up);
                //获取question的id
                String qd = targetJsonData.getJSONObject("question").getString("id");
                // Uses the question id, the same key buildUiJsonList reads from rt.d.note, so a
                // rebuild would find this note.
                rtDataString = Pdu.dataPool.setValueByPath(rtDataString, "rt.d.note." + qd + ".self", noteJsonObj);
                uiJsonList.set(currentPage, currentJson.toJSONString());
                // The page list is reloaded so the visible pages show the new note.
                pagerAdapter.loadFragments(uiJsonList, true, currentQuestionIndex);
                refreshFragments();
            }
        }
    }

    @OnClick({R.id.ll_topbar_Left, R.id.ll_topbar_right, R.id.btn_next})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_topbar_Left:
                finishWithResult();
                break;
            case R.id.btn_next:
                finishWithResult();
                break;
            case R.id.ll_topbar_right:
                if (settingPopWin.isShowing()) {
                    settingPopWin.dismiss();
                } else {
                    settingPopWin.setProgress(dynamicFontSize);
                    settingPopWin.showAtLocation((View) findViewById(R.id.activity_exer_parse), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    // The window dims after a 200 ms delay, and only if the popup is still open,
                    // so a quick dismiss does not leave it dimmed.
                    Observable.timer(200, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long aLong) {
                                    if (settingPopWin.isShowing()) {
                                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                                        lp.alpha = 0.7f;
                                        getWindow().setAttributes(lp);
                                    }
                                }
                            });
                }
                break;
        }
    }
}
