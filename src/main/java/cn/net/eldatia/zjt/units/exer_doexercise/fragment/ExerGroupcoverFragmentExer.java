/*
 * Shows the page that comes before a group of questions. newInstance stores the page JSON in the
 * arguments and onCreate reads it back. createView builds a centred title and intro, laid out the
 * same as the cover page. initContent runs once the page is created and visible: it shows
 * groupTitle and, beneath it, the number of entries in questionList.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONObject;

/**
 * 组封面: the page before a group of questions, showing the group title and its number of
 * questions (uiList[0].data = the group: groupTitle, questionList).
 */
public class ExerGroupcoverFragmentExer extends ExerBaseFragment {
    private static final String ARG_PARAM1 = "param1";
    /**
     * Stays null when the fragment has no arguments.
     */
    private String dataJson;
    private TextView titleView;
    private TextView introView;

    public static ExerGroupcoverFragmentExer newInstance(String param1) {
        ExerGroupcoverFragmentExer fragment = new ExerGroupcoverFragmentExer();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dataJson = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    protected View createView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // At density 3.0, 24dp becomes 72px, and the intro sits 36px below the title.
        int pad = DensityUtil.dip2px(activity, 24);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackgroundColor(Style.white1);
        titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER);
        layout.addView(titleView);
        introView = new TextView(activity);
        introView.setGravity(Gravity.CENTER);
        introView.setPadding(0, pad / 2, 0, 0);
        layout.addView(introView);
        return layout;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void initContent() {
        // Both onActivityCreated and setUserVisibleHint call this; only the first call made while
        // created and enabled are both true fills the page.
        if (!created || !enabled || contentLoaded) return;
        // The value at uiList.0.data is a JSON string holding the group, so it is parsed again.
        JSONObject data = JsonUtil.parseJsonObject(JsonUtil.getStringByPath(JsonUtil.parseJsonObject(dataJson), "uiList.0.data"));
        titleView.setTextColor(Style.gray1);
        titleView.setTextSize(SkbApp.style.fontsize(40, false));
        titleView.setText(JsonUtil.getStringByPath(data, "groupTitle"));
        introView.setTextColor(Style.gray2);
        introView.setTextSize(SkbApp.style.fontsize(28, false));
        // A missing group or missing questionList counts as 0; e.g. a list of 5 gives "共5题", and 0
        // leaves the intro empty.
        int count = data != null && data.getJSONArray("questionList") != null ? data.getJSONArray("questionList").size() : 0;
        introView.setText(count > 0 ? "共" + count + "题" : "");
        // Marks the page built so repeat calls return early.
        contentLoaded = true;
    }
}
