/*
 * Hosts the coupon screen: a title bar plus tabs over a pager of coupon list fragments. initViews
 * binds the views and applies fixed colours, initListeners starts waiting for unit data, and
 * onConstructUnitData turns that data into couponJson, fills the title bar, then creates the pager
 * adapter and links the tabs to it. UsableFragment reads couponJson and noItemText from this
 * activity when it builds its view, so both are set before the adapter is attached. reload and
 * onActivityResult refresh the lists through the adapter's fixed positions: 0 for usable and 1 for
 * disabled coupons.
 */
package cn.net.eldatia.zjt.units.coupon_my.page;

import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.units.coupon_my.adapter.MyCouponPagerAdapter;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONObject;
import com.flyco.tablayout.SlidingTabLayout;

public class MyCouponActivity extends BaseActivity {


    @BindView(R.id.iv_topbar_left)
    ImageView ivTopbarLeft;

    @BindView(R.id.stl_label)
    SlidingTabLayout stlLabel;

    @BindView(R.id.vp_content)
    ViewPager vpContent;
    MyCouponPagerAdapter pagerAdapter;
    @BindView(R.id.tv_title)
    TextView tvTopbarTitle;

    private String topbarLeftIcon, leftCmdType, leftCmdParam;
    public JSONObject couponJson;
    public String noItemText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_coupon_zjt;
    }

    @Override
    public void initViews(Bundle savedInstanceState, View mainView) {
        ButterKnife.bind(this, mainView);

        //样式
        tvTopbarTitle.setText("我的优惠券");
        tvTopbarTitle.setTextColor(Style.black1);

        stlLabel.setBackgroundColor(Style.white1);
        stlLabel.setTextBold(2);
        stlLabel.setTextUnselectColor(Style.black1);
        stlLabel.setTextSelectColor(Style.themeA1);
        stlLabel.setIndicatorColor(Style.themeA1);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1://兑券
                // Request code 1 matches the startActivityForResult call in UsableFragment's
                // redeem click; only result code 2 triggers a refresh, and only of the usable
                // list.
                if(resultCode==2){
                    refreshUsable();
                }
                break;
        }
    }

    @Override
    public void onConstructUnitData(String dataStr, boolean success, String errorMsg) {
        // Kept in a public field because UsableFragment.initPageData reads it when its view is
        // first created.
        couponJson = JsonUtil.parseJsonObject(dataStr);

        String title = JsonUtil.getStringByPath(couponJson, "data.pages.main.topbar." + "title");
        topbarLeftIcon = JsonUtil.getStringByPath(couponJson, "data.pages.main.topbar." + "btn_left.icon");
        topbarLeftIcon = SkbApp.style.iconStr(topbarLeftIcon);
        leftCmdType = JsonUtil.getStringByPath(couponJson, "data.pages.main.topbar." + "btn_left.cmd_click.cmdType");
        leftCmdParam = JsonUtil.getStringByPath(couponJson, "data.pages.main.topbar." + "btn_left.cmd_click.param");

        //渲染数据
        tvTopbarTitle.setText(title);
        CommonUtil.loadImage(topbarLeftIcon, ivTopbarLeft);

        // Read before the adapter is created below, because a fragment's first view creation
        // passes this text to its empty-state view.
        noItemText = JsonUtil.getStringByPath(couponJson, "data.pages.main.area_list.noitem");

        // The adapter exists only after this line has run, so refreshUsable, refreshDisable and
        // reload must not be called before the unit data has arrived.
        pagerAdapter=new MyCouponPagerAdapter(getSupportFragmentManager());
        vpContent.setAdapter(pagerAdapter);

        // The tab layout is linked after the adapter is set, so it has pages to build its tabs
        // from.
        stlLabel.setViewPager(vpContent);

        //隐藏中心loading
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void initListeners() {
        waitForDataThenConstruct();
    }

    @OnClick(R.id.ll_topbar_Left)
    public void onViewClicked() {
        this.finish();
    }

    @Override
    public void reload(String param) {
        JSONObject paramJson = JsonUtil.parseJsonObject(param);
        // Only a parsed param whose refresh field is exactly "success" refreshes both lists and
        // runs passivecmd; a null parse result or any other value does nothing.
        if (paramJson != null && "success".equals(paramJson.getString("refresh"))) {
            refreshUsable();
            refreshDisable();
            passivecmd();
        }
    }

    /**
     * 刷新可用券
     */
    public void refreshUsable(){
        ((UsableFragment)pagerAdapter.getItem(0)).refreshData();
    }

    /**
     * 刷新失效券
     */
    public void refreshDisable(){
        ((DisableFragment)pagerAdapter.getItem(1)).refreshData();
    }
}
