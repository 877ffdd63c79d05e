package cn.net.eldatia.zjt.pdu.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.net.dratelix.pdu.Config;
import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.utils.DownloadTask;

import java.io.File;

import okhttp3.HttpUrl;

/**
 * 统一进行 urlaction:// 解析，所有链接交由 webview 处理
 */
public class URLActionWebView extends WebView {
    /**
     * The constructor casts its context to this field, so the view must be created with an
     * Activity context; commands run against that Activity.
     */
    private Activity activity;
    /**
     * Set when a page starts loading and read when it finishes, to log how long the load took.
     */
    private long starttime;
    private LoadListener loadListener;

    public URLActionWebView(Context context) {
        this(context, null);
    }

    public URLActionWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public URLActionWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (Activity) context;
        init();
    }

    private void init() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);  // 设置js可用
        if (Build.VERSION.SDK_INT >= 21) {
            // setMixedContentMode exists only from API 21, hence the version guard.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setAllowFileAccess(true);
        setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            // The file name is guessed from the URL, Content-Disposition and MIME type, then
            // joined to the public Downloads path.
            String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
            String path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + filename;
            // 构造 DownloadTask 下载
            new DownloadTask().execute(url, path);
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //含有编码的引号时，还原引号，并把前 23 个字符之后的 / 换成 \
                if (url.contains("%22")) {
                    url = url.replaceAll("%22", "\"");
                    String one = url.substring(0, Math.min(23, url.length()));
                    String two = url.substring(one.length());
                    two = two.replaceAll("/", "\\\\");
                    url = one + two;
                }
                // 必须要以约定协议开头才进行处理 urlaction://，且只执行本模块服务器页面发出的命令
                if (url.startsWith("urlaction://")) {
                    // When the page is not a module page, the link is consumed and nothing is run
                    // or loaded.
                    if (!isModulePage(view.getUrl())) {
                        return true;
                    }
                    String actionStr = url.substring("urlaction://".length());
                    // A limit of 2 keeps any later slashes inside the parameter. With no slash,
                    // the parameter stays "" and the whole string is the command type.
                    String[] split = actionStr.split("/", 2);
                    String cmdType = "";
                    String param = "";
                    for (int j = 0; j < split.length; j++) {
                        if (j == 0) {
                            cmdType = split[0];
                        } else if (j == 1) {
                            param = split[1];
                        }
                    }
                    Pdu.commandExecutor.execute(activity, cmdType, param);
                } else {
                    // Loading the URL here and returning true keeps every navigation inside this
                    // view.
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                starttime = System.currentTimeMillis();
                if (loadListener != null) {
                    loadListener.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("EasyRecyclerView", "onPageFinished: " + (System.currentTimeMillis() - starttime));
                if (loadListener != null) {
                    loadListener.onPageFinished(view, url);
                }
            }
        });
    }

    /**
     * 页面是否本模块的：本模块自己加载的 html（没有地址，或 about:blank），或协议、主机、端口与
     * Pdu.init 所给服务器相同的页面；设了 Config.SERVER_PROPERTY 时，请求都发往它，它也算本模块服务器
     */
    private static boolean isModulePage(String page) {
        // A page with no URL or about:blank is HTML this module loaded itself, so it counts as a
        // module page.
        if (page == null || page.equals("about:blank")) {
            return true;
        }
        HttpUrl url = HttpUrl.parse(page);
        // HttpUrl.parse returns null for anything that is not an http or https URL, so pages with
        // other schemes never count as module pages.
        return url != null && (sameOrigin(url, Pdu.getUrl()) || sameOrigin(url, System.getProperty(Config.SERVER_PROPERTY)));
    }

    private static boolean sameOrigin(HttpUrl page, String server) {
        HttpUrl base = server == null ? null : HttpUrl.parse(server.trim());
        return base != null && base.scheme().equals(page.scheme()) && base.host().equals(page.host()) && base.port() == page.port();
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public interface LoadListener {
        void onPageFinished(WebView view, String url);

        void onPageStarted(WebView view, String url, Bitmap favicon);
    }

}
