/*
 * Shows a wallet page: a large main balance, one or two smaller amount rows, a recharge button and
 * a coupon entry, all filled from server-supplied unit data. initViews binds the views and applies
 * Style colors and font sizes, and initListeners starts waitForDataThenConstruct. The page is
 * filled only when onConstructUnitData is called back with a JSON string; its data.pages.main
 * object supplies the texts and the command pairs stored in fields. Clicks and the back key replay
 * those stored commands through Pdu.commandExecutor. The topbar right area is the exception: it
 * opens UserWalletDetailActivity.
 */
package cn.net.eldatia.zjt.units.user_wallet.page;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DrawableUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.RotateTransformation;
import cn.net.eldatia.zjt.widgets.StateButton;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;

public class UserWalletActivity extends BaseActivity {
    @BindView(R.id.iv_topbar_left)
    ImageView ivTopbarLeft;
    @BindView(R.id.ll_topbar_Left)
    LinearLayout llTopbarLeft;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_topbar_right)
    TextView tvTopbarRight;
    @BindView(R.id.ll_topbar_right)
    LinearLayout llTopbarRight;
    @BindView(R.id.activity_user_wallet)
    LinearLayout activityMyWallet;
    @BindView(R.id.btn_balance)
    StateButton btnBalance;
    @BindView(R.id.tv_label)
    TextView tvLabel;
    @BindView(R.id.tv_currency)
    TextView tvCurrency;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.tv_label2)
    TextView tvLabel2;
    @BindView(R.id.tv_money2)
    TextView tvMoney2;
    @BindView(R.id.tv_label3)
    TextView tvLabel3;
    @BindView(R.id.tv_money3)
    TextView tvMoney3;
    @BindView(R.id.tv_coupon_label)
    TextView tvCouponLabel;
    @BindView(R.id.iv_arrow_r)
    ImageView ivArrowR;

    /**
     * Command type and parameter pairs read from the main page JSON in onConstructUnitData. Until
     * that runs they are null, so an earlier click passes nulls to the command executor.
     */
    private String leftCmdType;
    private String leftCmdParam;
    /**
     * Raw JSON string found at data.pages.detail. It is passed unparsed to
     * UserWalletDetailActivity.
     */
    private String detailPage;
    private String couponCmdType;
    private String couponCmdParam;
    private String rechargeCmdType;
    private String rechargeCmdParam;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_wallet_zjt;
    }

    @Override
    public void initViews(Bundle savedInstanceState, View parent) {
        ButterKnife.bind(this, parent);
        activityMyWallet.setBackgroundColor(Style.white1);

        tvTopbarRight.setVisibility(View.VISIBLE);
        tvTopbarRight.setTextSize(SkbApp.style.fontsize(32,false));
        // Built from themeA1 and gray3 so the right topbar text changes color with its view state.
        ColorStateList colorStateList = DrawableUtil.createStateColorList(
                Style.themeA1,
                Style.gray3,
                Style.gray3);
        tvTopbarRight.setTextColor(colorStateList);

        tvLabel.setTextColor(Style.gray2);
        tvLabel.setTextSize(SkbApp.style.fontsize(28,false));
        tvCurrency.setTextColor(Style.themeA1);
        tvCurrency.setTextSize(SkbApp.style.fontsize(28,false));
        tvMoney.setTextColor(Style.themeA1);
        // The main balance gets size 90, against 28 for the labels and the smaller rows, which
        // makes it the dominant figure.
        tvMoney.setTextSize(SkbApp.style.fontsize(90,false));

        tvLabel2.setTextColor(Style.gray2);
        tvLabel2.setTextSize(SkbApp.style.fontsize(28,false));
        tvMoney2.setTextColor(Style.black1);
        tvMoney2.setTextSize(SkbApp.style.fontsize(28,false));
        tvLabel3.setTextColor(Style.gray2);
        tvLabel3.setTextSize(SkbApp.style.fontsize(28,false));
        tvMoney3.setTextColor(Style.black1);
        tvMoney3.setTextSize(SkbApp.style.fontsize(28,false));

        btnBalance.setStateBackgroundColor(Style.themeA1,Style.themeA2,Style.themeA2);
        btnBalance.setStateTextColor(Style.white1,Style.themeA3,Style.themeA3);

        tvCouponLabel.setTextColor(Style.themeA1);
        tvCouponLabel.setTextSize(SkbApp.style.fontsize(28,false));
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListeners() {
        // Loading starts once listeners are set up and the module's start has updated the data
        // pool. The page is filled only when onConstructUnitData is called back.
        waitForDataThenConstruct();
    }

    @Override
    public void onConstructUnitData(String data, boolean isServer, String reply) {

        // Every read below is a JsonUtil path lookup. The main page object is parsed again from
        // the string found at data.pages.main before its own paths are read.
        JSONObject dataJson = JsonUtil.parseJsonObject(data);

        detailPage = JsonUtil.getStringByPath(dataJson,"data.pages.detail");
        JSONObject mainJson = JsonUtil.parseJsonObject(JsonUtil.getStringByPath(dataJson, "data.pages.main"));
        leftCmdType = JsonUtil.getStringByPath(mainJson, "topbar.btn_left.cmd_click.cmdType");
        leftCmdParam = JsonUtil.getStringByPath(mainJson, "topbar.btn_left.cmd_click.param");
        String title = JsonUtil.getStringByPath(mainJson, "topbar.title");
        tv_title.setText(title);

        String iconName = JsonUtil.getStringByPath(mainJson, "topbar.btn_left.icon");
        // The icon name is turned into a URL once and used twice: here for the left topbar icon,
        // and at the end of this method for the rotated right arrow.
        String url = SkbApp.style.iconStr(iconName);
        CommonUtil.loadImage(url, ivTopbarLeft);

        String rightText = JsonUtil.getStringByPath(mainJson, "topbar.btn_right.text");
        tvTopbarRight.setText(rightText);

        String currency = JsonUtil.getStringByPath(mainJson, "area1.currency");
        String label1 = JsonUtil.getStringByPath(mainJson, "area1.label");
        String money = JsonUtil.getStringByPath(mainJson, "area1.money");
        // The raw money string is formatted by Pdu.formatMoney, while the currency symbol stays in
        // its own view.
        String showMoney = Pdu.formatMoney(money);
        tvLabel.setText(label1);
        tvCurrency.setText(currency);
        tvMoney.setText(showMoney);


        // area2 must hold at least one item, because index 0 is read without a size check. Each
        // row shows the currency directly followed by the formatted amount, with no space. For
        // example, currency "$" and a formatMoney result of "10.00" give "$10.00".
        JSONArray jsonArray = JsonUtil.parseJsonArray(JsonUtil.getStringByPath(mainJson, "area2"));
        JSONObject item = jsonArray.getJSONObject(0);
        currency = item.getString("currency");
        String label2 = item.getString("label");
        money = item.getString("money");
        String moneyTemp = Pdu.formatMoney(money);
        tvLabel2.setText(label2);
        tvMoney2.setText(currency + moneyTemp);

        // The third row is filled only when area2 has a second item. Otherwise tvLabel3 and
        // tvMoney3 keep the text they already held, and any item past the second is never read.
        if (jsonArray.size() > 1) {
            item = jsonArray.getJSONObject(1);
            currency = item.getString("currency");
            String label3 = item.getString("label");
            money = item.getString("money");
            moneyTemp = Pdu.formatMoney(money);
            tvLabel3.setText(label3);
            tvMoney3.setText(currency + moneyTemp);
        }

        // btnlist holds two entries: recharge supplies the button text and the command for
        // btn_balance, and coupon supplies the label text and the command for ll_area_coupon.
        JSONObject jsonObject = JsonUtil.parseJsonObject(JsonUtil.getStringByPath(mainJson, "btnlist"));
        couponCmdType = JsonUtil.getStringByPath(jsonObject, "coupon.cmd_click.cmdType");
        couponCmdParam = JsonUtil.getStringByPath(jsonObject, "coupon.cmd_click.param");
        rechargeCmdType = JsonUtil.getStringByPath(jsonObject, "recharge.cmd_click.cmdType");
        rechargeCmdParam = JsonUtil.getStringByPath(jsonObject, "recharge.cmd_click.param");
        String btnText = JsonUtil.getStringByPath(jsonObject, "recharge.label");
        btnBalance.setText(btnText);
        String couponText = JsonUtil.getStringByPath(jsonObject, "coupon.label");
        tvCouponLabel.setText(couponText);

        // The left topbar icon, rotated 180 degrees and tinted, is reused as the right arrow
        Glide.with(SkbApp.getAppContext())
                .asBitmap()
                .load(url)
                .transform(new RotateTransformation(this,180.0F))
                .into(new SimpleTarget<Bitmap>() {
                          @Override
                          public void onResourceReady(Bitmap resource, Transition glideAnimation) {
                              applyArrowBitmap(resource, glideAnimation);
                          }

                          // Tints with themeA1 so the arrow matches the coupon label color set in
                          // initViews.
                          private void applyArrowBitmap(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                              Drawable arrowR = DrawableUtil.bitmapToDrawable(resource);
                              arrowR = DrawableUtil.tintDrawable(arrowR, Style.themeA1);
                              ivArrowR.setImageDrawable(arrowR);
                          }
                      }
                );
    }

    @Override
    public void reload(String options) {

        // options is ignored. Every reload rebuilds from LOCAL.
        constructUnitData(LOCAL);
    }

    @OnClick({R.id.ll_topbar_Left, R.id.ll_topbar_right, R.id.btn_balance, R.id.ll_area_coupon})
    public void onClick(View view) {
        // Every clickable area except the topbar right one forwards its stored command pair. The
        // right area starts the detail page itself, passing on this unit and the detail JSON.
        switch (view.getId()){
            case R.id.ll_topbar_Left:
                Pdu.commandExecutor.execute(this, leftCmdType, leftCmdParam);
                break;

            case R.id.ll_topbar_right:
                Intent intent = new Intent(this, UserWalletDetailActivity.class);
                intent.putExtra("unit", unit);
                intent.putExtra("page_detail", detailPage);
                startActivity(intent);
                break;
            case R.id.btn_balance:
                Pdu.commandExecutor.execute(this, rechargeCmdType, rechargeCmdParam);
                break;

            case R.id.ll_area_coupon:
                Pdu.commandExecutor.execute(this, couponCmdType, couponCmdParam);
                break;
        }
    }

    /**
     * 拦截返回按键
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity does not finish by default. Back
        // behaves exactly like a tap on the topbar left area.
        Pdu.commandExecutor.execute(UserWalletActivity.this, leftCmdType, leftCmdParam);
    }
}
