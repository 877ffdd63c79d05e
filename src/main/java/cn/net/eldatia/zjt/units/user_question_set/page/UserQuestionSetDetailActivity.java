/*
 * Builds the detail screen for one question set from a page-config JSON string and entries in the
 * shared data pool. It also keeps the header, progress labels, notice panel, tab pager and an
 * exercise-options popup in step with the user. initViews styles the bound views and builds the
 * popup. initListeners and reload call constructUnitData, and onConstructUnitData turns the result
 * into labels, icons, tabs and commands, then sums per-volume progress from loadQuestionVolumes on
 * an io thread before writing the counts on the main thread. A click from the exercise-list
 * fragment stores that volume's ids and opens the popup, whose options run the exercise command or
 * open a confirm dialog. Scrolling blends the top bar from transparent to its final colors.
 */
package cn.net.eldatia.zjt.units.user_question_set.page;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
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
import cn.net.dratelix.pdu.api.Api;
import cn.net.dratelix.pdu.api.ApiCallBack;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.model.PopOptionsBtnBean;
import cn.net.eldatia.zjt.model.QVArrangeBean;
import cn.net.eldatia.zjt.pdu.utils.NotProguard;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.pdu.widget.Alert;
import cn.net.eldatia.zjt.pdu.widget.Confirm;
import cn.net.eldatia.zjt.ui.adapter.PopOptionsAdapter;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.units.user_course.model.CourseAreaBean;
import cn.net.eldatia.zjt.units.user_question_set.adapter.QuestionSGPagerAdapter;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.DrawableUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.RotateTransformation;
import cn.net.eldatia.zjt.utils.ScreenUtils;
import cn.net.eldatia.zjt.widgets.ObservableScrollView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jaeger.library.StatusBarUtil;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 前台用户问题集
 */
public class UserQuestionSetDetailActivity extends BaseActivity
        implements UserQuestionExerListFragment.ExerListOnClickListener, ObservableScrollView.ScrollViewListener,
        RecyclerArrayAdapter.OnItemClickListener {

    @BindView(R.id.activity_question_set_detail)
    RelativeLayout activityQuestionSetDetail;
    @BindView(R.id.iv_head_left)
    ImageView ivHeadLeft;
    @BindView(R.id.ll_head_left)
    LinearLayout llHeadLeft;
    @BindView(R.id.iv_head_right)
    ImageView ivHeadRight;
    @BindView(R.id.tv_head_right)
    TextView tvHeadRight;
    @BindView(R.id.ll_head_right)
    LinearLayout llHeadRight;
    @BindView(R.id.tv_head_title)
    TextView tv_head_title;
    @BindView(R.id.underline)
    View underline;
    @BindView(R.id.title_bar_underline)
    View title_bar_underline;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_subtitle)
    TextView tvSubtitle;
    @BindView(R.id.tv_validity)
    TextView tvValidity;
    @BindView(R.id.ll_header_container)
    LinearLayout llHeaderContainer;
    @BindView(R.id.fl_header_container)
    FrameLayout flHeaderContainer;
    @BindView(R.id.tv_label_left1)
    TextView tvLabelLeft1;
    @BindView(R.id.tv_label_left1_sub)
    TextView tvLabelLeft1Sub;
    @BindView(R.id.tv_label_left2)
    TextView tvLabelLeft2;
    @BindView(R.id.tv_label_middle1)
    TextView tvLabelMiddle1;
    @BindView(R.id.tv_label_middle1_sub)
    TextView tvLabelMiddle1Sub;
    @BindView(R.id.tv_label_middle2)
    TextView tvLabelMiddle2;
    @BindView(R.id.tv_label_right1)
    TextView tvLabelRight1;
    @BindView(R.id.tv_label_right1_sub)
    TextView tvLabelRight1Sub;
    @BindView(R.id.ll_label_right)
    LinearLayout llLabelRight;
    @BindView(R.id.tv_label_right2)
    TextView tvLabelRight2;
    @BindView(R.id.iv_notice_icon)
    ImageView ivNoticeIcon;
    @BindView(R.id.tv_notice_title)
    TextView tvNoticeTitle;
    @BindView(R.id.iv_notice_arrow)
    ImageView ivNoticeArrow;
    @BindView(R.id.tv_notice_content)
    TextView tvNoticeContent;
    @BindView(R.id.ll_notice)
    LinearLayout llNotice;
    @BindView(R.id.stl_label)
    SmartTabLayout stlLabel;
    @BindView(R.id.vp_content)
    ViewPager vpContent;
    @BindView(R.id.scrollview)
    ObservableScrollView scrollview;
    @BindView(R.id.iv_top_right)
    ImageView ivTopRight;
    @BindView(R.id.rl_head_top)
    RelativeLayout rlHeadTop;

    /**
     * Style URL of the "back" icon; it is drawn rotated by 270 degrees as the collapsed notice
     * arrow and by 90 degrees as the expanded one.
     */
    private String backIconUrl;
    private ArgbEvaluator argbEvaluator = new ArgbEvaluator();//颜色渐变估值
    /**
     * Stays 0 until the first global layout of flHeaderContainer. The scroll listener is attached
     * only after it is set, and onScrollChanged uses it as the distance over which the top bar
     * fades in.
     */
    private int headerHeight;//头部栏高度
    /**
     * Read only when sizing the popup's button list, which is given a height of 15 percent of this
     * value.
     */
    private int screenWidth;
    private QuestionSGPagerAdapter pagerAdapter;
    /**
     * Command type and parameter string of the close button; both the button and the back key run
     * them through Pdu.commandExecutor.
     */
    private String leftCmdType;
    private String leftCmdParam;
    /**
     * Command of the third progress block (area_process.btn3), run when ll_label_right is tapped.
     */
    private String rightCmdType;
    private String rightCmdParam;
    /**
     * Taken from the pager adapter after each data build and may be null; it reports exercise
     * clicks back through onExerClick and is refreshed after a successful reset.
     */
    private UserQuestionExerListFragment exerListFragment;
    /**
     * These four counters are written and read on the main thread once the result of
     * onConstructUnitData arrives.
     */
    private int consolidatedCount;//巩固
    private int doneCount;//完成
    private int wrongCount;//错题
    private int questionTotal;//试题总数
    /**
     * Read from the question set's discussion_group. Only the type "qq" makes the head-right
     * button do anything, passing androidKey to openQQGroup.
     */
    private String groupType;
    private String androidKey;
    /**
     * Exercise command read from area_right.btn_doexercise. onExerClick later writes the clicked
     * volume's ids into exerciseParam, so the "doexercise" option runs with the latest selection.
     */
    private String exerciseCmdType;
    private String exerciseParam;
    /**
     * Ids of the volume chosen in the last onExerClick; resetData sends them as qvid, sg_key and
     * sp_key.
     */
    private String qvId;
    private String sgKey;
    private String spKey;
    /**
     * Parts of the options popup, created in initViews and reused for every exercise click.
     */
    private TextView popTitle;
    private PopOptionsAdapter optionsAdapter;
    private PopupWindow popupWindow;
    /**
     * Title and button-array JSON of the confirm dialog shown for the "reset_data" option, taken
     * from data.pages.detail.confirm.
     */
    private String confirmTitle;
    private String confirmBtns;

    @Override
    public void initData(Bundle savedInstanceState) {
        // Read once here and reused every time the notice arrow is redrawn.
        backIconUrl = SkbApp.style.icon("back");
        screenWidth = ScreenUtils.getScreenHeight();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_question_set_detail_zjt;
    }

    /**
     * Styles every bound view from the Style palette and builds the options popup. It does not
     * load any data, so texts and counts stay empty until onConstructUnitData runs.
     */
    @Override
    public void initViews(Bundle savedInstanceState, View contentView) {

        // Must come first: each @BindView field is null until the layout is bound.
        ButterKnife.bind(this, contentView);

        activityQuestionSetDetail.setBackgroundColor(Style.white1);

        tvTitle.setTextColor(Style.white1);
        tvTitle.setTextSize(SkbApp.style.fontsize(36, false));

        tvSubtitle.setTextColor(Style.white1);
        tvSubtitle.setTextSize(SkbApp.style.fontsize(28, false));

        tvValidity.setAlpha(0.3f);
        tvValidity.setTextColor(Style.white1);
        tvValidity.setTextSize(SkbApp.style.fontsize(28, false));

        tvHeadRight.setTextColor(Style.white1);
        tvHeadRight.setTextSize(SkbApp.style.fontsize(20, false));

        tvLabelLeft2.setTextColor(Style.white1);
        tvLabelLeft2.setTextSize(SkbApp.style.fontsize(24, false));
        tvLabelMiddle2.setTextColor(Style.white1);
        tvLabelMiddle2.setTextSize(SkbApp.style.fontsize(24, false));
        tvLabelRight2.setTextColor(Style.white1);
        tvLabelRight2.setTextSize(SkbApp.style.fontsize(24, false));

        tvLabelLeft1.setTextColor(Style.white1);
        tvLabelLeft1Sub.setTextColor(Style.white1);
        tvLabelMiddle1.setTextColor(Style.white1);
        tvLabelMiddle1Sub.setTextColor(Style.white1);
        tvLabelRight1.setTextColor(Style.white1);
        tvLabelRight1Sub.setTextColor(Style.white1);

        tvNoticeTitle.setTextSize(SkbApp.style.fontsize(24, false));
        tvNoticeTitle.setTextColor(Style.gray1);
        tvNoticeContent.setTextSize(SkbApp.style.fontsize(22, false));
        tvNoticeContent.setTextColor(Style.gray2);
        tvNoticeContent.setBackgroundColor(Style.gray6);

        underline.setBackgroundColor(Style.gray4);

        tvLabelLeft1.setTextSize(SkbApp.style.fontsize(48, false));
        tvLabelLeft1Sub.setTextSize(SkbApp.style.fontsize(24, false));
        tvLabelMiddle1.setTextSize(SkbApp.style.fontsize(48, false));
        tvLabelMiddle1Sub.setTextSize(SkbApp.style.fontsize(24, false));
        tvLabelRight1.setTextSize(SkbApp.style.fontsize(48, false));
        tvLabelRight1Sub.setTextSize(SkbApp.style.fontsize(24, false));

        // The header's height is only known after layout. The listener removes itself on its first
        // call so the height is read once, and the scroll listener is attached only here, so
        // scrolling never blends colors against a height of 0.
        flHeaderContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                flHeaderContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //获取顶部栏高度
                headerHeight = flHeaderContainer.getHeight();
                //监听scrollView滚动
                scrollview.setScrollViewListener(UserQuestionSetDetailActivity.this);
            }
        });

        //顶部栏
        tv_head_title.setTextSize(SkbApp.style.fontsize(36, false));
        // In an Android color int 0xffffff has an alpha of 0, so the bar title starts fully
        // transparent and only becomes visible as onScrollChanged blends it toward gray2.
        tv_head_title.setTextColor(0xffffff);

        // Draws the collapsed notice arrow: the back icon rotated 270 degrees and tinted gray2.
        // The ll_notice branch of onClick repeats this load whenever the panel toggles.
        Glide.with(SkbApp.getAppContext())
                .asBitmap()
                .load(backIconUrl)
                .transform(new RotateTransformation(this, 270f))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        Drawable drawable = DrawableUtil.bitmapToDrawable(resource);
                        drawable = DrawableUtil.tintDrawable(drawable, Style.gray2);
                        ivNoticeArrow.setImageDrawable(drawable);
                    }
                });

        stlLabel.setBackgroundColor(Style.white1);
        stlLabel.setSelectedIndicatorColors(Style.themeA1);
        //设置Tab标题颜色
        ColorStateList colorStateList = DrawableUtil.createSelectedColorList(Style.gray1, Style.themeA1);
        // Unselected tab titles use gray1 and the selected one uses themeA1, matching the
        // indicator color set above.
        stlLabel.setDefaultTabTextColor(colorStateList);

        //练习选项弹窗视图
        View popView = View.inflate(this, R.layout.view_pop_exer_options_zjt, null);
        // The popup view is inflated without a parent; its title and button list are kept in
        // fields or set up here once.
        LinearLayout titleContainer = (LinearLayout) popView.findViewById(R.id.ll_title_container);
        popTitle = (TextView) popView.findViewById(R.id.tv_pop_title);
        EasyRecyclerView btnList = (EasyRecyclerView) popView.findViewById(R.id.erv_btn);

        titleContainer.setBackgroundColor(Style.white1);
        popTitle.setTextColor(Style.gray2);
        popTitle.setTextSize(SkbApp.style.fontsize(28, false));
        btnList.setLayoutManager(new LinearLayoutManager(this));
        // Fixes the list height at 15 percent of screenWidth; for example, a value of 1920 gives a
        // height of 288 pixels whatever the number of options.
        btnList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenWidth * 0.15f)));
        // Divider of color gray4, 1 pixel high, inset 44dp (converted to pixels) on the left and 0
        // on the right.
        btnList.addItemDecoration(new DividerDecoration(Style.gray4, 1, DensityUtil.dip2px(this, 44), 0));
        // On the first run the adapter is null, so it is created and attached to the list;
        // onConstructUnitData later fills it with the configured options.
        if (optionsAdapter == null) {
            optionsAdapter = new PopOptionsAdapter(this);
            btnList.setAdapter(optionsAdapter);
        } else {
            optionsAdapter.notifyDataSetChanged();
        }
        // Option taps go to this activity's onItemClick, which dispatches on each option's type.
        optionsAdapter.setOnItemClickListener(this);
        //练习选项弹窗
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Full-width popup with a translucent black background; being focusable and
        // outside-touchable lets a tap outside or the back key dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.setting_anim);
        // Undoes the 0.5 window dim that togglePopup applies while the popup is showing.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        // Keeps up to five pages on each side of the current tab alive, so their fragments are not
        // rebuilt while the user swipes between nearby areas.
        vpContent.setOffscreenPageLimit(5);
    }

    @Override
    public void initListeners() {

        // onConstructUnitData relies on views and optionsAdapter that initViews has already built.
        constructUnitData();
    }

    /**
     * result is the page-config JSON. When flag is true, params holds a second response whose
     * rt.d.expiry is shown after the validity label if rt.s is true. Question-set texts, notice,
     * tabs and progress come from the data pool under the "no" found in unit.constructParam.
     */
    @Override
    public void onConstructUnitData(String result, boolean flag, String params) {

        // The confirm fields are only updated when the result parses; otherwise they keep their
        // earlier values.
        JSONObject jo = JsonUtil.parseJsonObject(result);
        if (jo != null) {
            JSONObject confirmObj =
                    jo.getJSONObject("data")
                            .getJSONObject("pages")
                            .getJSONObject("detail")
                            .getJSONObject("confirm");
            confirmTitle = confirmObj.getString("title");
            confirmBtns = confirmObj.getJSONArray("btns").toJSONString();
        }

        // Kept as a string and parsed later into areaInfo, which supplies the color, background,
        // buttons, validity and progress labels.
        String area_info = JsonUtil.getStringByPath(jo, "data.pages.detail.area_info");

        //练习选项弹窗按钮
        String areaList = JsonUtil.getStringByPath(jo, "data.pages.detail.area_list");
        // Popup options and the exercise command are only replaced when
        // data.pages.detail.area_list is present.
        JSONObject areaListObject = JsonUtil.parseJsonObject(areaList);
        if (areaListObject != null) {
            // Each call clears the adapter before adding, so reloads replace the options rather
            // than appending to them.
            JSONArray leftJsonArray = areaListObject.getJSONObject("area_left").getJSONArray("btn_list");
            List<PopOptionsBtnBean> leftList = leftJsonArray.toJavaList(PopOptionsBtnBean.class);
            optionsAdapter.clear();
            optionsAdapter.addAll(leftList);
            JSONObject right = areaListObject.getJSONObject("area_right");
            JSONObject doExerciseObj = right.getJSONObject("btn_doexercise");
            if (doExerciseObj != null) {
                JSONObject cmdClickObj = doExerciseObj.getJSONObject("cmd_click");
                exerciseCmdType = cmdClickObj.getString("cmdType");
                JSONObject object = cmdClickObj.getJSONObject("param");
                // exerciseParam is only replaced when a param object exists; otherwise the value
                // from an earlier load is kept.
                if (object != null) {
                    exerciseParam = object.toJSONString();
                }
            }
        }

        JSONObject areaInfo = JsonUtil.parseJsonObject(area_info);
        //颜色
        String colorStr = JsonUtil.getStringByPath(areaInfo, "color");
        // The configured color is passed through the data pool's resolveColor before being parsed
        // below.
        if (!TextUtils.isEmpty(colorStr)) {
            colorStr = Pdu.dataPool.resolveColor(colorStr);
        }

        // A null or empty color falls back to themeA1 for both the status bar and the header.
        if (!TextUtils.isEmpty(colorStr)) {
            //状态栏颜色
            StatusBarUtil.setColor(this, Color.parseColor(colorStr), 0);
            flHeaderContainer.setBackgroundColor(Color.parseColor(colorStr));
        } else {
            StatusBarUtil.setColor(this, Style.themeA1, 0);
            flHeaderContainer.setBackgroundColor(Style.themeA1);
        }

        //背景图
        String background = JsonUtil.getStringByPath(areaInfo, "background");
        // The background name is turned into a URL by the style and loaded asynchronously; the
        // header keeps its plain color until the bitmap arrives.
        String backgroundStr = SkbApp.style.iconStr(background);
        // Uses the application context, so the load is not tied to this activity's lifecycle.
        Glide.with(SkbApp.getAppContext())
                .asBitmap()
                .load(backgroundStr)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        Drawable drawable = DrawableUtil.bitmapToDrawable(resource);
                        llHeaderContainer.setBackground(drawable);
                    }
                });

        //左侧按钮
        leftCmdType = JsonUtil.getStringByPath(areaInfo, "btn_left.cmd_click.cmdType");
        // Saved for both the close button and onBackPressed; the icon is tinted white1 and
        // re-tinted later as the user scrolls.
        leftCmdParam = JsonUtil.getStringByPath(areaInfo, "btn_left.cmd_click.param");
        String btnLeftIcon = JsonUtil.getStringByPath(areaInfo, "btn_left.icon");
        CommonUtil.loadBitmapInto(SkbApp.style.iconStr(btnLeftIcon), Style.white1, ivHeadLeft);

        //右上角按钮（分享）
        String btnRightIcon = JsonUtil.getStringByPath(jo, "data.pages.detail.topbar.btn_right.icon");
        // The share icon comes from the topbar config, not from area_info like the other head
        // buttons.
        CommonUtil.loadBitmapInto(SkbApp.style.iconStr(btnRightIcon), Style.white1, ivTopRight);

        //有效期
        String validity = JsonUtil.getStringByPath(areaInfo, "area_expiry.text");
        // tvValidity is made visible only when flag is true, rt.s is true and rt.d.expiry is
        // non-empty. The shown text is the configured prefix followed directly by the expiry
        // value, with nothing added between them.
        if (flag) {
            JSONObject validityObject = JsonUtil.parseJsonObject(params);
            JSONObject rt = validityObject.getJSONObject("rt");
            if (rt.getBooleanValue("s")) {
                JSONObject d = rt.getJSONObject("d");
                if (d != null) {
                    String validityDate = d.getString("expiry");
                    if (!TextUtils.isEmpty(validityDate)) {
                        tvValidity.setVisibility(View.VISIBLE);
                        tvValidity.setText(validity + validityDate);
                    }
                }
            }
        }

        //底部栏labels
        String text1_3 = JsonUtil.getStringByPath(areaInfo, "area_process.btn1.label");
        String text2_3 = JsonUtil.getStringByPath(areaInfo, "area_process.btn2.label");
        String text3_3 = JsonUtil.getStringByPath(areaInfo, "area_process.btn3.label");
        // Of the three progress blocks only the third carries a command; the first two labels are
        // plain text.
        rightCmdType = JsonUtil.getStringByPath(areaInfo, "area_process.btn3.cmd_click.cmdType");
        rightCmdParam = JsonUtil.getStringByPath(areaInfo, "area_process.btn3.cmd_click.param");

        // These are the captions under the three counters; the counters themselves are filled
        // later by the io-thread job.
        tvLabelLeft2.setText(text1_3);
        tvLabelMiddle2.setText(text2_3);
        tvLabelRight2.setText(text3_3);

        //试题集信息
        final String no = JsonUtil.getStringByPath(JsonUtil.parseJsonObject(unit.constructParam),"no");
        // The set number from constructParam keys the question set in the data pool
        // (p.question_set.<no>). It is final because the background job below captures it.
        JSONObject questionSet = JsonUtil.parseJsonObject(Pdu.dataPool.getString("p.question_set." + no));
        String name = JsonUtil.getStringByPath(questionSet, "name");
        tvTitle.setText(name);
        tv_head_title.setText(name);
        String subtitle = JsonUtil.getStringByPath(questionSet, "subtitle");
        tvSubtitle.setText(subtitle);

        // A non-empty discussion_group shows the head-right icon and label; without it they become
        // INVISIBLE, which keeps their space in the layout.
        String discussion_group = JsonUtil.getStringByPath(questionSet, "discussion_group");
        if (!TextUtils.isEmpty(discussion_group)) {
            ivHeadRight.setVisibility(View.VISIBLE);
            tvHeadRight.setVisibility(View.VISIBLE);
            JSONObject groupObject = JsonUtil.parseJsonObject(discussion_group);
            groupType = JsonUtil.getStringByPath(groupObject, "type");
            androidKey = JsonUtil.getStringByPath(groupObject, "value.androidkey");
            String iconString = "";
            // Only "qq" and "weixin" pick an icon from area_info; any other type leaves iconString
            // empty before it is passed to iconStr.
            switch (groupType) {
                case "qq":
                    iconString = JsonUtil.getStringByPath(areaInfo, "btn_right.icon_qq");
                    break;
                case "weixin":
                    iconString = JsonUtil.getStringByPath(areaInfo, "btn_right.icon_weixin");
                    break;
            }
            CommonUtil.loadBitmapInto(SkbApp.style.iconStr(iconString), Style.white1, ivHeadRight);
            String typeString = JsonUtil.getStringByPath(areaInfo, "btn_right.label");
            tvHeadRight.setText(typeString);
            JsonUtil.getStringByPath(areaInfo, "btn_right.type");
        } else {
            ivHeadRight.setVisibility(View.INVISIBLE);
            tvHeadRight.setVisibility(View.INVISIBLE);
        }

        //公告
        String notice = JsonUtil.getStringByPath(questionSet, "notice");
        // A notice object shows the panel with its title and content; without one the whole panel
        // is GONE.
        if (!TextUtils.isEmpty(notice)) {
            llNotice.setVisibility(View.VISIBLE);
            JSONObject noticeObject = JsonUtil.parseJsonObject(notice);
            String notice_title = noticeObject.getString("title");
            String notice_content = noticeObject.getString("content");
            tvNoticeTitle.setText(notice_title);
            tvNoticeContent.setText(notice_content);

            // The notice icon comes from the page config, while its text comes from the question
            // set.
            String notice_icon = JsonUtil.getStringByPath(jo, "data.pages.detail.area_notice.icon");
            CommonUtil.loadBitmapInto(SkbApp.style.iconStr(notice_icon), Style.gray2, ivNoticeIcon);
        } else {
            llNotice.setVisibility(View.GONE);
        }

        //试题集分区列表
        String area_list = JsonUtil.getStringByPath(questionSet, "area_list");
        // Each entry of the question set's area_list becomes one tab page.
        JSONArray jsonArray = JsonUtil.parseJsonArray(area_list);
        List<CourseAreaBean> courseAreas = jsonArray.toJavaList(CourseAreaBean.class);
        String questionSetDetail = JsonUtil.getStringByPath(jo, "data.pages.detail.area_list");
        String doExerciseStatus = JsonUtil.getStringByPath(jo, "data.pages.detail.area_exam_doexam");
        // Bundles the page config's area_list and area_exam_doexam under the keys "question_set"
        // and "exam_doexam"; this is passed to the pager adapter as one JSON string.
        JSONObject detailObj = new JSONObject();
        detailObj.put("question_set", JsonUtil.parseJsonObject(questionSetDetail));
        detailObj.put("exam_doexam", JsonUtil.parseJsonObject(doExerciseStatus));

        // The adapter is built only on the first call. Later calls just swap the course areas, so
        // the unitKey, set number and detail string from the first build stay in use.
        if (pagerAdapter == null) {
            pagerAdapter = new QuestionSGPagerAdapter(getSupportFragmentManager(), courseAreas, unit.unitKey, no, detailObj.toJSONString(), "qs");
            vpContent.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.setCourseAreas(courseAreas);
        }
        // Rebinding the tabs on every call keeps the tab titles in step with the current course
        // areas.
        stlLabel.setViewPager(vpContent);
        // Looked up again after each build because the adapter may hold a different fragment; the
        // listener is set only when one exists.
        exerListFragment = pagerAdapter.getExerListFragment();
        if (exerListFragment != null) {
            exerListFragment.setOnExerClickListener(this);
        }

        //试题集完成情况(完成百分比,完成数/试题总数,巩固数/错题数)
        Observable.create(new Observable.OnSubscribe<List<QVArrangeBean>>() {
            @Override
            public void call(Subscriber<? super List<QVArrangeBean>> subscriber) {
                // Runs on an io thread because loadQuestionVolumes parses three data-pool entries.
                // An empty set number or a null result becomes an empty list, so the main-thread
                // step always gets a list. Only onNext is emitted.
                List<QVArrangeBean> qvArrangeBeanList;
                if (!TextUtils.isEmpty(no)) {
                    qvArrangeBeanList = loadQuestionVolumes(no);
                } else {
                    qvArrangeBeanList = new ArrayList<>();
                }
                if (qvArrangeBeanList == null) {
                    qvArrangeBeanList = new ArrayList<>();
                }

                // Delivered on the main thread through observeOn, so the counters and labels are
                // only touched there.
                subscriber.onNext(qvArrangeBeanList);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<QVArrangeBean>>() {
                    @Override
                    public void call(List<QVArrangeBean> qvArrangeBeanList) {

                        // Reset first so that a reload recounts from zero instead of adding to the
                        // last totals.
                        consolidatedCount = 0;
                        doneCount = 0;
                        wrongCount = 0;
                        questionTotal = 0;

                        // Each element is a top-level entry of qv_arrange; for chapter packages,
                        // loadQuestionVolumes has already folded the child counts into the parent.
                        for (int i = 0; i < qvArrangeBeanList.size(); i++) {
                            QVArrangeBean qvArrangeBean = qvArrangeBeanList.get(i);
                            consolidatedCount += qvArrangeBean.consolidate;
                            doneCount += qvArrangeBean.done;
                            wrongCount += qvArrangeBean.wrong;
                            questionTotal += qvArrangeBean.questiontotal;
                        }

                        // Rounds half up. For example, 5 done of 8 gives 62.5 + 0.5 = 63.0, shown
                        // as 63; 7 of 12 gives 58.33 + 0.5, shown as 58. With 0 done of 0 the
                        // division yields NaN, and casting NaN to int gives 0.
                        int percent = (int) ((doneCount * 100.0 / questionTotal) + 0.5);

                        tvLabelLeft1.setText(percent + "");
                        tvLabelLeft1Sub.setText("%");

                        // The middle block reads done over total, and the right block reads
                        // consolidated over wrong.
                        tvLabelMiddle1.setText(doneCount + "");
                        tvLabelMiddle1Sub.setText("/" + questionTotal);

                        tvLabelRight1.setText(consolidatedCount + "");
                        tvLabelRight1Sub.setText("/" + wrongCount);

                    }
                });

        // Runs after every data build, and also after reload and after a parsed reset response.
        passivecmd();
    }

    /**
     * Rebuilds the screen through constructUnitData(LOCAL) and refreshes the exercise list if a
     * fragment is attached.
     */
    @Override
    public void reload(String options) {

        this.constructUnitData(LOCAL);
        if (exerListFragment != null) {
            exerListFragment.refresh();
        }
        passivecmd();
    }

    /**
     * The five ids share one handler; each branch uses the commands and values stored by
     * onConstructUnitData.
     */
    @OnClick({R.id.ll_head_left, R.id.ll_head_right, R.id.ll_label_right, R.id.ll_notice, R.id.ll_top_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left://关闭
                // Does the same as the back key: the configured close command.
                Pdu.commandExecutor.execute(this, leftCmdType, leftCmdParam);
                break;
            case R.id.ll_head_right://交流群
                // Only the "qq" group type opens anything; other types ignore the tap.
                if ("qq".equals(groupType)) {
                    openQQGroup(androidKey);
                }
                break;
            case R.id.ll_label_right://右下角
                Pdu.commandExecutor.execute(this, rightCmdType, rightCmdParam);
                break;
            case R.id.ll_notice://题集公告
                // isShown is true only when the view and all its ancestors are visible. A visible
                // content view collapses (underline shown, arrow at 270 degrees); otherwise it
                // expands (underline hidden, arrow at 90 degrees).
                if (tvNoticeContent.isShown()) {
                    underline.setVisibility(View.VISIBLE);
                    tvNoticeContent.setVisibility(View.GONE);
                    //公告箭头
                    Glide.with(SkbApp.getAppContext())
                            .asBitmap()
                            .load(backIconUrl)
                            .transform(new RotateTransformation(this, 270f))
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                                    Drawable drawable = DrawableUtil.bitmapToDrawable(resource);
                                    drawable = DrawableUtil.tintDrawable(drawable, Style.gray2);
                                    ivNoticeArrow.setImageDrawable(drawable);
                                }
                            });
                } else {
                    underline.setVisibility(View.GONE);
                    tvNoticeContent.setVisibility(View.VISIBLE);
                    //公告箭头
                    Glide.with(SkbApp.getAppContext())
                            .asBitmap()
                            .load(backIconUrl)
                            .transform(new RotateTransformation(this, 90f))
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                                    Drawable drawable = DrawableUtil.bitmapToDrawable(resource);
                                    drawable = DrawableUtil.tintDrawable(drawable, Style.gray2);
                                    ivNoticeArrow.setImageDrawable(drawable);
                                }
                            });
                }
                break;
            case R.id.ll_top_right://其他(分享)
                //分享按钮(配置)
                JSONObject jsonObject = Pdu.dataPool.getJsonObject("c.other.share_config.share_questionset");
                // Sharing happens only when c.other.share_config.share_questionset exists in the
                // data pool; otherwise the tap does nothing.
                if (jsonObject != null) {
                    // Replaces every "[title]" in the configured title with the current title
                    // text; for example, "Practise [title]" with the title "Set A" becomes
                    // "Practise Set A".
                    String title = jsonObject.getString("title")
                            .replace("[title]", tvTitle.getText().toString());
                    String constructParam = unit.constructParam;
                    JSONObject constructObject = JsonUtil.parseJsonObject(constructParam);
                    String no = JsonUtil.getStringByPath(constructObject, "no");
                    JSONObject options = new JSONObject();
                    options.put("title", title);
                    options.put("description", jsonObject.getString("content"));
                    options.put("thumbUrl", jsonObject.getString("img"));
                    // The share URL is built from the configured url and the set number read again
                    // from unit.constructParam.
                    options.put("shareUrl", CommonUtil.buildUrlWithParams(this, jsonObject.getString("url"), no));
                    JSONObject object = new JSONObject();
                    object.put("widget", "share_page");
                    object.put("options", options);
                    // Sent as {widget: "share_page", options: {...}} through the openWidget
                    // command.
                    Pdu.commandExecutor.execute(UserQuestionSetDetailActivity.this, "openWidget", object.toJSONString());
                }
                break;
        }
    }

    /**
     * 发起手Q客户端申请加群
     *
     * @param key 群的key
     * @return 返回true表示呼起手Q界面成功，返回false表示呼起失败
     */
    public boolean openQQGroup(String key) {
        // The group key is appended as-is to the end of a fixed URI with no further encoding.
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        // startActivity throws when no installed app handles the URI. The catch turns that into an
        // alert and a false return instead of a crash.
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            Alert.open("未安装手Q或安装的版本不支持");
            return false;
        }
    }

    /**
     * Does not call super, so the back key never finishes the activity directly; it runs the same
     * configured command as the close button.
     */
    @Override
    public void onBackPressed() {
        Pdu.commandExecutor.execute(this, leftCmdType, leftCmdParam);
    }

    /**
     * Dismisses a popup that is still showing, so its window does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Blends four colors by scroll offset: the bar background, the close icon tint, the underline
     * and the title text. At y <= 0 they take their start values, past headerHeight their end
     * values, and in between ArgbEvaluator mixes them by y / headerHeight. For example, with a
     * height of 400 and y = 100, each color sits a quarter of the way to its end.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        int headTopColor;
        int iconTintColor;
        int textUnderlineColor;
        int textColor;
        // Three start values are 0xffffff, which has zero alpha, so the blend fades in opacity as
        // well as color.
        if (y <= 0) {
            headTopColor = 0xffffff;
            iconTintColor = Style.white1;
            textUnderlineColor = 0xffffff;
            textColor = 0xffffff;
        } else if (y > headerHeight) {
            headTopColor = Style.white1;
            iconTintColor = Style.gray2;
            textUnderlineColor = Style.gray4;
            textColor = Style.gray2;
        } else {
            // Reaching this branch needs 0 < y <= headerHeight, so headerHeight is above zero here
            // and the fraction stays within 0 to 1.
            headTopColor = (int) argbEvaluator.evaluate(y * 1.0f / headerHeight, 0xffffff, Style.white1);
            iconTintColor = (int) argbEvaluator.evaluate(y * 1.0f / headerHeight, Style.white1, Style.gray2);
            textUnderlineColor = (int) argbEvaluator.evaluate(y * 1.0f / headerHeight, 0xffffff, Style.gray4);
            textColor = (int) argbEvaluator.evaluate(y * 1.0f / headerHeight, 0xffffff, Style.gray2);
        }

        rlHeadTop.setBackgroundColor(headTopColor);
        // The icon is loaded asynchronously and may not be there yet; it is re-tinted on every
        // scroll event once it exists.
        Drawable drawable = ivHeadLeft.getDrawable();
        if (drawable != null) {
            drawable = DrawableUtil.tintDrawable(drawable, iconTintColor);
            ivHeadLeft.setImageDrawable(drawable);
        }
        title_bar_underline.setBackgroundColor(textUnderlineColor);
        tv_head_title.setTextColor(textColor);
    }

    /**
     * Stores the clicked volume's ids, titles and toggles the popup, and writes the ids into
     * exerciseParam. A second click while the popup is showing dismisses it, but the ids are still
     * overwritten.
     */
    @Override
    public void onExerClick(String qvid, String title, String qsKey, String qvKey) {
        qvId = qvid;
        sgKey = qsKey;
        spKey = qvKey;
        // The popup title shows the clicked exercise's title.
        popTitle.setText(title);
        togglePopup();
        // Each call replaces exerciseParam with the returned string; the three paths under
        // options.constructParam receive qvid, sg_key and sp_key.
        exerciseParam = Pdu.dataPool.setValueByPath(exerciseParam, "options.constructParam.qvid", qvid);
        exerciseParam = Pdu.dataPool.setValueByPath(exerciseParam, "options.constructParam.sg_key", qsKey);
        exerciseParam = Pdu.dataPool.setValueByPath(exerciseParam, "options.constructParam.sp_key", qvKey);
    }

    /**
     * Public entry that takes an Activity, casts it to this class and runs resetData on that
     * instance. Passing any other activity type throws ClassCastException.
     */
    @NotProguard
    public void reset_data(Activity context) {

        UserQuestionSetDetailActivity activity = (UserQuestionSetDetailActivity) context;
        activity.resetData();

    }

    /**
     * Dismisses the popup and posts the unit's "reset_data" API with the ids from the last
     * onExerClick, showing the loading view until a response or an error arrives.
     */
    private void resetData() {

        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        // Built from the fields set by onExerClick; if no exercise was clicked yet, all three are
        // null.
        JSONObject params = new JSONObject();
        params.put("qvid", qvId);
        params.put("sg_key", sgKey);
        params.put("sp_key", spKey);
        loading.start();
        Api api = new Api(unit.unitKey, "reset_data", params.toJSONString(), new ApiCallBack() {
            @Override
            public void onResponse(String ret, boolean flag) {
                loading.finish();

                JSONObject result = JsonUtil.parseJsonObject(ret);

                // For a parsed response, any rt.d.msg is alerted, the list is refreshed only when
                // rt.s is true, and passivecmd runs either way. An unparsable response only shows
                // a fixed busy message.
                if (result != null) {
                    JSONObject rt = result.getJSONObject("rt");
                    JSONObject d = rt.getJSONObject("d");
                    String msg = d != null ? d.getString("msg") : null;
                    boolean s = rt.getBooleanValue("s");

                    if (d != null) {
                        Alert.open(msg);
                    }

                    // A refused reset (rt.s false) still shows the message but leaves the list as
                    // it was.
                    if (s && exerListFragment != null) {
                        exerListFragment.refresh();
                    }

                    passivecmd();
                } else {
                    Alert.open("服务器忙");
                }
            }

            @Override
            public void onError(String errMsg) {
                // Network or API failure: stop the loading view and show the error text as given.
                loading.finish();
                Alert.open(errMsg);
            }
        }, this);
        api.request();
    }

    /**
     * Dispatches on the option's type. "doexercise" runs the exercise command and closes the
     * popup. "reset_data" opens the confirm dialog and leaves the popup open. Other types do
     * nothing.
     */
    @Override
    public void onItemClick(int position) {
        PopOptionsBtnBean btnBean = optionsAdapter.getItem(position);
        switch (btnBean.type) {
            case "doexercise":
                Pdu.commandExecutor.execute(this, exerciseCmdType, exerciseParam);
                popupWindow.dismiss();
                break;
            case "reset_data":
                // The message argument is empty; the dialog shows only the configured title and
                // buttons.
                Confirm.open(this, confirmTitle, "", confirmBtns);
                break;
        }
    }

    /**
     * 切换练习选项弹窗的显示
     */
    private void togglePopup() {
        // Showing anchors the popup at the bottom center of the root layout. The window dim comes
        // 300 ms later rather than at once.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAtLocation(activityQuestionSetDetail, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // The delayed dim runs on the main thread, since window attributes must be changed
            // there.
            Observable.timer(300, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {

                            // Checked again after the delay. If the popup was dismissed meanwhile,
                            // its dismiss listener has already restored alpha 1, and dimming now
                            // would leave the window at 0.5.
                            if (popupWindow.isShowing()) {

                                WindowManager.LayoutParams params = getWindow().getAttributes();
                                params.alpha = 0.5f;
                                getWindow().setAttributes(params);

                            }
                        }
                    });
        }
    }

    /**
     * Builds the qv_arrange entries of question set qs_key with their progress filled in. Returns
     * null when the question set is missing. Type 1 entries are single volumes; type 2 entries
     * hold child volumes whose counts are also added to the parent. Other types are returned as
     * parsed.
     */
    public List<QVArrangeBean> loadQuestionVolumes(String qs_key) {
        //用户练习统计
        String exerHisList = Pdu.dataPool.getString("p.user.process.exercise.set.volume");
        //试题集详情(qv_arrange)
        String questionSetDetail = Pdu.dataPool.getString("p.question_set." + qs_key);
        //子试题包信息(试题数量)
        String volumeDetailList = Pdu.dataPool.getString("p.question_volume");

        // Each parse result may be null; the stats and volume details are then skipped and the
        // counts keep their parsed values.
        JSONObject object = JsonUtil.parseJsonObject(exerHisList);
        JSONObject questionSet = JsonUtil.parseJsonObject(questionSetDetail);
        JSONObject volumeDetailObject = JsonUtil.parseJsonObject(volumeDetailList);

        List<QVArrangeBean> qvArrangeList = null;
        // Volume stats are keyed by each volume's no in both the exercise-history object and
        // p.question_volume.
        if (questionSet != null) {
            JSONArray qvArrange = questionSet.getJSONArray("qv_arrange");
            qvArrangeList = qvArrange.toJavaList(QVArrangeBean.class);
        }
        if (qvArrangeList != null) {
            for (int i = 0; i < qvArrangeList.size(); i++) {
                QVArrangeBean qvArrangeBean = qvArrangeList.get(i);
                // getIntValue returns 0 for absent keys, so a volume with no recorded history
                // contributes zero counts.
                switch (qvArrangeBean.type) {
                    case 1://子试题包
                        if (object != null) {
                            JSONObject pkgObject = object.getJSONObject(qvArrangeBean.no);
                            if (pkgObject != null) {
                                qvArrangeBean.consolidate = pkgObject.getIntValue("consolidate");
                                qvArrangeBean.done = pkgObject.getIntValue("done");
                                qvArrangeBean.favorited = pkgObject.getIntValue("favorited");
                                qvArrangeBean.noted = pkgObject.getIntValue("noted");
                                qvArrangeBean.updnoted = pkgObject.getIntValue("updnoted");
                                qvArrangeBean.wrong = pkgObject.getIntValue("wrong");
                            }
                        }

                        // questiontotal, sg_key and sp_key come from the volume detail, not from
                        // the exercise history.
                        if (volumeDetailObject != null) {
                            JSONObject detailObject = volumeDetailObject.getJSONObject(qvArrangeBean.no);
                            if (detailObject != null) {
                                qvArrangeBean.questiontotal = detailObject.getIntValue("questiontotal");
                                qvArrangeBean.sg_key = detailObject.getString("sg_key");
                                qvArrangeBean.sp_key = detailObject.getString("sp_key");
                            }
                        }
                        break;
                    case 2://章节|知识点包列表
                        // A type 2 entry without children keeps its own parsed counts unchanged.
                        List<QVArrangeBean.ChildBean> childBeanList = qvArrangeBean.child;
                        if (childBeanList != null) {
                            for (int j = 0; j < childBeanList.size(); j++) {
                                QVArrangeBean.ChildBean childBean = childBeanList.get(j);

                                if (object != null) {
                                    JSONObject pkgObject = object.getJSONObject(childBean.no);
                                    if (pkgObject != null) {
                                        childBean.consolidate = pkgObject.getIntValue("consolidate");
                                        childBean.done = pkgObject.getIntValue("done");
                                        childBean.favorited = pkgObject.getIntValue("favorited");
                                        childBean.noted = pkgObject.getIntValue("noted");
                                        childBean.updnoted = pkgObject.getIntValue("updnoted");
                                        childBean.wrong = pkgObject.getIntValue("wrong");
                                    }
                                }

                                if (volumeDetailObject != null) {
                                    JSONObject detailObject = volumeDetailObject.getJSONObject(childBean.no);
                                    if (detailObject != null) {
                                        childBean.questiontotal = detailObject.getIntValue("questiontotal");
                                        childBean.sg_key = detailObject.getString("sg_key");
                                        childBean.sp_key = detailObject.getString("sp_key");
                                    }
                                }

                                //父包:统计数值的计算 : 统计
                                qvArrangeBean.consolidate += childBean.consolidate;
                                // Child counts are added to whatever the parent already holds. For
                                // example, two children with 3 and 4 done out of 10 and 20 add 7
                                // to done and 30 to questiontotal.
                                qvArrangeBean.done += childBean.done;
                                qvArrangeBean.favorited += childBean.favorited;
                                qvArrangeBean.noted += childBean.noted;
                                qvArrangeBean.updnoted += childBean.updnoted;
                                qvArrangeBean.wrong += childBean.wrong;
                                qvArrangeBean.questiontotal += childBean.questiontotal;

                            }
                        }
                        break;
                }
            }
        }
        // The caller in onConstructUnitData replaces a null result with an empty list before
        // summing.
        return qvArrangeList;
    }
}
