/*
 * Shows a wallet income and expense detail screen whose top bar and tabs are built from a JSON
 * page description passed in the launch bundle under "page_detail". initData stores that string,
 * initViews binds and styles the views, and initListeners hands the string to renderPage.
 * renderPage fills the title and left icon, records the left-button command, and creates one pager
 * page for each entry in "catalog.switch". The tab strip follows the ViewPager through
 * setupWithViewPager, and each tab gets a custom TextView whose color changes on selection. The
 * left button and the back key both run the same stored command through Pdu.commandExecutor.
 */
package cn.net.eldatia.zjt.units.user_wallet.page;

import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import cn.net.eldatia.zjt.units.user_wallet.adapter.UserWalletDetailRecordPagerAdapter;
import cn.net.eldatia.zjt.units.user_wallet.model.UserWalletSwitchBean;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询收支明细
 */

public class UserWalletDetailActivity extends BaseActivity {
    /**
     * Raw page JSON from the launch bundle; it is null if the extra is absent.
     */
    private String pageDetail;
    /**
     * Command type and parameter for the left top-bar button. renderPage fills them, and both
     * onClick and onBackPressed use them; they stay null until renderPage runs.
     */
    private String leftCmdType;
    private String leftCmdParam;
    /**
     * The custom tab labels in tab order, kept so the tab listener can recolor them.
     */
    private List<TextView> tabViews;
    private UserWalletDetailRecordPagerAdapter pagerAdapter;
    /**
     * Empty-list text read from "noitem". The record fragments read it when they build their empty
     * view, so renderPage must set it before they reach onActivityCreated.
     */
    public String noItem;
    @BindView(R.id.iv_topbar_left)
    ImageView ivTopbarLeft;
    @BindView(R.id.ll_topbar_Left)
    LinearLayout llTopbarLeft;
    @BindView(R.id.tv_topbar_title)
    TextView tvTopbarTitle;
    @BindView(R.id.iv_topbar_middle)
    ImageView ivTopbarMiddle;
    @BindView(R.id.ll_middle_type1)
    LinearLayout llMiddleType1;
    @BindView(R.id.ll_middle_type2)
    LinearLayout llMiddleType2;
    @BindView(R.id.fl_topbar_middle)
    FrameLayout flTopbarMiddle;
    @BindView(R.id.iv_topbar_right)
    ImageView ivTopbarRight;
    @BindView(R.id.tv_topbar_right)
    TextView tvTopbarRight;
    @BindView(R.id.ll_topbar_right)
    LinearLayout llTopbarRight;
    @BindView(R.id.topbar_underline)
    View topbarUnderline;
    @BindView(R.id.bar_layout)
    RelativeLayout barLayout;
    @BindView(R.id.tl_record)
    TabLayout tlRecord;
    @BindView(R.id.vp_record)
    ViewPager vpRecord;
    @BindView(R.id.activity_user_wallet_detail)
    LinearLayout activityUserWalletDetail;
    @BindView(R.id.tablayout_underline)
    View tablayoutUnderline;
    @BindView(R.id.tablayout_container)
    FrameLayout tablayoutContainer;

    @Override
    public void onConstructUnitData(String data, boolean isServer, String reply) {

    }

    @Override
    public void initData(Bundle bundle) {
        pageDetail = bundle.getString("page_detail");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_wallet_detail_zjt;
    }

    @Override
    public void initViews(Bundle savedInstanceState, View contentView) {
        ButterKnife.bind(this, contentView);
        tvTopbarTitle.setTextSize(SkbApp.style.fontsize(36, false));
        barLayout.setBackgroundColor(Style.white1);
        topbarUnderline.setBackgroundColor(Style.gray4);
        activityUserWalletDetail.setBackgroundColor(Style.white1);
        // Linking the tabs to the pager makes the tab layout create its tabs from the adapter once
        // renderPage sets one, and the custom tab views below rely on those tabs.
        tlRecord.setupWithViewPager(vpRecord);
        tlRecord.setTabMode(TabLayout.MODE_FIXED);
        tlRecord.setTabTextColors(Style.gray1, Style.themeA1);
        tlRecord.setSelectedTabIndicatorColor(Style.themeA1);
        tablayoutContainer.setBackgroundColor(Style.white1);
        tablayoutUnderline.setBackgroundColor(Style.gray4);
    }

    @Override
    public void initListeners() {
        // renderPage writes to the bound views, so it has to run after initViews.
        renderPage(pageDetail);
    }

    @Override
    public void reload(String options) {

    }

    @OnClick(R.id.ll_topbar_Left)
    public void onClick() {
        Pdu.commandExecutor.execute(this, leftCmdType, leftCmdParam);
    }

    /**
     * 初始化页面
     *
     * @param pageDetail 页面描述的JSON
     */
    public void renderPage(String pageDetail) {
        JSONObject jsonObject = JsonUtil.parseJsonObject(pageDetail);
        noItem = JsonUtil.getStringByPath(jsonObject, "noitem");
        leftCmdType = JsonUtil.getStringByPath(jsonObject, "topbar.btn_left.cmd_click.cmdType");
        leftCmdParam = JsonUtil.getStringByPath(jsonObject, "topbar.btn_left.cmd_click.param");
        String title = JsonUtil.getStringByPath(jsonObject, "topbar.title");
        tvTopbarTitle.setText(title);
        String leftIcon = JsonUtil.getStringByPath(jsonObject, "topbar.btn_left.icon");
        CommonUtil.loadBitmapInto(SkbApp.style.iconStr(leftIcon), Style.gray2, ivTopbarLeft);

        //初始化子fragment
        JSONArray dataArray = JsonUtil.parseJsonArray(JsonUtil.getStringByPath(jsonObject, "catalog.switch"));
        List<UserWalletSwitchBean> switchData = new ArrayList<>();
        for (int i = 0; i < dataArray.size(); i++) {
            switchData.add(JsonUtil.parseObject(dataArray.getJSONObject(i).toJSONString(), UserWalletSwitchBean.class));
        }
        // The first call creates the adapter and attaches it to the pager; later calls pass the
        // new list to the existing adapter.
        if (pagerAdapter == null) {
            pagerAdapter = new UserWalletDetailRecordPagerAdapter(getSupportFragmentManager(), switchData);
            vpRecord.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.updateSwitches(switchData);
        }
        // The list is rebuilt on every call so that it matches the current page count.
        tabViews = new ArrayList<>();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TextView textView = new TextView(this);
            textView.setText(pagerAdapter.getPageTitle(i));
            textView.setTextSize(SkbApp.style.fontsize(30, false));
            textView.setGravity(Gravity.CENTER);
            textView.getPaint().setFakeBoldText(true);
            // Tab 0 starts highlighted in themeA1 to match the pager's initial page, and every
            // other tab starts gray1.
            if (i == 0) {
                textView.setTextColor(Style.themeA1);
            } else {
                textView.setTextColor(Style.gray1);
            }
            tabViews.add(textView);
            // Replaces the default tab label; getTabAt(i) relies on the tab layout already holding
            // one tab for each adapter page.
            tlRecord.getTabAt(i).setCustomView(textView);
        }
        tlRecord.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // For example, with three tabs and tab 2 selected, label 2 turns themeA1 and
                // labels 0 and 1 turn gray1. Every label is reset here, so onTabUnselected does
                // not need to do anything.
                for (int i = 0; i < tabViews.size(); i++) {
                    if (i == position) {
                        tabViews.get(i).setTextColor(Style.themeA1);
                    } else {
                        tabViews.get(i).setTextColor(Style.gray1);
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
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so leaving the screen depends on the command configured for
        // the left button.
        Pdu.commandExecutor.execute(this, leftCmdType, leftCmdParam);
    }
}
