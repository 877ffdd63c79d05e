/*
 * Shows exercise questions after answering: each page has the question, its options, the correct
 * answer, the user's answer, a teacher's parse and notes, and a resizable, tabbed material passage
 * can sit above the pages. loadData runs its body once. It calls setupViewPager, which copies
 * sizes and icons, wires the pager listener, the drag handle and the tab layout, and then
 * loadQuestionData, which parses the JSON argument. Question pages are built lazily: two at first,
 * then one more each time the child pager comes to rest on a new position, each through
 * createChildPage, applyViewStyles and bindChildData. A page's favorite and consolidate state
 * comes from the host activity and is written back through saveAnswerState when the user toggles
 * it.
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
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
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
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extends ExerParseBaseFragment, which supplies parseActivity and the isViewCreated,
 * isPageSelected and isDataLoaded flags that loadData checks.
 */
public class ExerParseDoexerciseParentFragment extends ExerParseBaseFragment {

    /**
     * param1 is the JSON text that loadQuestionData reads for "uiList" and an optional "qdInfo".
     * param2 is the page index the child pager jumps to. Both go into the arguments bundle, and
     * onCreate reads them back from there.
     */
    public static ExerParseDoexerciseParentFragment newInstance(String param1, int param2) {
        ExerParseDoexerciseParentFragment fragment = new ExerParseDoexerciseParentFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putInt("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * JSON text from the "param1" argument; loadQuestionData parses it twice, once for "uiList"
     * and once for "qdInfo".
     */
    private String paramJson;
    /**
     * Page to open after loading, from "param2"; it defaults to 0 when the argument is missing.
     */
    private int startIndex;
    /**
     * Adapter for the question pager; created on the first load and then handed the growing
     * childViews list each time a page is added.
     */
    private ExerciseChildPagerAdapter childPagerAdapter;
    /**
     * Raw "uiList" array; each element becomes one question page, in array order.
     */
    private JSONArray uiList;

    // UI控件
    private LinearLayout pageContentLayout;
    private FrameLayout childContainer;
    /**
     * Overlay shown while loadData builds the pages.
     */
    private FrameLayout loadingLayout;
    /**
     * Handle the user drags to resize materialContainer; see StackViewTouchListener.
     */
    private LinearLayout dragLayout;
    /**
     * Public field; pager positions equal indexes into uiJsonList because pages are only ever
     * appended in index order.
     */
    public QuestionChildViewPager childViewPager;
    /**
     * Inflated root that createView returns.
     */
    private View rootView2;

    // 解析区资源
    private int parseTextSize;
    /**
     * Text sizes copied from the host in setupViewPager, with parseTextSize on the line above;
     * refreshTextSizes later re-reads only contentTextSize and answerTextSize.
     */
    private int infoTextSize;
    private int shoppingTextSize;
    private int noteTitleTextSize;
    private int contentTextSize;
    private int answerTextSize;
    /**
     * Icon URLs copied from the host; Glide loads and tints them when a page is bound.
     */
    private String favoriteIconUrl;
    private String unfavoriteIconUrl;
    private String questionIconUrl;
    private String writeNoteIconUrl;

    // 答案图标资源
    private int[] answerLetterResIds = {
            R.drawable.answer_a, R.drawable.answer_b, R.drawable.answer_c,
            R.drawable.answer_d, R.drawable.answer_e, R.drawable.answer_f,
            R.drawable.answer_g, R.drawable.npd_1, R.drawable.npd_2
    };
    /**
     * Like the letter icons above: nine entries, 0–6 for keys A–G, 7 for "t" and 8 for "f".
     * showAnswerState marks the correct key of a single-choice question with one of these.
     */
    private int[] correctIconResIds = {
            R.drawable.r_1, R.drawable.r_2, R.drawable.r_3, R.drawable.r_4,
            R.drawable.r_5, R.drawable.r_6, R.drawable.r_7, R.drawable.rpd_1,
            R.drawable.rpd_2
    };
    /**
     * Same nine-key order; showAnswerState puts one on the user's single-choice answer when the
     * result code is 0.
     */
    private int[] wrongIconResIds = {
            R.drawable.w_1, R.drawable.w_2, R.drawable.w_3, R.drawable.w_4,
            R.drawable.w_5, R.drawable.w_6, R.drawable.w_7, R.drawable.wpd_1,
            R.drawable.wpd_2
    };
    /**
     * Seven entries for keys A–G; in the multiple-choice overlay, a chosen key that is not in the
     * correct set gets this icon.
     */
    private int[] multiIdleResIds = {
            R.drawable.dc_1, R.drawable.dc_2, R.drawable.dc_3,
            R.drawable.dc_4, R.drawable.dc_5, R.drawable.dc_6,
            R.drawable.dc_7
    };
    /**
     * Seven entries for keys A–G; in the multiple-choice overlay, a chosen key that is in the
     * correct set gets this icon.
     */
    private int[] multiSelectedResIds = {
            R.drawable.ddc_1, R.drawable.ddc_2, R.drawable.ddc_3,
            R.drawable.ddc_4, R.drawable.ddc_5, R.drawable.ddc_6,
            R.drawable.ddc_7
    };
    /**
     * Seven entries for keys A–G; each correct key of a multiple-choice question gets one before
     * the overlay is drawn.
     */
    private int[] multiCorrectResIds = {
            R.drawable.dr_1, R.drawable.dr_2, R.drawable.dr_3,
            R.drawable.dr_4, R.drawable.dr_5, R.drawable.dr_6,
            R.drawable.dr_7
    };
    /**
     * Seven entries for keys A–G; bindOptions gives every multiple-choice option one of these as
     * its starting icon.
     */
    private int[] multiWrongResIds = {
            R.drawable.dn_1, R.drawable.dn_2, R.drawable.dn_3,
            R.drawable.dn_4, R.drawable.dn_5, R.drawable.dn_6,
            R.drawable.dn_7
    };

    // 状态变量
    private List<View> childViews = new ArrayList<>();
    /**
     * Per-question JSON text, index-aligned with the child pager; addPendingChildViews compares
     * its size with childViews to find the next page to build.
     */
    private List<String> uiJsonList;
    /**
     * Updated on every page selection, before the scroll has settled.
     */
    public int currentPosition = 0;
    /**
     * Position held before the latest selection.
     */
    private int previousPosition = 0;
    /**
     * Last position where the pager came to rest; starts at 0, the page shown first.
     */
    private int settledPosition = 0;
    /**
     * One holder per built page, in page order, so childViewHolders.get(i) belongs to page i;
     * refreshTextSizes walks this list.
     */
    private List<ChildViewHolder> childViewHolders = new ArrayList<>();
    /**
     * Set to true once onCreate has run.
     */
    protected boolean created = false;

    // 文本内容
    private String consolidateText1;
    /**
     * Together with consolidateText1, caches the consolidate button texts from the first page that
     * supplies them; an empty value means they have not been read yet.
     */
    private String consolidateText2;

    // 选择题
    private List<List<String>> selectedOptionsPerPage = new ArrayList<>();

    // 材料相关
    private WrapHeightViewPager materialViewPager;
    private TabLayout materialTabLayout;
    private FrameLayout materialContainer;
    /**
     * Custom tab title views, index-aligned with the material pages; the tab listener recolors
     * them on each selection.
     */
    private List<TextView> tabTitleViews;
    /**
     * 40% of screen height; the cap applied once after the first layout.
     */
    private int materialHeightLimit;
    /**
     * 60% of screen height; the upper bound while dragging, with a fixed 100 px as the lower
     * bound.
     */
    private int maxMaterialHeight;
    /**
     * Material height measured at the first layout, before any cap is applied.
     */
    private int materialContainerHeight;
    private View tabUnderline;
    private FrameLayout tabLayoutContainer;
    /**
     * Text view of every material page; refreshTextSizes resizes them.
     */
    private List<DraweeTextView> materialTextViews = new ArrayList<>();

    // 笔记
    private int contentWidth;
    /**
     * One note adapter per built page, in page order.
     */
    private List<ExerNoteAdapter> noteAdapters = new ArrayList<>();

    /**
     * Inflates the page shell and keeps references to the loading overlay, the content area, the
     * drag handle, the question pager and the material tab views. Only colors are set here;
     * loadData fills in the content.
     */
    @Override
    protected View createView() {
        rootView2 = View.inflate(parseActivity, R.layout.fragment_exer_doexercise_parent_zjt, null);
        pageContentLayout = rootView2.findViewById(R.id.ll_page_content);
        childContainer = rootView2.findViewById(R.id.fl_container);
        loadingLayout = rootView2.findViewById(R.id.fl_loading);
        dragLayout = rootView2.findViewById(R.id.buttom_tuodong);
        childViewPager = rootView2.findViewById(R.id.vp_child_content);
        materialTabLayout = rootView2.findViewById(R.id.material_tablayout);
        materialViewPager = rootView2.findViewById(R.id.material_viewpager);
        materialContainer = rootView2.findViewById(R.id.fl_material_container);
        tabUnderline = rootView2.findViewById(R.id.tablayout_underline);
        tabLayoutContainer = rootView2.findViewById(R.id.tablayout_container);

        loadingLayout.setBackgroundColor(Style.white1);
        childContainer.setBackgroundColor(Style.white1);
        materialTabLayout.setBackgroundColor(Style.white1);
        materialTabLayout.setTabTextColors(Style.gray1, Style.themeA1);
        materialTabLayout.setSelectedTabIndicatorColor(Style.themeA1);
        tabLayoutContainer.setBackgroundColor(Style.white1);
        tabUnderline.setBackgroundColor(Style.gray4);
        materialContainer.setBackgroundColor(Style.gray5);

        return rootView2;
    }

    /**
     * Reads the two arguments set by newInstance. Without arguments, paramJson stays null and
     * startIndex stays 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramJson = getArguments().getString("param1");
            startIndex = getArguments().getInt("param2", 0);
        }
        created = true;
    }

    /**
     * Runs its body at most once. It needs the view created, the page selected, the fragment added
     * and isDataLoaded still false, and it sets isDataLoaded at the end. setupViewPager must come
     * before loadQuestionData, because the latter uses the copied text sizes, contentWidth and the
     * material height limits, and needs the tab layout already tied to materialViewPager. The
     * loading overlay is shown before the work and hidden after it; the work in between runs
     * synchronously.
     */
    @Override
    public void loadData() {
        if (isViewCreated && isPageSelected && !isDataLoaded && isAdded()) {
            pageContentLayout.setVisibility(View.INVISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);

            setupViewPager();
            loadQuestionData();

            loadingLayout.setVisibility(View.INVISIBLE);
            pageContentLayout.setVisibility(View.VISIBLE);
            isDataLoaded = true;
        }
    }

    /**
     * Left empty; loading happens in loadData.
     */
    @Override
    public void lazyLoad() {

    }

    // 初始化ViewPager和其他设置
    private void setupViewPager() {
        // Sizes and icon URLs are copied once per load. applyViewStyles and bindChildData read
        // these fields for every page built later, so they must be set before the first
        // createChildPage call.
        parseTextSize = parseActivity.fontSize24;
        infoTextSize = parseActivity.fontSize28;
        shoppingTextSize = parseActivity.fontSize30;
        noteTitleTextSize = parseActivity.fontSize32;
        contentTextSize = parseActivity.boldFontSize30;
        answerTextSize = parseActivity.boldFontSize28;
        favoriteIconUrl = parseActivity.favoriteActiveIcon;
        unfavoriteIconUrl = parseActivity.favoriteIcon;
        questionIconUrl = parseActivity.questionIcon;
        writeNoteIconUrl = parseActivity.noteIcon;

        // Page creation is deferred until the pager is idle instead of running on each selection.
        childViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // currentPosition becomes the newly selected page even while the scroll is still
                // settling, and previousPosition keeps the page being left.
                previousPosition = currentPosition;
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        LogUtil.logDebug("viewpager空闲状态");
                        // Acts only when the rest position differs from the last one, so a drag
                        // that snaps back to the same page adds nothing. Each new rest appends one
                        // page, whatever the direction. For example, with five questions, pages 0
                        // and 1 exist at first; resting on 1 adds page 2, and then resting back on
                        // 0 adds page 3.
                        if (settledPosition != currentPosition) {
                            settledPosition = currentPosition;
                            addPendingChildViews();
                            // Reapplies the host's current content and answer text sizes to every
                            // page built so far, including the one just added.
                            refreshTextSizes();
                        }
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        LogUtil.logDebug("viewpager拖动状态");
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        LogUtil.logDebug("viewpager沉降状态");
                        break;
                }
            }
        });

        // Example for a 2000 px screen: dragging can stretch the material area to 1200 px, and the
        // first layout caps it at 800 px.
        maxMaterialHeight = (int) (parseActivity.screenHeight * 0.6);
        materialHeightLimit = (int) (parseActivity.screenHeight * 0.4);
        // Width for text and images: the screen width minus 24 dp. buildRichText scales images to
        // fit it, and bindOptions takes a further 52.5 dp off for option text.
        contentWidth = parseActivity.screenWidth - DensityUtil.dip2px(parseActivity, 24);
        // A threshold of 9 raw pixels separates a tap on the handle from a resize.
        dragLayout.setOnTouchListener(new StackViewTouchListener(dragLayout, 9));
        // Ties the tabs to the material pager before any adapter is set; when loadQuestionData
        // sets the adapter, TabLayout rebuilds its tabs from it, so getTabAt(i) there finds one
        // tab per material page.
        materialTabLayout.setupWithViewPager(materialViewPager);
        materialTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    // 拖动时调整材料区高度
    private class StackViewTouchListener implements View.OnTouchListener {
        /**
         * Turns vertical drags on the handle into height changes of materialContainer, and short
         * presses into a click on the handle. pressed stays true only while the finger stays
         * within touchSlop of where it went down. Once the finger moves past that distance,
         * pressed is false until the next ACTION_DOWN, so a real drag never ends in a click.
         */
        private View dragView;
        private int touchSlop;
        private boolean pressed;
        private float startOffsetY = 0;
        private float downY = 0;
        private int lastY = 0;

        StackViewTouchListener(View dragView, int touchSlop) {
            this.dragView = dragView;
            this.touchSlop = touchSlop;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Raw screen coordinates do not change when the handle itself moves as the container
            // resizes.
            float validY = event.getRawY();
            int y = (int) event.getRawY();
            boolean consumed = true;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressed = true;
                    downY = validY;
                    startOffsetY = dragView.getY() - event.getRawY();
                    lastY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Height change since the previous event, not since the down event. lastY is
                    // updated on every move, so movement made within the slop is never applied
                    // later.
                    int dY = y - lastY;
                    // Still within the slop: the gesture may be a tap, so the height is left
                    // alone.
                    if (Math.abs(validY - downY) < touchSlop && pressed) {
                        pressed = true;
                    } else {
                        pressed = false;
                        ViewGroup.LayoutParams params = materialContainer.getLayoutParams();
                        // Example: a 500 px container and a 30 px downward move give 530. A result
                        // under 100 is raised to 100, and one above maxMaterialHeight is cut down
                        // to it.
                        int newHeight = materialContainer.getHeight() + dY;
                        if (newHeight < 100) {
                            params.height = 100;
                        } else if (newHeight > maxMaterialHeight) {
                            params.height = maxMaterialHeight;
                        } else {
                            params.height = newHeight;
                        }
                        materialContainer.setLayoutParams(params);
                    }
                    lastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Only a gesture that never left the slop counts as a tap; the click fires on
                    // ACTION_CANCEL as well as on ACTION_UP.
                    if (pressed) {
                        dragView.performClick();
                    }
                    break;
                default:
                    // Actions other than down, move, up and cancel are not consumed.
                    consumed = false;
                    break;
            }
            return consumed;
        }
    }

    /**
     * 逐页创建子页并添加到适配器
     */
    private void addPendingChildViews() {
        // Appends exactly one page, at index childViews.size(); the loop skips indexes already
        // built and skips the rest once creationLimit reaches zero. Does nothing when every entry
        // in uiJsonList already has a page. It needs uiJsonList and childPagerAdapter set by
        // loadQuestionData. The full list goes back to the adapter, and notifyDataSetChanged makes
        // the pager see the new count.
        int currentCount = childViews.size();
        int totalCount = uiJsonList.size();
        if (currentCount >= totalCount) {
            return;
        }

        int creationLimit = 1;
        for (int i = 0; i < totalCount; i++) {
            if (i < currentCount || creationLimit <= 0) {
                continue;
            }
            ChildViewHolder holder = new ChildViewHolder();
            View pageView = createChildPage(holder, uiJsonList.get(i), i);
            childViews.add(pageView);
            creationLimit--;
        }
        childPagerAdapter.setPageViews(childViews);
        childPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Splits paramJson into per-question JSON strings, builds the material tabs when "qdInfo" is
     * present, creates the first two question pages, hands them to the pager adapter and may jump
     * to startIndex. "uiList" is expected to be present, because its size is read without a null
     * check.
     */
    private void loadQuestionData() {
        uiJsonList = new ArrayList<>();
        uiList = JsonUtil.parseJsonObject(paramJson).getJSONArray("uiList");
        JSONArray materialArray = JsonUtil.parseJsonObject(paramJson).getJSONArray("qdInfo");

        for (int i = 0; i < uiList.size(); i++) {
            // Each element is turned back into text, and bindChildData parses it again for its own
            // page.
            String uiJson = uiList.getJSONObject(i).toJSONString();
            uiJsonList.add(uiJson);
        }

        // Without "qdInfo" the material area is hidden entirely. Otherwise each item's "label"
        // becomes a tab title and its "text" becomes that tab's rich-text page, in array order.
        if (materialArray != null) {
            materialContainer.setVisibility(View.VISIBLE);
            String[] tabTitles = new String[materialArray.size()];
            String[] tabContents = new String[materialArray.size()];
            for (int i = 0; i < materialArray.size(); i++) {
                JSONObject itemObj = materialArray.getJSONObject(i);
                tabTitles[i] = itemObj.getString("label");
                tabContents[i] = itemObj.getString("text");
            }

            List<View> materialPages = new ArrayList<>();
            for (int i = 0; i < tabContents.length; i++) {
                View pageView = View.inflate(parseActivity, R.layout.fragment_exer_material_zjt, null);
                DraweeTextView contentView = pageView.findViewById(R.id.tv_material_content);
                // Kept so that refreshTextSizes can resize the material text later.
                materialTextViews.add(contentView);

                SpannableStringBuilder richText = buildRichText(tabContents[i], contentWidth);
                contentView.setContent(richText);
                contentView.setOnImageClickListener(new ImageClickListener());
                // The starting size comes from the app style; after the first rest on a new page,
                // refreshTextSizes replaces it with contentTextSize.
                contentView.setTextSize(SkbApp.style.fontsize(30, false));
                materialPages.add(pageView);
            }

            ExerMaterialPagerAdapter materialAdapter = new ExerMaterialPagerAdapter(materialPages, tabTitles);
            materialViewPager.setAdapter(materialAdapter);
            // Measures the pager with unspecified width and height before layout; the real height
            // check happens in the global layout listener below.
            materialViewPager.measure(0, 0);
            // Runs once after the first layout pass. It removes itself first, so later layouts,
            // including the one caused by setting the height here, do not run it again. If the
            // natural height is more than 40% of the screen, the container is cut to that limit;
            // shorter content keeps its own height, and dragging can later raise it up to 60%.
            materialContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    materialContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    materialContainerHeight = materialContainer.getHeight();
                    if (materialContainerHeight > materialHeightLimit) {
                        ViewGroup.LayoutParams params = materialContainer.getLayoutParams();
                        params.height = materialHeightLimit;
                        materialContainer.setLayoutParams(params);
                    }
                }
            });
            // Replaces each tab's default view with a TextView whose color is set by hand; tab 0
            // starts in themeA1 and the rest in black1.
            tabTitleViews = new ArrayList<>();
            for (int i = 0; i < materialAdapter.getCount(); i++) {
                TextView tabText = new TextView(parseActivity);
                tabText.setText(materialAdapter.getPageTitle(i));
                tabText.setTextSize(SkbApp.style.fontsize(32, false));

                tabText.setGravity(Gravity.CENTER);
                if (i == 0) {
                    tabText.setTextColor(Style.themeA1);
                } else {
                    tabText.setTextColor(Style.black1);
                }
                tabTitleViews.add(tabText);
                materialTabLayout.getTabAt(i).setCustomView(tabText);
            }

            // On each selection every title is recolored: the selected tab in themeA1 and all
            // others in gray1. Unselected tabs therefore switch from black1 to gray1 after the
            // first change. onTabUnselected and onTabReselected do nothing.
            materialTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int selectedIndex = tab.getPosition();
                    for (int i = 0; i < tabTitleViews.size(); i++) {
                        if (i == selectedIndex) {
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
        } else {
            materialContainer.setVisibility(View.GONE);
        }

        // Builds pages for at most the first two questions; addPendingChildViews builds the rest.
        for (int i = 0; i < uiJsonList.size(); i++) {
            if (i < 2) {
                ChildViewHolder holder = new ChildViewHolder();
                View childPageView = createChildPage(holder, uiJsonList.get(i), i);
                childViews.add(childPageView);
            } else {
                break;
            }
        }

        // On the first load the adapter is created around childViews; otherwise the existing
        // adapter is given the list again and refreshed.
        if (childPagerAdapter == null) {
            childPagerAdapter = new ExerciseChildPagerAdapter(childViews);
            childViewPager.setAdapter(childPagerAdapter);
        } else {
            childPagerAdapter.setPageViews(childViews);
            childPagerAdapter.notifyDataSetChanged();
        }
        // Builds pages up to one past startIndex before jumping, then moves to startIndex without
        // animation.
        if (parseActivity.targetPageIndex >= 0) {
            // The jump runs only when the host's targetPageIndex is zero or more, but the page it
            // moves to is this fragment's startIndex.
            addPendingChildViews();
            // Example with startIndex 4 and ten questions: the two first pages and the call above
            // make three. The loop adds pages until there are six (indexes 0–5), then stops
            // because 6 is greater than 5. If startIndex lies past the last question, the loop
            // stops once every page exists.
            while (childViews.size() <= startIndex + 1 && childViews.size() < uiJsonList.size()) {
                addPendingChildViews();
            }
            childViewPager.setCurrentItem(startIndex, false);
        }
    }

    // 解析页面内容
    private View createChildPage(ChildViewHolder holder, String jsonString, int position) {
        // Registers the holder before binding, so refreshTextSizes can reach it. Then it inflates
        // one question page, stores its views in the holder, and styles and binds them. Holders
        // and pages are added in the same order, so holder i belongs to page i.
        childViewHolders.add(holder);
        View childView = View.inflate(parseActivity, R.layout.fragment_exer_doexercise_zjt, null);

        // 初始化视图
        holder.rootLayout = childView.findViewById(R.id.fragment_do_exercise);
        holder.questionContainer = childView.findViewById(R.id.ll_qv_container);
        holder.groupText = childView.findViewById(R.id.tv_group);
        holder.currentPosText = childView.findViewById(R.id.tv_current_pos);
        holder.sumPosText = childView.findViewById(R.id.tv_sum_pos);
        holder.questionContent = childView.findViewById(R.id.tv_question_content);
        holder.orderLayout = childView.findViewById(R.id.ll_order);
        holder.questionTypeText = childView.findViewById(R.id.tv_question_type);
        holder.consolidateText = childView.findViewById(R.id.tv_consolidate);
        holder.consolidateLayout = childView.findViewById(R.id.fl_consolidate);
        holder.favoriteLayout = childView.findViewById(R.id.fl_favorite);
        holder.underline = childView.findViewById(R.id.underline);
        holder.favoriteIcon = childView.findViewById(R.id.iv_favorite);
        holder.answerAIcon = childView.findViewById(R.id.answer_a);
        holder.answerATextView = childView.findViewById(R.id.answer_text_a);
        holder.answerALayout = childView.findViewById(R.id.linear_answer_a);
        holder.answerBIcon = childView.findViewById(R.id.answer_b);
        holder.answerBTextView = childView.findViewById(R.id.answer_text_b);
        holder.answerBLayout = childView.findViewById(R.id.linear_answer_b);
        holder.answerCIcon = childView.findViewById(R.id.answer_c);
        holder.answerCTextView = childView.findViewById(R.id.answer_text_c);
        holder.answerCLayout = childView.findViewById(R.id.linear_answer_c);
        holder.answerDIcon = childView.findViewById(R.id.answer_d);
        holder.answerDTextView = childView.findViewById(R.id.answer_text_d);
        holder.answerDLayout = childView.findViewById(R.id.linear_answer_d);
        holder.answerEIcon = childView.findViewById(R.id.answer_e);
        holder.answerETextView = childView.findViewById(R.id.answer_text_e);
        holder.answerELayout = childView.findViewById(R.id.linear_answer_e);
        holder.answerFIcon = childView.findViewById(R.id.answer_f);
        holder.answerFTextView = childView.findViewById(R.id.answer_text_f);
        holder.answerFLayout = childView.findViewById(R.id.linear_answer_f);
        holder.answerGIcon = childView.findViewById(R.id.answer_g);
        holder.answerGTextView = childView.findViewById(R.id.answer_text_g);
        holder.answerGLayout = childView.findViewById(R.id.linear_answer_g);
        holder.trueIcon = childView.findViewById(R.id.answer_true);
        holder.trueText = childView.findViewById(R.id.answer_text_true);
        holder.trueLayout = childView.findViewById(R.id.linear_answer_true);
        holder.falseIcon = childView.findViewById(R.id.answer_false);
        holder.falseText = childView.findViewById(R.id.answer_text_false);
        holder.falseLayout = childView.findViewById(R.id.linear_answer_false);
        holder.noAnswerText = childView.findViewById(R.id.answer_text_no);
        holder.noAnswerLayout = childView.findViewById(R.id.linear_answer_no);
        holder.choiceLayout = childView.findViewById(R.id.linear_choice_question);
        holder.trueFalseLayout = childView.findViewById(R.id.true_or_false_questions);
        holder.underline2 = childView.findViewById(R.id.underline2);
        holder.underline3 = childView.findViewById(R.id.underline3);
        holder.underline4 = childView.findViewById(R.id.underline4);
        holder.underline5 = childView.findViewById(R.id.underline5);
        holder.underline6 = childView.findViewById(R.id.underline6);
        holder.underline7 = childView.findViewById(R.id.underline7);
        holder.answerLine = childView.findViewById(R.id.answer_line);
        holder.middleSpace = childView.findViewById(R.id.middle_white_space);
        holder.bottomSpace = childView.findViewById(R.id.bottom_white_space);
        holder.correctAnswerTitle = childView.findViewById(R.id.tv_correct_answer_title);
        holder.correctAnswerText = childView.findViewById(R.id.tv_correct_answer);
        holder.yourAnswerTitle = childView.findViewById(R.id.tv_your_answer_title);
        holder.yourAnswerText = childView.findViewById(R.id.tv_your_answer);
        holder.parseTitle = childView.findViewById(R.id.tv_parseman_title);
        holder.parseAuthorName = childView.findViewById(R.id.tv_parseman_name);
        holder.parseContent = childView.findViewById(R.id.tv_parseman_content);
        holder.noteTitle = childView.findViewById(R.id.tv_note_title);
        holder.parseAnswerBg = childView.findViewById(R.id.ll_parse_answer_bg);
        holder.bottomParseLayout = childView.findViewById(R.id.ll_bottom_parse);
        holder.parseHeadIcon = childView.findViewById(R.id.iv_parseman_head);
        holder.questionIcon = childView.findViewById(R.id.iv_question);
        holder.writeNoteIcon = childView.findViewById(R.id.iv_write_note);
        holder.labelFlowLayout = childView.findViewById(R.id.tfl_point_label);
        holder.bottomNoteLayout = childView.findViewById(R.id.ll_bottom_note);
        holder.noteRecycler = childView.findViewById(R.id.erv_note);
        holder.shoppingLinkLayout = childView.findViewById(R.id.ll_shopping_link);
        holder.titleContainer = childView.findViewById(R.id.ll_title_container);
        holder.shoppingText = childView.findViewById(R.id.tv_shopping_text);
        holder.shoppingButton = childView.findViewById(R.id.tv_shopping_button);
        holder.scrollView = childView.findViewById(R.id.scroll_view);

        // Styling uses only the size fields and Style colors; binding then fills in this page's
        // question data.
        applyViewStyles(holder);
        bindChildData(holder, jsonString, position);
        return childView;
    }

    /**
     * Gives one page the host-derived text sizes and the Style colors. It does not depend on
     * question data, so every page looks the same before binding. It also attaches an image
     * listener to the question-free option texts A–G, so tapping an inline image opens the
     * preview.
     */
    private void applyViewStyles(ChildViewHolder holder) {
        // 设置字体大小
        holder.parseTitle.setTextSize(parseTextSize);
        holder.consolidateText.setTextSize(parseTextSize);
        holder.groupText.setTextSize(infoTextSize);
        holder.currentPosText.setTextSize(infoTextSize);
        holder.sumPosText.setTextSize(infoTextSize);
        holder.questionTypeText.setTextSize(infoTextSize);
        holder.correctAnswerTitle.setTextSize(infoTextSize);
        holder.yourAnswerTitle.setTextSize(infoTextSize);
        holder.parseAuthorName.setTextSize(infoTextSize);

        holder.answerATextView.setTextSize(answerTextSize);
        holder.answerBTextView.setTextSize(answerTextSize);
        holder.answerCTextView.setTextSize(answerTextSize);
        holder.answerDTextView.setTextSize(answerTextSize);
        holder.answerETextView.setTextSize(answerTextSize);
        holder.answerFTextView.setTextSize(answerTextSize);
        holder.answerGTextView.setTextSize(answerTextSize);
        holder.trueText.setTextSize(answerTextSize);
        holder.falseText.setTextSize(answerTextSize);
        holder.noAnswerText.setTextSize(answerTextSize);

        holder.questionContent.setTextSize(contentTextSize);
        holder.parseContent.setTextSize(contentTextSize);
        holder.shoppingText.setTextSize(shoppingTextSize);
        holder.shoppingButton.setTextSize(shoppingTextSize);
        holder.noteTitle.setTextSize(noteTitleTextSize);

        // 设置颜色
        holder.groupText.setTextColor(Style.gray1);
        holder.currentPosText.setTextColor(Style.green1);
        holder.sumPosText.setTextColor(Style.gray1);
        holder.questionTypeText.setTextColor(Style.gray1);
        holder.questionContent.setTextColor(Style.gray1);
        holder.correctAnswerTitle.setTextColor(Style.gray1);
        holder.yourAnswerTitle.setTextColor(Style.gray1);
        holder.correctAnswerText.setTextColor(Style.green1);
        holder.yourAnswerText.setTextColor(Style.red1);
        holder.rootLayout.setBackgroundColor(Style.white1);
        holder.questionContainer.setBackgroundColor(Style.white1);

        holder.parseAuthorName.setTextColor(Style.gray1);
        holder.parseTitle.setTextColor(Style.gray3);
        holder.parseContent.setTextColor(Style.gray1);
        holder.shoppingText.setTextColor(Style.gray1);
        holder.shoppingButton.setTextColor(Style.themeA1);
        // setFlags replaces every paint flag with the underline flag, so anti-aliasing has to be
        // switched back on in the next line.
        holder.shoppingButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        holder.shoppingButton.getPaint().setAntiAlias(true);

        holder.underline.setBackgroundColor(Style.gray4);
        holder.underline2.setBackgroundColor(Style.gray4);
        holder.underline3.setBackgroundColor(Style.gray4);
        holder.underline4.setBackgroundColor(Style.gray4);
        holder.underline5.setBackgroundColor(Style.gray4);
        holder.underline6.setBackgroundColor(Style.gray4);
        holder.underline7.setBackgroundColor(Style.gray4);

        holder.parseAnswerBg.setBackgroundColor(Style.gray6);

        holder.answerATextView.setTextColor(Style.gray2);
        holder.answerATextView.setOnImageClickListener(new ImageClickListener());
        holder.answerBTextView.setTextColor(Style.gray2);
        holder.answerBTextView.setOnImageClickListener(new ImageClickListener());
        holder.answerCTextView.setTextColor(Style.gray2);
        holder.answerCTextView.setOnImageClickListener(new ImageClickListener());
        holder.answerDTextView.setTextColor(Style.gray2);
        holder.answerDTextView.setOnImageClickListener(new ImageClickListener());
        holder.answerETextView.setTextColor(Style.gray2);
        holder.answerETextView.setOnImageClickListener(new ImageClickListener());
        holder.answerFTextView.setTextColor(Style.gray2);
        holder.answerFTextView.setOnImageClickListener(new ImageClickListener());
        holder.answerGTextView.setTextColor(Style.gray2);
        holder.answerGTextView.setOnImageClickListener(new ImageClickListener());
        holder.trueText.setTextColor(Style.gray2);
        holder.falseText.setTextColor(Style.gray2);
        holder.noAnswerText.setTextColor(Style.gray2);

        holder.answerLine.setBackgroundColor(Style.white1);
        holder.middleSpace.setBackgroundColor(Style.gray5);
        holder.bottomSpace.setBackgroundColor(Style.gray5);

        holder.consolidateText.setBackgroundResource(R.drawable.btn_consolidate_bg);
        holder.shoppingLinkLayout.setBackgroundColor(Style.white1);

        // The note list reports that it cannot scroll vertically, which leaves vertical scrolling
        // to the page's ScrollView.
        holder.noteRecycler.setLayoutManager(new LinearLayoutManager(parseActivity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
    }

    /**
     * Fills one page from the "data" object of its JSON: the header, the question text and
     * options, the answer state, the parse area, the point labels and the notes. The user's own
     * state (wstatus, favorite, stored answer) comes from parseActivity.getAnswerState for the
     * question id, not from the page JSON. The nested objects "doexercise", "notearea", "note",
     * "self", "parseman" and "answerarea" are expected to be present, because they are read
     * without null checks.
     */
    private void bindChildData(ChildViewHolder holder, String jsonString, int position) {
        JSONObject dataObj = JsonUtil.parseJsonObject(jsonString).getJSONObject("data");

        int currentIndex = dataObj.getIntValue("cur_question_index");
        int groupCount = dataObj.getIntValue("group_size");
        int answerState = dataObj.getIntValue("answerStatusCode");
        JSONObject questionObj = dataObj.getJSONObject("question");
        String groupTitle = dataObj.getString("group_title");
        String questionType = dataObj.getString("question_type");
        ExerQuestionsBean questionBean = JsonUtil.toJavaObject(questionObj, ExerQuestionsBean.class);

        JSONObject doexerciseObj = dataObj.getJSONObject("doexercise");
        JSONObject noteAreaObj = doexerciseObj.getJSONObject("notearea");
        String noteAreaTitle = noteAreaObj.getString("text_noselfnote");

        JSONObject noteObj = dataObj.getJSONObject("note");
        JSONObject selfNoteObj = noteObj.getJSONObject("self");
        NoteBean selfNoteBean = JsonUtil.toJavaObject(selfNoteObj, NoteBean.class);

        String questionUserState = parseActivity.getAnswerState(questionBean.id);
        JSONObject userStateObj = JsonUtil.parseJsonObject(questionUserState);
        int wstatus = userStateObj.getIntValue("wstatus");
        boolean isFavorite = userStateObj.getBooleanValue("favorite");

        // answerStatusCode picks the color of the title band: 0 white, 1 green2, 2 red2. Any other
        // value keeps the layout's own background.
        switch (answerState) {
            case 0:
                holder.titleContainer.setBackgroundColor(Style.white1);
                break;
            case 1:
                holder.titleContainer.setBackgroundColor(Style.green2);
                break;
            case 2:
                holder.titleContainer.setBackgroundColor(Style.red2);
                break;
        }

        // One listener handles every clickable view on the page and holds the page's changeable
        // favorite and consolidate state. Its constructor also appends this page's entry to
        // selectedOptionsPerPage, which showAnswerState below relies on, so it must be created
        // before showAnswerState runs.
        ChildPagerClick childClick = new ChildPagerClick(holder, wstatus, isFavorite, questionBean, selfNoteBean.c);
        holder.favoriteLayout.setOnClickListener(childClick);
        holder.consolidateLayout.setOnClickListener(childClick);
        holder.answerALayout.setOnClickListener(childClick);
        holder.answerBLayout.setOnClickListener(childClick);
        holder.answerCLayout.setOnClickListener(childClick);
        holder.answerDLayout.setOnClickListener(childClick);
        holder.answerELayout.setOnClickListener(childClick);
        holder.answerFLayout.setOnClickListener(childClick);
        holder.answerGLayout.setOnClickListener(childClick);
        holder.trueLayout.setOnClickListener(childClick);
        holder.falseLayout.setOnClickListener(childClick);
        holder.noAnswerLayout.setOnClickListener(childClick);
        holder.shoppingButton.setOnClickListener(childClick);
        holder.writeNoteIcon.setOnClickListener(childClick);
        holder.questionIcon.setOnClickListener(childClick);

        holder.groupText.setText(groupTitle);
        // The JSON index starts at 0 and the display starts at 1: cur_question_index 0 with
        // group_size 5 shows "1" and "/5".
        holder.currentPosText.setText(currentIndex + 1 + "");
        holder.sumPosText.setText("/" + groupCount);
        holder.questionTypeText.setText(questionType);

        // The consolidate texts are taken from the first page whose header supplies them and then
        // shared by all pages, because updateConsolidateButton reads these fields and not the page
        // JSON.
        if (TextUtils.isEmpty(consolidateText1)) {
            JSONObject header = doexerciseObj.getJSONObject("header");
            JSONObject consolidateObj = header.getJSONObject("btn_consolidate");
            consolidateText1 = consolidateObj.getString("text1");
        }
        if (TextUtils.isEmpty(consolidateText2)) {
            JSONObject header = doexerciseObj.getJSONObject("header");
            JSONObject header2 = header.getJSONObject("btn_consolidate");
            consolidateText2 = header2.getString("text2");
        }

        // A wstatus of 1 or 3 shows the button with text1 or text2; any other value hides it.
        updateConsolidateButton(wstatus, holder.consolidateText, holder.consolidateLayout);
        loadFavoriteIcon(isFavorite, holder.favoriteIcon);
        CommonUtil.loadBitmapInto(questionIconUrl, Style.gray2, holder.questionIcon);
        CommonUtil.loadBitmapInto(writeNoteIconUrl, Style.themeA1, holder.writeNoteIcon);

        // questionBean.c.c holds the question body; image tags in it become scaled inline images.
        SpannableStringBuilder richText = buildRichText(questionBean.c.c, contentWidth);
        holder.questionContent.setContent(richText);
        holder.questionContent.setOnImageClickListener(new ImageClickListener());

        bindOptions(questionBean, holder);

        // With a stored answer, "a" is the user's answer and "r" its result code, parsed from a
        // string; a missing or non-numeric "r" makes Integer.parseInt throw. Without one, the page
        // shows "?" with result code 0, which setAnswerText turns into "未作答" or "不会" depending on
        // answerStatusCode.
        JSONObject answerStateObj = userStateObj.getJSONObject("answer");
        if (answerStateObj != null) {
            String userAnswer = answerStateObj.getString("a");
            int answerResult = Integer.parseInt(answerStateObj.getString("r"));
            showAnswerState(userAnswer, answerResult, holder, questionBean, answerState);
        } else {
            showAnswerState("?", 0, holder, questionBean, answerState);
        }

        JSONObject answerAreaObj = dataObj.getJSONObject("doexercise").getJSONObject("answerarea");
        String correctAnswerTitle = answerAreaObj.getString("text1");
        String yourAnswerTitle = answerAreaObj.getString("text2");
        holder.correctAnswerTitle.setText(correctAnswerTitle);
        holder.yourAnswerTitle.setText(yourAnswerTitle);

        String correctAnswer;
        // Text of the correct answer: for "t" the text of the first option in the list; for "?"
        // and "f" fixed words; for multiple choice the keys with commas replaced by "、", so "A,C"
        // shows "A、C"; otherwise the key itself.
        if ("t".equals(questionBean.a.a)) {
            correctAnswer = questionBean.a.opt.get(0).c;
        } else if ("?".equals(questionBean.a.a)) {
            correctAnswer = "不会";
        } else if ("f".equals(questionBean.a.a)) {
            correctAnswer = "错";
        } else if ("multiple".equals(questionBean.t)) {
            correctAnswer = questionBean.a.a.replace(",", "、");
        } else {
            correctAnswer = questionBean.a.a;
        }
        holder.correctAnswerText.setText(correctAnswer);

        JSONObject parseManObj = dataObj.getJSONObject("parseman");
        String headUrl = parseManObj.getString("portrait");
        // Glide is bound to the application context, so the portrait load does not follow this
        // fragment's lifecycle.
        Glide.with(SkbApp.getInstance()).load(headUrl).into(holder.parseHeadIcon);

        String teacherName = parseManObj.getString("name");
        holder.parseAuthorName.setText(teacherName);

        String teacherTitle = parseManObj.getString("title");
        holder.parseTitle.setText(teacherTitle);

        // The plain text set here is replaced straight away by the rich-text version on the next
        // lines.
        holder.parseContent.setText(questionBean.p.c);
        SpannableStringBuilder parseRichText = buildRichText(questionBean.p.c, contentWidth);
        holder.parseContent.setContent(parseRichText);
        holder.parseContent.setOnImageClickListener(new ImageClickListener());
        holder.shoppingText.setText(parseActivity.commonBean.parse.shopping_text);
        holder.shoppingButton.setText(parseActivity.commonBean.parse.shopping_btn);
        // Qualified users see the parse text; everyone else sees the shopping prompt in its place,
        // never both.
        if (parseActivity.qualified) {
            holder.shoppingLinkLayout.setVisibility(View.GONE);
            holder.parseContent.setVisibility(View.VISIBLE);
        } else {
            holder.shoppingLinkLayout.setVisibility(View.VISIBLE);
            holder.parseContent.setVisibility(View.GONE);
        }

        List<FeedbackBtnBean> feedbackList = new ArrayList<>();
        String[] pointLabels = {};
        // p_n is a comma-separated list of labels: an empty string gives no labels, and "a,b"
        // gives two label chips.
        if (!questionBean.p_n.equals("")) {
            pointLabels = questionBean.p_n.split(",");
        }
        for (int i = 0; i < pointLabels.length; i++) {
            FeedbackBtnBean labelBean = new FeedbackBtnBean();
            labelBean.type = "label";
            labelBean.btn = pointLabels[i];
            feedbackList.add(labelBean);
        }
        // When Pdu.dataPool holds this config entry, it becomes one extra chip after the labels.
        JSONObject qqGroupObj = Pdu.dataPool.getJsonObject("u.exer_doexercise.data.config.qq_group");
        if (qqGroupObj != null) {
            FeedbackBtnBean qqGroupBean = JsonUtil.toJavaObject(qqGroupObj, FeedbackBtnBean.class);
            feedbackList.add(qqGroupBean);
        }
        holder.labelFlowLayout.setAdapter(new PointLabelAdapter(feedbackList));
        holder.labelFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Label chips have type "label", so only the group chip calls openQqGroup, passing
                // the bean's data.androidkey.
                if (feedbackList.get(position).type.contains("qq")) {
                    openQqGroup(feedbackList.get(position).data.androidkey);
                }
                return false;
            }
        });

        // notearea's "title" heads the note section; its "text_noselfnote", read earlier, goes to
        // the note adapter.
        String noteTitle = dataObj.getJSONObject("doexercise").getJSONObject("notearea").getString("title");
        holder.noteTitle.setText(noteTitle);

        // The adapter is also kept in noteAdapters, one per built page, in page order.
        ExerNoteAdapter noteAdapter = new ExerNoteAdapter(parseActivity, questionBean.id, noteAreaTitle, parseActivity.subjectKey);
        noteAdapters.add(noteAdapter);
        holder.noteRecycler.setAdapter(noteAdapter);

        // The page JSON is parsed again to reach "note.other". The self note parsed earlier is
        // placed in front of that list and marked isSelf.
        JSONObject recRootObj = JsonUtil.parseJsonObject(jsonString);
        JSONObject dataObj2 = recRootObj.getJSONObject("data");
        JSONObject noteObj2 = dataObj2.getJSONObject("note");
        JSONArray otherNoteArray = noteObj2.getJSONArray("other");
        List<NoteBean> otherNoteList = otherNoteArray.toJavaList(NoteBean.class);

        selfNoteBean.isSelf = true;
        otherNoteList.add(0, selfNoteBean);

        // The last note of the combined list is marked isEnd, and when "more" is true an empty
        // string is added after it as one more adapter item. Example: a self note plus two others
        // gives three notes, the third marked isEnd, and then "" if more is true.
        List<Object> notesForAdapter = new ArrayList<>();
        for (int i = 0; i < otherNoteList.size(); i++) {
            NoteBean nb = otherNoteList.get(i);
            if (i == (otherNoteList.size() - 1)) {
                nb.isEnd = true;
            }
            notesForAdapter.add(nb);
        }
        boolean hasMoreNotes = noteObj2.getBooleanValue("more");
        if (hasMoreNotes) {
            notesForAdapter.add("");
        }
        noteAdapter.addAll(notesForAdapter);
    }

    /**
     * Turns text containing "[img=...]" tags into spans. Plain segments are appended as they are;
     * each tag becomes the placeholder "[img]", covered by a DraweeSpan that loads the URL at a
     * computed size. A tag body is a URL with an optional "(width,height)"; without it the size
     * defaults to 100 by 100. Width is doubled if the doubled value stays under maxTextWidth,
     * otherwise it is set to maxTextWidth, and height follows the original ratio. With
     * maxTextWidth 1000, "(150,100)" draws 300×200 and "(600,300)" draws 1000×500.
     */
    @NonNull
    private SpannableStringBuilder buildRichText(String htmlText, int maxTextWidth) {
        List<String> textSegments = splitImageTags(htmlText);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int margin = DensityUtil.dip2px(parseActivity, 0);

        for (int i = 0; i < textSegments.size(); i++) {
            String segment = textSegments.get(i);
            // splitImageTags returns each tag as its own segment, so tag segments take this
            // branch.
            if (segment.startsWith("[img")) {
                int start = builder.length();
                builder.append("[img]");
                // Cuts off the five-character prefix "[img=" and the closing "]", leaving the URL
                // with its size suffix.
                String imgInfo = segment.substring(5, segment.length() - 1);
                Pattern sizePattern = Pattern.compile("\\(\\d+,\\d+\\)");
                Matcher sizeMatcher = sizePattern.matcher(imgInfo);
                String sizeText = "(100,100)";
                if (sizeMatcher.find()) {
                    sizeText = sizeMatcher.group();
                }
                // Removes the size text from the URL; when the default size was used and no size
                // text appears, the URL stays unchanged.
                String url = imgInfo.replace(sizeText, "");
                String dimensions = sizeText.substring(1, sizeText.length() - 1);
                String[] dims = dimensions.split(",");
                int width = Integer.parseInt(dims[0]);
                int height = Integer.parseInt(dims[1]);
                float ratio = width * 1f / height;
                // The comparison uses the doubled width, so a 450 px image under a 1000 px limit
                // becomes 900 px wide, while a 500 px one is set to exactly 1000.
                if (width * 2 < maxTextWidth){
                    width = width * 2;
                }else {
                    width = maxTextWidth;
                }
                height = (int) (width / ratio);
                builder.setSpan(
                        new DraweeSpan
                                .Builder(url, true)
                                .setLayout(width, height)
                                .setMargin(0, margin, 0)
                                .build(),
                        start, builder.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            } else {
                builder.append(segment);
            }
        }
        return builder;
    }

    /**
     * Splits text into plain parts and image tags while keeping their order, so part i is followed
     * by tag i. The pattern needs at least one character after "[img=" and ends at the first "]".
     * Example: "ab[img=p(1,1)]cd" gives "ab", the tag and "cd". Text with no tags gives one
     * segment holding the whole text. Empty parts are kept, and buildRichText appends nothing for
     * them.
     */
    private List<String> splitImageTags(String text) {
        List<String> segments = new ArrayList<>();
        List<String> imageTags = new ArrayList<>();
        Pattern imagePattern = Pattern.compile("\\[img=..*?\\]");
        Matcher imageMatcher = imagePattern.matcher(text);
        while (imageMatcher.find()) {
            imageTags.add(imageMatcher.group());
        }
        // String.split drops trailing empty strings, so the block after the loop adds the tags
        // beyond the parts (all of them when the text holds nothing but image tags). Text that
        // starts with a tag yields a leading empty part.
        String[] parts = text.split("\\[img=..*?\\]");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (!TextUtils.isEmpty(part)) {
                char firstChar = part.charAt(0);
                char lastChar = part.charAt(part.length() - 1);
                if (i < parts.length - 1 && lastChar != '\n') {
                }
            }
            segments.add(part);
            // Pairs part i with tag i, the tag that followed that part in the text.
            if (imageTags.size() > 0 && imageTags.size() > i) {
                segments.add(imageTags.get(i));
            }
        }
        if (imageTags.size() > 0 && parts.length < imageTags.size()) {
            for (int i = parts.length; i < imageTags.size(); i++) {
                segments.add(imageTags.get(i));
            }
        }
        return segments;
    }

    /**
     * Status 1 shows text1 in gray2 and status 3 shows text2 in green1; any other value, 0 and 2
     * included, hides the whole container. ChildPagerClick switches between 1 and 3 and then calls
     * this again.
     */
    private void updateConsolidateButton(int status, TextView textView, FrameLayout container) {
        if (status == 1) {
            container.setVisibility(View.VISIBLE);
            textView.setText(consolidateText1);
            textView.setTextColor(Style.gray2);
        } else if (status == 3) {
            container.setVisibility(View.VISIBLE);
            textView.setText(consolidateText2);
            textView.setTextColor(Style.green1);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Shows one row for each option key A–G, "t" or "f"; rows for keys that are absent are left as
     * the layout defines them, and unknown keys are skipped. Letter options get rich text limited
     * to contentWidth minus 52.5 dp; true/false rows get plain text. A single-choice row starts
     * with the letter icon at the key's index, and a multiple-choice row with a multiWrongResIds
     * icon; showAnswerState later replaces the icons of correct and chosen keys.
     */
    private void bindOptions(ExerQuestionsBean question, ChildViewHolder holder) {
        int textMaxWidth = (contentWidth - DensityUtil.dip2px(this.parseActivity, 52.5f));

        // These two rounded drawables, white for normal and gray5 for pressed, are reused by every
        // state list built in this call; only the state-list wrappers are new for each row.
        Drawable normalDrawable = DrawableUtil.createRoundRectDrawable(Style.white1, 1f);
        Drawable pressedDrawable = DrawableUtil.createRoundRectDrawable(Style.gray5, 1f);
        holder.noAnswerLayout.setBackground(DrawableUtil.createStateListDrawable(normalDrawable, pressedDrawable));

        for (int i = 0; i < question.a.opt.size(); i++) {
            ExerQuestionsBean.ABean.OptBean option = question.a.opt.get(i);
            switch (option.k) {
                case "A": {
                    if ("multiple".equals(question.t)) {
                        holder.answerAIcon.setImageResource(multiWrongResIds[0]);
                    } else {
                        holder.answerAIcon.setImageResource(answerLetterResIds[0]);
                    }
                    SpannableStringBuilder content = buildRichText(option.c, textMaxWidth);
                    holder.answerATextView.setContent(content);
                    holder.answerALayout.setVisibility(View.VISIBLE);
                    holder.answerALayout.setBackground(DrawableUtil.createStateListDrawable(normalDrawable, pressedDrawable));
                    break;
                }
                case "B": {
                    if ("multiple".equals(question.t)) {
                        holder.answerBIcon.setImageResource(multiWrongResIds[1]);
                    } else {
                        holder.answerBIcon.setImageResource(answerLetterResIds[1]);
                    }
                    SpannableStringBuilder content = buildRichText(option.c, textMaxWidth);
                    holder.answerBTextView.setContent(content);
                    holder.answerBLayout.setVisibility(View.VISIBLE);
                    holder.answerBLayout.setBackground(DrawableUtil.createStateListDrawable(normalDrawable, pressedDrawable));
                    break;
                }
                case "C": {
                    if ("multiple".equals(question.t)) {
                        holder.answerCIcon.setImageResource(multiWrongResIds[2]);
                    } else {
                        holder.answerCIcon.setImageResource(answerLetterResIds[2]);
                    }
                    SpannableStringBuilder content = buildRichText(option.c, textMaxWidth);
                    holder.answerCTextView.setContent(content);
                    holder.answerCLayout.setVisibility(View.VISIBLE);
                    holder.answerCLayout.setBackground(DrawableUtil.createStateListDrawable(normalDrawable, pressedDrawable));
                    break;
                }
                case "D": {
                    if ("multiple".equals(question.t)) {
                        holder.answerDIcon.setImageResource(multiWrongResIds[3]);
                    } else {
                        holder.answerDIcon.setImageResource(answerLetterResIds[3]);
                    }
                    SpannableStringBuilder content = buildRichText(option.c, textMaxWidth);
                    holder.answerDTextView.setContent(content);
                    holder.answerDLayout.setVisibility(View.VISIBLE);
                    holder.answerDLayout.setBackground(DrawableUtil.createStateListDrawable(normalDrawable, pressedDrawable));
                    break;
                }
                case "E": {
                    if ("multiple".equals(question.t)) {
                        holder.answerEIcon.setImageResource(multiWrongResIds[4]);
                    } else {
                        holder.answerEIcon.setImageResource(answerLetterResIds[4]);
                    }
                    SpannableStringBuilder content = buildRichText(option.c, textMaxWidth);
                    holder.answerETextView.setContent(content);
                    holder.answerELayout.setVisibility(View.VISIBLE);
                    holder.answerELayout.setBackground(DrawableUtil.createStateListDrawable(normalDrawable, pressedDrawable));
                    break;
                }
                case "F": {
                    if ("multiple".equals(question.t)) {
                        holder.answerFIcon.setImageResource(multiWrongResIds[5]);
                    } else {
                        holder.answerFIcon.setImageResource(answerLetterResIds[5]);
                    }
                    SpannableStringBuilder content = buildRichText(option.c, textMaxWidth);
                    holder.answerFTextView.setContent(content);
                    holder.answerFLayout.setVisibility(View.VISIBLE);
                    holder.answerFLayout.setBackground(DrawableUtil.createStateListDrawable(normalDrawable, pressedDrawable));
                    break;
                }
                case "G": {
                    if ("multiple".equals(question.t)) {
                        holder.answerGIcon.setImageResource(multiWrongResIds[6]);
                    } else {
                        holder.answerGIcon.setImageResource(answerLetterResIds[6]);
                    }
                    SpannableStringBuilder content = buildRichText(option.c, textMaxWidth);
                    holder.answerGTextView.setContent(content);
                    holder.answerGLayout.setVisibility(View.VISIBLE);
                    holder.answerGLayout.setBackground(DrawableUtil.createStateListDrawable(normalDrawable, pressedDrawable));
                    break;
                }
                case "t": {
                    if ("multiple".equals(question.t)) {
                        holder.trueIcon.setImageResource(multiWrongResIds[7]);
                    } else {
                        holder.trueIcon.setImageResource(answerLetterResIds[7]);
                    }
                    holder.trueText.setText(option.c);
                    holder.trueLayout.setVisibility(View.VISIBLE);
                    holder.trueLayout.setBackground(DrawableUtil.createStateListDrawable(normalDrawable, pressedDrawable));
                    break;
                }
                case "f": {
                    if ("multiple".equals(question.t)) {
                        holder.falseIcon.setImageResource(multiWrongResIds[8]);
                    } else {
                        holder.falseIcon.setImageResource(answerLetterResIds[8]);
                    }
                    holder.falseText.setText(option.c);
                    holder.falseLayout.setVisibility(View.VISIBLE);
                    holder.falseLayout.setBackground(DrawableUtil.createStateListDrawable(normalDrawable, pressedDrawable));
                    break;
                }
            }
        }
    }

    /**
     * Opens the correction screen for the question, passing the host's unit, correction JSON and
     * subject key.
     */
    private void startErrorCorrection(String questionId) {
        Intent intent = new Intent(parseActivity, ErrorCorrectionActivity.class);
        intent.putExtra("unit", parseActivity.unit);
        intent.putExtra("qId", questionId);
        intent.putExtra("correction", parseActivity.correctionJson);
        intent.putExtra("subject_key", parseActivity.subjectKey);
        parseActivity.startActivity(intent);
    }

    /**
     * Opens the note editor with the user's current note text. The host starts it, so the result
     * for request code 7 goes to the host activity.
     */
    private void startWriteNote(String questionId, String noteContent) {
        Intent intent = new Intent(parseActivity, WriteNoteActivity.class);
        intent.putExtra("unit", parseActivity.unit);
        intent.putExtra("qId", questionId);
        intent.putExtra("noteContent", noteContent);
        intent.putExtra("sp_key", parseActivity.spKey);
        intent.putExtra("sg_key", parseActivity.sgKey);
        intent.putExtra("subject_key", parseActivity.subjectKey);
        parseActivity.startActivityForResult(intent, 7);
    }

    /**
     * Saves the question's new favorite flag through the host, with null for the answer and 0 as
     * the last argument.
     */
    private void openLinkInBrowser(boolean favorite, String questionId) {
        parseActivity.saveAnswerState(questionId, null, favorite, 0);
    }

    /**
     * Loads the icon bitmap through Glide into a custom target and tints it yellow1 when favorite
     * and gray2 otherwise. The image is set only when the load succeeds, so a failed load keeps
     * the icon already shown.
     */
    private void loadFavoriteIcon(boolean isFavorite, ImageView imageView) {
        String url = isFavorite ? favoriteIconUrl : unfavoriteIconUrl;
        Glide.with(SkbApp.getInstance()).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                showBitmap(resource, glideAnimation);
            }

            public void showBitmap(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                Drawable drawable = DrawableUtil.bitmapToDrawable(resource);
                drawable = DrawableUtil.tintDrawable(drawable, isFavorite ? Style.yellow1 : Style.gray2);
                imageView.setImageDrawable(drawable);
            }
        });
    }

    /**
     * Saves the consolidate status (1 or 3 from ChildPagerClick) as the last argument, together
     * with the current favorite flag.
     */
    private void openLinkWithTag(int tag, String questionId, boolean extraFlag) {
        parseActivity.saveAnswerState(questionId, null, extraFlag, tag);
    }

    /**
     * Writes the user's answer. "t" shows the text of the option keyed "t" (if several match, the
     * last wins); "f" and "?" map to fixed words, "?" depending on whether answerState is 0;
     * anything else has its commas turned into "、", so "B,D" shows "B、D". showAnswerState passes
     * the page's answerStatusCode as the last argument here.
     */
    private void setAnswerText(String answer, TextView textView, ExerQuestionsBean question, int answerState) {
        if ("t".equals(answer)) {
            for (ExerQuestionsBean.ABean.OptBean option : question.a.opt) {
                if ("t".equals(option.k)) {
                    textView.setText(option.c);
                }
            }
        } else if ("f".equals(answer)) {
            textView.setText("错");
        } else if ("?".equals(answer)) {
            if (answerState == 0) {
                textView.setText("未作答");
            } else {
                textView.setText("不会");
            }
        } else {
            textView.setText(answer.replace(",", "、"));
        }
    }

    /**
     * Gives a page its answered look: it writes the user's answer, disables every option row,
     * shows the parse and note sections, and then sets icons. Correct keys are marked first, and
     * the user's choice is drawn over them afterwards, so a key in both sets ends with the later
     * icon. Example: multiple choice with correct "A,C" and answer "A,B" ends with A selected, B
     * idle and C correct; single choice with correct "B" and answer "D" ends with B correct and D
     * wrong.
     */
    public void showAnswerState(String answer, int answerState, ChildViewHolder holder, ExerQuestionsBean question, int consolidateStatus) {
        setAnswerText(answer, holder.yourAnswerText, question, consolidateStatus);
        // Disabled rows do not report clicks to ChildPagerClick.
        holder.answerALayout.setEnabled(false);
        holder.answerBLayout.setEnabled(false);
        holder.answerCLayout.setEnabled(false);
        holder.answerDLayout.setEnabled(false);
        holder.answerELayout.setEnabled(false);
        holder.answerFLayout.setEnabled(false);
        holder.answerGLayout.setEnabled(false);
        holder.noAnswerLayout.setEnabled(false);
        holder.trueLayout.setEnabled(false);
        holder.falseLayout.setEnabled(false);
        holder.bottomParseLayout.setVisibility(View.VISIBLE);
        holder.bottomNoteLayout.setVisibility(View.VISIBLE);

        // With a null question, only the answer text, the disabled rows and the shown sections
        // change.
        if (question != null) {
            if ("multiple".equals(question.t)) {
                // The correct answer of a multiple-choice question is a comma-separated list of
                // keys.
                String[] correctAnswers = question.a.a.split(",");
                for (int i = 0; i < correctAnswers.length; i++) {
                    switch (correctAnswers[i]) {
                        case "A":
                            holder.answerAIcon.setImageResource(multiCorrectResIds[0]);
                            break;
                        case "B":
                            holder.answerBIcon.setImageResource(multiCorrectResIds[1]);
                            break;
                        case "C":
                            holder.answerCIcon.setImageResource(multiCorrectResIds[2]);
                            break;
                        case "D":
                            holder.answerDIcon.setImageResource(multiCorrectResIds[3]);
                            break;
                        case "E":
                            holder.answerEIcon.setImageResource(multiCorrectResIds[4]);
                            break;
                        case "F":
                            holder.answerFIcon.setImageResource(multiCorrectResIds[5]);
                            break;
                        case "G":
                            holder.answerGIcon.setImageResource(multiCorrectResIds[6]);
                            break;
                        case "t":
                            holder.trueIcon.setImageResource(multiCorrectResIds[7]);
                            break;
                        case "f":
                            holder.falseIcon.setImageResource(multiCorrectResIds[8]);
                            break;
                    }
                }
            } else {
                // Single choice: a.a holds one key and is switched on directly.
                switch (question.a.a) {
                    case "A":
                        holder.answerAIcon.setImageResource(correctIconResIds[0]);
                        break;
                    case "B":
                        holder.answerBIcon.setImageResource(correctIconResIds[1]);
                        break;
                    case "C":
                        holder.answerCIcon.setImageResource(correctIconResIds[2]);
                        break;
                    case "D":
                        holder.answerDIcon.setImageResource(correctIconResIds[3]);
                        break;
                    case "E":
                        holder.answerEIcon.setImageResource(correctIconResIds[4]);
                        break;
                    case "F":
                        holder.answerFIcon.setImageResource(correctIconResIds[5]);
                        break;
                    case "G":
                        holder.answerGIcon.setImageResource(correctIconResIds[6]);
                        break;
                    case "t":
                        holder.trueIcon.setImageResource(correctIconResIds[7]);
                        break;
                    case "f":
                        holder.falseIcon.setImageResource(correctIconResIds[8]);
                        break;
                }
            }

            if (answerState == 0) {
                if ("multiple".equals(question.t)) {
                    String[] correctAnswers = question.a.a.split(",");
                    // The answerState parameter here receives the answer's result code ("r", or 0
                    // when there is no answer), and consolidateStatus receives the page's
                    // answerStatusCode. The overlay below runs only when that result code is 0.
                    // The list for the page being bound is the last one appended by
                    // ChildPagerClick's constructor, and it is filled from the stored answer.
                    List<String> selectedOptions = selectedOptionsPerPage.get(selectedOptionsPerPage.size() - 1);
                    selectedOptions.clear();
                    selectedOptions.addAll(Arrays.asList(answer.split(",")));
                    for (int i = 0; i < selectedOptions.size(); i++) {
                        String option = selectedOptions.get(i);
                        // A chosen key counts as correct when it equals any correct key; it then
                        // gets the selected icon, and otherwise the idle icon.
                        boolean isCorrect = false;
                        for (int j = 0; j < correctAnswers.length; j++) {
                            if (option.equals(correctAnswers[j])) {
                                isCorrect = true;
                            }
                        }
                        switch (option) {
                            case "A":
                                holder.answerAIcon.setImageResource(isCorrect ? multiSelectedResIds[0] : multiIdleResIds[0]);
                                break;
                            case "B":
                                holder.answerBIcon.setImageResource(isCorrect ? multiSelectedResIds[1] : multiIdleResIds[1]);
                                break;
                            case "C":
                                holder.answerCIcon.setImageResource(isCorrect ? multiSelectedResIds[2] : multiIdleResIds[2]);
                                break;
                            case "D":
                                holder.answerDIcon.setImageResource(isCorrect ? multiSelectedResIds[3] : multiIdleResIds[3]);
                                break;
                            case "E":
                                holder.answerEIcon.setImageResource(isCorrect ? multiSelectedResIds[4] : multiIdleResIds[4]);
                                break;
                            case "F":
                                holder.answerFIcon.setImageResource(isCorrect ? multiSelectedResIds[5] : multiIdleResIds[5]);
                                break;
                            case "G":
                                holder.answerGIcon.setImageResource(isCorrect ? multiSelectedResIds[6] : multiIdleResIds[6]);
                                break;
                            case "t":
                                holder.trueIcon.setImageResource(isCorrect ? multiSelectedResIds[7] : multiIdleResIds[7]);
                                break;
                            case "f":
                                holder.falseIcon.setImageResource(isCorrect ? multiSelectedResIds[8] : multiIdleResIds[8]);
                                break;
                        }
                    }
                } else {
                    // Single choice: the user's key gets the wrong icon; "?" and unknown keys
                    // match no case and change nothing.
                    switch (answer) {
                        case "A":
                            holder.answerAIcon.setImageResource(wrongIconResIds[0]);
                            break;
                        case "B":
                            holder.answerBIcon.setImageResource(wrongIconResIds[1]);
                            break;
                        case "C":
                            holder.answerCIcon.setImageResource(wrongIconResIds[2]);
                            break;
                        case "D":
                            holder.answerDIcon.setImageResource(wrongIconResIds[3]);
                            break;
                        case "E":
                            holder.answerEIcon.setImageResource(wrongIconResIds[4]);
                            break;
                        case "F":
                            holder.answerFIcon.setImageResource(wrongIconResIds[5]);
                            break;
                        case "G":
                            holder.answerGIcon.setImageResource(wrongIconResIds[6]);
                            break;
                        case "t":
                            holder.trueIcon.setImageResource(wrongIconResIds[7]);
                            break;
                        case "f":
                            holder.falseIcon.setImageResource(wrongIconResIds[8]);
                            break;
                    }
                }
            }
        }
    }

    /**
     * 刷新所有页面的文本大小
     */
    public void refreshTextSizes() {
        // Re-reads the host's bold content and answer sizes and applies them to every material
        // text and every built page. Other sizes, such as the info and parse text, are not
        // refreshed. Nothing happens while no page holder exists, and that includes the material
        // texts.
        if (parseActivity != null && childViewHolders.size() > 0) {
            contentTextSize = parseActivity.boldFontSize30;
            answerTextSize = parseActivity.boldFontSize28;

            for (int i = 0; i < materialTextViews.size(); i++) {
                DraweeTextView materialTextView = materialTextViews.get(i);
                materialTextView.setTextSize(contentTextSize);
            }
            for (int i = 0; i < childViewHolders.size(); i++) {
                ChildViewHolder holder = childViewHolders.get(i);
                holder.questionContent.setTextSize(contentTextSize);
                holder.parseContent.setTextSize(contentTextSize);

                holder.answerATextView.setTextSize(answerTextSize);
                holder.answerBTextView.setTextSize(answerTextSize);
                holder.answerCTextView.setTextSize(answerTextSize);
                holder.answerDTextView.setTextSize(answerTextSize);
                holder.answerETextView.setTextSize(answerTextSize);
                holder.answerFTextView.setTextSize(answerTextSize);
                holder.answerGTextView.setTextSize(answerTextSize);
                holder.trueText.setTextSize(answerTextSize);
                holder.falseText.setTextSize(answerTextSize);
                holder.noAnswerText.setTextSize(answerTextSize);
            }
        }
    }

    /**
     * Stores the views of one question page, found in createChildPage. One holder per page is kept
     * in childViewHolders for refreshTextSizes and passed to the binding helpers and to
     * ChildPagerClick.
     */
    class ChildViewHolder {
        FrameLayout rootLayout;
        LinearLayout questionContainer;
        TextView groupText;
        TextView currentPosText;
        TextView sumPosText;
        DraweeTextView questionContent;
        LinearLayout orderLayout;
        TextView questionTypeText;
        TextView consolidateText;
        FrameLayout consolidateLayout;
        FrameLayout favoriteLayout;
        View underline;
        ImageView favoriteIcon;
        ImageView answerAIcon;
        DraweeTextView answerATextView;
        LinearLayout answerALayout;
        ImageView answerBIcon;
        DraweeTextView answerBTextView;
        LinearLayout answerBLayout;
        ImageView answerCIcon;
        DraweeTextView answerCTextView;
        LinearLayout answerCLayout;
        ImageView answerDIcon;
        DraweeTextView answerDTextView;
        LinearLayout answerDLayout;
        ImageView answerEIcon;
        DraweeTextView answerETextView;
        LinearLayout answerELayout;
        ImageView answerFIcon;
        DraweeTextView answerFTextView;
        LinearLayout answerFLayout;
        ImageView answerGIcon;
        DraweeTextView answerGTextView;
        LinearLayout answerGLayout;
        ImageView trueIcon;
        TextView trueText;
        LinearLayout trueLayout;
        ImageView falseIcon;
        TextView falseText;
        LinearLayout falseLayout;
        TextView noAnswerText;
        LinearLayout noAnswerLayout;
        LinearLayout choiceLayout;
        LinearLayout trueFalseLayout;
        View underline2;
        View answerLine;
        View underline3;
        View underline4;
        View underline5;
        View middleSpace;
        View bottomSpace;
        LinearLayout parseAnswerBg;
        TextView correctAnswerTitle;
        TextView correctAnswerText;
        TextView yourAnswerTitle;
        TextView yourAnswerText;
        TextView parseTitle;
        TextView parseAuthorName;
        TextView noteTitle;
        ImageView parseHeadIcon;
        DraweeTextView parseContent;
        ImageView questionIcon;
        ImageView writeNoteIcon;
        EasyRecyclerView noteRecycler;
        View underline6;
        View underline7;
        LinearLayout bottomParseLayout;
        LinearLayout bottomNoteLayout;
        TagFlowLayout labelFlowLayout;
        TextView shoppingText;
        TextView shoppingButton;
        LinearLayout shoppingLinkLayout;
        LinearLayout titleContainer;
        ScrollView scrollView;
    }

    /**
     * Click handler for one page. After binding, it holds the page's favorite flag and consolidate
     * status and saves each change through the host. It dispatches by view id: the question icon
     * opens correction, the note icon opens the editor, the shopping button runs a command,
     * favorite toggles, and consolidate switches between 1 and 3. Ids without a branch, such as
     * the option rows, do nothing.
     */
    public class ChildPagerClick implements View.OnClickListener {
        private ChildViewHolder holder;
        private int consolidateStatus;
        private boolean favorite;
        private ExerQuestionsBean question;
        private String noteContent;

        public ChildPagerClick(ChildViewHolder holder, int consolidateStatus, boolean favorite,
                               ExerQuestionsBean question, String noteContent) {
            this.holder = holder;
            this.consolidateStatus = consolidateStatus;
            this.favorite = favorite;
            this.question = question;
            this.noteContent = noteContent;
            // Each instance adds one empty list to selectedOptionsPerPage, so there is one list
            // per bound page, in page order; showAnswerState takes the last list as the current
            // page's.
            List<String> list = new ArrayList<>();
            selectedOptionsPerPage.add(list);
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.iv_question) {
                startErrorCorrection(question.id);
            } else if (viewId == R.id.iv_write_note) {
                startWriteNote(question.id, noteContent);
            } else if (viewId == R.id.tv_shopping_button) {
                // cmd_click is shared by all pages; without it the button does nothing. The
                // payload is built from its unitKey, options and action and run by
                // Pdu.commandExecutor.
                ExerCommonBean.ParseBean.CmdClickBean clickBean = parseActivity.commonBean.parse.cmd_click;
                if (clickBean != null) {
                    String cmdType = clickBean.cmdType;
                    String unitKey = clickBean.param.unitKey;
                    String path = clickBean.param.action;
                    String cmdParam = CommonUtil.buildUnitJson(unitKey, clickBean.param.options, path);
                    Pdu.commandExecutor.execute(parseActivity, cmdType, cmdParam);
                }
            } else if (viewId == R.id.fl_favorite) {
                // The flag flips locally, the icon reloads with the new tint, and the new value is
                // saved; a second click returns to the starting value.
                favorite = !favorite;
                loadFavoriteIcon(favorite, holder.favoriteIcon);
                openLinkInBrowser(favorite, question.id);
            } else if (viewId == R.id.fl_consolidate) {
                // Switches only between 1 and 3; any other status is kept as it is, but it is
                // still redisplayed and saved.
                if (consolidateStatus == 1) {
                    consolidateStatus = 3;
                } else if (consolidateStatus == 3) {
                    consolidateStatus = 1;
                }
                updateConsolidateButton(consolidateStatus, holder.consolidateText, holder.consolidateLayout);
                openLinkWithTag(consolidateStatus, question.id, favorite);
            }
        }
    }

    /**
     * Builds one chip per FeedbackBtnBean for the label flow layout. Chips whose type contains
     * "qq" get white text on a rounded themeA1 background; all others get gray1 text on tag_bg.
     */
    public class PointLabelAdapter extends TagAdapter<FeedbackBtnBean> {
        @Override
        public View getView(FlowLayout parent, int position, FeedbackBtnBean feedbackBtnBean) {
            return createLabelView(parent, position, feedbackBtnBean);
        }

        public PointLabelAdapter(List<FeedbackBtnBean> datas) {
            super(datas);
        }

        public View createLabelView(FlowLayout parent, int position, FeedbackBtnBean labelBean) {
            TextView labelText = new TextView(parseActivity);
            labelText.setTextSize(SkbApp.style.fontsize(24, false));
            if (labelBean.type.contains("qq")) {
                labelText.setTextColor(Style.white1);
                // Padding and corner radius are raw pixels, not dp.
                labelText.setPadding(20, 10, 20, 10);

                int color = Style.themeA1;
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(color);
                gradientDrawable.setCornerRadius(60);
                labelText.setBackground(gradientDrawable);
            } else {
                labelText.setTextColor(Style.gray1);
                labelText.setBackgroundResource(R.drawable.tag_bg);
            }
            labelText.setText(labelBean.btn);
            return labelText;
        }
    }

    /**
     * Builds a fixed URI ending in the given key and starts whatever activity handles it. Any
     * exception, for example when no app handles the URI, shows an alert and returns false.
     */
    public boolean openQqGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            getContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            Alert.open("未安装手Q或安装的版本不支持");
            return false;
        }
    }

    /**
     * Opens the preview screen for the tapped image URL only; the list of all URLs and the index
     * are not passed on.
     */
    private class ImageClickListener implements DraweeTextView.ImageClickListener {
        @Override
        public void onImageClick(View view, String clickedUrl, String[] allUrls, int clickedIndex) {
            Intent intent = new Intent(parseActivity, BigImagePreviewActivity.class);
            intent.putExtra("imageUrl", clickedUrl);
            // Started from the fragment, while the other screens here are started through
            // parseActivity.
            startActivity(intent);
        }
    }
}
