/*
 * Hosts a WebView page whose address comes from the "jump_url" extra, with an optional "title"
 * extra for the top bar. initView configures settings and clients before anything loads, then
 * splits by address: ordinary pages get the DailyEvent bridge named "Android", while the three
 * interactive ad addresses get caching off and an exposure record sent through AdEngine. Web
 * schemes load in the WebView, and any other scheme is parsed into an Intent and launched outside.
 * Back from the system, the top bar or the page walks WebView history before closing.
 */
package cn.edu.brarador.cqutprint.module.home.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.module.ad.AdEngine
import cn.edu.brarador.cqutprint.module.ad.domain.UserAdAction
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.utils.AdUtil

import com.umeng.analytics.MobclickAgent
import com.zackratos.ultimatebarx.library.UltimateBarX

import kotlinx.android.synthetic.main.activity_ads.*

class AdsActivity : BaseActivity() {

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_ads
    }

    // Created on the main thread, so it posts to the main looper. DailyEvent uses it to move
    // bridge calls, which arrive on a WebView background thread, onto the UI thread.
    private val handler = Handler()
    @SuppressLint("SetJavaScriptEnabled", "ObsoleteSdkInt")
    override fun initView() {
        initTopBar(getString(R.string.inte_ads))
        // Routed through onBackPressed so the top-bar button also steps back in WebView history
        // first.
        mtopBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                onBackPressed()
            }
        })
        if (null == intent) {
            showShortToast(getString(R.string.page_error))
        } else {
            if (null != intent && intent.hasExtra("title")) {
                mtopBar.setTitle(intent.getStringExtra("title"))
            }
            if (intent.hasExtra("jump_url")) {
                showProgressDialog()

                val webSettings = webview.settings
                webSettings.javaScriptEnabled = true
                webSettings.domStorageEnabled = true
                // Remote debugging of page content is turned on only for debuggable builds on API
                // 19 and up.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        && 0 != (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)) {
                    WebView.setWebContentsDebuggingEnabled(true)
                }
                webview.webViewClient = object : WebViewClient() {
                    override fun onReceivedSslError(
                        view: WebView,
                        handler: SslErrorHandler,
                        error: SslError
                    ) {
                        // Any certificate error cancels the load instead of proceeding.
                        handler.cancel()
                    }

                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        super.onPageStarted(view, url, favicon)
                    }

                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        closeProgressDialog()
                    }

                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest?
                    ): Boolean {
                        Log.i("小卖部ads", "shouldOverrideUrlLoading url=" + request!!.getUrl() + " request=" + request.getRequestHeaders())
                        // Only http, https and ftp links are left to the WebView, where the
                        // default returns false. Any other scheme, e.g. "tel:123", returns true,
                        // so the WebView neither loads nor forwards it.
                        if (!request.getUrl().toString().startsWith("http://") && !request.getUrl().toString().startsWith("https://") && !request.getUrl().toString().startsWith("ftp://")) {
                            return true
                        } else return super.shouldOverrideUrlLoading(view, request)
                    }
                }
                //支持js弹框
                webview.webChromeClient = object : WebChromeClient() {
                }
                val adconfig = getSharedPreferences("GUANGDIAN_MAOMAO", Context.MODE_PRIVATE)
                // These are the addresses of the two interactive ad pages, kept in shared
                // preferences. They are null when unset, and then no non-null jump_url matches
                // them.
                val url_after_pay_success = adconfig.getString("INTERACTIVE_URL_AFTER_PAY_SUCCESS", null)
                val url_scan_qrcode = adconfig.getString("INTERACTIVE_URL_SCAN_QRCODE", null)
                // Pages other than the hard-coded engine address and the two stored interactive
                // addresses get the JS bridge. Those three get no bridge and are counted as an ad
                // exposure instead.
                if (intent.getStringExtra("jump_url") != "https://engine.grapepie.cn/index/activity?appKey=YOUR_APP_KEY&adslotId=YOUR_ADSLOT_ID" &&

                        intent.getStringExtra("jump_url") != url_scan_qrcode && intent.getStringExtra("jump_url") != url_after_pay_success) { //其他页面把JS回调注册到Android
                    webSettings.useWideViewPort = true //将图片调整到适合webview的大小
                    webSettings.loadWithOverviewMode = true // 缩放至屏幕的大小
                    webSettings.setDefaultTextEncodingName("UTF-8") //设置默认为utf-8
                    // Some older WebView builds register these interface names on their own, so
                    // they are removed before the Android bridge is added.
                    webview.removeJavascriptInterface("searchBoxJavaBridge_")
                    webview.removeJavascriptInterface("accessibility")
                    webview.removeJavascriptInterface("accessibilityTraversal")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Log.d("lzs", "setMixedContentMode")
                        // Blocks http subresources inside https pages on API 21 and up.
                        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                    }
                    // DailyEvent's @JavascriptInterface methods become callable from page script
                    // as window.Android.
                    webview.addJavascriptInterface(DailyEvent(), "Android")
                } else {
                    webSettings.useWideViewPort = true //将图片调整到适合webview的大小
                    webSettings.loadWithOverviewMode = true // 缩放至屏幕的大小
                    webSettings.setDefaultTextEncodingName("UTF-8")
                    webview.settings.setAppCacheEnabled(false)
                    // With caching off, each visit to an interactive page fetches fresh content.
                    webview.settings.cacheMode = WebSettings.LOAD_NO_CACHE
                    
                    
                    //如果是埋点的话就不要把JS回调注册到Android了
                    val sougou_after_pay_success = adconfig.getString("INTERACTIVE_AFTER_PAY_SUCCESS", null)
                    val sougou_scan_qrcode = adconfig.getString("INTERACTIVE_SCAN_QRCODE", null)
                    val userAdAction = UserAdAction()
                    userAdAction.ads_type = "INTERACTIVE"
                    val jump_url = intent.getStringExtra("jump_url")
                    // third_party_name comes from the preference stored beside the matching
                    // address. For the hard-coded engine address neither matches, so it stays
                    // unset.
                    if (jump_url == url_after_pay_success) userAdAction.third_party_name = sougou_after_pay_success else if (jump_url == url_scan_qrcode) userAdAction.third_party_name = sougou_scan_qrcode
                    userAdAction.exposure = 1
                    userAdAction.request = 0
                    userAdAction.response = 0
                    // The exposure record is posted before the page starts loading.
                    val adEngine = AdEngine("INTERACTIVE")
                    adEngine.postAdsParams(userAdAction)
                }

                // An address containing "?front_channel_name" hides the header and makes the
                // status bar transparent, so the page fills the window.
                if (intent.getStringExtra("jump_url")!!.contains("?front_channel_name")) {
                    findViewById<View>(R.id.header).visibility = View.GONE
                    UltimateBarX.create(0).transparent().fitWindow(true).apply(this)
                }

                //topbar 标题 设置
                when (intent.getStringExtra("jump_url")) {
                    "https://user-policy.printapp.example" -> mtopBar.setTitle(getString(R.string.privacy_one))
                    "https://privacy-policy.printapp.example" -> mtopBar.setTitle(getString(R.string.privacy_two))
                }
                Log.i("jump_url", intent.getStringExtra("jump_url")!!)
                // Non-web addresses are not loaded in the WebView. They are parsed as an Intent
                // URI and started as an activity.
                if (!intent.getStringExtra("jump_url")!!.startsWith("http://")
                        && !intent.getStringExtra("jump_url")!!.startsWith("https://")
                        && !intent.getStringExtra("jump_url")!!.startsWith("ftp://")) {
                    try {
                        val target = Intent.parseUri(intent.getStringExtra("jump_url"), Intent.URI_ANDROID_APP_SCHEME)
                        target.addCategory(Intent.CATEGORY_BROWSABLE)
                        // Clearing component and selector leaves resolution to the intent's action
                        // and data among browsable activities. The mask below strips all four
                        // URI-grant flags, so the launched intent carries no URI permission
                        // grants.
                        target.component = null
                        target.selector = null
                        target.flags = target.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION
                                or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                or Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
                        startActivity(target)
                    } catch (e: Exception) {
                        showShortToast("处理失败、即将返回上一页面")
                        // If parsing or starting fails, e.g. when no activity matches, a toast is
                        // shown and the activity goes back after 1000 ms.
                        webview.postDelayed({ onBackPressed() }, 1000)
                    }
                } else {
                    webview.loadUrl(intent.getStringExtra("jump_url")!!)
                }
            }
        }
    }

    // Closes the activity only when the WebView has no history left. DailyEvent.onBack and the top
    // bar both come through here.
    override fun onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack()
        } else {
            super.onBackPressed()
        }
    }

    // Methods exposed to page script as window.Android. WebView calls them on its own background
    // thread, so anything touching views is posted through handler.
    inner class DailyEvent {
        @JavascriptInterface
        fun watchVideoDevice() {
            handler.post {
                MobclickAgent.onEvent(mContext, "luckdraw_watch_video_click")
                // On success the page's window.watchVideoCallBack is called with 1. On failure
                // only a toast is shown and the page gets no callback.
                AdUtil.getInstance(this@AdsActivity).showDialog(object : AdUtil.AdListener {
                    override fun onSuccess(tag: Int) {
                        MobclickAgent.onEvent(mContext, "luckdraw_watch_video_success")
                        //广告加载成功
                        closeProgressDialog()
                        findViewById<WebView>(R.id.webview).evaluateJavascript("javascript:window.watchVideoCallBack(1);") {}
                    }

                    override fun onFail() {
                        showShortToast("播放视频异常了")
                    }
                })
            }
        }

        @JavascriptInterface
        fun clickLuckDraw() {
            MobclickAgent.onEvent(mContext, "luckdraw_click")
        }

        @JavascriptInterface
        fun clickTransPoints(tag: Int) {
            // tag 2 logs the 20-fishcoin exchange event; any other value, e.g. 5, logs the
            // 50-fishcoin one.
            if (tag == 2) {
                MobclickAgent.onEvent(mContext, "luckdraw_20_fishcoin_exchange_click")
            } else {
                MobclickAgent.onEvent(mContext, "luckdraw_50_fishcoin_exchange_click")
            }
        }

        @JavascriptInterface
        fun wenjuan() {
            MobclickAgent.onEvent(mContext, "questionnaire_submit_click")
        }

        @JavascriptInterface
        fun onBack() {
            handler.post { onBackPressed() }
        }

        @JavascriptInterface
        fun showToast(message: String) {
            handler.post { showShortToast(message) }
        }
    }

}
