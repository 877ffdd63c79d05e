/*
 * Shows a shop web page in a WebView inside a fragment and swaps it for a retry text when the SSL
 * handshake fails. initView hides the top bar, sets up the WebView, attaches a client and finally
 * loads the page. The retry click, the SSL handler and onPageFinished share isError to decide
 * which of the two views is visible. Links with non-web schemes are handed to other apps, and
 * userVisible limits the automatic back step in onPageStarted to times when the fragment is
 * visible.
 */
package cn.edu.brarador.cqutprint.module.home.view

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.base.BaseFragment
import cn.edu.brarador.cqutprint.uilib.TopBar

class CanteenFragment : BaseFragment() {
    override fun getLayoutResouceID(): Int {
        return R.layout.activity_ads
    }

    var userVisible: Boolean = false
    /**
     * Set on an SSL error and cleared only by the retry click; while it is true, onPageFinished
     * leaves the retry view showing.
     */
    var isError: Boolean = false

    override fun initView() {
        val topBar = requireView().findViewById(R.id.topBar) as TopBar
        topBar.visibility = View.GONE
        requireView().findViewById<WebView>(R.id.webview).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webview).settings.domStorageEnabled = true
        // Remote debugging of web content is turned on only for debuggable builds on API 19 or
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && 0 != (requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        requireView().findViewById<TextView>(R.id.click_retry).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The flag is cleared before reloading so that the next finished page can show the
                // WebView again; clearCache(true) also drops the cached files on disk.
                isError = false
                requireView().findViewById<WebView>(R.id.webview).clearCache(true)
                requireView().findViewById<WebView>(R.id.webview).reload()
            }
        })
        requireView().findViewById<WebView>(R.id.webview).setWebViewClient(object : WebViewClient() {
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // Cancelling stops the load instead of going on with the failing certificate; the
                // retry view then replaces the WebView.
                handler.cancel()
                isError = true
                requireView().findViewById<TextView>(R.id.click_retry).visibility = View.VISIBLE
                requireView().findViewById<WebView>(R.id.webview).visibility = View.GONE
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                Log.i("小卖部", "onReceivedHttpError url=" + request!!.getUrl() + " request=" + request.getRequestHeaders())
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                Log.i("小卖部", "shouldOverrideUrlLoading url=" + request!!.getUrl() + " request=" + request.getRequestHeaders())
                val url = request.getUrl().toString()
                // Non-web schemes are handed to an installed app instead of the WebView
                if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("ftp://")) {
                    if (request.getUrl() != null) {
                        try {
                            // The link is turned into an Intent, accepting the android-app scheme
                            // form as well.
                            val intent = Intent.parseUri(request.getUrl().toString(),
                                    Intent.URI_ANDROID_APP_SCHEME)
                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                            // Clearing component and selector means the intent is resolved by its
                            // action, data and categories rather than by a component named in the
                            // link.
                            intent.component = null
                            intent.selector = null
                            startActivity(intent)
                            // Returning true tells the WebView that the link was handled and must
                            // not be loaded.
                            return true
                        } catch (es: Exception) {
                            // On any failure, such as no app being able to open the link, an error
                            // message is shown and the method falls through to the default
                            // handling.
                            showError("没有安装淘宝哦")
                        }

                    } else {
                        return true
                    }
                }
                return super.shouldOverrideUrlLoading(view, request)
            }


            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (!isError) {
                    if (requireView().findViewById<TextView>(R.id.click_retry) != null) {
                        // The swap is posted to the retry view's message queue, so it runs on the
                        // UI thread after this callback returns.
                        requireView().findViewById<TextView>(R.id.click_retry).post(object : Runnable {
                            override fun run() {
                                requireView().findViewById<TextView>(R.id.click_retry).visibility = View.GONE
                                requireView().findViewById<WebView>(R.id.webview).visibility = View.VISIBLE
                            }
                        })

                    }
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Log.i("小卖部", "onPageStarted url=" + url)
                // A non-web page that starts loading while the fragment is visible is left again
                // after 1000 ms by going back in the WebView history; an empty URL or a hidden
                // fragment skips this.
                if (!TextUtils.isEmpty(url) && userVisible) {
                    if (!url.toString().startsWith("http://") && !url.toString().startsWith("https://") && !url.toString()
                                    .startsWith(
                                            "ftp://")) {
                        // Leave the non-web page again shortly after it was opened
                        requireView().findViewById<WebView>(R.id.webview).postDelayed(object : Runnable {
                            override fun run() {
                                requireView().findViewById<WebView>(R.id.webview).goBack()
                            }
                        }, 1000);
                    }
                }
            }
        })

        requireView().findViewById<WebView>(R.id.webview).setWebChromeClient(object : WebChromeClient() {

        })
        // Wide viewport and overview mode lay the page out by its viewport meta tag and zoom it
        // out to fit the screen width.
        requireView().findViewById<WebView>(R.id.webview).getSettings().setUseWideViewPort(true)
        requireView().findViewById<WebView>(R.id.webview).getSettings().setLoadWithOverviewMode(true)
        this.requireView().findViewById<WebView>(R.id.webview).getSettings().setDefaultTextEncodingName("UTF-8")
        // These three calls remove any JavaScript interfaces registered under these names, so page
        // scripts cannot reach them.
        requireView().findViewById<WebView>(R.id.webview).removeJavascriptInterface("searchBoxJavaBridge_")
        requireView().findViewById<WebView>(R.id.webview).removeJavascriptInterface("accessibility")
        requireView().findViewById<WebView>(R.id.webview).removeJavascriptInterface(
                "accessibilityTraversal")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 on, an HTTPS page may not load HTTP subresources.
            requireView().findViewById<WebView>(R.id.webview).getSettings()
                    .setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
        }
        requireView().findViewById<WebView>(R.id.webview).loadUrl("https://shop.canteen.example")
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Records the visibility hint for onPageStarted.
        this.userVisible = isVisibleToUser
    }
}
