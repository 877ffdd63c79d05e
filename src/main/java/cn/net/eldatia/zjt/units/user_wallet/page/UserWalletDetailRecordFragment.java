/*
 * Displays one tab's list of wallet records, loaded page by page from the "get_recordlist" API of
 * the parent activity's unit. newInstance stores the page type in the arguments, and
 * onActivityCreated sets up the list and issues the first request. Further requests come from the
 * adapter's load-more hook. Each successful response appends its rows and stores the "lastid"
 * cursor that the next request sends back. The fragment must be hosted by
 * UserWalletDetailActivity, because it reads that activity's noItem text and unit.
 */
package cn.net.eldatia.zjt.units.user_wallet.page;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.net.dratelix.pdu.api.Api;
import cn.net.dratelix.pdu.api.ApiCallBack;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.units.user_wallet.adapter.UserWalletDetailRecordAdapter;
import cn.net.eldatia.zjt.units.user_wallet.model.UserWalletDetailRecordBean;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询记录的页面
 */

public class UserWalletDetailRecordFragment extends Fragment implements ApiCallBack {
    /**
     * Argument key for the page type.
     */
    private static final String PARAM1 = "param1";
    @BindView(R.id.erv_record)
    EasyRecyclerView ervRecord;
    /**
     * Record category sent as "type" in each request; it is null if the fragment was created
     * without arguments.
     */
    private String pageType;
    private UserWalletDetailRecordAdapter recordAdapter;
    private UserWalletDetailActivity parentActivity;
    /**
     * Paging cursor from the last successful response; while it is empty, the request sends null
     * for "lastid".
     */
    private String lastId = "";
    /**
     * Stays true until the first successful response, so the empty view is forced only for the
     * first page.
     */
    private boolean firstLoad = true;

    public UserWalletDetailRecordFragment() {
    }

    /**
     * Use this instead of the constructor so the page type is kept in the arguments bundle when
     * the fragment is re-created.
     */
    public static UserWalletDetailRecordFragment newInstance(String pageType) {
        UserWalletDetailRecordFragment fragment = new UserWalletDetailRecordFragment();
        Bundle args = new Bundle();
        args.putString(PARAM1, pageType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageType = getArguments().getString(PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so its root's layout params from the parent are
        // not applied.
        View view = inflater.inflate(R.layout.fragment_user_wallet_detail_record_zjt, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        parentActivity = (UserWalletDetailActivity) getActivity();
        initRecyclerView();
        //加载数据
        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        requestRecords();
    }

    private void requestRecords() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", pageType);
        // The first call sends lastid null; after a response carrying lastid X, the next call
        // sends X.
        map.put("lastid", TextUtils.isEmpty(lastId) ? null : lastId);
        String params = new JSONObject(map).toJSONString();
        // The results arrive in onResponse or onError on this fragment.
        new Api(parentActivity.unit.unitKey, "get_recordlist", params, this, parentActivity).request();
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        int space = DensityUtil.dip2px(getContext(), 12.0F);
        DividerDecoration decoration = new DividerDecoration(Style.gray4, DensityUtil.dip2px(getContext(), 0.5F), space, space);
        ervRecord.addItemDecoration(decoration);
        ervRecord.setLayoutManager(new LinearLayoutManager(getContext()));
        // The empty view's text comes from noItem, so the activity's renderPage must already have
        // run.
        View emptyView = CommonUtil.createEmptyView(parentActivity.noItem);
        ervRecord.setEmptyView(emptyView);
        recordAdapter = new UserWalletDetailRecordAdapter(getContext());
        ervRecord.setAdapter(recordAdapter);
        // When the list reaches the load-more footer, the adapter calls requestRecords, which
        // sends the current lastId.
        recordAdapter.setMore(R.layout.view_more_zjt, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestRecords();
            }
        });
        recordAdapter.setNoMore(R.layout.view_nomore_zjt);
    }


    @Override
    public void onResponse(String response, boolean isPublic) {
        // Expects an "rt" object holding a boolean "s" and, on success, "d" with "lastid" and
        // "list_data". When "s" is false, nothing in the fragment changes.
        JSONObject jsonObject = JsonUtil.parseJsonObject(response).getJSONObject("rt");
        boolean responseStatus = jsonObject.getBooleanValue("s");
        if (responseStatus) {
            JSONObject jsonObjectData = jsonObject.getJSONObject("d");
            lastId = jsonObjectData.getString("lastid");
            JSONArray listData = jsonObjectData.getJSONArray("list_data");
            List<UserWalletDetailRecordBean> datas = new ArrayList<>();
            for (int i = 0; i < listData.size(); i++) {
                datas.add(JsonUtil.parseObject(listData.getJSONObject(i).toJSONString(), UserWalletDetailRecordBean.class));
            }
            // Rows are appended, not replaced, so pages add up in the order they arrive.
            recordAdapter.addAll(datas);
            if (firstLoad) {
                firstLoad = false;
                if (datas.size() == 0) {
                    ervRecord.showEmpty();
                }
            }
            // Notifies the parent activity after every successful page.
            parentActivity.passivecmd();
        }
    }

    @Override
    public void onError(String msg) {
        // Pauses the load-more footer after a failed request.
        recordAdapter.pauseMore();
        // The context check skips the toast once the fragment is detached, and empty messages are
        // not shown.
        if (getContext() != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
