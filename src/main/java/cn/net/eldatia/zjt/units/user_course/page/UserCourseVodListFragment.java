/*
 * Shows a course's playback list as an expandable list inside one page of a scrolling view pager.
 * The factory packs the API tag, course id, course type, tab index and auto-play flag into the
 * arguments, and onCreate unpacks them. The first onCreateView reads the course's keys from the
 * shared data pool and then requests the list from the server. A successful response fills or
 * refreshes the list adapter and registers the root view with the pager under the tab index. The
 * root view is inflated once and reused when the view is recreated.
 */
package cn.net.eldatia.zjt.units.user_course.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.net.dratelix.pdu.Pdu;
import cn.net.dratelix.pdu.api.Api;
import cn.net.dratelix.pdu.api.ApiCallBack;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.units.user_course.adapter.UserCourseVodExpandListAdapter;
import cn.net.eldatia.zjt.units.user_course.model.UserCourseVodBean;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.LogUtil;
import cn.net.eldatia.zjt.widgets.NestedExpandaleListView;
import cn.net.eldatia.zjt.widgets.ViewPagerForScrollView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程回放列表
 */
@SuppressLint("ValidFragment")
public class UserCourseVodListFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM5 = "param5";
    /**
     * Cached across onCreateView calls so that later calls reuse it instead of inflating and
     * loading again.
     */
    private View rootView;
    @BindView(R.id.elv_vod)
    NestedExpandaleListView elvVod;
    private ViewPagerForScrollView viewPager;
    private String courseId;
    private String courseType;
    private UserCourseVodExpandListAdapter vodAdapter;
    private Activity hostActivity;
    private String apiTag;
    private String spKey;
    private String sgKey;
    private String sourceNo;
    //是否允许缓存数据
    String isCache;
    /**
     * This page's position in the pager, used as the key when the root view is registered.
     */
    private int tabIndex;
    //是否自动播放
    private boolean autoPlay;


    /**
     * Used by the system when it recreates the fragment; the pager is then null.
     */
    public UserCourseVodListFragment() {
    }

    /**
     * This constructor takes the pager, which is why ValidFragment is suppressed. The pager is
     * not in the arguments bundle, so it lives only on the instance built here.
     */
    public UserCourseVodListFragment(ViewPagerForScrollView viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment UserCourseVodListFragment.
     */
    public static UserCourseVodListFragment newInstance(String param1, String param2, String param3, int param4, ViewPagerForScrollView viewPager, boolean param5) {
        // The pager goes to the constructor rather than the bundle, so a copy recreated by the
        // system gets only the bundled values and a null pager.
        UserCourseVodListFragment fragment = new UserCourseVodListFragment(viewPager);

        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        args.putInt(ARG_PARAM4, param4);
        args.putBoolean(ARG_PARAM5, param5);
        fragment.setArguments(args);


        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the strings stay null, tabIndex stays 0 and autoPlay stays false.
        if (getArguments() != null) {
            apiTag = getArguments().getString(ARG_PARAM1);
            courseId = getArguments().getString(ARG_PARAM2);
            courseType = getArguments().getString(ARG_PARAM3);
            tabIndex = getArguments().getInt(ARG_PARAM4);
            autoPlay = getArguments().getBoolean(ARG_PARAM5);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On the first call the view is inflated, bound and loaded; loadCourseKeys must run before
        // initView because the request sends the keys it reads.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user_course_vod_zjt, null);
            ButterKnife.bind(this, rootView);
            //加载课程相关key
            loadCourseKeys();
            initView();

        } else {
            if ((ViewGroup) rootView.getParent() != null) {
                LogUtil.logVerbose("loadingPage已经不为空了: parent: " + rootView.getParent().getClass().getSimpleName());
            }
            // A view can have only one parent, so the cached root is detached from its previous
            // container before it is returned again; no reload happens on this path.
            CommonUtil.removeFromParent(rootView);
        }
        ButterKnife.bind(this, rootView);
        return rootView;
    }


    /**
     * 储存滑动view
     */
    private void registerScrollView() {
        // Null when the fragment came from the no-argument constructor, in which case the page is
        // not registered.
        if (viewPager != null) {
            viewPager.setViewForPosition(rootView, tabIndex);
        }
    }

    /**
     * 初始化
     */
    private void initView() {
        elvVod.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.e("TAG", "onScroll: " + visibleItemCount + "  " + totalItemCount);
            }
        });
        reload();
    }

    /**
     * 获取课程id相关内容
     */
    private void loadCourseKeys() {
        // Keys are built from the course id, e.g. courseId "42" reads "p.course.42.sp_key", while
        // a null courseId gives "p.course.null.sp_key".
        spKey = Pdu.dataPool.getString("p.course." + courseId + ".sp_key");
        sgKey = Pdu.dataPool.getString("p.course." + courseId + ".sg_key");
        sourceNo = Pdu.dataPool.getString("p.course." + courseId + ".source_no");
    }

    /**
     * 获取回放列表数据
     */
    public void loadVodList() {
        Map<String, Object> parms = new HashMap<>();
        parms.put("no", sourceNo);
        parms.put("sg_key", sgKey);
        parms.put("sp_key", spKey);
        final String params = new JSONObject(parms).toJSONString();
        new Api(apiTag, "get_vod_list", params, new ApiCallBack() {
            @Override
            public void onResponse(String response, boolean isDir) {
                // An empty body, a body without the text "rt", or an "s" flag that is false or
                // absent all leave the current list unchanged.
                if (!TextUtils.isEmpty(response)) {
                    if (response.contains("rt")) {
                        JSONObject responseJson = JsonUtil.parseJsonObject(response);
                        JSONObject rt = responseJson.getJSONObject("rt");
                        boolean status = rt.getBooleanValue("s");
                        if (status) {
                            //回放数据
                            JSONArray jsonArray = rt.getJSONObject("d").getJSONArray("vod_data");
                            //是否缓存
                            isCache = rt.getJSONObject("d").getString("is_cache");
                            List<UserCourseVodBean> userCourseUserUnitBeans = jsonArray.toJavaList(UserCourseVodBean.class);
                            // The adapter is built once with the course type, cache flag, keys and
                            // auto-play flag from the first response; later responses only replace
                            // its list data.
                            if (vodAdapter == null) {
                                vodAdapter = new UserCourseVodExpandListAdapter(userCourseUserUnitBeans, hostActivity, courseType, isCache, spKey, sgKey, autoPlay);
                                elvVod.setAdapter(vodAdapter);
                            } else {
                                vodAdapter.setData(userCourseUserUnitBeans);
                            }
                            //将view加入到滑动列表中
                            registerScrollView();


                        }
                    }
                }

            }

            // Errors are ignored, so the list keeps whatever it last showed.
            @Override
            public void onError(String error) {

            }
        }, hostActivity).request();
    }


    /**
     * Repeats the full request but does not reread the course keys.
     */
    public void reload() {
        loadVodList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate and onCreateView, so hostActivity is set before the first
        // request uses it; the cast fails if the context is not an Activity.
        hostActivity = ((Activity) context);
    }


}
