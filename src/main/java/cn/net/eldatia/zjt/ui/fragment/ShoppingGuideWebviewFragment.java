/*
 * Shows one page of shopping-guide content in a WebView, either as HTML built from a stored
 * template or as a remote URL. newInstance packs the JSON data, URL, content kind and page
 * position into the fragment arguments, and onCreate reads them back into fields. The first
 * onCreateView inflates the layout, fills the WebView and registers the root view with the pager
 * under its position. Later calls return the same cached view after detaching it, so the page is
 * not loaded again. loadUrl lets the host point the WebView elsewhere once the view exists.
 */
package cn.net.eldatia.zjt.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.LogUtil;
import cn.net.eldatia.zjt.widgets.NoScrollWebView;
import cn.net.eldatia.zjt.widgets.ViewPagerForScrollView;

import com.alibaba.fastjson.JSONObject;

/**
 * Suppresses the lint check that objects to the non-default constructor used to hand over the
 * pager.
 */
@SuppressLint("ValidFragment")
public class ShoppingGuideWebviewFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    /**
     * Raw JSON text expected to hold "head" and "body_content" strings; read only in html mode.
     */
    private String jsonData;

    private View rootView;
    private String url;
    /**
     * Chooses the source: "html" builds from the template, "url" loads the address, and any other
     * value loads nothing.
     */
    private String contentType;
    private Activity activity;
    NoScrollWebView webView;
    private ViewPagerForScrollView pager;
    private int position;

    public ShoppingGuideWebviewFragment() {
    }

    /**
     * The pager is set only through this constructor, so an instance made with the no-argument
     * constructor skips showInPager.
     */
    public ShoppingGuideWebviewFragment(ViewPagerForScrollView pager) {
        this.pager = pager;
    }

    /**
     * Argument mapping: param1 is the JSON data, param2 the URL, param3 the content type and
     * param4 the pager position.
     */
    public static ShoppingGuideWebviewFragment newInstance(String param1, String param2, String param3, int param4, ViewPagerForScrollView pager) {
        ShoppingGuideWebviewFragment fragment = new ShoppingGuideWebviewFragment(pager);
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        args.putInt(ARG_PARAM4, param4);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            jsonData = getArguments().getString(ARG_PARAM1);
            url = getArguments().getString(ARG_PARAM2);
            contentType = getArguments().getString(ARG_PARAM3);
            position = getArguments().getInt(ARG_PARAM4);


        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and loaded only once; a cached rootView is reused so the WebView
        // keeps its page.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_shopping_guide_webview_zjt, null);
            initWebView(rootView);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                LogUtil.logVerbose("loadingPage已经不为空了: parent: " + parent.getClass().getSimpleName());
            }
            // A view can have only one parent, so the cached view must leave its old container
            // before the new one adds it.
            CommonUtil.removeFromParent(rootView);

        }
        return rootView;
    }

    /**
     * Registers rootView with the pager under this fragment's position; without a pager nothing
     * happens.
     */
    private void showInPager() {
        if (pager != null) {
            pager.setViewForPosition(rootView, position);
        }

    }

    private void initWebView(View view) {
        webView = (NoScrollWebView) view.findViewById(R.id.webview);


        if (contentType.equals("html")) {
            // The template may hold "{head}" and "{body_content}" placeholders that are filled
            // from the JSON below.
            String htmlContent = Pdu.dataPool.getString("c.other.html");
            JSONObject jsonObject = JsonUtil.parseJsonObject(jsonData);

            // When the JSON does not parse to an object, the WebView is left empty.
            if (jsonObject != null) {
                String head = jsonObject.getString("head");
                String bodyContent = jsonObject.getString("body_content");

                // replace swaps every occurrence, so a template
                // "<html>{head}<body>{body_content}</body></html>" with head "<title>A</title>"
                // becomes "<html><title>A</title><body>…</body></html>".
                if (htmlContent.contains("{head}")) {

                    htmlContent = htmlContent.replace("{head}", head);
                }
                if (htmlContent.contains("{body_content}")) {

                    htmlContent = htmlContent.replace("{body_content}", bodyContent);
                }
                String mineType = "text/html";
                String encoding = "utf-8";
                // Loads the built string as UTF-8 HTML with no base URL and no history URL.
                webView.loadDataWithBaseURL(null, htmlContent, mineType, encoding, null);
            }
        } else if (contentType.equals("url")) {
            webView.loadUrl(url);
        }

        // Returning true consumes the long press, so the WebView's own long-press handling does
        // not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return true;
            }
        });
        showInPager();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Needs onCreateView to have run first, since webView is assigned only there.
     */
    public void loadUrl(String url){
        webView.loadUrl(url);
    }
}
