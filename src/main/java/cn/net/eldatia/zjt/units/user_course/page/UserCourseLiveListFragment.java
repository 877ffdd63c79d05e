/*
 * Lists a course's live sessions in a swipe-to-refresh recycler view placed in one page of a
 * ViewPagerForScrollView, and turns taps into commands that open a live room or a replay.
 * newInstance stores the API base, course id, config JSON, page index and purchase flag in the
 * arguments; the first onCreateView inflates, binds and runs initData. initData reads the course's
 * sp_key, sg_key and source_no from Pdu.dataPool, takes the live and replay command types and
 * parameter templates from the config JSON, sets up the adapter and starts a refresh. onRefresh
 * posts a get_live_list request and on success replaces the adapter's items and hands the view to
 * the pager; onItemClick checks purchase and then live_status to choose a message or a command.
 */
package cn.net.eldatia.zjt.units.user_course.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.net.dratelix.pdu.Pdu;
import cn.net.dratelix.pdu.api.Api;
import cn.net.dratelix.pdu.api.ApiCallBack;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.pdu.widget.Alert;
import cn.net.eldatia.zjt.units.user_course.adapter.UserCourseLiveAdapter;
import cn.net.eldatia.zjt.units.user_course.model.UserCourseLiveBean;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.LogUtil;
import cn.net.eldatia.zjt.widgets.ViewPagerForScrollView;

import com.alibaba.fastjson.JSONObject;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程直播列表界面
 */
@SuppressLint("ValidFragment")
public class UserCourseLiveListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RecyclerArrayAdapter.OnItemClickListener {
    /**
     * Set in onAttach; used as the context for the layout manager, the adapter, the API request
     * and command execution.
     */
    private Activity activity;
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * With ARG_PARAM1 these keys pair newInstance with onCreate: param1 apiBase, param2 courseId,
     * param3 configJson, param4 pageIndex, param5 purchased.
     */
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM5 = "param5";

    private String apiBase;
    private String courseId;
    private int pageIndex;

    /**
     * Only the one-argument constructor sets this; when it is null attachToPager does nothing.
     */
    private ViewPagerForScrollView viewPager;

    @BindView(R.id.erv_live)
    EasyRecyclerView ervLive;

    private UserCourseLiveAdapter adapter;

    /**
     * Kept across onCreateView calls so the layout is inflated and initData runs only once.
     */
    private View rootView;
    private String spKey;
    private String sgKey;
    private String sourceNo;
    /**
     * Parameter template from config; each live tap writes the tapped session's id and the keys
     * into it and keeps the result in this field.
     */
    private String liveParam;
    private String liveCmdType;
    private String vodParam;
    private String vodCmdType;
    private String configJson;
    private boolean purchased; // 课程是否购买
    /**
     * Holds the is_cache string from the latest response, or null when the response has no d
     * object.
     */
    String isCache;

    public UserCourseLiveListFragment() {
    }

    public UserCourseLiveListFragment(ViewPagerForScrollView viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * @param pageIndex 对应这个view 在 ViewPage 中的位置
     * @return A new instance of fragment UserCourseLiveListFragment.
     */
    public static UserCourseLiveListFragment newInstance(String apiBase, String courseId, String configJson, int pageIndex, ViewPagerForScrollView viewPager, boolean purchased) {
        UserCourseLiveListFragment fragment = new UserCourseLiveListFragment(viewPager);
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, apiBase);
        args.putString(ARG_PARAM2, courseId);
        args.putString(ARG_PARAM3, configJson);
        args.putInt(ARG_PARAM4, pageIndex);
        args.putBoolean(ARG_PARAM5, purchased);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the strings stay null, pageIndex 0 and purchased false.
        if (getArguments() != null) {
            apiBase = getArguments().getString(ARG_PARAM1);
            courseId = getArguments().getString(ARG_PARAM2);
            configJson = getArguments().getString(ARG_PARAM3);
            pageIndex = getArguments().getInt(ARG_PARAM4);
            purchased = getArguments().getBoolean(ARG_PARAM5);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user_course_live_zjt, null);
            ButterKnife.bind(this, rootView);
            initViews();
            initData();
        } else {
            // A reused view may still sit in its previous container; it is detached so the new
            // container can add it.
            final ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                LogUtil.logVerbose("loadingPage已经不为空了: parent: " + rootView.getParent().getClass().getSimpleName());
            }
            CommonUtil.removeFromParent(rootView);
        }
        return rootView;
    }

    private void attachToPager() {
        if (viewPager != null) {
            viewPager.setViewForPosition(rootView, pageIndex);
        }
    }

    private void initViews() {

    }

    private void initData() {
        // Keys are built from courseId, for example courseId "42" gives "p.course.42.sp_key";
        // these three values go into every list request and every command.
        spKey = Pdu.dataPool.getString("p.course." + courseId + ".sp_key");
        sgKey = Pdu.dataPool.getString("p.course." + courseId + ".sg_key");
        sourceNo = Pdu.dataPool.getString("p.course." + courseId + ".source_no");
        ervLive.setLayoutManager(new LinearLayoutManager(activity));
        // Keeps the inner recycler out of nested scrolling so the enclosing scrolling container
        // handles the scroll.
        ervLive.getRecyclerView().setNestedScrollingEnabled(false);

        //解析 config_json 参数
        JSONObject configJSONObject = JsonUtil.parseJsonObject(configJson);
        liveCmdType = JsonUtil.getStringByPath(configJSONObject, "live_cmd_click.cmdType");
        liveParam = JsonUtil.getStringByPath(configJSONObject, "live_cmd_click.param");
        vodCmdType = JsonUtil.getStringByPath(configJSONObject, "vod_cmd_click.cmdType");
        vodParam = JsonUtil.getStringByPath(configJSONObject, "vod_cmd_click.param");
        String style = JsonUtil.getStringByPath(configJSONObject, "style");
        adapter = new UserCourseLiveAdapter(activity, style);
        ervLive.setAdapter(adapter);
        ervLive.setRefreshListener(this);
        adapter.setOnItemClickListener(this);

        // Runs last so the adapter and refresh listener exist before the first response arrives.
        startRefresh();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onRefresh() {
        //获取课程直播列表
        Map<String, Object> requestMap = new HashMap<>();
        // The request body is a JSON object with no, sg_key and sp_key taken from the pooled
        // course values.
        requestMap.put("no", sourceNo);
        requestMap.put("sg_key", sgKey);
        requestMap.put("sp_key", spKey);
        String jsonString = new JSONObject(requestMap).toJSONString();
        new Api(apiBase, "get_live_list", jsonString, new ApiCallBack() {
            @Override
            public void onResponse(String response, boolean isCached) {
                JSONObject jsonObject = JsonUtil.parseJsonObject(response);
                // The refresh indicator is stopped whatever the response holds.
                if (ervLive != null) {
                    ervLive.setRefreshing(false);
                }
                if (jsonObject != null) {
                    JSONObject rt = jsonObject.getJSONObject("rt");
                    JSONObject d = rt.getJSONObject("d");
                    // 数据是否是缓存
                    isCache = d != null ? d.getString("is_cache") : null;
                    boolean s = rt.getBooleanValue("s");
                    // Items are replaced only when rt.s is true; otherwise the current items stay.
                    if (s) {
                        List<UserCourseLiveBean> list = rt.getJSONObject("d").getJSONArray("live_data").toJavaList(UserCourseLiveBean.class);
                        // Clearing first makes each refresh replace the list instead of appending
                        // to it.
                        adapter.clear();
                        adapter.addAll(list);
                        //需要在viewPage 设置上
                        attachToPager();
                    }
                }
            }

            @Override
            public void onError(String error) {
                // On error only the indicator stops; items already shown stay.
                if (ervLive != null) {
                    ervLive.setRefreshing(false);
                }
            }
        }, activity).request();
    }

    /**
     * Shows the refresh indicator before the request so a programmatic reload looks like a
     * pull-to-refresh.
     */
    public void startRefresh() {
        if (ervLive != null) {
            ervLive.setRefreshing(true);
        }
        onRefresh();
    }

    @Override
    public void onItemClick(int position) {
        // Without a purchase every tap shows the same message, whatever the item's status.
        if (!purchased) {
            // 课程未购买
            Alert.open("购买添加后可以使用");
        } else {
            // A negative position is clamped to 0, so the first item is used.
            if (position < 0) {
                position = 0;
            }
            UserCourseLiveBean itemBean = adapter.getItem(position);
            // Statuses outside 0 to 3 fall through and do nothing.
            switch (itemBean.live_status) {
                case 0:
                    //未开始
                    Alert.open("直播未开始");
                    break;
                case 1:
                    //直播中
                    //设置参数
                    liveParam = Pdu.dataPool.setValueByPath(liveParam, "options.constructParam.id", itemBean.id);
                    liveParam = Pdu.dataPool.setValueByPath(liveParam, "options.constructParam.sp_key", spKey);
                    liveParam = Pdu.dataPool.setValueByPath(liveParam, "options.constructParam.sg_key", sgKey);
                    Pdu.commandExecutor.execute(activity, liveCmdType, liveParam);
                    break;
                case 2:
                    //已结束
                    Alert.open("直播已结束");
                    break;
                case 3:
                    //有回放
                    //设置参数
                    vodParam = Pdu.dataPool.setValueByPath(vodParam, "options.constructParam.id", itemBean.id);
                    // The replay template also gets options.constructParam.open set to an empty
                    // string before the replay command runs.
                    vodParam = Pdu.dataPool.setValueByPath(vodParam, "options.constructParam.open", "");
                    vodParam = Pdu.dataPool.setValueByPath(vodParam, "options.constructParam.sp_key", spKey);
                    vodParam = Pdu.dataPool.setValueByPath(vodParam, "options.constructParam.sg_key", sgKey);
                    Pdu.commandExecutor.execute(activity, vodCmdType, vodParam);
                    break;
            }
        }

    }


}
