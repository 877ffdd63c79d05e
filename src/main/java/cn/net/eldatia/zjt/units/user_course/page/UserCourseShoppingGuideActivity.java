/*
 * Builds a course purchase page from two JSON sources: the unit's page configuration handed to
 * onConstructUnitData, and the course record read from Pdu.dataPool under "p.course.<no>".
 * initData turns style font sizes into sp and pixel values. initViews styles the views and builds
 * the case-list popup. Construction starts from initListeners, and onConstructUnitData relies on
 * caseRecyclerView and the pixel sizes already existing. The usable/virtual-goods/usability checks
 * made there decide which half of the buy bar shows, and which command buyCmdType and buyCmdParam
 * hold for the buy button. Picking a case runs showCase, which sets caseId and the price text;
 * caseId is later merged into the product purchase command.
 */
package cn.net.eldatia.zjt.units.user_course.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import cn.net.eldatia.zjt.utils.LogUtil;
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

/**
 * Implements the adapter's item-click listener so taps in the case list reach onItemClick.
 */
public class UserCourseShoppingGuideActivity extends BaseActivity implements RecyclerArrayAdapter.OnItemClickListener {


    @BindView(R.id.iv_topbar_left)
    ImageView ivTopbarLeft;
    @BindView(R.id.tv_topbar_title)
    TextView tvTopbarTitle;
    @BindView(R.id.barLayout)
    RelativeLayout barLayout;
    @BindView(R.id.topbarUnderline)
    View topbarUnderline;
    @BindView(R.id.iv_adv)
    ImageView ivAdv;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_subtitle)
    TextView tvSubtitle;
    @BindView(R.id.tv_view_num)
    TextView tvViewNum;
    @BindView(R.id.ll_area_info)
    LinearLayout llAreaInfo;
    @BindView(R.id.stl_label)
    SlidingTabLayout stlLabel;
    @BindView(R.id.vp_content)
    ViewPagerForScrollView vpContent;
    @BindView(R.id.ll_area_buy)
    LinearLayout llAreaBuy;
    @BindView(R.id.area_buy_underline)
    View areaBuyUnderline;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.btn_buy)
    StateButton btnBuy;
    @BindView(R.id.tv_sup_name)
    TextView tvSupName;
    /**
     * Gets a themed background with rounded corners in initViews.
     */
    @BindView(R.id.tv_school)
    TextView tv_school;
    @BindView(R.id.tv_sup_summary)
    TextView tvSupSummary;
    @BindView(R.id.activity_user_course_shopping_guide)
    LinearLayout activityUserCourseShoppingGuide;
    @BindView(R.id.ll_area_buy_left)
    LinearLayout llAreaBuyLeft;
    /**
     * llAreaBuyLeft and llAreaBuyLeft2 are toggled so only one is visible; INVISIBLE rather than
     * GONE keeps the bar's layout space unchanged.
     */
    @BindView(R.id.ll_area_buy_left2)
    LinearLayout llAreaBuyLeft2;
    @BindView(R.id.iv_arrow_t)
    ImageView ivArrowT;//箭头图标
    @BindView(R.id.tv_buy_info)
    TextView tvBuyInfo;
    @BindView(R.id.tv_buy_info2)
    TextView tvBuyInfo2;

    /**
     * Icon name resolved from the style in initData, then loaded rotated 90 degrees and tinted
     * into ivArrowT.
     */
    private String backIcon;//返回图标
    /**
     * Empty until construction; it is given to the case adapter and prefixed to each shown case
     * price.
     */
    private String currency = "";//货币
    @Override
    public int getLayoutId() {
        return R.layout.activity_user_course_shopping_guide_zjt;
    }

    /**
     * The *FontSize fields are sp values for TextView.setTextSize; the *FontPx fields are pixels
     * for AbsoluteSizeSpan, which takes pixel sizes. The title size has no pixel form because it
     * is not used in spans.
     */
    private int smallFontSize;
    private int subtitleFontSize;
    private int titleFontSize;
    private int topbarFontSize;
    private int smallFontPx;
    private int subtitleFontPx;
    private int topbarFontPx;

    @Override
    public void initData(Bundle savedInstanceState) {
        // Base sizes 22, 24, 32 and 36 go through the style's fontsize, and each result is used as
        // sp.
        smallFontSize = SkbApp.style.fontsize(22,false);
        subtitleFontSize = SkbApp.style.fontsize(24,false);
        titleFontSize = SkbApp.style.fontsize(32,false);
        topbarFontSize = SkbApp.style.fontsize(36,false);
        // Converted once here so showCase can build spans without converting again.
        smallFontPx = DensityUtil.sp2px(this, smallFontSize);
        subtitleFontPx = DensityUtil.sp2px(this, subtitleFontSize);
        topbarFontPx = DensityUtil.sp2px(this, topbarFontSize);
        backIcon = SkbApp.style.icon("back");
    }

    private ShoppingGuidePagerAdapter pagerAdapter;       //ViewPager的适配器
    private ShoppingGuideCaseAdapter caseAdapter;       //案例列表的适配器
    /**
     * Case list shown inside areaPopup; it is created here, and its adapter is attached during
     * construction.
     */
    private EasyRecyclerView caseRecyclerView;
    /**
     * Toggled by the ll_area_buy_left click and dismissed after a case is picked.
     */
    private PopupWindow areaPopup;

    @Override
    public void initViews(Bundle savedInstanceState, View contentView) {
        //设置接口返回文字大小
        tvTopbarTitle.setTextSize(topbarFontSize);
        //设置背景颜色
        barLayout.setBackgroundColor(Style.white1);
        // Colours come from the shared Style palette, so this screen follows the app theme.
        topbarUnderline.setBackgroundColor(Style.gray4);
        activityUserCourseShoppingGuide.setBackgroundColor(Style.gray6);
        llAreaInfo.setBackgroundColor(Style.white1);

        //设置字体大小及颜色
        tvTitle.setTextSize(titleFontSize);
        tvTitle.setTextColor(Style.gray1);
        tvSubtitle.setTextSize(subtitleFontSize);
        tvSubtitle.setTextColor(Style.gray3);

        areaBuyUnderline.setBackgroundColor(Style.gray4);
        llAreaBuy.setBackgroundColor(Style.white1);

        stlLabel.setTextUnselectColor(Style.gray2);
        stlLabel.setTextSelectColor(Style.themeA1);
        stlLabel.setIndicatorColor(Style.themeA1);
        stlLabel.setTabPadding(16);

        //设置btnBuy
        btnBuy.setStateBackgroundColor(Style.themeA1, Style.themeA2, Style.themeA2);
        // Text colours set for the button's states, using the same theme values as the background.
        btnBuy.setStateTextColor(Style.white1, Style.themeA3, Style.themeA3);

        tvPrice.setTextColor(Style.themeA1);

        //底部 加载图像
        Glide.with(SkbApp.getInstance()).asBitmap().load(backIcon).transform(new RotateTransformation(this, 90))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        // Glide delivers the rotated bitmap here; wrapping it as a drawable lets
                        // it be tinted gray2 before display.
                        Drawable drawable = DrawableUtil.bitmapToDrawable(resource);
                        //着色
                        drawable = DrawableUtil.tintDrawable(drawable, Style.gray2);
                        ivArrowT.setImageDrawable(drawable);
                    }
                });

        // Screen height in pixels; the case list gets half of it, e.g. 1920 gives 960, so a long
        // list scrolls inside the popup instead of growing it.
        int height = getWindowManager().getDefaultDisplay().getHeight();
        // Inflated with no parent because it becomes the popup's content view.
        View view = View.inflate(this, R.layout.view_case_list_zjt, null);
        //初始化RecyclerView控件
        caseRecyclerView = (EasyRecyclerView) view.findViewById(R.id.erv_case);
        //设置背景颜色
        caseRecyclerView.setBackgroundColor(Style.white1);
        //设置RecyclerView的高度
        caseRecyclerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (height * 0.5f)));
        //布局管理
        caseRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Half-dp gray4 dividers, with the flag below also drawing them around header and footer.
        DividerDecoration itemDecoration = new DividerDecoration(Style.gray4, DensityUtil.dip2px(this, 0.5f), 0, 0);
        itemDecoration.setDrawHeaderFooter(true);//是否绘制头尾分割线
        caseRecyclerView.addItemDecoration(itemDecoration);
        // Full width and wrap-content height.
        areaPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background lets outside touches and back dismiss the popup on older platform
        // versions; 0x80000000 is half-transparent black in ARGB.
        areaPopup.setBackgroundDrawable(new ColorDrawable(0x80000000));
        areaPopup.setFocusable(true);//按返回键响应
        areaPopup.setOutsideTouchable(true);//点击外部可关闭
        areaPopup.setAnimationStyle(R.style.setting_anim);//进入动画
        // Opening the popup dims the window to alpha 0.5 in onViewClicked; restoring 1 here covers
        // every way of dismissing it, so the screen does not stay dimmed.
        areaPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        vpContent.setOffscreenPageLimit(5);//左右各预加载缓存5个页面
        float[] radius = new float[]{0,0,15,15,15,15,0,0};
        EasyShapeUtils.setRadiiBackground(tv_school,Style.themeA1,radius);

        // Only onPageScrolled acts: on each scroll it asks vpContent to resetHeight for the
        // current position; the other two callbacks do nothing.
        vpContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float fragmentOffset, int offsetPixels) {
                vpContent.resetHeight(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void initListeners() {
        // Starts the unit construction that fills this screen; its page JSON is handled in
        // onConstructUnitData.
        constructUnitData();
    }

    private String leftCmdType;//返回按钮触发事件
    private String leftCmdParam;//返回按钮指令
    private String courseNo;//课程编号
    private String spKey;//供应商key值
    private String sgKey;//课程key值
    private String associatedNo = "";//关联的编号，这里指的是商品编号或身份编号
    private String usability;//价格类型
    /**
     * Stays "" until showCase runs; it is sent as "case" in the product purchase command.
     */
    private String caseId = "";//案例的Id

    /**
     * 接收构建信息后的回调
     */
    @Override
    public void onConstructUnitData(String serverJson, boolean isLocal, String sKey) {
        // serverJson holds the page configuration under data.pages.buy; isLocal and sKey are not
        // read.
        JSONObject unitData = JsonUtil.parseJsonObject(serverJson);
        // The same left command runs for the top-bar click and for the back key.
        leftCmdType = JsonUtil.getStringByPath(unitData,"data.pages.buy.topbar.btn_left.cmd_click.cmdType");
        leftCmdParam = JsonUtil.getStringByPath(unitData,"data.pages.buy.topbar.btn_left.cmd_click.param");

        //标题
        String topbarTitle = JsonUtil.getStringByPath(unitData, "data.pages.buy.topbar.title");
        tvTopbarTitle.setText(topbarTitle);
        //设置返回按钮图标
        String topbarBackIcon = JsonUtil.getStringByPath(unitData, "data.pages.buy.topbar.btn_left.icon");
        // The icon name is resolved through the style and tinted gray2 like the other top-bar
        // icons.
        CommonUtil.loadBitmapInto(SkbApp.style.iconStr(topbarBackIcon), Style.gray2, ivTopbarLeft);

        //获取课程编号
        JSONObject params = JsonUtil.parseJsonObject(unit.constructParam);
        // The course number from the unit's construct parameters keys the course record in the
        // data pool.
        courseNo = JsonUtil.getStringByPath(params, "no");

        //课程数据内容
        String strContentDetail = Pdu.dataPool.getString("p." + "course" + "." + courseNo);
        // If this parse yields null, everything below is skipped and the views keep their previous
        // content.
        JSONObject jsonObject = JsonUtil.parseJsonObject(strContentDetail);

        if (jsonObject != null) {
            //供应商key值
            spKey = JsonUtil.getStringByPath(jsonObject, "sp_key");
            //课程key值
            sgKey = JsonUtil.getStringByPath(jsonObject, "sg_key");
            //关联的编号，如果是商品，则是商品编号，如果是身份，则是身份编号
            associatedNo = JsonUtil.getStringByPath(jsonObject, "associated_no");
            //课程名字
            String name = JsonUtil.getStringByPath(jsonObject, "name");
            tvTitle.setText(name);

            //课程简介摘要
            String summary = JsonUtil.getStringByPath(jsonObject, "summary");
            tvSubtitle.setText(summary);
            // An empty summary hides the subtitle; a non-empty one shows it again.
            if(TextUtils.isEmpty(summary)){
                tvSubtitle.setVisibility(View.GONE);
            } else {
                tvSubtitle.setVisibility(View.VISIBLE);
            }


            //浏览次数
            String viewNumber = JsonUtil.getStringByPath(jsonObject, "view_number");
            tvViewNum.setText(viewNumber);
            //供应商广告图
            String imgUrl = JsonUtil.getStringByPath(jsonObject, "supplier.img");
            CommonUtil.loadImage(imgUrl, ivAdv);
            //供应商名称
            String supName = JsonUtil.getStringByPath(jsonObject, "supplier.name");
            tvSupName.setText(supName);
            //供应商简介
            String supSummary = JsonUtil.getStringByPath(jsonObject, "supplier.summary");
            tvSupSummary.setText(supSummary);


            //地区案例
            String strAreaTitle = JsonUtil.getStringByPath(unitData, "data.pages.buy.area_case.title");
            // Copied into a final local so the anonymous header view can capture it.
            final String areaTitle = strAreaTitle;
            String icon = JsonUtil.getStringByPath(unitData, "data.pages.buy.area_case.icon");
            currency = JsonUtil.getStringByPath(unitData, "data.pages.buy.area_case.currency");
            // The adapter is built once with the first construction's icon and currency; later
            // constructions only notify it, so those two values stay as first given.
            if (caseAdapter == null) {
                caseAdapter = new ShoppingGuideCaseAdapter(this, icon,currency);
                caseRecyclerView.setAdapter(caseAdapter);
            } else {
                caseAdapter.notifyDataSetChanged();
            }
            caseAdapter.setOnItemClickListener(this);
            // Removing old headers first keeps repeated constructions, after reload or a
            // virtual-goods submit, from stacking several headers.
            caseAdapter.removeAllHeader();
            caseAdapter.addHeader(new RecyclerArrayAdapter.ItemView() {
                @Override
                public View onCreateView(ViewGroup parent) {
                    View view = View.inflate(parent.getContext(), R.layout.view_header_case_zjt, null);
                    TextView tvAreaTitle = (TextView) view.findViewById(R.id.tv_head_title);
                    tvAreaTitle.setText(areaTitle);
                    tvAreaTitle.setTextColor(Style.black1);
                    // Header title uses the same base size 36 as the top bar, passed as sp.
                    tvAreaTitle.setTextSize(SkbApp.style.fontsize(36,false));
                    return view;
                }

                // On each bind the header asks its parents not to intercept its touch events.
                @Override
                public void onBindView(View headerView) {
                    ((ViewGroup) headerView).requestDisallowInterceptTouchEvent(true);
                }
            });


            //区域标签
            JSONArray arrayLabels = jsonObject.getJSONArray("intro");
            // Parsed before the intro check because the pager adapter takes the area list together
            // with the intro pages.
            List<CourseAreaBean> areaList = JsonUtil.parseJsonArray(JsonUtil.getStringByPath(jsonObject, "area_list")).toJavaList(CourseAreaBean.class);
            // Pages are built only when intro exists and is non-empty; otherwise the pager and
            // tabs are left as they were.
            if (arrayLabels != null) {
                List<IntroBean> introBeans = arrayLabels.toJavaList(IntroBean.class);
                if (introBeans.size() > 0) {
                    // The first time, the adapter receives pages, areas, unit key, course number,
                    // the area_list config string, "cs" and the pager. Later constructions only
                    // refresh the intro pages, so areaList is not passed again.
                    if (pagerAdapter == null) {
                        //地区列表
                        String areaListStr = JsonUtil.getStringByPath(unitData, "data.pages.buy.area_list");
                        pagerAdapter = new ShoppingGuidePagerAdapter(getSupportFragmentManager(), introBeans, areaList, unit.unitKey, courseNo, areaListStr,"cs",vpContent);
                        vpContent.setAdapter(pagerAdapter);
                    } else {
                        pagerAdapter.refreshPages(introBeans);
                    }
                    // Tabs are bound after the pager has its adapter so their titles come from it.
                    stlLabel.setViewPager(vpContent);
                }
            }

            // Values handled below are "free" and "identity", plus "share" in the buy click; any
            // other value follows the product path when the course is not usable.
            usability = JsonUtil.getStringByPath(jsonObject, "usability");
            String btn_right = JsonUtil.getStringByPath(unitData, "data.pages.buy.area_buy.btn_right");
            String text_left = JsonUtil.getStringByPath(unitData, "data.pages.buy.area_buy.text_left");
            // btn_right and text_left are read as strings and re-parsed so their nested paths can
            // be queried.
            JSONObject btnright = JsonUtil.parseJsonObject(btn_right);
            JSONObject textleft = JsonUtil.parseJsonObject(text_left);
            // text1 is the free label, text2 is appended to an identity name, and text3 is shown
            // for usable non-free courses that have virtual goods.
            String canUse1 =JsonUtil.getStringByPath(textleft,"can_use.text1");
            String canUse2 =JsonUtil.getStringByPath(textleft,"can_use.text2");
            String canUse3 =JsonUtil.getStringByPath(textleft,"can_use.text3");

            //判断是用户是否拥有该课程
            isCourseBought = CommonUtil.isUsable("course", courseNo);
            // Four outcomes. Usable with virtual goods shows the has_buy label and sets no
            // command. Usable without them uses the can_use command. Not usable with usability
            // "identity" uses the identity command. Anything else shows the case picker and the
            // product command.
            if (isCourseBought) {
                //判断用户是否已有该课程的虚拟商品
                isCourseBuyable = CommonUtil.hasVirtualGoods("course", courseNo);
                if (isCourseBuyable) {
                    llAreaBuyLeft.setVisibility(View.INVISIBLE);
                    llAreaBuyLeft2.setVisibility(View.VISIBLE);
                    // A free course shows no price text in this state.
                    if(!"free".equals(usability)){
                        showPrice(canUse3);
                    }
                    // No buy command is set here; the buy click takes the detail-activity path
                    // instead.
                    String haveBtnLabel = JsonUtil.getStringByPath(btnright, "has_buy.label");
                    btnBuy.setText(haveBtnLabel);
                } else {
                    llAreaBuyLeft.setVisibility(View.INVISIBLE);
                    llAreaBuyLeft2.setVisibility(View.VISIBLE);
                    buyCmdType = JsonUtil.getStringByPath(btnright, "can_use.cmd_click.cmdType");
                    buyCmdParam = JsonUtil.getStringByPath(btnright, "can_use.cmd_click.param");
                    String canBtnLabel = JsonUtil.getStringByPath(btnright, "can_use.label");
                    btnBuy.setText(canBtnLabel);
                    // Only "free" and "identity" set price text; other values, such as "share",
                    // keep the can_use command and leave the price untouched.
                    switch (usability){
                        case "free":
                            showPrice(canUse1);
                            tvPrice.setText(canUse1);
                            break;
                        case "identity":
                            // The identity name comes from the data pool under the associated
                            // number, followed by text2.
                            String identityName = Pdu.dataPool.getString("p.identity" + "." + associatedNo+".name");
                            showPrice(identityName+canUse2);
                            tvPrice.setText(identityName+canUse2);
                            break;
                    }
                }

            } else {
                // Not usable with an identity requirement: the button leads to the identity
                // command, with associatedNo added on click.
                if ("identity".equals(usability)) {
                    llAreaBuyLeft.setVisibility(View.INVISIBLE);
                    llAreaBuyLeft2.setVisibility(View.VISIBLE);
                    String identityName = Pdu.dataPool.getString("p.identity" + "." + associatedNo+".name");
                    showPrice(identityName+canUse2);
                    tvPrice.setText(identityName+canUse2);
                    buyCmdType = JsonUtil.getStringByPath(btnright, "identity.cmd_click.cmdType");
                    buyCmdParam = JsonUtil.getStringByPath(btnright, "identity.cmd_click.param");
                    String identityBtnLabel = JsonUtil.getStringByPath(btnright, "identity.label");
                    btnBuy.setText(identityBtnLabel);
                } else {
                    // Product path: the left half with the case picker is shown.
                    llAreaBuyLeft.setVisibility(View.VISIBLE);
                    llAreaBuyLeft2.setVisibility(View.INVISIBLE);
                    String strCaseList = JsonUtil.getStringByPath(jsonObject, "case_list");
                    // An empty case_list leaves the adapter's earlier contents and caseId as they
                    // were.
                    if (!TextUtils.isEmpty(strCaseList)) {
                        List<ShoppingGuideCaseBean> caseList = JsonUtil.parseJsonArray(strCaseList).toJavaList(ShoppingGuideCaseBean.class);
                        // Clearing before addAll keeps repeated constructions from duplicating
                        // cases.
                        caseAdapter.clear();
                        caseAdapter.addAll(caseList);
                        // Every case flagged defaultX is shown in turn, so if several are flagged
                        // the last one sets caseId and the price; if none is flagged, caseId keeps
                        // its earlier value ("" at first).
                        for (ShoppingGuideCaseBean bean:caseList){
                            if (bean.defaultX){
                                showCase(bean);
                            }
                        }
                    }
                    buyCmdType = JsonUtil.getStringByPath(btnright, "product.cmd_click.cmdType");
                    buyCmdParam = JsonUtil.getStringByPath(btnright, "product.cmd_click.param");
                    String productBtnLabel = JsonUtil.getStringByPath(btnright, "product.label");
                    btnBuy.setText(productBtnLabel);
                }

            }
        }
    }

    /**
     * Both flags are set by each construction and read by reload and the buy click.
     */
    private boolean isCourseBought;
    private boolean isCourseBuyable;

    /**
     * Writes the same text to the price and to tvBuyInfo2, which sits in the llAreaBuyLeft2 half.
     */
    public void showPrice(String s){
        tvBuyInfo2.setText(s);
        tvPrice.setText(s);
    }

    @Override
    public void reload(String info) {
        // Rebuilds from local data first, so isCourseBought and usability reflect the latest state
        // before the next step is chosen.
        constructUnitData(LOCAL);
        // A usable, non-identity course opens the detail screen; otherwise passivecmd runs.
        if (isCourseBought && !"identity".equals(usability)) {
            Intent intent = new Intent(this, UserCourseDetailActivity.class);
            JSONObject params = JsonUtil.parseJsonObject(unit.constructParam);
            // Inside this branch isCourseBought is true, so "type" is always put as true.
            params.put("type", isCourseBought);
            unit.constructParam = params.toJSONString();
            intent.putExtra("unit", unit);
            startActivityForResult(intent, 1);
        } else {
            passivecmd();
        }
    }

    private String buyCmdType;//购买按钮触发事件
    private String buyCmdParam;//购买按钮指令

    /**
     * Three click targets share this handler; ll_topbar_Left has no bound field and is matched by
     * id only.
     */
    @OnClick({R.id.ll_topbar_Left, R.id.btn_buy,R.id.ll_area_buy_left})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_topbar_Left:
                Pdu.commandExecutor.execute(this, leftCmdType, leftCmdParam);
                break;
            case R.id.ll_area_buy_left:
                // Works as a toggle; showing dims the window to 0.5, and the dismiss listener
                // restores it.
                if (areaPopup.isShowing()) {
                    areaPopup.dismiss();
                } else {
                    // Anchored to the root layout at the bottom centre, with no offset.
                    areaPopup.showAtLocation(activityUserCourseShoppingGuide, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 0.5f;
                    getWindow().setAttributes(lp);
                }
                break;
            case R.id.btn_buy:
                // Three paths. Not usable merges associatedNo, and caseId for products, into the
                // command. Usable with virtual goods opens the detail screen. Usable without them
                // runs the stored command, first adding the course number for "share".
                if(!isCourseBought) {
                    // 如果用户未购买
                    JSONObject jsonObject = JsonUtil.parseJsonObject(buyCmdParam);
                    if(jsonObject!=null){
                        JSONObject constructParam_Json = jsonObject.getJSONObject("options").getJSONObject("constructParam");
                        if("identity".equals(usability)) {
                            // An empty associatedNo is stored as null, and fastjson's default
                            // serialization leaves null values out of the output.
                            constructParam_Json.put("no", (!TextUtils.isEmpty(associatedNo)? associatedNo:null));
                        }else{
                            constructParam_Json.put("product",(!TextUtils.isEmpty(associatedNo)? associatedNo:null));
                            // caseId is the last case passed to showCase, or "" if none was shown.
                            constructParam_Json.put("case",caseId);
                        }
                        String buyCmdParamStr = jsonObject.toJSONString();
                        Pdu.commandExecutor.execute(this, buyCmdType, buyCmdParamStr);
                    }

                }else if(isCourseBuyable){
                    Intent intent = new Intent(this, UserCourseDetailActivity.class);
                    JSONObject params = JsonUtil.parseJsonObject(unit.constructParam);
                    // Same hand-off as reload: "type" carries isCourseBought, which is true here.
                    params.put("type", isCourseBought);
                    unit.constructParam = params.toJSONString();
                    intent.putExtra("unit", unit);
                    startActivityForResult(intent, 1);
                }else{
                    if("share".equals(usability)) {
                        // The rewritten string is stored back into buyCmdParam, so each later
                        // click applies queryCnoParam again to the already rewritten value.
                        buyCmdParam = CommonUtil.queryCnoParam(buyCmdParam, courseNo);
                    }
                    Pdu.commandExecutor.execute(this, buyCmdType, buyCmdParam);
                }
                break;
        }
    }

    //列表的点击事件
    @Override
    public void onItemClick(int position) {
        // Clearing every defaultX flag before setting one keeps exactly one case selected; the
        // notify redraws the list and the popup closes.
        List<ShoppingGuideCaseBean> beans = caseAdapter.getAllData();
        for (ShoppingGuideCaseBean bean : beans){
            bean.defaultX=false;
        }
        ShoppingGuideCaseBean caseBean = beans.get(position);
        caseBean.defaultX = true;
        showCase(caseBean);
        caseAdapter.notifyDataSetChanged();
        areaPopup.dismiss();
    }

    /**
     * Builds the price as spans, all red1. Example: amount "199.50" gives currency at subtitle
     * size, "199" at top-bar size, "." at subtitle size and "50" at small size. tvPrice gets that
     * text; two spaces and the shortname in gray2 are then appended, and the whole goes to
     * tvBuyInfo.
     */
    private void showCase(ShoppingGuideCaseBean bean){
        LogUtil.logVerbose("读取信息："+bean.toString());
        // Remembered so the next product purchase sends this case.
        caseId = bean.id;
        SpannableStringBuilder builder = new SpannableStringBuilder();

        //第一部分
        int index = builder.length();
        builder.append(currency);
        builder.setSpan(new AbsoluteSizeSpan(subtitleFontPx), index, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Style.red1), index, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //第二部分
        String[] split = bean.amount.split("\\.");
        for (int i=0;i<split.length;i++){
            int index2 = builder.length();
            if (i==0){
                builder.append(split[i]);
                builder.setSpan(new AbsoluteSizeSpan(topbarFontPx), index2, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(Style.red1), index2, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else {
                builder.append(".");
                builder.setSpan(new AbsoluteSizeSpan(subtitleFontPx), index2, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(Style.red1), index2, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                index2 = builder.length();
                builder.append(split[i]);
                builder.setSpan(new AbsoluteSizeSpan(smallFontPx), index2, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(Style.red1), index2, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        tvPrice.setText(builder);

        //第三部分
        int index3 = builder.length();
        // Two spaces separate the price from the short name.
        builder.append("  "+bean.shortname);
        builder.setSpan(new AbsoluteSizeSpan(subtitleFontPx), index3, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Style.gray2), index3, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        LogUtil.logVerbose("信息："+builder.toString());
        tvBuyInfo.setText(builder);
    }

    /**
     * Works on the passed activity cast to this class and sends its course number to
     * "submit_user_virtual_goods". On rt.s true it rebuilds from local data and runs passivecmd;
     * otherwise it shows rt.d.msg in an alert. Both callbacks end the loading indicator.
     */
    @NotProguard
    public void submit_user_virtual_goods(Activity activity) {
        final UserCourseShoppingGuideActivity self = (UserCourseShoppingGuideActivity) activity;
        Map<String, Object> map = new HashMap<>();
        map.put("no", self.courseNo);
        String param = new JSONObject(map).toJSONString();
        // The request is built with the unit key, the api name, the JSON param and this activity.
        Api api = new Api(self.unit.unitKey, "submit_user_virtual_goods", param, new ApiCallBack() {
            @Override
            public void onResponse(String response, boolean isCache) {
                self.loading.finish();
                JSONObject jsonObject = JsonUtil.parseJsonObject(response);
                JSONObject rt = jsonObject.getJSONObject("rt");
                boolean s = rt.getBooleanValue("s");
                if (s) {
                    self.constructUnitData(LOCAL);
                    self.passivecmd();
                } else {
                    String msg = rt.getJSONObject("d").getString("msg");
                    Alert.open(msg);
                }
            }

            @Override
            public void onError(String error) {
                self.loading.finish();
            }
        }, this);
        // Loading starts before the request so each callback has a running indicator to finish.
        self.loading.start();
        api.request();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back does only what the left top-bar command does
        // instead of the default finish.
        Pdu.commandExecutor.execute(this, leftCmdType, leftCmdParam);
    }
}
