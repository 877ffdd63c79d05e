/*
 * Shows the purchase guide for one question set, whose number comes from "no" in the unit's
 * construct param. initData reads sizes, the set number and whether the set is usable. initViews
 * styles the screen and builds a bottom popup that lists purchase cases. initListeners starts
 * constructUnitData, and onConstructUnitData fills the info area, the tab pager and the buy bar
 * from the response and the data pool. It also stores the commands that onClick later runs, and
 * the state it shares with onClick, selectCase and reload is usable, purchased, usability,
 * associatedNo, currency, selectedCaseId and the buy command pair.
 */
package cn.net.eldatia.zjt.units.user_question_set.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import cn.net.eldatia.zjt.model.IntroBean;
import cn.net.eldatia.zjt.model.ShoppingGuideCaseBean;
import cn.net.eldatia.zjt.pdu.utils.NotProguard;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.pdu.widget.Alert;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.units.user_course.adapter.ShoppingGuideCaseAdapter;
import cn.net.eldatia.zjt.units.user_course.adapter.ShoppingGuidePagerAdapter;
import cn.net.eldatia.zjt.units.user_course.model.CourseAreaBean;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.DrawableUtil;
import cn.net.eldatia.zjt.utils.EasyShapeUtils;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.RotateTransformation;
import cn.net.eldatia.zjt.widgets.StateButton;
import cn.net.eldatia.zjt.widgets.ViewPagerForScrollView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.flyco.tablayout.SlidingTabLayout;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserQuestionSetShoppingGuideActivity extends BaseActivity implements RecyclerArrayAdapter.OnItemClickListener {


    /* 辅助尺寸 */
    private int size22;
    private int size24;
    private int size32;
    private int size36;

    /**
     * Pixel sizes for the AbsoluteSizeSpan objects built in selectCase, since that span takes
     * pixels rather than sp; they are filled from the sp sizes above in initData.
     */
    private int px22;
    private int px24;
    private int px36;

    /**
     * Taken from "no" in unit.constructParam; it keys the data pool entry "p.question_set.<no>",
     * the usability and ownership checks, and the "no" sent by submit_user_virtual_goods.
     */
    private String questionSetNo;
    private String iconBack;
    /**
     * Set only in the can_use, identity and product branches of onConstructUnitData; the purchased
     * branch leaves them as they were, because btn_buy then opens the detail screen instead of
     * running them.
     */
    private String buyCmdType;
    private String buyCmdParam;
    /**
     * Command for the topbar back button, run both by its click and by onBackPressed.
     */
    private String leftCmdType;
    private String leftCmdParam;
    /**
     * Read from the question set's "usability"; the code compares it with "free" and "identity",
     * and any other value takes the product path.
     */
    private String usability;
    /**
     * usable /可使用
     */
    private boolean usable;
    private String currency = "";
    private boolean purchased;
    /**
     * Stays "" until the question set supplies associated_no; it builds the identity name key and
     * is sent as "no" or "product" on purchase, with an empty value sent as null.
     */
    private String associatedNo = "";
    private PopupWindow popupWindow;
    private EasyRecyclerView recyclerView;
    private ShoppingGuideCaseAdapter caseAdapter;
    private ShoppingGuidePagerAdapter pagerAdapter;
    /**
     * Stays "" until selectCase runs, from a case with defaultX set or from a tap in the popup,
     * and is sent as "case" in the product purchase param.
     */
    private String selectedCaseId = "";

    @BindView(R.id.iv_topbar_left)
    ImageView ivTopbarLeft;
    @BindView(R.id.tv_topbar_title)
    TextView tvTopbarTitle;
    @BindView(R.id.activity_user_course_shopping_guide)
    LinearLayout activityUserCourseShoppingGuide;
    @BindView(R.id.ll_area_info)
    LinearLayout llAreaInfo;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_view_num)
    TextView tvViewNum;
    @BindView(R.id.tv_subtitle)
    TextView tvSubtitle;
    @BindView(R.id.iv_adv)
    ImageView ivAdv;
    @BindView(R.id.tv_sup_name)
    TextView tvSupName;
    @BindView(R.id.tv_sup_summary)
    TextView tvSupSummary;
    @BindView(R.id.tv_school)
    TextView tv_school;
    @BindView(R.id.area_buy_underline)
    View areaBuyUnderline;
    @BindView(R.id.tv_buy_info)
    TextView tvBuyInfo;
    @BindView(R.id.iv_arrow_t)
    ImageView ivArrowT;
    @BindView(R.id.ll_area_buy_left)
    LinearLayout llAreaBuyLeft;
    @BindView(R.id.ll_area_buy)
    LinearLayout llAreaBuy;
    @BindView(R.id.barLayout)
    RelativeLayout barLayout;
    @BindView(R.id.stl_label)
    SlidingTabLayout stlLabel;
    @BindView(R.id.vp_content)
    ViewPagerForScrollView vpContent;
    @BindView(R.id.tv_buy_info2)
    TextView tvBuyInfo2;
    @BindView(R.id.btn_buy)
    StateButton btnBuy;
    @BindView(R.id.ll_area_buy_left2)
    LinearLayout llAreaBuyLeft2;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.topbar_underline)
    View topbarUnderline;

    @Override
    public void initData(Bundle savedInstanceState) {
        // Font sizes come from the app style with the second argument false, and each is then
        // converted once to pixels for the spans.
        size22 = SkbApp.style.fontsize(22, false);
        size24 = SkbApp.style.fontsize(24, false);
        size32 = SkbApp.style.fontsize(32, false);
        size36 = SkbApp.style.fontsize(36, false);
        px22 = DensityUtil.sp2px(this, size22);
        px24 = DensityUtil.sp2px(this, size24);
        px36 = DensityUtil.sp2px(this, size36);
        iconBack = SkbApp.style.icon("back");
        JSONObject obj_options = JsonUtil.parseJsonObject(unit.constructParam);
        questionSetNo = JsonUtil.getStringByPath(obj_options, "no");
        // Computed once here and again in reload, so the buy bar can switch state after a purchase
        // without recreating the activity.
        usable = CommonUtil.isUsable("question_set", questionSetNo);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_question_set_shopping_guide_zjt;
    }

    @Override
    public void initViews(Bundle savedInstanceState, View contentView) {
        tvTopbarTitle.setTextSize(size36);
        barLayout.setBackgroundColor(Style.white1);
        topbarUnderline.setBackgroundColor(Style.gray4);
        activityUserCourseShoppingGuide.setBackgroundColor(Style.gray6);

        llAreaInfo.setBackgroundColor(Style.white1);
        tvTitle.setTextSize(size32);
        tvTitle.setTextColor(Style.gray1);
        tvSubtitle.setTextSize(size24);
        tvSubtitle.setTextColor(Style.gray3);
        areaBuyUnderline.setBackgroundColor(Style.gray4);

        llAreaBuy.setBackgroundColor(Style.white1);
        stlLabel.setTextUnselectColor(Style.gray2);
        stlLabel.setTextSelectColor(Style.themeA1);
        stlLabel.setIndicatorColor(Style.themeA1);
        stlLabel.setTabPadding(Float.valueOf(16).floatValue());

        btnBuy.setStateBackgroundColor(Style.themeA1, Style.themeA2, Style.themeA2);
        btnBuy.setStateTextColor(Style.white1, Style.themeA3, Style.themeA3);
        tvPrice.setTextColor(Style.themeA1);

        // Glide is given the application context, so this request follows the application's
        // lifecycle rather than the activity's; the back icon is rotated 90 degrees and tinted for
        // the arrow beside the buy info.
        Glide.with(cn.net.eldatia.zjt.SkbApp.getInstance()).asBitmap().load(iconBack).transform(new RotateTransformation(this, 90)).into(new SimpleTarget() {
            @Override
            public void onResourceReady(Object arg0, Transition arg1) {
                // The target is raw, so the resource arrives as Object; the cast to Bitmap holds
                // because asBitmap() was requested.
                showIcon((Bitmap) arg0, (Transition<? super Bitmap>) arg1);
            }

            public void showIcon(Bitmap drawable, Transition<? super Bitmap> glideAnimation) {
                Drawable d1 = DrawableUtil.bitmapToDrawable(drawable);
                Drawable d2 = DrawableUtil.tintDrawable(d1, Style.gray2);
                ivArrowT.setImageDrawable(d2);
            }
        });
        //window底部弹框
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        //1.得到容器view
        View view = View.inflate(this, R.layout.view_case_list_zjt, null);
        recyclerView = (EasyRecyclerView) view.findViewById(R.id.erv_case);
        recyclerView.setBackgroundColor(Style.white1);
        // The case list is fixed at half the screen height, for example 960 px on a 1920 px tall
        // display, while the popup itself wraps this content.
        recyclerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.5f)));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A 0.5 dp gray divider with no side insets; drawing it for header and footer also puts a
        // line under the title header added in onConstructUnitData.
        DividerDecoration itemDecoration = new DividerDecoration(Style.gray4, DensityUtil.dip2px(this, 0.5f), 0, 0);
        itemDecoration.setDrawHeaderFooter(true);
        recyclerView.addItemDecoration(itemDecoration);

        //底部弹窗
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable, outside-touchable popup can be closed by the back key or by a tap outside
        // it, and its background is half-transparent black.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x80000000));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.setting_anim);
        // Every dismissal, whether by an outside tap, the toggle in onClick or a case pick, comes
        // here and restores the window alpha that onClick drops to 0.5 when it shows the popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams ll = getWindow().getAttributes();
                ll.alpha = 1f;
                getWindow().setAttributes(ll);
            }
        });

        // Pages up to five positions away from the current one stay alive, so switching tabs does
        // not rebuild their fragments.
        vpContent.setOffscreenPageLimit(5);
        float[] f0 = new float[]{0, 0, 15, 15, 15, 15, 0, 0};
        EasyShapeUtils.setRadiiBackground(tv_school, Style.themeA1, f0);

        vpContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //监听滑动，为viewpager设置高度
                vpContent.resetHeight(position);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    @Override
    public void initListeners() {
        // The only listener setup is starting the data load; view listeners are bound through the
        // OnClick annotation instead.
        constructUnitData();
    }

    @Override
    public void onConstructUnitData(String response, boolean is_local, String error) {
        // The response supplies labels, icons and commands under data.pages.buy, while the
        // question set content itself comes from the data pool below.
        JSONObject obj = JsonUtil.parseJsonObject(response);
        String key_leftCmdType = "data.pages.buy.topbar.btn_left.cmd_click.cmdType";
        leftCmdType = JsonUtil.getStringByPath(obj, key_leftCmdType);

        String key_leftCmdParam = "data.pages.buy.topbar.btn_left.cmd_click.param";
        leftCmdParam = JsonUtil.getStringByPath(obj, key_leftCmdParam);


        String key_title = "data.pages.buy.topbar.title";
        String title = JsonUtil.getStringByPath(obj, key_title);
        tvTopbarTitle.setText(title);

        String key_icon = "data.pages.buy.topbar.btn_left.icon";
        String iconName = JsonUtil.getStringByPath(obj, key_icon);
        CommonUtil.loadBitmapInto(SkbApp.style.iconStr(iconName), Style.gray2, ivTopbarLeft);

        //课程详情部分数据
        String questionSetStr = Pdu.dataPool.getString("p.question_set." + questionSetNo);
        JSONObject questionSetObj = JsonUtil.parseJsonObject(questionSetStr);
        if (questionSetObj != null) {
            associatedNo = JsonUtil.getStringByPath(questionSetObj, "associated_no");
            String questionSetName = JsonUtil.getStringByPath(questionSetObj, "name");
            tvTitle.setText(questionSetName);
            String questionSetSummary = JsonUtil.getStringByPath(questionSetObj, "summary");
            tvSubtitle.setText(questionSetSummary);
            // An empty summary hides the subtitle; a non-empty one shows it again.
            if (TextUtils.isEmpty(questionSetSummary)) {
                tvSubtitle.setVisibility(View.GONE);
            } else {
                tvSubtitle.setVisibility(View.VISIBLE);
            }
            String viewNumber = JsonUtil.getStringByPath(questionSetObj, "view_number");
            tvViewNum.setText(viewNumber);
            String supplierImg = JsonUtil.getStringByPath(questionSetObj, "supplier.img");
            CommonUtil.loadImage(supplierImg, ivAdv);
            String supplierName = JsonUtil.getStringByPath(questionSetObj, "supplier.name");
            tvSupName.setText(supplierName);
            String supplierSummary = JsonUtil.getStringByPath(questionSetObj, "supplier.summary");
            tvSupSummary.setText(supplierSummary);

            // area_case configures the popup list: its title goes into the list header, and its
            // icon and currency go into the adapter.
            String pathTitle = "data.pages.buy.area_case.title";
            final String areaTitle = JsonUtil.getStringByPath(obj, pathTitle);

            String iconPath = "data.pages.buy.area_case.icon";
            String iconUrl = JsonUtil.getStringByPath(obj, iconPath);
            String pathCurrency = "data.pages.buy.area_case.currency";
            currency = JsonUtil.getStringByPath(obj, pathCurrency);
            //弹窗列表
            if (caseAdapter == null) {
                caseAdapter = new ShoppingGuideCaseAdapter(this, iconUrl, currency);
                recyclerView.setAdapter(caseAdapter);
            } else {
                caseAdapter.notifyDataSetChanged();
            }

            caseAdapter.setOnItemClickListener(this);

            // Each load adds a header, so the old one is removed first to keep exactly one title
            // row.
            caseAdapter.removeAllHeader();
            caseAdapter.addHeader(new RecyclerArrayAdapter.ItemView() {
                @Override
                public View onCreateView(ViewGroup parent) {
                    View view = View.inflate(parent.getContext(), R.layout.view_header_case_zjt, null);
                    TextView title = (TextView) view.findViewById(R.id.tv_head_title);
                    title.setText(areaTitle);
                    title.setTextColor(Style.black1);
                    // The same size as the size36 field, computed again inside the header factory.
                    int size36 = cn.net.eldatia.zjt.SkbApp.style.fontsize(36, false);
                    title.setTextSize(size36);
                    return view;
                }

                @Override
                public void onBindView(View headerView) {
                    ViewGroup parent = ((ViewGroup) headerView);
                    // Asks the views above the header not to intercept its touch events each time
                    // it is bound.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            });

            //区域详情部分数据
            String courseAreaStr = JsonUtil.getStringByPath(questionSetObj, "area_list");
            JSONArray courseAreaArr = JsonUtil.parseJsonArray(courseAreaStr);
            // The area list and intro items are converted into beans that the pager adapter turns
            // into pages.
            List<CourseAreaBean> courseAreaBean = courseAreaArr.toJavaList(CourseAreaBean.class);

            //介绍部分数据
            JSONArray jsonArrayIntro = questionSetObj.getJSONArray("intro");
            final List<IntroBean> listIntro = jsonArrayIntro.toJavaList(IntroBean.class);

            //pager，viewpager适配器
            if (pagerAdapter == null) {
                String listArr = JsonUtil.getStringByPath(obj, "data.pages.buy.area_list");
                pagerAdapter = new ShoppingGuidePagerAdapter(getSupportFragmentManager(), listIntro, courseAreaBean, unit.unitKey, questionSetNo, listArr, "qs", vpContent);
                vpContent.setAdapter(pagerAdapter);
            } else {
                pagerAdapter.refreshPages(listIntro);
            }
            // The tab strip takes its tabs from the pager's adapter, so it is bound after
            // setAdapter.
            stlLabel.setViewPager(vpContent);

            //购买相关
            JSONObject resultObject = JsonUtil.parseJsonObject(questionSetStr);
            String key_usability = "usability";
            usability = JsonUtil.getStringByPath(resultObject, key_usability);
            // btn_right and text_left are objects keyed by state (has_buy, can_use, identity,
            // product), and the branches below pick one key each.
            String buyPath = "data.pages.buy.area_buy.btn_right";
            String buy = JsonUtil.getStringByPath(obj, buyPath);
            String buyInfoPath = "data.pages.buy.area_buy.text_left";
            String buyInfo = JsonUtil.getStringByPath(obj, buyInfoPath);
            JSONObject buyObj = JsonUtil.parseJsonObject(buy);
            JSONObject buyInfoObj = JsonUtil.parseJsonObject(buyInfo);
            String freeLeftTop = JsonUtil.getStringByPath(buyInfoObj, "can_use.text1");
            String identityLeft = JsonUtil.getStringByPath(buyInfoObj, "can_use.text2");
            String costLeft = JsonUtil.getStringByPath(buyInfoObj, "can_use.text3");
            // Four states: usable and purchased shows has_buy, usable but not purchased shows
            // can_use, not usable with identity usability shows identity, and any other case shows
            // product with the case popup.
            if (usable) {
                purchased = CommonUtil.hasVirtualGoods("question_set", questionSetNo);
                if (purchased) {
                    // INVISIBLE rather than GONE keeps each left area's space, so the bar keeps
                    // its size when the two swap.
                    llAreaBuyLeft.setVisibility(View.INVISIBLE);
                    llAreaBuyLeft2.setVisibility(View.VISIBLE);
                    if (!"free".equals(usability)) {
                        // For a paid set already owned, the can_use text3 string is shown; a free
                        // set leaves the price text as it was.
                        showPrice(costLeft);
                    }
                    String labelHasBuy = JsonUtil.getStringByPath(buyObj, "has_buy.label");
                    btnBuy.setText(labelHasBuy);
                } else {
                    llAreaBuyLeft.setVisibility(View.INVISIBLE);
                    llAreaBuyLeft2.setVisibility(View.VISIBLE);
                    // usability must be non-null here, since a switch on a null String throws
                    // NullPointerException; values other than free and identity leave the price
                    // text unchanged.
                    switch (usability) {
                        case "free":
                            showPrice(freeLeftTop);
                            break;
                        case "identity":
                            // The identity's display name is looked up by associated number; for
                            // example, associatedNo "7" reads "p.identity.7.name" and then appends
                            // the text2 string.
                            String name = Pdu.dataPool.getString("p.identity." + associatedNo + ".name");
                            showPrice(name + identityLeft);
                            break;
                    }
                    buyCmdType = JsonUtil.getStringByPath(buyObj, "can_use.cmd_click.cmdType");
                    buyCmdParam = JsonUtil.getStringByPath(buyObj, "can_use.cmd_click.param");
                    String labelCanUse = JsonUtil.getStringByPath(buyObj, "can_use.label");
                    btnBuy.setText(labelCanUse);
                }
            } else {
                if ("identity".equals(usability)) {
                    llAreaBuyLeft.setVisibility(View.INVISIBLE);
                    llAreaBuyLeft2.setVisibility(View.VISIBLE);
                    String name = Pdu.dataPool.getString("p.identity." + associatedNo + ".name");
                    showPrice(name + identityLeft);

                    buyCmdType = JsonUtil.getStringByPath(buyObj, "identity.cmd_click.cmdType");
                    buyCmdParam = JsonUtil.getStringByPath(buyObj, "identity.cmd_click.param");
                    String labelIdentity = JsonUtil.getStringByPath(buyObj, "identity.label");
                    btnBuy.setText(labelIdentity);
                } else {
                    // Only this product path shows the tappable left area that opens the case
                    // popup.
                    llAreaBuyLeft.setVisibility(View.VISIBLE);
                    llAreaBuyLeft2.setVisibility(View.INVISIBLE);

                    String caseListJson = JsonUtil.getStringByPath(resultObject, "case_list");
                    if (!TextUtils.isEmpty(caseListJson)) {
                        List<ShoppingGuideCaseBean> caseBeans = JsonUtil.parseJsonArray(caseListJson).toJavaList(ShoppingGuideCaseBean.class);
                        // The list is cleared before adding, so a reload replaces the cases
                        // instead of appending duplicates.
                        caseAdapter.clear();
                        caseAdapter.addAll(caseBeans);
                        // Each case flagged defaultX is passed to selectCase in order, so if
                        // several are flagged, the last one sets selectedCaseId and the price
                        // text.
                        for (ShoppingGuideCaseBean caseBean : caseBeans) {
                            if (caseBean.defaultX) {
                                selectCase(caseBean);
                            }
                        }
                    }

                    buyCmdType = JsonUtil.getStringByPath(buyObj, "product.cmd_click.cmdType");
                    buyCmdParam = JsonUtil.getStringByPath(buyObj, "product.cmd_click.param");
                    String labelproduct = JsonUtil.getStringByPath(buyObj, "product.label");
                    btnBuy.setText(labelproduct);
                }
            }
        }
    }


    @OnClick({R.id.ll_topbar_Left, R.id.ll_area_buy_left, R.id.btn_buy, R.id.ll_topbar_right})
    public void onClick(View view) {
        // Clicks are dispatched by view id, and these four ids are the ones bound in the OnClick
        // annotation.
        switch (view.getId()) {
            case R.id.ll_topbar_Left:
                Pdu.commandExecutor.execute(this, leftCmdType, leftCmdParam);
                break;
            case R.id.ll_area_buy_left:
                //弹窗
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAtLocation(activityUserCourseShoppingGuide, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    WindowManager.LayoutParams ll = getWindow().getAttributes();
                    ll.alpha = 0.5f;
                    getWindow().setAttributes(ll);
                }
                break;
            case R.id.btn_buy:
                // When the set is not usable, the stored buy param is edited before it runs, and
                // it must hold options.constructParam as nested objects.
                if (!usable) {
                    JSONObject json = JsonUtil.parseJsonObject(buyCmdParam);
                    if (json != null) {
                        JSONObject optionsObject = json.getJSONObject("options");
                        JSONObject constructObject = optionsObject.getJSONObject("constructParam");
                        // For example, with product usability, associatedNo "P1" and
                        // selectedCaseId "c2", the constructParam gains "product":"P1" and
                        // "case":"c2", while the identity path sets only "no".
                        if ("identity".equals(usability)) {
                            constructObject.put("no", !TextUtils.isEmpty(associatedNo) ? associatedNo : null);
                        } else {
                            constructObject.put("product", !TextUtils.isEmpty(associatedNo) ? associatedNo : null);
                            constructObject.put("case", selectedCaseId);
                        }

                        String param = json.toJSONString();
                        Pdu.commandExecutor.execute(this, buyCmdType, param);
                    }
                } else {
                    // An owned set opens the detail screen with the unit as the "unit" extra,
                    // under request code 1.
                    if (purchased) {
                        Intent intent = new Intent(this, cn.net.eldatia.zjt.units.user_question_set.page.UserQuestionSetDetailActivity.class);
                        intent.putExtra("unit", unit);
                        JSONObject obj = JsonUtil.parseJsonObject(unit.constructParam);
                        obj.put("type", usable);
                        startActivityForResult(intent, 1);
                    } else {
                        // A usable set that is not yet owned runs the can_use command as the
                        // response gave it.
                        Pdu.commandExecutor.execute(this, buyCmdType, buyCmdParam);
                    }

                }
                break;
            case R.id.ll_topbar_right:
                // Sharing reads the config from the data pool and does nothing if it is absent.
                JSONObject objShare = Pdu.dataPool.getJsonObject("c.other.share_config.share_questionset");
                if (objShare != null) {
                    String titlePath = "title";
                    String contentPath = "content";
                    String imgPath = "img";
                    String urlPath = "url";
                    String title = objShare.getString(titlePath);
                    // The "[title]" placeholder takes the shown set title; for example, "Practice
                    // [title]" with the title "Algebra" becomes "Practice Algebra".
                    title = title.replace("[title]", tvTitle.getText().toString());
                    String content = objShare.getString(contentPath);
                    String img = objShare.getString(imgPath);
                    String url = objShare.getString(urlPath);
                    String no = JsonUtil.getStringByPath(JsonUtil.parseJsonObject(unit.constructParam), "no");
                    JSONObject parms = new JSONObject();
                    parms.put("title", title);
                    parms.put("description", content);
                    parms.put("thumbUrl", img);
                    // The share URL is built from the configured url and the unit's "no" before it
                    // is wrapped in an openWidget command for share_page.
                    url = CommonUtil.buildUrlWithParams(this, url, no);
                    parms.put("shareUrl", url);
                    JSONObject optoins = new JSONObject();
                    optoins.put("widget", "share_page");
                    optoins.put("options", parms);
                    Pdu.commandExecutor.execute(this, "openWidget", optoins.toJSONString());
                }

                break;
        }
    }

    /**
     * Builds a spanned price from the case amount, with every part in red: the currency at px24,
     * the integer part at px36, each dot at px24 and each following part at px22. For example,
     * currency "$" and amount "19.90" give "$" (24), "19" (36), "." (24) and "90" (22), while an
     * amount without a dot gives only the integer part.
     */
    private void selectCase(ShoppingGuideCaseBean caseBean) {
        selectedCaseId = caseBean.id;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int size = builder.length();
        builder.append(currency);
        builder.setSpan(new AbsoluteSizeSpan(px24), size, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Style.red1), size, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String[] arr = caseBean.amount.split("\\.");
        for (int i = 0; i < arr.length; i++) {
            int size1 = builder.length();
            if (i == 0) {
                builder.append(arr[i]);
                builder.setSpan(new AbsoluteSizeSpan(px36), size1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(Style.red1), size1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.append(".");
                builder.setSpan(new AbsoluteSizeSpan(px24), size1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(Style.red1), size1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                size1 = builder.length();
                builder.append(arr[i]);
                builder.setSpan(new AbsoluteSizeSpan(px22), size1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(Style.red1), size1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // tvPrice is set before the case name is appended; tvBuyInfo then gets the same builder
        // with two spaces and the short name in gray at px24.
        tvPrice.setText(builder);

        size = builder.length();
        builder.append("  " + caseBean.shortname);
        builder.setSpan(new AbsoluteSizeSpan(px24), size, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Style.gray2), size, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvBuyInfo.setText(builder);
    }

    @Override
    public void reload(String params) {
        // usable is checked again because a purchase may have changed it, and the screen is then
        // rebuilt from local data.
        usable = CommonUtil.isUsable("question_set", questionSetNo);
        constructUnitData(LOCAL);
        // usability here is whatever onConstructUnitData last stored; a usable set that is not
        // identity-based goes on to the detail screen, and any other case runs passivecmd.
        if (usable && !"identity".equals(usability)) {
            Intent intent = new Intent(this, cn.net.eldatia.zjt.units.user_question_set.page.UserQuestionSetDetailActivity.class);
            intent.putExtra("unit", unit);
            JSONObject obj = JsonUtil.parseJsonObject(unit.constructParam);
            obj.put("type", usable);
            startActivityForResult(intent, 1);
        } else {
            passivecmd();
        }
    }

    @Override
    protected void onDestroy() {
        // A popup still showing when the activity is destroyed would leak its window, so it is
        // closed here.
        super.onDestroy();
        if (popupWindow.isShowing())
            popupWindow.dismiss();
    }

    @Override
    public void onItemClick(int position) {
        List<ShoppingGuideCaseBean> datas = caseAdapter.getAllData();
        for (ShoppingGuideCaseBean caseBean : datas) {
            caseBean.defaultX = false;
        }
        ShoppingGuideCaseBean caseBean = datas.get(position);
        caseBean.defaultX = true;
        selectCase(caseBean);
        caseAdapter.notifyDataSetChanged();
        popupWindow.dismiss();
    }

    /**
     * 显示购买信息
     */
    public void showPrice(String text) {
        tvBuyInfo2.setText(text);
        tvPrice.setText(text);
    }

    @NotProguard
    public void submit_user_virtual_goods(final Activity activity) {
        final UserQuestionSetShoppingGuideActivity self = (UserQuestionSetShoppingGuideActivity) activity;
        Map<String, Object> params = new HashMap<>();
        params.put("no", self.questionSetNo);
        JSONObject obj_params = new JSONObject(params);
        String stringParams = obj_params.toJSONString();

        Api api = new Api(self.unit.unitKey, "submit_user_virtual_goods", stringParams, new ApiCallBack() {
            @Override
            public void onResponse(String str, boolean isLocal) {
                self.loading.finish();
                JSONObject rt = JsonUtil.parseJsonObject(str);
                JSONObject rtObject = rt.getJSONObject("rt");
                if (rtObject.getBooleanValue("s")) {
                    self.constructUnitData(LOCAL);
                    self.passivecmd();
                } else {
                    JSONObject d = rtObject.getJSONObject("d");
                    Alert.open(d.getString("msg"));
                }
            }

            @Override
            public void onError(String err) {
                self.loading.finish();
            }
        }, this);
        self.loading.start();
        api.request();
    }

    @Override
    public void onBackPressed() {
        // Back runs the same left command as the topbar button and does not call the superclass,
        // so whether the screen closes depends on that command.
        Pdu.commandExecutor.execute(this, leftCmdType, leftCmdParam);
    }
}
