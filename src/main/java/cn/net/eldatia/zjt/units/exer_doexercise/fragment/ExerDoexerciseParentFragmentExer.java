/*
 * Renders one group of exercise questions as a pager of question pages, with an optional tabbed
 * material panel above them that the user can resize. setupContent parses the group JSON passed in
 * through newInstance, builds the material pages and the first two question pages, and then adds
 * one more question page each time the pager settles on a new page. Each page is bound from its
 * page JSON plus the saved state the host activity returns for that question. Taps go through a
 * per-page ChildPagerClick to answer submission, the favorite and consolidate toggles, notes and
 * error correction. Results are graded against the question's answer key, counted on the
 * activity's groups, saved through the activity, and reflected in the activity's shared next
 * button. Multiple-choice picks live in selectedAnswers and are mirrored into the activity's
 * cached page JSON under userAnswer until they are graded.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import com.google.android.material.tabs.TabLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.pdu.widget.Alert;
import cn.net.eldatia.zjt.ui.adapter.GlideCircleTransform;
import cn.net.eldatia.zjt.units.exer_doexercise.adapter.ExerMaterialPagerAdapter;
import cn.net.eldatia.zjt.units.exer_doexercise.adapter.ExerNoteAdapter;
import cn.net.eldatia.zjt.units.exer_doexercise.adapter.ExerciseChildPagerAdapter;
import cn.net.eldatia.zjt.units.exer_doexercise.model.ExerCommonBean;
import cn.net.eldatia.zjt.units.exer_doexercise.model.ExerQuestionsBean;
import cn.net.eldatia.zjt.units.exer_doexercise.model.FeedbackBtnBean;
import cn.net.eldatia.zjt.units.exer_doexercise.model.NoteBean;
import cn.net.eldatia.zjt.units.exer_doexercise.page.BigImagePreviewActivity;
import cn.net.eldatia.zjt.units.exer_doexercise.page.ErrorCorrectionActivity;
import cn.net.eldatia.zjt.units.exer_doexercise.page.WriteNoteActivity;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.DrawableUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.LogUtil;
import cn.net.eldatia.zjt.widgets.DraweeSpan;
import cn.net.eldatia.zjt.widgets.DraweeTextView;
import cn.net.eldatia.zjt.widgets.QuestionChildViewPager;
import cn.net.eldatia.zjt.widgets.WrapHeightViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Relies on the host activity from ExerBaseFragment for font sizes, icon URLs, pageList, groups,
 * the next button and answer saving. The per-page lists childViews, childHolders and
 * selectedAnswers are all indexed by page position and grow together as pages are built.
 */
public class ExerDoexerciseParentFragmentExer extends ExerBaseFragment {

    /**
     * Bundle key under which newInstance stores the group JSON and from which onCreate reads it
     * back.
     */
    private static final String ARG_PARAM1 = "param1";

    /**
     * Whole group JSON; setupContent reads its uiList array, one entry per question page, and its
     * optional qdInfo array, one entry per material tab.
     */
    private String dataJson;

    /**
     * Public field holding the pager for this group's question pages; its adapter holds only the
     * pages built so far, and that list grows by one page per settle.
     */
    public QuestionChildViewPager childViewPager;
    private ExerciseChildPagerAdapter childPagerAdapter;

    private TabLayout materialTabLayout;
    private WrapHeightViewPager materialViewPager;
    private FrameLayout materialContainer;
    private FrameLayout tabContainer;
    private View tabUnderline;

    /**
     * Parsed uiList from dataJson; its size becomes pageCount.
     */
    private JSONArray uiList;

    private LinearLayout pageContent;
    private FrameLayout loadingLayout;
    private LinearLayout bottomDragLayout;
    /**
     * Pixel heights for the material panel: max is 60% and min is 40% of the activity's screen
     * height, set in initViews, so a 2000 px screen gives 1200 and 800; materialHeight records the
     * panel height measured after the first layout.
     */
    private int maxMaterialHeight, minMaterialHeight, contentWidth, materialHeight;
    /**
     * Filled lazily from the first page bound and only while empty, so every later page reuses
     * that first page's text1 and text2.
     */
    private String consolidateText, consolidateTextAlt; // 巩固按键默认显示文字
    /**
     * One note adapter is appended here for each bound question page, in creation order.
     */
    private List<ExerNoteAdapter> noteAdapters = new ArrayList<>();
    /**
     * uiList entries serialised back to JSON strings, one per page; createChildView and the submit
     * methods reparse them by page position.
     */
    private List<String> uiItems;


    // 元素字体大小
    private int tipTextSize, labelTextSize, buttonTextSize, titleTextSize;
    /**
     * Copied from the activity in initViews; questionTextSize and answerTextSize are re-read from
     * the activity in refreshTextSizes.
     */
    private int answerTextSize, questionTextSize;

    /**
     * Icon URLs copied from the activity; loadFavoriteIcon chooses between the favorite pair, and
     * bindChildView loads and tints the other two through CommonUtil.
     */
    private String favoriteIconOnUrl, favoriteIconOffUrl, questionIconUrl, noteIconUrl;
    /**
     * Per-page list of option keys currently ticked on a multiple-choice question, indexed by page
     * position; each ChildPagerClick constructor appends one empty list, so the indices follow
     * page creation order.
     */
    private List<List<String>> selectedAnswers = new ArrayList<>();

    /**
     * Timestamps around bindChildView, used only for the verbose timing log in createChildView.
     */
    private long startTime, endTime;

    /**
     * Idle icons for single-choice and true/false options, indexed 0 to 6 for A to G, 7 for t and
     * 8 for f; resultIcons and wrongResultIcons follow the same index order.
     */
    private int[] choiceIcons = {
            R.drawable.answer_a,
            R.drawable.answer_b,
            R.drawable.answer_c,
            R.drawable.answer_d,
            R.drawable.answer_e,
            R.drawable.answer_f,
            R.drawable.answer_g,
            R.drawable.npd_1,
            R.drawable.npd_2
    };
    /**
     * Icons that mark the correct option once a single-choice or true/false question is answered,
     * in the same index order as choiceIcons.
     */
    private int[] resultIcons = {
            R.drawable.r_1,
            R.drawable.r_2,
            R.drawable.r_3,
            R.drawable.r_4,
            R.drawable.r_5,
            R.drawable.r_6,
            R.drawable.r_7,
            R.drawable.rpd_1,
            R.drawable.rpd_2
    };
    // 错误答题结果图标
    private int[] wrongResultIcons = {
            R.drawable.w_1,
            R.drawable.w_2,
            R.drawable.w_3,
            R.drawable.w_4,
            R.drawable.w_5,
            R.drawable.w_6,
            R.drawable.w_7,
            R.drawable.wpd_1,
            R.drawable.wpd_2
    };
    // 多选空心选择图标
    private int[] blankChoiceIcons = {
            R.drawable.dc_1,
            R.drawable.dc_2,
            R.drawable.dc_3,
            R.drawable.dc_4,
            R.drawable.dc_5,
            R.drawable.dc_6,
            R.drawable.dc_7
    };
    // 多选实心选择图标
    private int[] checkedChoiceIcons = {
            R.drawable.ddc_1,
            R.drawable.ddc_2,
            R.drawable.ddc_3,
            R.drawable.ddc_4,
            R.drawable.ddc_5,
            R.drawable.ddc_6,
            R.drawable.ddc_7
    };
    // 多选正确答案图标(选择状态)
    private int[] correctChoiceIcons = {
            R.drawable.dr_1,
            R.drawable.dr_2,
            R.drawable.dr_3,
            R.drawable.dr_4,
            R.drawable.dr_5,
            R.drawable.dr_6,
            R.drawable.dr_7
    };
    // 多选未选题正确答案图标(选择状态)
    private int[] selectableChoiceIcons = {
            R.drawable.dn_1,
            R.drawable.dn_2,
            R.drawable.dn_3,
            R.drawable.dn_4,
            R.drawable.dn_5,
            R.drawable.dn_6,
            R.drawable.dn_7
    };


    /**
     * Question page views built so far, in page order; the same list is handed to
     * childPagerAdapter whenever it grows.
     */
    private List<View> childViews = new ArrayList<>();

    /**
     * Number of pages in this group, taken from uiList; submitAnswer compares it with currentPage
     * to decide whether to advance inside this pager or hand off to the activity.
     */
    public int pageCount = 0;
    /**
     * Compared with currentPage in the idle handler, so settling again on the same page neither
     * builds a page nor grades anything.
     */
    private int lastSettledPage = 0; // 最后一个已经稳定页面的位置

    /**
     * Text views of the material pages, kept so that refreshTextSizes can resize them.
     */
    private List<DraweeTextView> materialTextViews = new ArrayList<>();

    /**
     * Stores the group JSON in the arguments bundle, which survives fragment recreation; onCreate
     * restores it into dataJson.
     */
    public static ExerDoexerciseParentFragmentExer newInstance(String param1) {
        ExerDoexerciseParentFragmentExer fragment = new ExerDoexerciseParentFragmentExer();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, dataJson stays null.
        if (getArguments() != null) {
            dataJson = getArguments().getString(ARG_PARAM1);
        }
    }

    /**
     * Content building happens in initContent; this override does nothing.
     */
    @Override
    public void loadData() {

    }

    /**
     * Inflated once in createView; the view fields below are its children.
     */
    private View rootView;
    private FrameLayout containerLayout;

    /**
     * Inflates the parent layout, caches the views the rest of the fragment touches and applies
     * Style colours. No content is bound here; that waits for initContent.
     */
    @Override
    protected View createView() {
        rootView = View.inflate(activity, R.layout.fragment_exer_doexercise_parent_zjt, null);
        containerLayout = (FrameLayout) rootView.findViewById(R.id.fl_container);
        pageContent = (LinearLayout) rootView.findViewById(R.id.ll_page_content);
        loadingLayout = (FrameLayout) rootView.findViewById(R.id.fl_loading);
        bottomDragLayout = (LinearLayout) rootView.findViewById(R.id.buttom_tuodong);
        childViewPager = (QuestionChildViewPager) rootView.findViewById(R.id.vp_child_content); // 子页面Viewpager
        materialTabLayout = (TabLayout) rootView.findViewById(R.id.material_tablayout);
        materialViewPager = (WrapHeightViewPager) rootView.findViewById(R.id.material_viewpager);
        materialContainer = (FrameLayout) rootView.findViewById(R.id.fl_material_container);

        tabUnderline = rootView.findViewById(R.id.tablayout_underline);
        tabContainer = (FrameLayout) rootView.findViewById(R.id.tablayout_container);

        // Background and tab colours from the Style palette are applied once here; question pages
        // get their colours in applyStyles.
        loadingLayout.setBackgroundColor(Style.white1);
        containerLayout.setBackgroundColor(Style.white1);
        materialTabLayout.setBackgroundColor(Style.white1);
        materialTabLayout.setTabTextColors(Style.gray1, Style.themeA1);
        materialTabLayout.setSelectedTabIndicatorColor(Style.themeA1);
        tabContainer.setBackgroundColor(Style.white1);
        tabUnderline.setBackgroundColor(Style.gray4);

        materialContainer.setBackgroundColor(Style.gray5);

        return rootView;
    }

    @Override
    public void initContent() {
        // Guard on the base-class flags, so the build runs once, only after the view exists and
        // while the fragment is enabled and attached. contentLoaded, set at the end, stops a
        // second run that would duplicate pages, listeners and holders.
        if (!created || !enabled || contentLoaded || !isAdded()) return;
        // The content is hidden and the loading layer shown for the build; every step runs
        // synchronously inside this call, so both visibility swaps happen before it returns.
        pageContent.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        initViews();
        setupContent();
        loadingLayout.setVisibility(View.INVISIBLE);
        pageContent.setVisibility(View.VISIBLE);
        contentLoaded = true;


    }


    /**
     * Copies font sizes and icon URLs from the activity, wires the question pager's page listener,
     * computes the material height limits and links the material tabs to their pager. It must run
     * before setupContent, which reads these sizes and contentWidth.
     */
    private void initViews() {
        tipTextSize = activity.fontSize24;
        labelTextSize = activity.fontSize28;
        buttonTextSize = activity.fontSize30;
        questionTextSize = activity.boldFontSize30;
        answerTextSize = activity.boldFontSize28;
        titleTextSize = activity.fontSize32;
        favoriteIconOnUrl = activity.favoriteActiveIcon;
        favoriteIconOffUrl = activity.favoriteIcon;
        questionIconUrl = activity.questionIcon;
        noteIconUrl = activity.noteIcon;

        // Drives lazy page building, the bottom button and grading of the page just left.
        childViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // previousPage keeps the page being left so the idle handler can grade it later;
                // updateBottomButton reads the new currentPage, so both assignments must come
                // before it.
                previousPage = currentPage;
                currentPage = position;
                updateBottomButton();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE: {
                        LogUtil.logInfo("viewpager空闲状态");

                        // Work happens only when the pager settles on a page other than the last
                        // settled one. For example, swiping from page 1 to 2 sets lastSettledPage
                        // to 2, and a drag that springs back to page 2 is ignored.
                        if (lastSettledPage != currentPage) {
                            lastSettledPage = currentPage;

                            // Pages 0 and 1 exist from the start. Settling on page 1 builds page
                            // 2, so the page to the right is always built before the user can
                            // swipe to it.
                            addChildViews();
                            // Gives any newly built holder the activity's current question and
                            // answer sizes.
                            refreshTextSizes();

                            // 检测此前的页面是否答题
                            String answerList = activity.pageList.get(activity.currentPage);
                            // Reads the cached copy of this group from activity.pageList, where
                            // toggleMultipleChoice stores pending picks, not uiItems, which keeps
                            // the JSON as first loaded.
                            JSONObject json = JsonUtil.parseJsonObject(answerList);
                            JSONArray uiList = json.getJSONArray("uiList");
                            JSONObject ui = uiList.getJSONObject(previousPage);
                            JSONObject data = ui.getJSONObject("data");
                            JSONObject question = data.getJSONObject("question");

                            // A non-empty userAnswer means the page just left still has
                            // multiple-choice picks that were never submitted. checkAnswer grades
                            // them and clears the field, so coming back later does not grade them
                            // again.
                            String ans = question.getString("userAnswer");
                            if (!TextUtils.isEmpty(ans))
                                checkAnswer(activity.currentPage, previousPage);
                        }
                        break;
                    }
                    // The dragging and settling states are only logged.
                    case ViewPager.SCROLL_STATE_DRAGGING: {
                        LogUtil.logInfo("viewpager拖动状态");
                        break;
                    }
                    case ViewPager.SCROLL_STATE_SETTLING: {
                        LogUtil.logInfo("viewpager沉降状态");
                        break;
                    }
                }
            }
        });


        // 初始化材料的高度
        maxMaterialHeight = (int) (activity.screenHeight * 0.6);
        minMaterialHeight = (int) (activity.screenHeight * 0.4);
        // Text width for rich text and images: screen width minus 24 dp converted to pixels.
        contentWidth = activity.screenWidth - DensityUtil.dip2px(activity, 24);

        // 9 is the click slop in pixels: a touch that stays within 9 px of where it went down
        // still counts as a tap on the handle.
        bottomDragLayout.setOnTouchListener(new StackViewTouchListener(bottomDragLayout, 9));

        // Links the tabs to the material pager before setupContent gives that pager its adapter.
        // TabLayout then creates one tab per material page when the adapter arrives, and
        // setupContent relies on those tabs when it calls getTabAt.
        materialTabLayout.setupWithViewPager(materialViewPager);
        materialTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    /**
     * Sets the text and activity.nextButtonState of the shared next button for the page just
     * selected, but only when the group's first ui entry has type 3. nextType is the type of the
     * next group's first entry, or 0 on the last group or when that JSON does not parse.
     */
    private void updateBottomButton() {
        int groupPos = activity.currentPage; // 获取当前组的位置
        int currentPosition = currentPage; // 获取当前的位置
        // The next button belongs to the activity and is shared by every page and group.
        TextView view = activity.nextButton;
        String content;
        String answerList = activity.pageList.get(groupPos);


        int nextType = 0; // 下一组题的类型
        // Looks ahead only when a following group exists: with 5 groups, only groups 0 to 3 read
        // the type of the next one.
        if (groupPos < activity.pageList.size() - 1) {
            JSONObject json = JsonUtil.parseJsonObject(activity.pageList.get(groupPos + 1));
            if (json != null) {
                JSONArray uiList = json.getJSONArray("uiList");
                JSONObject ui = uiList.getJSONObject(0);
                nextType = ui.getIntValue("type");
            }
        }


        // The current group's first entry decides whether this method changes the button at all;
        // any other type leaves it untouched.
        JSONObject json = JsonUtil.parseJsonObject(answerList);
        JSONArray uiList = json.getJSONArray("uiList");
        JSONObject ui = uiList.getJSONObject(0);
        if (ui.getIntValue("type") == 3) { // 如果是单一题型, 直接修改底部按钮的内容
            ui = uiList.getJSONObject(currentPosition);
            JSONObject data = ui.getJSONObject("data");
            JSONObject question = data.getJSONObject("question");
            // With nextType 0, state 2 and the label for viewing the analysis are used while no
            // answer is saved, and state 3 with getNextStepText once one is. Otherwise, a
            // multiple-choice page with pending picks gets state 1; every other case takes its
            // text from getAnswerStepText.
            if (nextType == 0) {
                String qId = question.getString("id");
                String ansListTemp = activity.getAnswerData(qId);
                JSONObject temp = JsonUtil.parseJsonObject(ansListTemp);
                // getAnswerData returns the saved state for the question; an empty answer field
                // means it has not been answered yet.
                if (TextUtils.isEmpty(temp.getString("answer"))) {
                    activity.nextButtonState = 2;
                    content = "查看解析";
                } else {
                    activity.nextButtonState = 3;
                    content = activity.getNextStepText(qId, ui, nextType);
                }
            } else {
                String type = question.getString("t");
                if ("multiple".equals(type)) { // 多选题
                    String userAnswer = question.getString("userAnswer");
                    if (!TextUtils.isEmpty(userAnswer)) {
                        activity.nextButtonState = 1;
                        content = "选择完成";
                    } else {
                        content = activity.getAnswerStepText(ui, nextType);
                    }
                } else {
                    content = activity.getAnswerStepText(ui, nextType);
                }
            }
            view.setText(content);

        }

    }


    /**
     * Appends at most one page, the first index not yet built, and only while childViews is
     * shorter than uiItems. With 5 items and 3 built it builds index 3 only; with all 5 built it
     * does nothing and the adapter is not notified.
     */
    private void addChildViews() {
        int childViewCount = childViews.size();
        int groupCount = uiItems.size();
        int needCount = 1;
        if (childViewCount < groupCount) {
            for (int i = 0; i < groupCount; i++) {
                if (i >= childViewCount && needCount > 0) {
                    ChildViewHolder holder = new ChildViewHolder();
                    View child = createChildView(holder, uiItems.get(i), i);
                    childViews.add(child);
                    needCount--;
                }
            }
            childPagerAdapter.setPageViews(childViews);
            childPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Parses the group JSON, builds the material panel when qdInfo is present and builds question
     * pages 0 and 1. uiItems, pageCount and the pager adapter are set up here, and every later
     * method indexes pages by their position in uiList.
     */
    private void setupContent() {
        uiItems = new ArrayList<>();
        uiList = JsonUtil.parseJsonObject(dataJson).getJSONArray("uiList");

        // 保存总页数
        pageCount = uiList.size();

        // 先获取材料部分数据
        JSONArray qdInfo = JsonUtil.parseJsonObject(dataJson).getJSONArray("qdInfo");

        for (int i = 0; i < uiList.size(); i++) {
            JSONObject ui = uiList.getJSONObject(i);
            String v = ui.toJSONString();
            uiItems.add(v);

        }
        // When the qdInfo key is missing, the material panel is hidden entirely; an empty qdInfo
        // array still shows the panel, but with no tabs.
        if (qdInfo != null) { // 如果存在材料
            // 处理材料部分的数据
            materialContainer.setVisibility(View.VISIBLE);
            // Parallel arrays: index i holds the label and text of qdInfo entry i.
            String[] tabTitle = new String[qdInfo.size()];
            String[] pageText = new String[qdInfo.size()];

            for (int i = 0; i < qdInfo.size(); i++) {
                JSONObject obj = qdInfo.getJSONObject(i);
                tabTitle[i] = obj.getString("label");
                pageText[i] = obj.getString("text");
            }


            // One inflated page per material entry, each rendering its text through parseRichText
            // at contentWidth so that embedded images fit the width.
            List<View> pageViews = new ArrayList<>();
            for (int j = 0; j < pageText.length; j++) {
                // 创建显示材料的页面
                View pageView = View.inflate(activity,
                        R.layout.fragment_exer_material_zjt, null);
                DraweeTextView textView = (DraweeTextView) pageView.findViewById(R.id.tv_material_content);
                materialTextViews.add(textView);
                SpannableStringBuilder content = parseRichText(pageText[j], contentWidth);
                textView.setContent(content);
                textView.setOnImageClickListener(new ImageClickListener());
                textView.setTextSize(questionTextSize);
                pageViews.add(pageView);
            }
            ExerMaterialPagerAdapter materialViewPagerAdapter = new ExerMaterialPagerAdapter(pageViews, tabTitle);
            materialViewPager.setAdapter(materialViewPagerAdapter);
            // Zero measure specs are UNSPECIFIED, letting the wrap-height pager work out its
            // natural height before the first real layout.
            materialViewPager.measure(0, 0);

            // After the first layout, the panel is cut down to minMaterialHeight if its content
            // made it taller. On a 2000 px screen, a panel laid out at 1100 px becomes 800. The
            // listener removes itself, so later layouts, including drag resizing, are not clamped
            // again.
            materialContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    materialContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    materialHeight = materialContainer.getHeight();
                    if (materialHeight > minMaterialHeight) {
                        ViewGroup.LayoutParams layoutParams = materialContainer.getLayoutParams();
                        layoutParams.height = minMaterialHeight;
                        materialContainer.setLayoutParams(layoutParams);
                    }
                }
            });

            // 添加自定义的tab
            tabTitleViews = new ArrayList<>();
            for (int i = 0; i < materialViewPagerAdapter.getCount(); i++) {
                TextView textView = new TextView(activity);
                textView.setText(materialViewPagerAdapter.getPageTitle(i));
                textView.setTextSize(SkbApp.style.fontsize(32, false));
                textView.setGravity(Gravity.CENTER);
                if (i == 0) {
                    textView.setTextColor(Style.themeA1);
                } else {
                    textView.setTextColor(Style.black1);
                }
                tabTitleViews.add(textView);
                // getTabAt relies on the tabs that setupWithViewPager created from the adapter, so
                // there is one tab for each material page.
                materialTabLayout.getTabAt(i).setCustomView(textView);
            }
            // On selection, every custom label is recoloured: the theme colour for the selected
            // tab, gray1 for the rest. The unselected and reselected callbacks need nothing
            // because of this.
            materialTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int selectPosition = tab.getPosition();
                    for (int i = 0; i < tabTitleViews.size(); i++) {
                        if (i == selectPosition) {
                            tabTitleViews.get(i).setTextColor(Style.themeA1);
                        } else {
                            tabTitleViews.get(i).setTextColor(Style.gray1);
                        }
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

        } else { // 如果没有材料
            materialContainer.setVisibility(View.GONE);
        }


        // Only pages 0 and 1 are built up front; addChildViews builds the rest one at a time as
        // the user settles on each page, keeping the first bind to two pages.
        for (int i = 0; i < uiItems.size(); i++) {
            if (i < 2) {
                ChildViewHolder holder = new ChildViewHolder();
                View child = createChildView(holder, uiItems.get(i), i);
                childViews.add(child);
            }
        }

        // An existing adapter is reused and notified; otherwise a new one is created. childViews
        // is the list passed in both cases.
        if (childPagerAdapter == null) {
            childPagerAdapter = new ExerciseChildPagerAdapter(childViews);
            childViewPager.setAdapter(childPagerAdapter);
        } else {
            childPagerAdapter.setPageViews(childViews);
            childPagerAdapter.notifyDataSetChanged();
        }


    }

    /**
     * Inflates one question page, stores its views in the holder, then styles and binds it;
     * currentPosition is the page's index in uiItems.
     */
    private View createChildView(ChildViewHolder holder, String ui, int currentPosition) {
        // The holder is added before binding, so it lands at the page's own index only when pages
        // are created in order, as setupContent and addChildViews do. childHolders.get(position)
        // in the submit methods depends on this.
        childHolders.add(holder);
        View childView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_exer_doexercise_zjt, null);

        holder.rootLayout = (FrameLayout) childView.findViewById(R.id.fragment_do_exercise);
        holder.titleContainer = (LinearLayout) childView.findViewById(R.id.ll_title_container);
        holder.answerContainer = (LinearLayout) childView.findViewById(R.id.ll_qv_container);
        holder.groupText = (TextView) childView.findViewById(R.id.tv_group); // 题型
        holder.currentPosText = (TextView) childView.findViewById(R.id.tv_current_pos); // 当前进度
        holder.sumPosText = (TextView) childView.findViewById(R.id.tv_sum_pos); // 总进度
        holder.questionContent = (DraweeTextView) childView.findViewById(R.id.tv_question_content); // 题目内容
        holder.orderLayout = (LinearLayout) childView.findViewById(R.id.ll_order); // 题型和进度的整体容器
        holder.questionTypeText = (TextView) childView.findViewById(R.id.tv_question_type); // 独立题型
        holder.consolidateView = (TextView) childView.findViewById(R.id.tv_consolidate); // 巩固文字
        holder.consolidateLayout = (FrameLayout) childView.findViewById(R.id.fl_consolidate); // 巩固
        holder.favoriteLayout = (FrameLayout) childView.findViewById(R.id.fl_favorite); // 收藏
        holder.underline = childView.findViewById(R.id.underline); // 巩固下面的底线

        holder.favoriteIcon = (ImageView) childView.findViewById(R.id.iv_favorite); // 收藏
        holder.answerIconA = (ImageView) childView.findViewById(R.id.answer_a); // A圈圈
        holder.answerTextA = (DraweeTextView) childView.findViewById(R.id.answer_text_a); // A答案
        holder.answerLayoutA = (LinearLayout) childView.findViewById(R.id.linear_answer_a); // A答案
        holder.answerIconB = (ImageView) childView.findViewById(R.id.answer_b); // B圈圈
        holder.answerTextB = (DraweeTextView) childView.findViewById(R.id.answer_text_b); // B答案
        holder.answerLayoutB = (LinearLayout) childView.findViewById(R.id.linear_answer_b); // B答案
        holder.answerIconC = (ImageView) childView.findViewById(R.id.answer_c); // C圈圈
        holder.answerTextC = (DraweeTextView) childView.findViewById(R.id.answer_text_c); // C答案
        holder.answerLayoutC = (LinearLayout) childView.findViewById(R.id.linear_answer_c); // C答案
        holder.answerIconD = (ImageView) childView.findViewById(R.id.answer_d); // D圈圈
        holder.answerTextD = (DraweeTextView) childView.findViewById(R.id.answer_text_d); // D答案
        holder.answerLayoutD = (LinearLayout) childView.findViewById(R.id.linear_answer_d); // D答案
        holder.answerIconE = (ImageView) childView.findViewById(R.id.answer_e); // E圈圈
        holder.answerTextE = (DraweeTextView) childView.findViewById(R.id.answer_text_e); // E答案
        holder.answerLayoutE = (LinearLayout) childView.findViewById(R.id.linear_answer_e); // E答案
        holder.answerIconF = (ImageView) childView.findViewById(R.id.answer_f); // F圈圈
        holder.answerTextF = (DraweeTextView) childView.findViewById(R.id.answer_text_f); // F答案
        holder.answerLayoutF = (LinearLayout) childView.findViewById(R.id.linear_answer_f); // F答案
        holder.answerIconG = (ImageView) childView.findViewById(R.id.answer_g); // G圈圈
        holder.answerTextG = (DraweeTextView) childView.findViewById(R.id.answer_text_g); // G答案
        holder.answerLayoutG = (LinearLayout) childView.findViewById(R.id.linear_answer_g); // G答案
        holder.answerIconTrue = (ImageView) childView.findViewById(R.id.answer_true); // √圈圈
        holder.answerTextTrue = (TextView) childView.findViewById(R.id.answer_text_true); // √答案
        holder.answerLayoutTrue = (LinearLayout) childView.findViewById(R.id.linear_answer_true); // √答案
        holder.answerIconFalse = (ImageView) childView.findViewById(R.id.answer_false); // ×圈圈
        holder.answerTextFalse = (TextView) childView.findViewById(R.id.answer_text_false); // ×答案
        holder.answerLayoutFalse = (LinearLayout) childView.findViewById(R.id.linear_answer_false); // ×答案
        holder.answerTextNo = (TextView) childView.findViewById(R.id.answer_text_no); // 不会答案
        holder.answerLayoutNo = (LinearLayout) childView.findViewById(R.id.linear_answer_no); // 不会答案
        holder.choiceQuestionLayout = (LinearLayout) childView.findViewById(R.id.linear_choice_question); // 选择题
        holder.trueFalseLayout = (LinearLayout) childView.findViewById(R.id.true_or_false_questions); // 判断题
        holder.underline2 = childView.findViewById(R.id.underline2);
        holder.underline3 = childView.findViewById(R.id.underline3);
        holder.underline4 = childView.findViewById(R.id.underline4);
        holder.underline5 = childView.findViewById(R.id.underline5);
        holder.underline6 = childView.findViewById(R.id.underline6);
        holder.underline7 = childView.findViewById(R.id.underline7);
        holder.answerLine = childView.findViewById(R.id.answer_line);
        holder.middleWhiteSpace = childView.findViewById(R.id.middle_white_space);
        holder.bottomWhiteSpace = childView.findViewById(R.id.bottom_white_space);
        holder.correctAnswerTitle = (TextView) childView.findViewById(R.id.tv_correct_answer_title); // 正确答案title
        holder.correctAnswer = (TextView) childView.findViewById(R.id.tv_correct_answer); // 正确答案
        holder.yourAnswerTitle = (TextView) childView.findViewById(R.id.tv_your_answer_title); // 你的答案title
        holder.yourAnswer = (TextView) childView.findViewById(R.id.tv_your_answer); // 你的答案
        holder.parsemanTitle = (TextView) childView.findViewById(R.id.tv_parseman_title); // 金牌讲师title
        holder.parsemanName = (TextView) childView.findViewById(R.id.tv_parseman_name); // 讲师名字
        holder.parsemanContent = (DraweeTextView) childView.findViewById(R.id.tv_parseman_content); // 金牌讲师解析内容
        holder.noteTitle = (TextView) childView.findViewById(R.id.tv_note_title); // 笔记内容title
        holder.parseAnswerBg = (LinearLayout) childView.findViewById(R.id.ll_parse_answer_bg); // 答案解析背景
        holder.bottomParseLayout = (LinearLayout) childView.findViewById(R.id.ll_bottom_parse); // 答案解析整体背景
        holder.parsemanHead = (ImageView) childView.findViewById(R.id.iv_parseman_head); // 讲师头像
        holder.questionIcon = (ImageView) childView.findViewById(R.id.iv_question); // 题目纠错按钮
        holder.writeNoteIcon = (ImageView) childView.findViewById(R.id.iv_write_note); // 写笔记按钮

        holder.pointLabelLayout = (TagFlowLayout) childView.findViewById(R.id.tfl_point_label); // 知识点标签
        holder.bottomNoteLayout = (LinearLayout) childView.findViewById(R.id.ll_bottom_note);
        holder.noteRecyclerView = (EasyRecyclerView) childView.findViewById(R.id.erv_note);
        holder.shoppingLinkLayout = (LinearLayout) childView.findViewById(R.id.ll_shopping_link); // 购物链接
        holder.shoppingText = (TextView) childView.findViewById(R.id.tv_shopping_text);
        holder.shoppingButton = (TextView) childView.findViewById(R.id.tv_shopping_button);

        holder.scrollView = (ScrollView) childView.findViewById(R.id.scroll_view);
        // Styling comes before binding, because bindChildView and showAnswerState change icons,
        // visibility and enabled state on top of the styled views.
        applyStyles(holder);

        // Times only the bind step, for the verbose log below.
        startTime = System.currentTimeMillis();
        bindChildView(holder, ui, currentPosition);
        endTime = System.currentTimeMillis();
        LogUtil.logVerbose("3=" + (endTime - startTime));

        return childView;
    }

    /**
     * Applies the cached font sizes, Style colours and press-state backgrounds to one holder; it
     * sets no content and no listeners apart from the two below.
     */
    private void applyStyles(ChildViewHolder holder) {
        // When the activity has dynamicInfo, the row holding the group title and the progress
        // counter is hidden.
        if (activity.dynamicInfo != null) {
            holder.orderLayout.setVisibility(View.GONE);
        }

        holder.parsemanTitle.setTextSize(tipTextSize); // 金牌讲师title字体尺寸
        holder.consolidateView.setTextSize(tipTextSize); // 巩固 字体修改
        holder.groupText.setTextSize(labelTextSize); // 题型 字体修改
        holder.currentPosText.setTextSize(labelTextSize); // 当前进度 字体修改
        holder.sumPosText.setTextSize(labelTextSize); // 总进度 字体修改
        holder.questionTypeText.setTextSize(labelTextSize); // 独立题型 字体修改
        holder.correctAnswerTitle.setTextSize(labelTextSize); // 正确答案title 字体修改
        holder.yourAnswerTitle.setTextSize(labelTextSize); // 你的答案title 字体修改
        holder.parsemanName.setTextSize(labelTextSize); // 讲师名字 字体修改
        holder.answerTextA.setTextSize(answerTextSize); // A答案 字体修改
        holder.answerTextB.setTextSize(answerTextSize); // B答案 字体修改
        holder.answerTextC.setTextSize(answerTextSize); // C答案 字体修改
        holder.answerTextD.setTextSize(answerTextSize); // D答案 字体修改
        holder.answerTextE.setTextSize(answerTextSize); // E答案 字体修改
        holder.answerTextF.setTextSize(answerTextSize); // F答案 字体修改
        holder.answerTextG.setTextSize(answerTextSize); // G答案 字体修改
        holder.answerTextTrue.setTextSize(answerTextSize); // √答案 字体修改
        holder.answerTextFalse.setTextSize(answerTextSize); // ×答案 字体修改
        holder.answerTextNo.setTextSize(answerTextSize); // 不会答案 字体修改
        holder.questionContent.setTextSize(questionTextSize); // 题目内容 字体修改
        holder.parsemanContent.setTextSize(questionTextSize); // 金牌讲师解析内容 字体修改
        holder.shoppingText.setTextSize(buttonTextSize); // 购买链接 字体修改
        holder.shoppingButton.setTextSize(buttonTextSize); // 购买链接 字体修改
        holder.noteTitle.setTextSize(titleTextSize); // 笔记内容title 字体修改


        holder.groupText.setTextColor(Style.gray1); // 题型
        holder.currentPosText.setTextColor(Style.green1); // 当前进度
        holder.sumPosText.setTextColor(Style.gray1); // 总进度
        holder.questionTypeText.setTextColor(Style.gray1); // 独立题型
        holder.questionContent.setTextColor(Style.gray1); // 题目内容
        holder.correctAnswerTitle.setTextColor(Style.gray1); // 正确答案title
        holder.yourAnswerTitle.setTextColor(Style.gray1); // 你的答案title
        holder.correctAnswer.setTextColor(Style.green1); // 正确答案内容
        holder.yourAnswer.setTextColor(Style.red1);
        holder.parsemanName.setTextColor(Style.gray1); // 讲师名字
        holder.parsemanTitle.setTextColor(Style.gray3); // 金牌讲师title
        holder.parsemanContent.setTextColor(Style.gray1); // 金牌讲师解析内容
        holder.shoppingText.setTextColor(Style.gray1); // 点击查看链接文字
        holder.shoppingButton.setTextColor(Style.themeA1); // 点击查看链接文字
        holder.shoppingButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 添加下划线
        holder.shoppingButton.getPaint().setAntiAlias(true);//抗锯齿

        holder.underline.setBackgroundColor(Style.gray4); // 巩固下面的底部横线
        holder.underline2.setBackgroundColor(Style.gray4); // 题目和选项中间的横线
        holder.underline3.setBackgroundColor(Style.gray4); // 选项间的横线
        holder.underline4.setBackgroundColor(Style.gray4); // 选项间的横线
        holder.underline5.setBackgroundColor(Style.gray4); // 选项间的横线
        holder.underline6.setBackgroundColor(Style.gray4); // 选项间的横线
        holder.underline7.setBackgroundColor(Style.gray4); // 选项间的横线
        holder.parseAnswerBg.setBackgroundColor(Style.gray6); // 金牌讲师解析背景颜色

        // 下面是修改按钮的背景颜色以及图标
        holder.answerTextA.setTextColor(Style.gray2); // A答案
        // A transparent highlight colour keeps the clickable option text from showing a tint when
        // tapped.
        holder.answerTextA.setHighlightColor(ContextCompat.getColor(activity, R.color.transparent));
        holder.answerTextB.setTextColor(Style.gray2); // B答案
        holder.answerTextB.setHighlightColor(ContextCompat.getColor(activity, R.color.transparent));
        holder.answerTextC.setTextColor(Style.gray2); // C答案
        holder.answerTextC.setHighlightColor(ContextCompat.getColor(activity, R.color.transparent));
        holder.answerTextD.setTextColor(Style.gray2); // D答案
        holder.answerTextD.setHighlightColor(ContextCompat.getColor(activity, R.color.transparent));
        holder.answerTextE.setTextColor(Style.gray2); // E答案
        holder.answerTextE.setHighlightColor(ContextCompat.getColor(activity, R.color.transparent));
        holder.answerTextF.setTextColor(Style.gray2); // F答案
        holder.answerTextF.setHighlightColor(ContextCompat.getColor(activity, R.color.transparent));
        holder.answerTextG.setTextColor(Style.gray2); // G答案
        holder.answerTextG.setHighlightColor(ContextCompat.getColor(activity, R.color.transparent));
        holder.answerTextTrue.setTextColor(Style.gray2); // √答案
        holder.answerTextFalse.setTextColor(Style.gray2); // ×答案
        holder.answerTextNo.setTextColor(Style.gray2); // 不会 答案

        holder.answerLine.setBackgroundColor(Style.white1); // 答案和操作按钮中间的横线
        holder.middleWhiteSpace.setBackgroundColor(Style.gray5); // 题目和笔记中间的白点
        holder.bottomWhiteSpace.setBackgroundColor(Style.gray5); // 笔记下面的白点

        holder.consolidateView.setBackgroundResource(R.drawable.btn_consolidate_bg); // 巩固按钮背景


        holder.rootLayout.setBackgroundColor(Style.white1); // 最外层布局背景
        holder.titleContainer.setBackgroundColor(Style.white1); // 题目内容背景
        holder.answerContainer.setBackgroundColor(Style.white1); // 正确答案和你的答案 背景
        holder.bottomNoteLayout.setBackgroundColor(Style.white1); // 笔记内容背景
        holder.choiceQuestionLayout.setBackgroundColor(Style.white1); // 选择题答案 背景
        holder.bottomParseLayout.setBackgroundColor(Style.white1); // 金牌讲师解析 背景
        holder.shoppingLinkLayout.setBackgroundColor(Style.white1); // 关于购买的背景


        // A rounded white background normally and gray5 while pressed, with corner radius 1; the
        // two drawables are shared by every state list built below.
        Drawable normalDrawable = DrawableUtil.createRoundRectDrawable(Style.white1, 1);
        Drawable pressDrawable = DrawableUtil.createRoundRectDrawable(Style.gray5, 1);
        holder.answerLayoutNo.setBackground(DrawableUtil.createStateListDrawable(normalDrawable, pressDrawable)); // 不会按钮
        // 选择题按钮修改背景色
        holder.answerLayoutA.setBackground(DrawableUtil.createStateListDrawable(normalDrawable, pressDrawable));
        holder.answerLayoutB.setBackground(DrawableUtil.createStateListDrawable(normalDrawable, pressDrawable));
        holder.answerLayoutC.setBackground(DrawableUtil.createStateListDrawable(normalDrawable, pressDrawable));
        holder.answerLayoutD.setBackground(DrawableUtil.createStateListDrawable(normalDrawable, pressDrawable));
        holder.answerLayoutE.setBackground(DrawableUtil.createStateListDrawable(normalDrawable, pressDrawable));
        holder.answerLayoutF.setBackground(DrawableUtil.createStateListDrawable(normalDrawable, pressDrawable));
        holder.answerLayoutG.setBackground(DrawableUtil.createStateListDrawable(normalDrawable, pressDrawable));
        // √×按钮修改背景色
        holder.answerLayoutTrue.setBackground(DrawableUtil.createStateListDrawable(normalDrawable, pressDrawable));
        holder.answerLayoutFalse.setBackground(DrawableUtil.createStateListDrawable(normalDrawable, pressDrawable));

        // 设置笔记列表不能滑动
        holder.noteRecyclerView.setLayoutManager(new LinearLayoutManager(activity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        // Returns false, so the touch is not consumed and the row's normal click handling still
        // runs.
        holder.answerLayoutTrue.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
    }

    /**
     * Binds one question page. Answer, favorite and consolidate state come from
     * activity.getAnswerData, which is the saved state rather than the page JSON. A saved answer
     * is rendered immediately, so revisited pages reopen locked.
     */
    private void bindChildView(final ChildViewHolder holder, String ui, int currentPosition) {

        // cur_group_index and cur_question_index locate the question in activity.groups, both for
        // the progress text and for recording results.
        JSONObject data = JsonUtil.parseJsonObject(ui).getJSONObject("data");
        final int groupIndex = data.getIntValue("cur_group_index");
        final int questionIndex = data.getIntValue("cur_question_index");
        final JSONObject questionJson = data.getJSONObject("question");
        String groupText = data.getString("group_title");
        String questionType = data.getString("question_type");
        final ExerQuestionsBean question = JsonUtil.toJavaObject(questionJson, ExerQuestionsBean.class);
        // 解析自己的笔记和第三方笔记部分
        String noteHint = data.getJSONObject("doexercise").getJSONObject("notearea").getString("text_noselfnote");
        // The self note must be present: its text c goes to the click handler for the write-note
        // screen, and the bean itself later heads the note list.
        final NoteBean selfNote = JsonUtil.toJavaObject(data.getJSONObject("note").getJSONObject("self"), NoteBean.class);


        // Saved state keyed by question id: wstatus is the consolidate state (only 1 and 3 show
        // the button), favorite is the flag, and answer is the recorded attempt, if any.
        String ansList = activity.getAnswerData(question.id);
        JSONObject json = JsonUtil.parseJsonObject(ansList);
        final int answerState = json.getIntValue("wstatus"); // 获取此题巩固的状态
        boolean isFavorite = json.getBooleanValue("favorite"); // 记录此题是否收藏

        // One click handler per page, shared by all of the page's clickable views. It keeps its
        // own mutable copies of answerState and isFavorite, and its constructor appends this
        // page's entry to selectedAnswers.
        ChildPagerClick clicker = new ChildPagerClick(holder, answerState, isFavorite, question, groupIndex, questionIndex, currentPosition, selfNote.c); // 点击事件

        // 初始化控件的控件
        holder.favoriteLayout.setOnClickListener(clicker); // 点击收藏
        holder.consolidateLayout.setOnClickListener(clicker); // 巩固简化
        holder.answerLayoutA.setOnClickListener(clicker); // 选择A布局
        holder.answerTextA.setOnClickListener(clicker); // 选择A文本
        holder.answerLayoutB.setOnClickListener(clicker); // 选择B布局
        holder.answerTextB.setOnClickListener(clicker); // 选择B文本
        holder.answerLayoutC.setOnClickListener(clicker); // 选择C布局
        holder.answerTextC.setOnClickListener(clicker); // 选择C文本
        holder.answerLayoutD.setOnClickListener(clicker); // 选择D布局
        holder.answerTextD.setOnClickListener(clicker); // 选择D文本
        holder.answerLayoutE.setOnClickListener(clicker); // 选择E布局
        holder.answerTextE.setOnClickListener(clicker); // 选择E文本
        holder.answerLayoutF.setOnClickListener(clicker); // 选择F布局
        holder.answerTextF.setOnClickListener(clicker); // 选择F文本
        holder.answerLayoutG.setOnClickListener(clicker); // 选择G布局
        holder.answerTextG.setOnClickListener(clicker); // 选择G文本
        holder.answerLayoutTrue.setOnClickListener(clicker); // 选择√
        holder.answerLayoutFalse.setOnClickListener(clicker); // 选择×
        holder.answerLayoutNo.setOnClickListener(clicker); // 选择不会
        holder.shoppingButton.setOnClickListener(clicker); // 购买链接提交
        holder.writeNoteIcon.setOnClickListener(clicker); // 写笔记
        holder.questionIcon.setOnClickListener(clicker); // 错题修正提交


        holder.groupText.setText(groupText); // 显示题目分类的文字
        // Shown one-based against the size of that group's questionList; questionIndex 0 in a
        // 20-question group shows 1 and /20.
        holder.currentPosText.setText(questionIndex + 1 + "");
        holder.sumPosText.setText("/" + activity.groups.get(groupIndex).questionList.size());
        holder.questionTypeText.setText(questionType); // 显示题目分类的文字
        // 巩固内容的修改
        if (TextUtils.isEmpty(consolidateText))
            consolidateText = data.getJSONObject("doexercise").getJSONObject("header").getJSONObject("btn_consolidate").getString("text1");
        if (TextUtils.isEmpty(consolidateTextAlt))
            consolidateTextAlt = data.getJSONObject("doexercise").getJSONObject("header").getJSONObject("btn_consolidate").getString("text2");
        // Applies the saved consolidate state and favorite flag, then loads the error-correction
        // icon tinted gray2 and the note icon tinted in the theme colour.
        updateConsolidateButton(answerState, holder.consolidateView, holder.consolidateLayout); // 更新巩固按钮
        loadFavoriteIcon(isFavorite, holder.favoriteIcon); // 更新收藏图标
        CommonUtil.loadBitmapInto(questionIconUrl, Style.gray2, holder.questionIcon);
        CommonUtil.loadBitmapInto(noteIconUrl, Style.themeA1, holder.writeNoteIcon);


        //显示题目内容
        String content = question.c.c;
        // The question text may contain image tags; parseRichText turns them into image spans
        // sized for contentWidth.
        SpannableStringBuilder ssb = parseRichText(content, contentWidth);
        holder.questionContent.setContent(ssb);
        holder.questionContent.setOnImageClickListener(new ImageClickListener());

        // Options are drawn before any saved answer is applied, because showAnswerState overwrites
        // the icons that bindOptions sets.
        bindOptions(question, holder); // 显示选项内容

        JSONObject answer = json.getJSONObject("answer");
        if (answer != null) { // 如果已经答题,显示答题的结果
            String userAnswer = answer.getString("a");
            // r holds the 1 or 0 written by saveAnswer; getString turns the number into text and
            // parseInt reads it back.
            int result = Integer.parseInt(answer.getString("r"));
            showAnswerState(userAnswer, result, holder, question);
        }

        // 显示答案解析
        JSONObject answerArea = data.getJSONObject("doexercise").getJSONObject("answerarea");
        String correctText = answerArea.getString("text1");
        String incorrectText = answerArea.getString("text2");
        holder.correctAnswerTitle.setText(correctText);
        holder.yourAnswerTitle.setText(incorrectText);

        String answerText = "";
        // Turns the answer key into display text. t shows the first option's text, and ? and f
        // show fixed words. Multiple-choice keys get commas replaced with the enumeration comma,
        // so A,C becomes A、C. Any other key is shown as it is.
        if ("t".equals(question.a.a)) {
            answerText = question.a.opt.get(0).c;
        } else if ("?".equals(question.a.a)) {
            answerText = "不会";
        } else if ("f".equals(question.a.a)) {
            answerText = "错";
        } else if ("multiple".equals(question.t)) {
            answerText = question.a.a.replace(",", "、");
        } else {
            answerText = question.a.a;
        }
        holder.correctAnswer.setText(answerText);

        // 显示讲解人员的信息
        JSONObject parsemanJson = data.getJSONObject("parseman");
        // Without a parseman object, the head, name and title views keep their layout defaults.
        if (parsemanJson != null) {
            String imgUrl = parsemanJson.getString("portrait");
            Glide.with(SkbApp.getInstance())
                    .load(imgUrl)
                    .transform(new GlideCircleTransform(getContext()))
                    .into(holder.parsemanHead);

            String name = parsemanJson.getString("name");
            holder.parsemanName.setText(name);

            String parsemanText = parsemanJson.getString("title");
            holder.parsemanTitle.setText(parsemanText);
        }

        // 显示题目解析
        String parseContent = question.p.c;
        // The plain text is set first and then replaced by the rich text that parseRichText builds
        // from the same string.
        holder.parsemanContent.setText(parseContent);

        SpannableStringBuilder rst = parseRichText(parseContent, contentWidth);
        holder.parsemanContent.setContent(rst);
        holder.parsemanContent.setOnImageClickListener(new ImageClickListener());

        // 根据后台的设置显示购买链接
        holder.shoppingText.setText(activity.commonBean.parse.shopping_text);
        holder.shoppingButton.setText(activity.commonBean.parse.shopping_btn);
        // qualified decides what the user sees: the analysis text, or the purchase link in its
        // place.
        if (activity.qualified) {
            holder.shoppingLinkLayout.setVisibility(View.GONE);
            holder.parsemanContent.setVisibility(View.VISIBLE);
        } else {
            holder.shoppingLinkLayout.setVisibility(View.VISIBLE);
            holder.parsemanContent.setVisibility(View.GONE);
        }

        // 显示知识点标签
        final List<FeedbackBtnBean> feedbackButtons = new ArrayList<>();
        // p_n is a comma-separated label list, and an empty string yields no labels. For example,
        // "a,b" gives two label tags.
        String[] tagTexts = new String[0];
        if (!question.p_n.equals("")) {
            tagTexts = question.p_n.split(",");
        }
        for (int i = 0; i < tagTexts.length; i++) {
            FeedbackBtnBean feedbackBtnBean = new FeedbackBtnBean();
            feedbackBtnBean.type = "label";
            feedbackBtnBean.btn = tagTexts[i];
            feedbackButtons.add(feedbackBtnBean);
        }

        // An optional configured button from the shared data pool is appended after the labels;
        // its type decides both how it is styled and what a click does.
        JSONObject qqJson = Pdu.dataPool.getJsonObject("u.exer_doexercise.data.config.qq_group");
        if (qqJson != null) {
            FeedbackBtnBean feedbackBtnBean = JsonUtil.toJavaObject(qqJson, FeedbackBtnBean.class);
            feedbackButtons.add(feedbackBtnBean);
        }

        holder.pointLabelLayout.setAdapter(new PointLabelAdapter(feedbackButtons));
        // Only tags whose type contains qq act on a click, opening the group with the key taken
        // from their data; label tags do nothing.
        holder.pointLabelLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                FeedbackBtnBean feedBack = feedbackButtons.get(position);
                if (feedBack.type.contains("qq")) {
                    openQqGroup(feedbackButtons.get(position).data.androidkey);
                }
                return false;
            }
        });


        // 设置笔记的内容
        String noteTitle = data.getJSONObject("doexercise").getJSONObject("notearea").getString("title");
        holder.noteTitle.setText(noteTitle);

        // A new adapter for each page, also appended to noteAdapters.
        ExerNoteAdapter adapter = new ExerNoteAdapter(activity, question.id, noteHint, activity.subjectKey);

        noteAdapters.add(adapter);
        holder.noteRecyclerView.setAdapter(adapter);
        // 获取第三方笔记内容
        JSONObject note = JsonUtil.parseJsonObject(ui).getJSONObject("data").getJSONObject("note");
        // The own note is put first and flagged isSelf, ahead of the other notes, and the last
        // note in the list gets isEnd. One other note gives self then other, with isEnd on the
        // other; no other notes gives self alone, with isEnd on self.
        List<NoteBean> otherNoteList = note.getJSONArray("other").toJavaList(NoteBean.class);
        selfNote.isSelf = true;
        otherNoteList.add(0, selfNote);

        ArrayList<Object> items = new ArrayList<>();
        for (int i = 0; i < otherNoteList.size(); i++) {
            NoteBean noteBean = otherNoteList.get(i);
            if (i == otherNoteList.size() - 1) {
                noteBean.isEnd = true;
            }
            items.add(noteBean);

        }

        // When more notes exist, an empty string is added after the notes as an extra item, so the
        // adapter receives a mix of NoteBean and String items.
        if (note.getBooleanValue("more")) {
            items.add("");
        }

        adapter.addAll(items);


    }

    @NonNull
    private SpannableStringBuilder parseRichText(String content, int desiredWidth) {
        List<String> textList = splitImageTags(content);
        final SpannableStringBuilder ssb = new SpannableStringBuilder();
        int displayWidth = desiredWidth;
        for (int i = 0; i < textList.size(); i++) {
            String text = textList.get(i);
            // Each piece from splitImageTags is either plain text or one whole tag; tags are
            // recognised by this prefix.
            if (text.startsWith("[img")) {
                int start = ssb.length();
                ssb.append("[img]");
                String sizeRegex = "\\(\\d+,\\d+\\)";

                // Strips the five-character opening and the closing bracket, leaving the tag body.
                // The size part is then removed from it, and what remains is given to DraweeSpan
                // as the image source.
                String imgTag = text.substring(5, text.length() - 1);
                Matcher m = Pattern.compile(sizeRegex).matcher(imgTag);
                String sizeText = "(100,100)"; //给定一个默认的尺寸
                // Only the first (digits,digits) group in the tag is used.
                if (m.find()) {
                    sizeText = m.group();
                }
                imgTag = imgTag.replace(sizeText, "");
                sizeText = sizeText.substring(1, sizeText.length() - 1);

                String[] sizeArray = sizeText.split(",");
                // A height of 0 makes widthRatio infinite, which gives a displayHeight of 0.
                int originWidth = Integer.parseInt(sizeArray[0]);
                int originHeight = Integer.parseInt(sizeArray[1]);

                float widthRatio = originWidth * 1.0f / originHeight; // 宽高比
                // Worked example with desiredWidth 1008: a 300x200 image doubles to 600 wide and
                // 400 tall. A 600x400 image would double to 1200, which is not below 1008, so it
                // gets width 1008 and height (int)(1008 / 1.5) = 672.
                if (originWidth * 2 < desiredWidth) {
                    displayWidth = originWidth * 2; // 如果原本2倍尺寸超出了文本宽度,则使用文本宽度
                } else {
                    displayWidth = desiredWidth;
                }
                int displayHeight = (int) (displayWidth / widthRatio);

                DraweeSpan.Builder builder = new DraweeSpan.Builder(imgTag, true);
                builder.setLayout(displayWidth, displayHeight).setMargin(0);
                DraweeSpan span = builder.build();

                // The exclusive-exclusive span covers exactly the five placeholder characters, so
                // text appended later does not extend it.
                ssb.setSpan(span, start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ssb.append(text);
            }
        }
        return ssb;
    }

    /**
     * Splits text into an ordered list of text pieces and whole image tags; each tag ends at the
     * first closing bracket after it. For "[img=a]x[img=b]" the result is an empty piece, [img=a],
     * x, [img=b]; parseRichText appends empty pieces as nothing.
     */
    private List<String> splitImageTags(String content) {
        List<String> list = new ArrayList<>();
        List<String> imgTagList = new ArrayList<>();

        String regex = "\\[img=..*?\\]";
        Matcher m = Pattern.compile(regex).matcher(content);
        // Tags are collected in the order they appear, so tag i is the one that followed text
        // piece i.
        while (m.find()) {
            imgTagList.add(m.group());
        }
        // String.split keeps a leading empty piece when content starts with a tag, but drops
        // trailing empty pieces. Tags at the very end are still appended after the last text piece
        // by the loops below.
        String[] textArray = content.split(regex);
        for (int i = 0; i < textArray.length; i++) {
            String text = textArray[i];
            if (!TextUtils.isEmpty(text)) {
                char first = text.charAt(0);
                char last = text.charAt(text.length() - 1); // 文本段的末尾字符

                if (i < textArray.length - 1) {
                    if (last != '\n') {
                    }
                }
            }
            // Every text piece is added, empty or not, followed by the tag at the same index if
            // there is one.
            list.add(text);
            if (imgTagList.size() > 0 && imgTagList.size() > i) {
                list.add(imgTagList.get(i));
            }
        }

        // Tags beyond the text pieces (those dropped trailing pieces would have preceded) are added
        // here; content made only of tags splits to an empty array, so all of them are.
        if (imgTagList.size() > 0 && textArray.length < imgTagList.size()) {
            for (int i = textArray.length; i < imgTagList.size(); i++) {
                list.add(imgTagList.get(i));
            }
        }

        return list;
    }

    // 显示选项内容及图标
    private void bindOptions(ExerQuestionsBean question, ChildViewHolder holder) {
        // Option text width is contentWidth less 52.5 dp. Only the options in the question are
        // shown: each key A to G, t or f makes its row visible with its icon and text, and rows
        // for absent keys keep their layout visibility. Multiple-choice questions use
        // selectableChoiceIcons and others use choiceIcons, indexed A=0 to G=6, t=7, f=8.
        int optionWidth = contentWidth - DensityUtil.dip2px(activity, 52.5F);
        for (int i = 0; i < question.a.opt.size(); i++) {
            ExerQuestionsBean.ABean.OptBean optBean = question.a.opt.get(i);
            switch (optBean.k) {
                case "A": {
                    if ("multiple".equals(question.t)) {
                        holder.answerIconA.setImageResource(selectableChoiceIcons[0]);
                    } else {
                        holder.answerIconA.setImageResource(choiceIcons[0]);
                    }
                    SpannableStringBuilder ssb = parseRichText(optBean.c, optionWidth);
                    holder.answerTextA.setContent(ssb);
                    holder.answerLayoutA.setVisibility(View.VISIBLE);
                    break;
                }
                case "B": {
                    if ("multiple".equals(question.t)) {
                        holder.answerIconB.setImageResource(selectableChoiceIcons[1]);
                    } else {
                        holder.answerIconB.setImageResource(choiceIcons[1]);
                    }
                    SpannableStringBuilder ssb = parseRichText(optBean.c, optionWidth);
                    holder.answerTextB.setContent(ssb);
                    holder.answerLayoutB.setVisibility(View.VISIBLE);
                    break;
                }
                case "C": {
                    if ("multiple".equals(question.t)) {
                        holder.answerIconC.setImageResource(selectableChoiceIcons[2]);
                    } else {
                        holder.answerIconC.setImageResource(choiceIcons[2]);
                    }
                    SpannableStringBuilder ssb = parseRichText(optBean.c, optionWidth);
                    holder.answerTextC.setContent(ssb);
                    holder.answerLayoutC.setVisibility(View.VISIBLE);
                    break;
                }
                case "D": {
                    if ("multiple".equals(question.t)) {
                        holder.answerIconD.setImageResource(selectableChoiceIcons[3]);
                    } else {
                        holder.answerIconD.setImageResource(choiceIcons[3]);
                    }
                    SpannableStringBuilder ssb = parseRichText(optBean.c, optionWidth);
                    holder.answerTextD.setContent(ssb);
                    holder.answerLayoutD.setVisibility(View.VISIBLE);
                    break;
                }
                case "E": {
                    if ("multiple".equals(question.t)) {
                        holder.answerIconE.setImageResource(selectableChoiceIcons[4]);
                    } else {
                        holder.answerIconE.setImageResource(choiceIcons[4]);
                    }
                    SpannableStringBuilder ssb = parseRichText(optBean.c, optionWidth);
                    holder.answerTextE.setContent(ssb);
                    holder.answerLayoutE.setVisibility(View.VISIBLE);
                    break;
                }
                case "F": {
                    if ("multiple".equals(question.t)) {
                        holder.answerIconF.setImageResource(selectableChoiceIcons[5]);
                    } else {
                        holder.answerIconF.setImageResource(choiceIcons[5]);
                    }
                    SpannableStringBuilder ssb = parseRichText(optBean.c, optionWidth);
                    holder.answerTextF.setContent(ssb);
                    holder.answerLayoutF.setVisibility(View.VISIBLE);
                    break;
                }
                case "G": {
                    if ("multiple".equals(question.t)) {
                        holder.answerIconG.setImageResource(selectableChoiceIcons[6]);
                    } else {
                        holder.answerIconG.setImageResource(choiceIcons[6]);
                    }
                    SpannableStringBuilder ssb = parseRichText(optBean.c, optionWidth);
                    holder.answerTextG.setContent(ssb);
                    holder.answerLayoutG.setVisibility(View.VISIBLE);
                    break;
                }
                // True and false option text is set as plain text, so image tags in it are not
                // turned into images.
                case "t":
                    if ("multiple".equals(question.t)) {
                        holder.answerIconTrue.setImageResource(selectableChoiceIcons[7]);
                    } else {
                        holder.answerIconTrue.setImageResource(choiceIcons[7]);
                    }
                    holder.answerTextTrue.setText(optBean.c);
                    holder.answerLayoutTrue.setVisibility(View.VISIBLE);
                    break;
                case "f":
                    if ("multiple".equals(question.t)) {
                        holder.answerIconFalse.setImageResource(selectableChoiceIcons[8]);
                    } else {
                        holder.answerIconFalse.setImageResource(choiceIcons[8]);
                    }
                    holder.answerTextFalse.setText(optBean.c);
                    holder.answerLayoutFalse.setVisibility(View.VISIBLE);
                    break;
                // Option keys other than these are ignored.
                default:
                    break;
            }
        }
    }

    /**
     * Opens the full-size preview for a tapped image, passing only the tapped URL; the list of all
     * URLs and the position are not forwarded.
     */
    private class ImageClickListener implements DraweeTextView.ImageClickListener {
        @Override
        public void onImageClick(View view, String imageUrl, String[] allImageUrls, int currentPosition) {
            Intent intent = new Intent(activity, BigImagePreviewActivity.class);
            intent.putExtra("imageUrl", imageUrl);
            startActivity(intent);
        }
    }

    /**
     * Resizes the material panel as the handle is dragged, and treats a touch that stays within
     * clickSlop pixels of its down point as a click. dragging starts true on down and becomes
     * false at the first move past the slop; from then on each move adds its step to the panel
     * height.
     */
    private class StackViewTouchListener implements View.OnTouchListener {
        private View dragView;
        private int clickSlop;
        private float startOffsetY = 0;
        private float downRawY = 0;
        private int lastRawY = 0;
        private boolean dragging;

        StackViewTouchListener(View dragView, int clickSlop) {
            this.dragView = dragView;
            this.clickSlop = clickSlop;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final float currentRawY = event.getRawY();
            final int moveRawY = (int) event.getRawY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = true;
                    startOffsetY = dragView.getY() - event.getRawY();
                    // Raw screen coordinates are used, so the handle shifting as the panel resizes
                    // does not move the reference point.
                    downRawY = currentRawY;
                    lastRawY = moveRawY;
                    break;
                // Up or cancel calls performClick only when the touch never passed the slop, which
                // makes it a tap.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging)
                        dragView.performClick();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The step since the previous event, not since down, so each move adds only
                    // its own distance.
                    int distance = moveRawY - lastRawY;
                    // Once dragging is false it stays false for the rest of the gesture, even if
                    // the finger returns near its start.
                    if (Math.abs(currentRawY - downRawY) < clickSlop && dragging) {
                        dragging = true;
                    } else {
                        dragging = false;
                        ViewGroup.LayoutParams layoutParams = materialContainer.getLayoutParams();
                        int newHeight = materialContainer.getHeight() + distance;
                        // The new height is clamped to at least 100 px and at most
                        // maxMaterialHeight. A height of 700 with a +150 step becomes 850 under a
                        // 1200 max, and a drag down to 60 gives 100.
                        if (newHeight < 100) {
                            layoutParams.height = 100;
                        } else if (newHeight > maxMaterialHeight) {
                            layoutParams.height = maxMaterialHeight;
                        } else {
                            layoutParams.height = newHeight;
                        }
                        materialContainer.setLayoutParams(layoutParams);
                    }
                    lastRawY = moveRawY;
                    break;
                default:
                    // Other actions are not consumed.
                    return false;
            }

            // Consuming the down event keeps the rest of the gesture coming to this listener.
            return true;
        }

    }

    /**
     * Click handler for one question page, holding the page's holder, question and indices plus
     * its own copies of answerState and isFavorite. It flips those copies on consolidate and
     * favorite taps and passes them to later saves. Its constructor appends an empty selection
     * list to selectedAnswers, which is what makes selectedAnswers.get(position) valid for this
     * page.
     */
    public class ChildPagerClick implements View.OnClickListener {
        private ChildViewHolder holder;
        private ExerQuestionsBean question;
        private int answerState, groupIndex, questionIndex, position;
        private boolean isFavorite;
        private String noteText;

        public ChildPagerClick(ChildViewHolder holder, int answerState, boolean isFavorite, ExerQuestionsBean question, int groupIndex, int questionIndex, int position, String noteText) {
            this.holder = holder;
            this.answerState = answerState;
            this.isFavorite = isFavorite;
            this.question = question;
            this.groupIndex = groupIndex;
            this.questionIndex = questionIndex;
            this.position = position;
            this.noteText = noteText;
            List<String> selected = new ArrayList<>();
            selectedAnswers.add(selected);
        }

        @Override
        public void onClick(View view) {
            int vId = view.getId();
            // Chooses the action by the id of the tapped view; option rows and their text views
            // map to the same option key.
            if (vId == R.id.iv_question) {
                openErrorCorrection(question.id);
            } else if (vId == R.id.iv_write_note) {
                openWriteNote(question.id, noteText);
            } else if (vId == R.id.tv_shopping_button) {
                // The configured command runs only when cmd_click is present: unitKey, options and
                // action are packed into JSON by CommonUtil and executed with cmdType.
                ExerCommonBean.ParseBean.CmdClickBean cmdClickBean = activity.commonBean.parse.cmd_click;
                if (cmdClickBean != null) {
                    String cmdType = cmdClickBean.cmdType;
                    String unitKey = cmdClickBean.param.unitKey;
                    String action = cmdClickBean.param.action;

                    String intentJSon = CommonUtil.buildUnitJson(unitKey, cmdClickBean.param.options, action);

                    Pdu.commandExecutor.execute(activity, cmdType, intentJSon);
                }
            } else if (vId == R.id.fl_favorite) {
                // The flag is flipped locally, the icon reloaded and the new value saved.
                isFavorite = !isFavorite;
                loadFavoriteIcon(isFavorite, holder.favoriteIcon);
                saveFavorite(isFavorite, question.id);
            } else if (vId == R.id.fl_consolidate) { // 巩固改变
                // Only 1 and 3 swap with each other; any other state is left as it is, and
                // updateConsolidateButton keeps the button hidden for it.
                if (answerState == 1) {
                    answerState = 3;
                } else if (answerState == 3) {
                    answerState = 1;
                }
                updateConsolidateButton(answerState, holder.consolidateView, holder.consolidateLayout);
                saveConsolidate(answerState, question.id, isFavorite);
            } else if (vId == R.id.linear_answer_a || vId == R.id.answer_text_a) {   // A
                // On multiple-choice questions a tap only toggles a pick; on any other type the
                // key is submitted at once.
                if ("multiple".equals(question.t)) { // 多选
                    toggleMultipleChoice("A", 0, holder.answerIconA, position);
                } else {
                    submitAnswer("A", holder, groupIndex, questionIndex, question, isFavorite);
                }
            } else if (vId == R.id.linear_answer_b || vId == R.id.answer_text_b) {   // B
                if ("multiple".equals(question.t)) { // 多选
                    toggleMultipleChoice("B", 1, holder.answerIconB, position);
                } else {
                    submitAnswer("B", holder, groupIndex, questionIndex, question, isFavorite);
                }
            } else if (vId == R.id.linear_answer_c || vId == R.id.answer_text_c) {   // C
                if ("multiple".equals(question.t)) { // 多选
                    toggleMultipleChoice("C", 2, holder.answerIconC, position);
                } else {
                    submitAnswer("C", holder, groupIndex, questionIndex, question, isFavorite);
                }
            } else if (vId == R.id.linear_answer_d || vId == R.id.answer_text_d) {   // D
                if ("multiple".equals(question.t)) { // 多选
                    toggleMultipleChoice("D", 3, holder.answerIconD, position);
                } else {
                    submitAnswer("D", holder, groupIndex, questionIndex, question, isFavorite);
                }
            } else if (vId == R.id.linear_answer_e || vId == R.id.answer_text_e) {   // E
                if ("multiple".equals(question.t)) { // 多选
                    toggleMultipleChoice("E", 4, holder.answerIconE, position);
                } else {
                    submitAnswer("E", holder, groupIndex, questionIndex, question, isFavorite);
                }
            } else if (vId == R.id.linear_answer_f || vId == R.id.answer_text_f) {   // F
                if ("multiple".equals(question.t)) { // 多选
                    toggleMultipleChoice("F", 5, holder.answerIconF, position);
                } else {
                    submitAnswer("F", holder, groupIndex, questionIndex, question, isFavorite);
                }
            } else if (vId == R.id.linear_answer_g || vId == R.id.answer_text_g) {   // G
                if ("multiple".equals(question.t)) { // 多选
                    toggleMultipleChoice("G", 6, holder.answerIconG, position);
                } else {
                    submitAnswer("G", holder, groupIndex, questionIndex, question, isFavorite);
                }
            } else if (vId == R.id.linear_answer_true) {   // √
                submitAnswer("t", holder, groupIndex, questionIndex, question, isFavorite);
            } else if (vId == R.id.linear_answer_false) {   // ×
                submitAnswer("f", holder, groupIndex, questionIndex, question, isFavorite);
            } else if (vId == R.id.linear_answer_no) {   // 不会
                submitAnswer("?", holder, groupIndex, questionIndex, question, isFavorite);
            }

        }
    }

    //纠错界面
    private void openErrorCorrection(String qId) {
        // Passes unit, question id, correction config and subject key to the correction screen; no
        // result is requested.
        Intent intent = new Intent(activity, ErrorCorrectionActivity.class);
        intent.putExtra("unit", activity.unit);
        intent.putExtra("qId", qId);
        intent.putExtra("correction", activity.correctionJson);
        intent.putExtra("subject_key", activity.subjectKey);
        activity.startActivity(intent);
    }

    //写笔记
    private void openWriteNote(String qId, String noteContent) {
        // Started for result with request code 7 through the activity, so the result goes to the
        // activity's onActivityResult; the current own-note text is passed in for editing.
        Intent intent = new Intent(activity, WriteNoteActivity.class);
        intent.putExtra("unit", activity.unit);
        intent.putExtra("qId", qId);
        intent.putExtra("noteContent", noteContent);
        intent.putExtra("subject_key", activity.subjectKey);
        activity.startActivityForResult(intent, 7);
    }

    private void saveFavorite(boolean isFavorite, String questionId) {
        // Saves a null answer and consolidate 0 along with the new favorite flag; how those are
        // merged with the stored record is up to activity.saveAnswer.
        activity.saveAnswer(questionId, null, isFavorite, 0);
    }

    private void loadFavoriteIcon(final boolean isFavorite, final ImageView view) {
        // Loads the on or off icon URL as a bitmap and tints it yellow1 when favorite and gray2
        // otherwise. The tint uses the flag captured when the call was made.
        String url = isFavorite ? favoriteIconOnUrl : favoriteIconOffUrl;


        // The application context ties this load to the application's lifecycle, not to this
        // fragment's.
        Glide.with(SkbApp.getInstance())
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        showBitmap(resource, glideAnimation);
                    }

                    public void showBitmap(Bitmap bmp, Transition<? super Bitmap> glideAnimation) {
                        Drawable tintDrawable = DrawableUtil.tintDrawable(DrawableUtil.bitmapToDrawable(bmp), isFavorite ? Style.yellow1 : Style.gray2);
                        view.setImageDrawable(tintDrawable);
                    }

                });
    }

    // 保存巩固状态
    private void saveConsolidate(int consolidate, String questionId, boolean isFavorite) {
        // Saves the new consolidate state with a null answer and the page's current favorite flag.
        activity.saveAnswer(questionId, null, isFavorite, consolidate);
    }

    /**
     * 1 shows text1 in gray2, 3 shows text2 in green1, and any other value, such as 0, hides the
     * whole button.
     */
    private void updateConsolidateButton(int consolidate, TextView view, FrameLayout layout) {
        if (consolidate == 1) { // 显示关注文字
            layout.setVisibility(View.VISIBLE);
            view.setText(consolidateText);
            view.setTextColor(Style.gray2);
        } else if (consolidate == 3) { // 显示巩固文字
            layout.setVisibility(View.VISIBLE);
            view.setText(consolidateTextAlt);
            view.setTextColor(Style.green1);
        } else { // 不显示
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * 切换多选题的选项
     *
     * @param answer           选项的关键字 A/B/C/D/E/F/G
     * @param checkedIconIndex 选项对应的图标索引
     * @param view             展示当前选项选择状态的图标
     * @param position         选项所属问题的位置
     */
    private void toggleMultipleChoice(String answer, int checkedIconIndex, ImageView view, int position) {
        // position is the page index; that page's list was appended by its ChildPagerClick.
        List<String> selectedAnswerList = selectedAnswers.get(position);
        // 切换答案选中非选中状态
        if (selectedAnswerList.contains(answer)) {
            selectedAnswerList.remove(answer);
            view.setImageResource(selectableChoiceIcons[checkedIconIndex]);
        } else {
            selectedAnswerList.add(answer);
            view.setImageResource(correctChoiceIcons[checkedIconIndex]);
        }

        // An empty selection puts the button back to state 2; one or more picks set state 1.
        if (selectedAnswerList.size() == 0) {
            activity.nextButton.setText("查看解析");
            activity.nextButtonState = 2;
        } else {
            activity.nextButton.setText("选择完成");
            activity.nextButtonState = 1;
        }


        // 同步数据到缓存中
        String ansListTemp = activity.pageList.get(activity.currentPage);
        // Writes the picks in tap order, joined with commas, into userAnswer for this page in the
        // cached group JSON; tapping C then A gives C,A, and grading sorts it later. The idle
        // handler and submitMultipleAnswer read the value from here.
        JSONObject json = JsonUtil.parseJsonObject(ansListTemp);
        JSONArray uiList = json.getJSONArray("uiList");
        JSONObject ui = uiList.getJSONObject(position);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < selectedAnswerList.size(); i++) {
            String key = selectedAnswerList.get(i);
            if (i == selectedAnswerList.size() - 1) {
                builder.append(key);
            } else {
                builder.append(key).append(",");
            }
        }

        ui.getJSONObject("data").getJSONObject("question").put("userAnswer", builder.toString());
        // The edited group is serialised back into the activity's cache, replacing the previous
        // string.
        activity.pageList.set(activity.currentPage, json.toJSONString());
    }

    /**
     * Public entry that submits ? for currentPage, taking the group and question indices from
     * uiItems and the favorite flag from the activity's saved state.
     */
    public void submitUnknownAnswer() {
        int position = currentPage;
        // currentPage must be a page that has been built, because childHolders has entries only
        // for created pages.
        ChildViewHolder holder = childHolders.get(position);
        String ui = uiItems.get(position);
        JSONObject data = JsonUtil.parseJsonObject(ui).getJSONObject("data");
        int groupIndex = data.getIntValue("cur_group_index");
        int questionIndex = data.getIntValue("cur_question_index");
        JSONObject questionJson = data.getJSONObject("question");
        String path = "question.id";
        String questionId = JsonUtil.getStringByPath(data, path);
        LogUtil.logVerbose(" exerid " + questionId);
        boolean isFavorite = activity.isFavorite(questionId);
        submitAnswer("?", holder, groupIndex, questionIndex, JsonUtil.toJavaObject(questionJson, ExerQuestionsBean.class), isFavorite);
    }

    /**
     * Grades the pending multiple-choice picks of currentPage. It reads userAnswer from the cached
     * group, sorts the keys, clears the cached field and submits the sorted string, so picks C,A
     * become A,C.
     */
    public void submitMultipleAnswer() {
        String ansListTemp = activity.pageList.get(activity.currentPage);
        JSONObject json = JsonUtil.parseJsonObject(ansListTemp);
        JSONObject ui = json.getJSONArray("uiList").getJSONObject(currentPage);
        JSONObject question = ui.getJSONObject("data").getJSONObject("question");
        String reqAns = question.getString("userAnswer");
        String[] reqAnsChars = reqAns.split(",");
        // Sorting makes the result independent of tap order; it equals question.a.a only when that
        // key lists the same letters in the same sorted order.
        Arrays.sort(reqAnsChars);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < reqAnsChars.length; i++) {
            String ansKey = reqAnsChars[i];
            if (i == reqAnsChars.length - 1) {
                builder.append(ansKey);
            } else {
                builder.append(ansKey).append(",");
            }
        }
        // Cleared before submitting, so the idle handler's non-empty check does not grade this
        // page again.
        question.put("userAnswer", "");
        activity.pageList.set(activity.currentPage, json.toJSONString());


        int position = currentPage;
        ChildViewHolder holder = childHolders.get(position);
        String item = uiItems.get(position);

        JSONObject data = JsonUtil.parseJsonObject(item).getJSONObject("data");
        int groupIndex = data.getIntValue("cur_group_index");
        int questionIndex = data.getIntValue("cur_question_index");
        boolean isFavorite = data.getBooleanValue("favorite");
        JSONObject questionJson = data.getJSONObject("question");
        ExerQuestionsBean quest = JsonUtil.toJavaObject(questionJson, ExerQuestionsBean.class);
        submitAnswer(builder.toString(), holder, groupIndex, questionIndex, quest, isFavorite);

    }

    /**
     * 检查答案是否正确
     * 当以选中状态的页面切换时, 需要检测答案
     *
     * @param pageIndex 题组的位置
     * @param position  题目在组内的位置
     */
    public void checkAnswer(int pageIndex, int position) {
        // Grades a pending multiple-choice selection when the user swipes away from it. pageIndex
        // selects the group in activity.pageList. position indexes both that group's uiList
        // and this fragment's own childHolders, uiItems and selectedAnswers, so pageIndex must be
        // the group this fragment shows. Precondition: userAnswer is present in the cached JSON;
        // the idle handler only calls this when it is non-empty.
        String answerList = activity.pageList.get(pageIndex);
        JSONObject json = JsonUtil.parseJsonObject(answerList);
        JSONArray uiList = json.getJSONArray("uiList");
        JSONObject ui = uiList.getJSONObject(position);
        JSONObject data = ui.getJSONObject("data");
        JSONObject question = data.getJSONObject("question");

        // 清除选中状态
        String ans = question.getString("userAnswer");
        // Same sort-and-join as submitMultipleAnswer; D,B becomes B,D.
        String[] reqAnsChars = ans.split(",");
        Arrays.sort(reqAnsChars);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < reqAnsChars.length; i++) {
            String ansKey = reqAnsChars[i];
            if (i == reqAnsChars.length - 1) {
                builder.append(ansKey);
            } else {
                builder.append(ansKey).append(",");
            }
        }
        // Because the cache is cleared and saved first, a later settle on this page finds an empty
        // userAnswer and skips grading.
        question.put("userAnswer", "");
        activity.pageList.set(pageIndex, json.toJSONString());


        // 发送是否答对的信息
        String reqAns = builder.toString();
        ChildViewHolder holder = childHolders.get(position);
        String item = uiItems.get(position);

        JSONObject dataJSon = JsonUtil.parseJsonObject(item).getJSONObject("data");
        int groupIndex = dataJSon.getIntValue("cur_group_index");
        int questionIndex = dataJSon.getIntValue("cur_question_index");
        boolean isFavorite = dataJSon.getBooleanValue("favorite");
        JSONObject questionJson = dataJSon.getJSONObject("question");
        ExerQuestionsBean questionsBean = JsonUtil.toJavaObject(questionJson, ExerQuestionsBean.class);

        // The sorted picks are compared with the key as whole strings, so one missing or extra
        // pick makes the answer wrong. A correct answer raises the group's correct count and
        // stores status 1; a wrong one stores status 2.
        if (reqAns.equals(questionsBean.a.a)) {
            activity.groups.get(groupIndex).answerCorrectNum++;
            activity.groups.get(groupIndex).questionListInfo.get(questionIndex).answerStatusCode = 1;
            saveAnswer(reqAns, 1, holder, questionsBean, isFavorite);
        } else {
            activity.groups.get(groupIndex).questionListInfo.get(questionIndex).answerStatusCode = 2;
            saveAnswer(reqAns, 0, holder, questionsBean, isFavorite);

            // After saveAnswer has drawn the correct keys, each of the user's picks from this
            // page's own list is redrawn: filled if it is among the correct keys, blank if not.
            String[] rightAnsArray = questionsBean.a.a.split(",");
            List<String> selectedWrongAnswers = selectedAnswers.get(position);
            for (int j = 0; j < selectedWrongAnswers.size(); j++) {
                String ansKey = selectedWrongAnswers.get(j);
                boolean rightAns = false; // 查看当前答案是否是正确答案
                for (int k = 0; k < rightAnsArray.length; k++) {
                    if (ansKey.equals(rightAnsArray[k])) {
                        rightAns = true;
                    }
                }

                switch (ansKey) {
                    case "A":
                        holder.answerIconA.setImageResource(rightAns ? checkedChoiceIcons[0] : blankChoiceIcons[0]);
                        break;
                    case "B":
                        holder.answerIconB.setImageResource(rightAns ? checkedChoiceIcons[1] : blankChoiceIcons[1]);
                        break;
                    case "C":
                        holder.answerIconC.setImageResource(rightAns ? checkedChoiceIcons[2] : blankChoiceIcons[2]);
                        break;
                    case "D":
                        holder.answerIconD.setImageResource(rightAns ? checkedChoiceIcons[3] : blankChoiceIcons[3]);
                        break;
                    case "E":
                        holder.answerIconE.setImageResource(rightAns ? checkedChoiceIcons[4] : blankChoiceIcons[4]);
                        break;
                    case "F":
                        holder.answerIconF.setImageResource(rightAns ? checkedChoiceIcons[5] : blankChoiceIcons[5]);
                        break;
                    case "G":
                        holder.answerIconG.setImageResource(rightAns ? checkedChoiceIcons[6] : blankChoiceIcons[6]);
                        break;
                    case "t":
                        holder.answerIconTrue.setImageResource(rightAns ? checkedChoiceIcons[7] : blankChoiceIcons[7]);
                        break;
                    case "f":
                        holder.answerIconFalse.setImageResource(rightAns ? checkedChoiceIcons[8] : blankChoiceIcons[8]);
                        break;
                }

            }
        }

    }

    /**
     * 提交此题的答案
     *
     * @param answer     用户答案
     * @param holder     ViewHolder
     * @param groupIndex 题目组的索引
     */
    private void submitAnswer(String answer, ChildViewHolder holder, int groupIndex, int questionIndex, ExerQuestionsBean question, boolean isFavorite) {
        // 下一组题的类型
        int nextType = 0;
        // Three outcomes: ? records a wrong result and sets the button to state 3; a match with
        // question.a.a records a correct result and moves on; anything else records a wrong result
        // and sets state 3. nextType becomes the type of the next group's first page, or stays 0
        // when there is none.
        if ("?".equals(answer)) {
            activity.groups.get(groupIndex).questionListInfo.get(questionIndex).answerStatusCode = 2;
            saveAnswer(answer, 0, holder, question, isFavorite);
            // The ui of the current page is handed to getNextStepText along with nextType.
            String ansListTemp = activity.pageList.get(activity.currentPage);
            JSONObject json = JsonUtil.parseJsonObject(ansListTemp);
            JSONArray uiList = json.getJSONArray("uiList");
            JSONObject ui = uiList.getJSONObject(currentPage);

            // Looks at the next group only when one exists.
            if (activity.currentPage < activity.pageList.size() - 1) {
                JSONObject temp = JsonUtil.parseJsonObject(activity.pageList.get(activity.currentPage + 1));
                if (temp != null) {
                    JSONArray tmpUiList = temp.getJSONArray("uiList");
                    JSONObject tmpUi = tmpUiList.getJSONObject(0);
                    nextType = tmpUi.getIntValue("type");
                }
            }
            String buttonText = activity.getNextStepText(question.id, ui, nextType);
            activity.nextButton.setText(buttonText);
            activity.nextButtonState = 3;
        } else if (answer.equals(question.a.a)) {
            // 答案正确,下一道题
            if (pageCount - 1 > currentPage) {
                // A correct answer advances on its own, to the next page of this pager when one
                // remains; with pageCount 5, page 3 moves to page 4.
                childViewPager.setCurrentItem(currentPage + 1);
            } else { // 判断底部按钮item
                // On the last page, the activity's outer pager moves to its next item unless
                // dynamicInfo is set and it is already on its last item. In that case the
                // activity's goNext runs and the button shows the next-step text in state 3.
                int buttonCurrentPage = activity.viewPager.getCurrentItem(); // 当前底部item
                int totalItem = activity.viewPager.getAdapter().getCount() - 1;
                if (activity.dynamicInfo == null || buttonCurrentPage != totalItem) {
                    activity.viewPager.setCurrentItem(buttonCurrentPage + 1);
                } else {
                    activity.goNext(currentPage);
                    String ansListTemp = activity.pageList.get(activity.currentPage);
                    JSONObject json = JsonUtil.parseJsonObject(ansListTemp);
                    JSONArray uiList = json.getJSONArray("uiList");
                    JSONObject ui = uiList.getJSONObject(currentPage);

                    // 最后一组题的最后一道小题,需要查询下一组题是单体题还是viewpager
                    if (activity.currentPage < activity.pageList.size() - 1) {
                        JSONObject temp = JsonUtil.parseJsonObject(activity.pageList.get(activity.currentPage + 1));
                        if (temp != null) {
                            JSONArray tmpUiList = temp.getJSONArray("uiList");
                            JSONObject tmpUi = tmpUiList.getJSONObject(0);
                            nextType = tmpUi.getIntValue("type");
                        }
                    }
                    String buttonText = activity.getNextStepText(question.id, ui, nextType);
                    activity.nextButton.setText(buttonText);
                    activity.nextButtonState = 3;
                }


            }
            // Recorded after navigation; showAnswerState redraws the holder passed in, which stays
            // the answered page even though currentPage may already have changed.
            activity.groups.get(groupIndex).answerCorrectNum++;
            activity.groups.get(groupIndex).questionListInfo.get(questionIndex).answerStatusCode = 1;
            saveAnswer(answer, 1, holder, question, isFavorite);
        } else {
            // A wrong answer stores status 2, leaves the correct count alone and does not
            // navigate, so the page stays in view with its analysis.
            activity.groups.get(groupIndex).questionListInfo.get(questionIndex).answerStatusCode = 2;
            saveAnswer(answer, 0, holder, question, isFavorite);

            String ansListTemp = activity.pageList.get(activity.currentPage);
            JSONObject json = JsonUtil.parseJsonObject(ansListTemp);
            JSONArray uiList = json.getJSONArray("uiList");
            JSONObject ui = uiList.getJSONObject(currentPage);

            if (activity.currentPage < activity.pageList.size() - 1) {
                JSONObject temp = JsonUtil.parseJsonObject(activity.pageList.get(activity.currentPage + 1));
                if (temp != null) {
                    JSONArray tmpUiList = temp.getJSONArray("uiList");
                    JSONObject tmpUi = tmpUiList.getJSONObject(0);
                    nextType = tmpUi.getIntValue("type");
                }
            }
            String buttonText = activity.getNextStepText(question.id, ui, nextType);
            activity.nextButton.setText(buttonText);
            activity.nextButtonState = 3;


        }

    }

    /**
     * Fills the user's-answer view. t shows the text of the option keyed t, while f and ? show
     * fixed words. Any other answer has its commas replaced, so B,D becomes B、D.
     */
    private void showAnswerText(String answer, TextView view, ExerQuestionsBean question) {
        if ("t".equals(answer)) {

            for (ExerQuestionsBean.ABean.OptBean optBean : question.a.opt) {
                if ("t".equals(optBean.k)) {
                    view.setText(optBean.c);
                }
            }


        } else if ("f".equals(answer)) {
            view.setText("错");
        } else if ("?".equals(answer)) {
            view.setText("不会");
        } else {
            String text = answer.replace(",", "、");
            view.setText(text);
        }

    }

    /**
     * 显示答题结果, 并保存答题情况
     *
     * @param answer 用户答案
     * @param result 答题结果 1对 0错
     * @param holder ViewHolder
     */
    private void saveAnswer(String answer, int result, ChildViewHolder holder, ExerQuestionsBean question, boolean isFavorite) {
        // Draws the result first, then saves {a: answer, r: result} under the question id through
        // the activity, with consolidate 0.
        showAnswerState(answer, result, holder, question);


        // 保存答题情况到缓存中
        Map<String, Object> answerMap = new HashMap<>();
        answerMap.put("a", answer);
        answerMap.put("r", result);
        JSONObject temp = new JSONObject(answerMap);
        activity.saveAnswer(question.id, temp, isFavorite, 0);
    }

    /**
     * 显示此题的答题结果
     *
     * @param answer   用户答案
     * @param holder   ViewHolder
     * @param question 题目实例
     */
    public void showAnswerState(String answer, int result, ChildViewHolder holder, ExerQuestionsBean question) {

        // Locks every option, shows the analysis and notes, marks the correct keys and, for a
        // wrong result, marks the user's choice. bindChildView calls it directly for answers saved
        // earlier, and saveAnswer calls it after a fresh answer.
        showAnswerText(answer, holder.yourAnswer, question);


        // 答案已经显示,让所有选项都不可用
        holder.answerLayoutA.setEnabled(false);
        // Disabling every option row and text stops further answers; nothing in this fragment
        // enables them again.
        holder.answerTextA.setEnabled(false);
        holder.answerLayoutB.setEnabled(false);
        holder.answerTextB.setEnabled(false);
        holder.answerLayoutC.setEnabled(false);
        holder.answerTextC.setEnabled(false);
        holder.answerLayoutD.setEnabled(false);
        holder.answerTextD.setEnabled(false);
        holder.answerLayoutE.setEnabled(false);
        holder.answerTextE.setEnabled(false);
        holder.answerLayoutF.setEnabled(false);
        holder.answerTextF.setEnabled(false);
        holder.answerLayoutG.setEnabled(false);
        holder.answerTextG.setEnabled(false);
        holder.answerLayoutNo.setEnabled(false);
        holder.answerLayoutTrue.setEnabled(false);
        holder.answerLayoutFalse.setEnabled(false);

        // 显示答案解析和笔记
        holder.bottomParseLayout.setVisibility(View.VISIBLE);
        holder.bottomNoteLayout.setVisibility(View.VISIBLE);

        // With a null question, only the answer text, the locks and the two panels are updated.
        if (question != null) {

            // For multiple choice, each correct key gets the selected-correct icon; for single
            // choice or true/false, the one correct key gets its result icon.
            if ("multiple".equals(question.t)) { // 多选

                String rightAns = question.a.a;
                String[] rightAnswerArray = rightAns.split(",");


                for (int i = 0; i < rightAnswerArray.length; i++) {
                    String ansKey = rightAnswerArray[i];
                    switch (ansKey) {
                        case "A":
                            holder.answerIconA.setImageResource(correctChoiceIcons[0]); // 多选题正确答案图标
                            break;
                        case "B":
                            holder.answerIconB.setImageResource(correctChoiceIcons[1]); // 多选题正确答案图标
                            break;
                        case "C":
                            holder.answerIconC.setImageResource(correctChoiceIcons[2]); // 多选题正确答案图标
                            break;
                        case "D":
                            holder.answerIconD.setImageResource(correctChoiceIcons[3]); // 多选题正确答案图标
                            break;
                        case "E":
                            holder.answerIconE.setImageResource(correctChoiceIcons[4]); // 多选题正确答案图标
                            break;
                        case "F":
                            holder.answerIconF.setImageResource(correctChoiceIcons[5]); // 多选题正确答案图标
                            break;
                        case "G":
                            holder.answerIconG.setImageResource(correctChoiceIcons[6]); // 多选题正确答案图标
                            break;
                        case "t":
                            holder.answerIconTrue.setImageResource(correctChoiceIcons[7]); // 多选题正确答案图标
                            break;
                        case "f":
                            holder.answerIconFalse.setImageResource(correctChoiceIcons[8]); // 多选题正确答案图标
                            break;
                    }
                }
            } else { // 单选或判断
                switch (question.a.a) {
                    case "A":
                        holder.answerIconA.setImageResource(resultIcons[0]); // A的正确答案(单选)
                        break;
                    case "B":
                        holder.answerIconB.setImageResource(resultIcons[1]); // B的正确答案(单选)
                        break;
                    case "C":
                        holder.answerIconC.setImageResource(resultIcons[2]); // C的正确答案(单选)
                        break;
                    case "D":
                        holder.answerIconD.setImageResource(resultIcons[3]); // D的正确答案(单选)
                        break;
                    case "E":
                        holder.answerIconE.setImageResource(resultIcons[4]); // E的正确答案(单选)
                        break;
                    case "F":
                        holder.answerIconF.setImageResource(resultIcons[5]); // F的正确答案(单选)
                        break;
                    case "G":
                        holder.answerIconG.setImageResource(resultIcons[6]); // G的正确答案(单选)
                        break;
                    case "t":
                        holder.answerIconTrue.setImageResource(resultIcons[7]); // √的正确答案(单选)
                        break;
                    case "f":
                        holder.answerIconFalse.setImageResource(resultIcons[8]); // ×的正确答案(单选)
                        break;
                }
            }

            // A wrong result also redraws the user's own choice. Multiple-choice picks come from
            // selectedAnswers at currentPage, drawn filled when correct and blank when not; on
            // other types the chosen key gets the wrong icon. With key A,C and picks A,B, A and C
            // first show as correct, then A is drawn filled and B blank.
            if (result == 0) { // 答案不正确,图标的样式
                if ("multiple".equals(question.t)) { // 多选
                    String rightAns = question.a.a;
                    String[] rightAnswerArray = rightAns.split(",");
                    List<String> selectedWrongAnswers = selectedAnswers.get(currentPage);
                    for (int j = 0; j < selectedWrongAnswers.size(); j++) {
                        String ansKey = selectedWrongAnswers.get(j);
                        boolean rightAnswer = false; // 查看当前答案是否是正确答案
                        for (int k = 0; k < rightAnswerArray.length; k++) {
                            if (ansKey.equals(rightAnswerArray[k])) {
                                rightAnswer = true;
                            }
                        }

                        switch (ansKey) {
                            case "A":
                                holder.answerIconA.setImageResource(rightAnswer ? checkedChoiceIcons[0] : blankChoiceIcons[0]); // 多选题错误答案图标
                                break;
                            case "B":
                                holder.answerIconB.setImageResource(rightAnswer ? checkedChoiceIcons[1] : blankChoiceIcons[1]); // 多选题错误答案图标
                                break;
                            case "C":
                                holder.answerIconC.setImageResource(rightAnswer ? checkedChoiceIcons[2] : blankChoiceIcons[2]); // 多选题错误答案图标
                                break;
                            case "D":
                                holder.answerIconD.setImageResource(rightAnswer ? checkedChoiceIcons[3] : blankChoiceIcons[3]); // 多选题错误答案图标
                                break;
                            case "E":
                                holder.answerIconE.setImageResource(rightAnswer ? checkedChoiceIcons[4] : blankChoiceIcons[4]); // 多选题错误答案图标
                                break;
                            case "F":
                                holder.answerIconF.setImageResource(rightAnswer ? checkedChoiceIcons[5] : blankChoiceIcons[5]); // 多选题错误答案图标
                                break;
                            case "G":
                                holder.answerIconG.setImageResource(rightAnswer ? checkedChoiceIcons[6] : blankChoiceIcons[6]); // 多选题错误答案图标
                                break;
                            case "t":
                                holder.answerIconTrue.setImageResource(rightAnswer ? checkedChoiceIcons[7] : blankChoiceIcons[7]); // 多选题错误答案图标
                                break;
                            case "f":
                                holder.answerIconFalse.setImageResource(rightAnswer ? checkedChoiceIcons[8] : blankChoiceIcons[8]); // 多选题错误答案图标
                                break;
                        }
                    }
                } else {
                    // An answer of ? matches no case here, so only the correct key stays marked.
                    switch (answer) {
                        case "A":
                            holder.answerIconA.setImageResource(wrongResultIcons[0]); // A的错误答案(单选)
                            break;
                        case "B":
                            holder.answerIconB.setImageResource(wrongResultIcons[1]); // B的错误答案(单选)
                            break;
                        case "C":
                            holder.answerIconC.setImageResource(wrongResultIcons[2]); // C的错误答案(单选)
                            break;
                        case "D":
                            holder.answerIconD.setImageResource(wrongResultIcons[3]); // D的错误答案(单选)
                            break;
                        case "E":
                            holder.answerIconE.setImageResource(wrongResultIcons[4]); // E的错误答案(单选)
                            break;
                        case "F":
                            holder.answerIconF.setImageResource(wrongResultIcons[5]); // F的错误答案(单选)
                            break;
                        case "G":
                            holder.answerIconG.setImageResource(wrongResultIcons[6]); // G的错误答案(单选)
                            break;
                        case "t":
                            holder.answerIconTrue.setImageResource(wrongResultIcons[7]); // √的错误答案(单选)
                            break;
                        case "f":
                            holder.answerIconFalse.setImageResource(wrongResultIcons[8]); // ×的错误答案(单选)
                            break;
                    }
                }
            }
        }


    }


    // 子页面的控件
    class ChildViewHolder {
        // 笔记列表
        EasyRecyclerView noteRecyclerView;
        // 文本
        TextView groupText, correctAnswerTitle, yourAnswerTitle, answerTextNo, shoppingText, shoppingButton, noteTitle, answerTextTrue, answerTextFalse;
        // 进度
        TextView currentPosText, sumPosText;
        // 独立题型 =题型
        TextView questionTypeText;
        // 巩固
        TextView consolidateView;
        // 显示问题内容的文本
        DraweeTextView questionContent, parsemanContent, answerTextA, answerTextB, answerTextC, answerTextD, answerTextE, answerTextF, answerTextG;
        // 答案
        TextView correctAnswer, yourAnswer;
        // 讲解老师名字,title
        TextView parsemanName, parsemanTitle;
        // 圈的背景
        ImageView answerIconA, answerIconB, answerIconC, answerIconD, answerIconE, answerIconF, answerIconG, answerIconTrue, answerIconFalse, favoriteIcon;
        // 讲解老师的头像
        ImageView parsemanHead;
        // 题目纠错,写笔记
        ImageView questionIcon, writeNoteIcon;
        // 知识点标签
        TagFlowLayout pointLabelLayout;
        // 布局容器
        LinearLayout orderLayout, answerLayoutA, answerLayoutB, answerLayoutC, answerLayoutD, answerLayoutE, answerLayoutF, answerLayoutG,
                answerLayoutTrue, answerLayoutFalse, choiceQuestionLayout, trueFalseLayout, answerLayoutNo, bottomNoteLayout,
                parseAnswerBg, bottomParseLayout, shoppingLinkLayout, titleContainer, answerContainer;
        ScrollView scrollView;
        // 分割底线
        View underline, underline2, answerLine, underline3, underline4, underline5, underline6, underline7, bottomWhiteSpace, middleWhiteSpace;
        /**
         * consolidateLayout and favoriteLayout are the click targets; the text and icon inside
         * them are updated separately.
         */
        FrameLayout rootLayout, consolidateLayout, favoriteLayout;
    }


    /**
     * Tag adapter over FeedbackBtnBean items; each tag is a new TextView styled by the item's
     * type.
     */
    public class PointLabelAdapter extends TagAdapter {


        public PointLabelAdapter(List<FeedbackBtnBean> datas) {
            super(datas);
        }

        @Override
        public View getView(FlowLayout parent, int position, Object o) {
            FeedbackBtnBean feedbackBtnBean = (FeedbackBtnBean) o;

            return createTagView(parent, position, feedbackBtnBean);
        }


        /**
         * Types containing qq get white text on a theme-coloured pill with 60 px corners and 20 by
         * 10 px padding; all others get gray text on tag_bg. The label is the item's btn text.
         */
        public View createTagView(FlowLayout parent, int position, FeedbackBtnBean item) {
            TextView tagView = new TextView(activity);
            tagView.setTextSize(SkbApp.style.fontsize(24, false));
            if (item.type.contains("qq")) {
                tagView.setTextColor(Style.white1);
                tagView.setPadding(20, 10, 20, 10);

                int themeColor = Style.themeA1;
                int corner = 60;
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(themeColor);
                gd.setCornerRadius(corner);

                tagView.setBackground(gd);

            } else {
                tagView.setTextColor(Style.gray1);
                tagView.setBackgroundResource(R.drawable.tag_bg);
            }
            tagView.setText(item.btn);

            return tagView;
        }


    }


    /**
     * Starts an activity for a fixed URI prefix with the key appended. If starting it throws, for
     * example because nothing handles the URI, an alert is shown and false is returned; otherwise
     * the result is true.
     */
    public boolean openQqGroup(String key) {
        final String qqUrl = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D";

        boolean isJoin = true;
        Intent intent = new Intent();
        intent.setData(Uri.parse(qqUrl + key));
        try {
            getContext().startActivity(intent);
        } catch (Exception e) {
            isJoin = false;
            Alert.open("未安装手Q或安装的版本不支持");
        }


        return isJoin;
    }

    /**
     * Index of the selected question page, updated in onPageSelected; the submit methods and
     * updateBottomButton treat it as the page to act on.
     */
    public int currentPage = 0;
    /**
     * The page selected before currentPage; the idle handler grades its pending picks.
     */
    private int previousPage = 0;

    /**
     * Re-reads the question and answer sizes from the activity and applies them to the material
     * texts and to every page built so far, so a size change in the activity reaches existing
     * pages. Does nothing until at least one page has been built.
     */
    public void refreshTextSizes() {
        if (activity != null && childHolders.size() > 0) {
            questionTextSize = activity.boldFontSize30;
            answerTextSize = activity.boldFontSize28;

            for (int i = 0; i < materialTextViews.size(); i++) {
                DraweeTextView materialTextView = materialTextViews.get(i);
                materialTextView.setTextSize(questionTextSize);
            }

            for (int i = 0, length = childHolders.size(); i < length; i++) {
                ChildViewHolder vh = childHolders.get(i);
                vh.questionContent.setTextSize(questionTextSize);
                vh.parsemanContent.setTextSize(questionTextSize);
                vh.answerTextA.setTextSize(answerTextSize);
                vh.answerTextB.setTextSize(answerTextSize);
                vh.answerTextC.setTextSize(answerTextSize);
                vh.answerTextD.setTextSize(answerTextSize);
                vh.answerTextE.setTextSize(answerTextSize);
                vh.answerTextF.setTextSize(answerTextSize);
                vh.answerTextG.setTextSize(answerTextSize);
                vh.answerTextTrue.setTextSize(answerTextSize);
                vh.answerTextFalse.setTextSize(answerTextSize);
                vh.answerTextNo.setTextSize(answerTextSize);
            }
        }
    }

    /**
     * Holders in page creation order, so the index equals the page position.
     */
    private List<ChildViewHolder> childHolders = new ArrayList<>();
    /**
     * Custom tab labels, created in setupContent only when material exists; the tab selection
     * listener recolours them.
     */
    private List<TextView> tabTitleViews;
}
