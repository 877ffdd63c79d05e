/*
 * Screen for redeeming a coupon by code. The convert button is enabled only while the entered code
 * is exactly eight characters long. Pressing it posts the code to the unit's "submit_exchange"
 * action. On success the screen sets result code 2 and closes; on failure the server's message is
 * shown in the error strip under the input. initViews binds the views and wires the text watcher,
 * initListeners starts constructUnitData, and onConstructUnitData fills texts, icons and colors
 * from the page JSON it is given.
 */
package cn.net.eldatia.zjt.units.coupon_my.page;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.net.dratelix.pdu.api.Api;
import cn.net.dratelix.pdu.api.ApiCallBack;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.pdu.widget.Alert;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.LogUtil;
import cn.net.eldatia.zjt.widgets.StateButton;
import cn.net.eldatia.zjt.widgets.edittext.VerificationCodeEditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * @describe：兑换优惠券
 */

public class ConvertCouponActivity extends BaseActivity {

    @BindView(R.id.iv_topbar_left)
    ImageView ivTopbarLeft;
    @BindView(R.id.tv_topbar_title)
    TextView tvTopbarTitle;
    @BindView(R.id.tv_label)
    TextView tvLabel;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.iv_tip)
    ImageView ivTip;
    @BindView(R.id.iv_san)
    ImageView ivSan;
    @BindView(R.id.tv_explain_title)
    TextView tvExplainTitle;
    @BindView(R.id.tv_explain_content)
    TextView tvExplainContent;
    @BindView(R.id.et_code)
    VerificationCodeEditText etCode;
    @BindView(R.id.ll_error)
    LinearLayout llError;
    @BindView(R.id.btn_convert)
    StateButton btnConvert;

    @Override
    public void initData (Bundle bundle) {}

    /**
     * Error icon URL already resolved through SkbApp.style.iconStr; written and read within
     * onConstructUnitData.
     */
    private String errorIconUrl;

    @Override
    public int getLayoutId () {
        return R.layout.activity_convert_coupon_zjt;
    }

    @Override
    public void initViews (Bundle savedInstanceState, View contentView) {
        ButterKnife.bind (this, contentView);
        // Starts disabled so a partial code cannot be submitted; only the text watcher below turns
        // it on.
        btnConvert.setEnabled (false);
        btnConvert.setStateBackgroundColor (
                Style.themeA1,
                Style.themeA2,
                Style.themeA2
        );
        btnConvert.setStateTextColor (
                Style.white1,
                Style.themeA3,
                Style.themeA3
        );
        etCode.addTextChangedListener (new TextWatcher () {
            @Override
            public void beforeTextChanged (CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged (CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged (Editable editable) {
                // Eight characters is the full code: typing the eighth enables the button and
                // deleting one disables it again. Clearing the field entirely also hides the error
                // strip and its icon, while a partial code leaves an earlier error showing.
                if (editable.length () == 8) {
                    btnConvert.setEnabled (true);
                } else {
                    if (editable.length () == 0) {
                        llError.setVisibility (View.GONE);
                        ivSan.setVisibility (View.GONE);
                    }
                    btnConvert.setEnabled (false);
                }
            }
        });
    }

    @Override
    public void onConstructUnitData (String unitContentText, boolean loadByHttp, String dataSign) {
        // Every path below sits under data.pages.exchange: topbar supplies the title and back
        // icon, area_content the button text, label, explanation and error styling.
        JSONObject rt = JsonUtil.parseJsonObject(unitContentText);
        String title = JsonUtil.getStringByPath(rt, "data.pages.exchange.topbar." + "title");
        tvTopbarTitle.setText (title);
        String lefeIcon = JsonUtil.getStringByPath(rt, "data.pages.exchange.topbar." + "btn_left.icon");
        CommonUtil.loadBitmapInto(SkbApp.style.iconStr (lefeIcon), Style.gray2, ivTopbarLeft);

        // 主体区域
        String tv_btn_2_str = JsonUtil.getStringByPath(rt, "data.pages.exchange.area_content." + "btn");
        String label = JsonUtil.getStringByPath(rt, "data.pages.exchange.area_content." + "label");
        String explainTitle = JsonUtil.getStringByPath(rt, "data.pages.exchange.area_content." + "explain.label");

        errorIconUrl = JsonUtil.getStringByPath(rt, "data.pages.exchange.area_content." + "error.icon1");
        errorIconUrl = SkbApp.style.iconStr (errorIconUrl);
        String errorBgColor = JsonUtil.getStringByPath(rt, "data.pages.exchange.area_content." + "error.bgcolor");
        String errorFontColor = JsonUtil.getStringByPath(rt, "data.pages.exchange.area_content." + "error.fontcolor");
        String errorIconUrl2 = JsonUtil.getStringByPath(rt, "data.pages.exchange.area_content." + "error.icon2");
        errorIconUrl2 = SkbApp.style.iconStr (errorIconUrl2);

        JSONArray jojbJsonArray2 = JsonUtil.parseJsonArray(JsonUtil.getStringByPath(rt, "data.pages.exchange.area_content." + "explain.content"));
        // Color.parseColor throws for a missing or malformed value, so error.fontcolor and
        // error.bgcolor must be color strings such as "#FF0000".
        tvTip.setTextColor (Color.parseColor (errorFontColor));
        CommonUtil.loadBitmapInto(errorIconUrl, Color.parseColor (errorFontColor), ivTip);
        CommonUtil.loadBitmapInto(errorIconUrl2, Color.parseColor (errorBgColor), ivSan);
        llError.setBackgroundColor (Color.parseColor (errorBgColor));


        btnConvert.setText (tv_btn_2_str);
        tvLabel.setText (label);
        tvExplainTitle.setText (explainTitle);
        StringBuilder explainMsg = new StringBuilder ();
        // Joins the explanation lines with a newline between each pair and none after the last;
        // e.g. ["a","b"] gives "a\nb".
        for (int i = 0; i < jojbJsonArray2.size (); i++) {
            if (i == jojbJsonArray2.size () - 1) {
                explainMsg.append (jojbJsonArray2.get (i));
            } else {
                explainMsg.append (jojbJsonArray2.get (i) + "\n");
            }
        }
        tvExplainContent.setText (explainMsg.toString ());
    }


    @Override
    public void reload (String unitContentText) {

    }

    @Override
    public void initListeners () {
        constructUnitData ();
    }

    @OnClick ({R.id.ll_topbar_Left, R.id.btn_convert})
    public void onViewClicked (View view) {
        switch (view.getId ()) {
            case R.id.ll_topbar_Left:
                finish ();
                break;
            case R.id.btn_convert:
                submitCode (etCode.getText ().toString ());
                break;
        }
    }

    /**
     * Sends {"code": s} as a JSON string; each callback path finishes the loading indicator that
     * is started once the request is issued.
     */
    private void submitCode (final String s) {
        Map<String, Object> params = new HashMap<> ();
        params.put ("code", s);
        JSONObject requestData = new JSONObject (params);
        String requestString = requestData.toJSONString ();
        Api net = new Api (unit.unitKey, "submit_exchange", requestString, new ApiCallBack () {
            @Override
            public void onResponse (String response, boolean isCache) {
                loading.finish ();
                LogUtil.logDebug("提交答案结果：" + response);
                JSONObject jojb = JsonUtil.parseJsonObject(response);
                // An unparseable response gives null and a busy alert. Otherwise rt.s decides
                // success, and rt.d.msg is shown as an alert in both outcomes.
                if (jojb == null) {
                    Alert.open ("服务器忙");
                } else {
                    JSONObject rt = jojb.getJSONObject ("rt");
                    String msg = rt.getJSONObject ("d").getString ("msg");
                    Alert.open (msg);
                    if (rt.getBooleanValue ("s")) {
                        // 兑换成功
                        setResult (2);
                        finish ();
                    } else {
                        tvTip.setText (msg);
                        llError.setVisibility (View.VISIBLE);
                        ivSan.setVisibility (View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError (String error) {
                loading.finish ();
                Alert.open (error);
            }
        }, this);
        net.request ();
        loading.start ();
    }
}
