/*
 * Shows a web page or HTML snippet described by the unit's constructParam, under a topbar whose
 * title follows the page and whose buttons run a configured command. initData turns constructParam
 * into webviewBean, and initViews styles the bar, wires the WebView callbacks and loads the
 * content. onConstructUnitData supplies the topbar icons and the cmdType/cmdParam pair. Back
 * handling, from the left button, the hardware key or onBackPressed, first steps back through web
 * history and runs the command only when there is none. onDestroy tears the WebView down and nulls
 * the field, and the null checks elsewhere rely on that.
 */
package cn.net.eldatia.zjt.units.user_webview.page;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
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
import cn.net.eldatia.zjt.pdu.utils.URLActionWebView;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.units.user_webview.model.WebviewBean;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.LogUtil;

import com.alibaba.fastjson.JSONObject;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class UserWebviewActivity extends BaseActivity {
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
    @BindView(R.id.stl_middle)
    SmartTabLayout stlMiddle;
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
    @BindView(R.id.activity_user_webview)
    LinearLayout activityUserWebview;
    @BindView(R.id.url_action_web_view)
    URLActionWebView urlActionWebView;
    private String cmdType;
    private String cmdParam;
    /**
     * Parsed once in initData, then read by initViews and the page-finished callback.
     */
    private WebviewBean webviewBean;

    /**
     * Undoes a nested object that arrives as an escaped string before parsing. For example
     * {"wv":"{\"model\":\"url\"}"} becomes {"wv":{\"model\":\"url\"}"}, then
     * {"wv":{"model":"url"}"} once the backslashes go, then {"wv":{"model":"url"}} after the
     * closing fix. Every backslash is removed, including escapes inside the content, and a null
     * constructParam throws here.
     */
    @Override
    public void initData(Bundle bundle) {
        String param = unit.constructParam;
        if (param.contains(":\"{")) {
            param = param.replace(":\"{", ":{");
        }
        if (param.contains("\\")) {
            param = param.replace("\\", "");
            param = param.replace("}\"}", "}}");
        }
        webviewBean = JsonUtil.parseObject(param, WebviewBean.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_webview_zjt;
    }

    @Override
    public void initViews(Bundle savedInstanceState, View view) {
        ButterKnife.bind(this, view);

        barLayout.setBackgroundColor(Style.white1);
        activityUserWebview.setBackgroundColor(Style.gray5);
        topbarUnderline.setBackgroundColor(Style.gray4);
        tvTopbarTitle.setTextSize(SkbApp.style.fontsize(36, false));
        llTopbarRight.setVisibility(View.INVISIBLE);

        // Replaces the loading text with the page's own title once the WebView reports it.
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tvTopbarTitle.setText(title);
            }
        };

        WebSettings webSettings = urlActionWebView.getSettings();
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setBuiltInZoomControls(true); //启用内置缩放装置
        webSettings.setDisplayZoomControls(false); //禁用内置缩放控件
        urlActionWebView.setWebChromeClient(wvcc);

        urlActionWebView.setLoadListener(new URLActionWebView.LoadListener() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                tvTopbarTitle.setText("加载中");
            }

            // The right button shows when the WebView has history to go back to, or on a first
            // page whose URL contains "news". This branch expects getWv() to be non-null.
            @Override
            public void onPageFinished(WebView view, String url) {
                if (urlActionWebView != null && urlActionWebView.canGoBack()) {
                    llTopbarRight.setVisibility(View.VISIBLE);
                } else {
                    if (webviewBean.getWv().getUrl() != null && webviewBean.getWv().getUrl().contains("news")) {
                        llTopbarRight.setVisibility(View.VISIBLE);
                    } else {
                        llTopbarRight.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        LogUtil.logVerbose(webviewBean.toString());
        // Only the "url" and "html" models load anything. A missing wv, an empty model or any
        // other model value leaves the WebView blank.
        if (webviewBean.getWv() != null && !TextUtils.isEmpty(webviewBean.getWv().getModel())) {
            if (webviewBean.getWv().getModel().equals("url")) {
                // 链接含type=coupon时拼接clientcode
                if (webviewBean.getWv().getUrl().contains("type=coupon")) {
                    // For example, a URL ending in ?type=coupon becomes ?type=coupon&clientcode=
                    // followed by the client code. The URL stored in the bean changes too, so the
                    // "news" check in onPageFinished sees the new value.
                    webviewBean.getWv().setUrl(webviewBean.getWv().getUrl() + "&clientcode=" + CommonUtil.getClientCode(this));
                }
                // 加载页面
                urlActionWebView.loadUrl(webviewBean.getWv().getUrl());
            } else if (webviewBean.getWv().getModel().equals("html")) {
                // With a null base URL the page is treated as about:blank, so relative links in
                // the HTML do not resolve to any site.
                urlActionWebView.loadDataWithBaseURL(null, webviewBean.getWv().getHtml(), "text/html", "utf-8", null);
            }
        }

        passivecmd();
    }

    @Override
    public void initListeners() {
        constructUnitData();
    }

    /**
     * Reads the topbar icons and the click command by dotted path from the data JSON; both icons
     * are tinted gray2.
     */
    @Override
    public void onConstructUnitData(String data, boolean isServer, String reply) {
        // cmdType and cmdParam stay null until this callback has run; the back and right-button
        // handlers pass them to Pdu.commandExecutor.execute.
        JSONObject jsonObject = JsonUtil.parseJsonObject(data);
        String icon = JsonUtil.getStringByPath(jsonObject, "data.topbar.btn_left.icon");
        CommonUtil.loadBitmapInto(SkbApp.style.iconStr(icon), Style.gray2, ivTopbarLeft);

        String iconShare = JsonUtil.getStringByPath(jsonObject, "data.topbar.btn_right.icon");
        CommonUtil.loadBitmapInto(SkbApp.style.iconStr(iconShare), Style.gray2, ivTopbarRight);

        cmdType = JsonUtil.getStringByPath(jsonObject, "data.topbar.cmd_click.cmdType");
        cmdParam = JsonUtil.getStringByPath(jsonObject, "data.topbar.cmd_click.param");
    }

    @Override
    public void reload(String options) {
    }

    /**
     * The left button goes back in web history when it can and otherwise runs the command. The
     * right button always runs the same cmdType and cmdParam.
     */
    @OnClick({R.id.ll_topbar_Left, R.id.ll_topbar_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_topbar_Left:
                if (urlActionWebView != null && urlActionWebView.canGoBack()) {
                    urlActionWebView.goBack();
                } else {
                    Pdu.commandExecutor.execute(UserWebviewActivity.this, cmdType, cmdParam);
                }
                break;
            case R.id.ll_topbar_right:
                Pdu.commandExecutor.execute(UserWebviewActivity.this, cmdType, cmdParam);
                break;
        }
    }

    /**
     * Blanks the page and clears cache, form data and history before pausing, then detaches the
     * WebView from its parent before destroy. Setting the field to null afterwards makes the
     * null-checked handlers skip the WebView.
     */
    @Override
    protected void onDestroy() {
        if (urlActionWebView != null) {
            urlActionWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            urlActionWebView.clearCache(true);
            urlActionWebView.clearFormData();
            urlActionWebView.clearHistory();
            urlActionWebView.onPause();
            ((ViewGroup) urlActionWebView.getParent()).removeView(urlActionWebView);
            urlActionWebView.destroy();
            urlActionWebView = null;
        }
        super.onDestroy();
    }

    /**
     * Returning true consumes the back key here without calling super, so the superclass's default
     * back handling does not run for it; other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (urlActionWebView != null && urlActionWebView.canGoBack()) {
                urlActionWebView.goBack();
            } else {
                Pdu.commandExecutor.execute(UserWebviewActivity.this, cmdType, cmdParam);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (urlActionWebView.canGoBack()) {
            urlActionWebView.goBack();
        } else {
            Pdu.commandExecutor.execute(UserWebviewActivity.this, cmdType, cmdParam);
        }
    }
}
