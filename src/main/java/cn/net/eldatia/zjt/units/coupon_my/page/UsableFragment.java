/*
 * Shows the usable-coupon tab: a header read from the host activity's couponJson, a list of
 * coupons from MyCouponModel, and an empty-state frame shown when that list is empty. onAttach
 * stores the host, onCreateView inflates and fills the view once and rebinds it on later calls,
 * and refreshData reloads the list from the model. Tapping a coupon opens a coupon_details unit
 * with that coupon's JSON. An item's disc action posts submit_experience and, on success,
 * refreshes this list and the disabled list. The redeem text opens the exchange screen with
 * request code 1.
 */
package cn.net.eldatia.zjt.units.coupon_my.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.net.dratelix.pdu.Pdu;
import cn.net.dratelix.pdu.api.Api;
import cn.net.dratelix.pdu.api.ApiCallBack;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.pdu.widget.Alert;
import cn.net.eldatia.zjt.units.coupon_my.adapter.MyCouponAdapter;
import cn.net.eldatia.zjt.units.coupon_my.model.MyCouponModel;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.LogUtil;
import cn.net.eldatia.zjt.utils.RecyclerViewNoBugLinearLayoutManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 可用优惠券
 */
public class UsableFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    private String param1;
    private String param2;
    private String param3;

    @BindView(R.id.rv)
    RecyclerView rv;

    @BindView(R.id.fl_no_item)
    FrameLayout flNoItem;

    @BindView(R.id.tv_convert_conpon)
    TextView tvConvertConpon;

    @BindView(R.id.tv_name)
    TextView tvName;

    @BindView(R.id.iv_left)
    ImageView ivLeft;

    @BindView(R.id.iv_right)
    ImageView ivRight;

    Unbinder unbinder;
    MyCouponAdapter adapter;
    MyCouponModel model;
    private View rootView;
    /**
     * Set in onAttach, which runs before onCreateView, so initPageData and initViews can read
     * couponJson and noItemText from it.
     */
    private MyCouponActivity activity;
    JSONObject pageJson;

    public UsableFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @param param3 Parameter 3.
     * @return A new instance of fragment UsableFragment.
     */
    public static UsableFragment newInstance(String param1, String param2, String param3) {
        // The values travel in the arguments Bundle rather than in constructor fields, so onCreate
        // can read them back after the system recreates the fragment.
        UsableFragment fragment = new UsableFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
            param3 = getArguments().getString(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are inflated and filled only on the first call, and bound on every call. A reused rootView is
        // detached from its old parent first, because Android refuses to add a view that already
        // has a parent.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_my_coupon_usable_zjt, null);
            unbinder = ButterKnife.bind(this, rootView);


            // initPageData must run before initViews, because initViews reads pageJson.
            initPageData();
            initViews();
        } else {
            if ((ViewGroup) rootView.getParent() != null) {
                LogUtil.logVerbose("loadingPage已经不为空了: parent: " + rootView.getParent().getClass().getSimpleName());
            }
            CommonUtil.removeFromParent(rootView);
            // Binding again is needed because onDestroyView unbound the previous binding, which
            // nulled every view field.
            unbinder = ButterKnife.bind(this, rootView);
        }
        return rootView;
    }

    private void initPageData() {
        // This takes a reference to the activity's parsed data. It must already be set, so this
        // view has to be created only after onConstructUnitData has built the pager.
        pageJson = activity.couponJson;
    }

    private void initViews() {
        String convertText = JsonUtil.getStringByPath(pageJson, "data.pages.main.area_redeem.text");
        tvConvertConpon.setText(convertText);

        String usableTexr = JsonUtil.getStringByPath(pageJson, "data.pages.main.area_list.usable.text");
        tvName.setText(usableTexr);

        String iconLeft = JsonUtil.getStringByPath(pageJson, "data.pages.main.area_list.usable.icon1");
        iconLeft = SkbApp.style.iconStr(iconLeft);

        String iconRight = JsonUtil.getStringByPath(pageJson, "data.pages.main.area_list.usable.icon2");
        iconRight = SkbApp.style.iconStr(iconRight);

        CommonUtil.loadBitmapInto(iconLeft, Style.themeA1, ivLeft);
        CommonUtil.loadBitmapInto(iconRight, Style.gray2, ivRight);

        // Added only on the first view creation; later calls reuse rootView, which already holds
        // this empty view.
        View emptyView = CommonUtil.createEmptyView(activity.noItemText);
        flNoItem.addView(emptyView);


        rv.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(activity));
        // The model is created on first need, here and in refreshData, and each getData call
        // supplies the array that is shown.
        if (model == null) {
            model = new MyCouponModel();
        }
        JSONArray listData = model.getData();
        adapter = new MyCouponAdapter(activity, listData);
        rv.setAdapter(adapter);

        adapter.setOnItemClickListener(new MyCouponAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Looks the item up in the adapter's current data, not in the listData captured at
                // setup, which refreshData may have replaced in the adapter.
                JSONObject item = adapter.getData().getJSONObject(position);
                // The coupon goes to the details unit as a string built by buildConstructParam.
                String content = CommonUtil.buildUnitJson("coupon_details", buildConstructParam(item.toJSONString()), "");

                Pdu.commandExecutor.execute(activity, "openUnit", content);
            }
        });


        adapter.setOnItemDiscListener(new MyCouponAdapter.OnItemDiscListener() {
            @Override
            public void onDiscClick(String curid) {
                submitExperience(curid);
            }
        });

        updateEmptyView(listData);
    }

    private void updateEmptyView(JSONArray listData) {
        // Size 0 shows the no-item frame; one or more items hide it.
        if (listData.size() > 0) {
            flNoItem.setVisibility(View.GONE);
        } else {
            flNoItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires the view to have been created once, because adapter is assigned only in initViews.
     */
    public void refreshData() {
        if(model==null){
            model= new MyCouponModel();
        }
        JSONArray listData=model.getData();
        adapter.setData(listData);
        updateEmptyView(listData);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        activity = (MyCouponActivity) context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields; onCreateView binds them again when the view is reused.
        unbinder.unbind();
    }

    @OnClick(R.id.tv_convert_conpon)
    public void onViewClicked() {
        // The activity, not this fragment, starts the screen, so the result goes to
        // MyCouponActivity.onActivityResult, which checks request code 1.
        Intent intent=new Intent(activity, ConvertCouponActivity.class);
        intent.putExtra("unit",activity.unit);
        activity.startActivityForResult(intent,1);
    }

    private void submitExperience(String curid) {
        // The request body is {"curid": curid}, sent to the unit's submit_experience API.
        Map<String, Object> param = new HashMap<>();
        param.put("curid", curid);
        String jsonString = new JSONObject(param).toJSONString();
        new Api(activity.unit.unitKey, "submit_experience", jsonString, new ApiCallBack() {
            @Override
            public void onResponse(String returnValue, boolean success) {
                // The loading indicator is stopped first on both the response path and the error
                // path.
                activity.loading.finish();
                LogUtil.logVerbose("提交答案结果：" + returnValue);

                JSONObject values = JsonUtil.parseJsonObject(returnValue);
                if (values == null) {
                    Alert.open("服务器忙");
                } else {
                    // The response carries its message at rt.d.msg and its success flag at rt.s.
                    // The message is shown either way, but both lists are refreshed only when s is
                    // true.
                    JSONObject rt = values.getJSONObject("rt");
                    JSONObject d = rt.getJSONObject("d");
                    Alert.open(d.getString("msg"));

                    if (rt.getBooleanValue("s")) {
                        refreshData();
                        activity.refreshDisable();
                    }

                }
            }

            @Override
            public void onError(String errorJsonString) {
                activity.loading.finish();
                Alert.open(errorJsonString);
            }
        }, activity).request();
        activity.loading.start();
    }

    /**
     * Wraps the coupon as {"constructParam": {"content": curCouponJson}}. content stays a JSON
     * string rather than a nested object.
     */
    private JSONObject buildConstructParam(String curCouponJson) {
        Map<String, Object> param = new HashMap<>();
        param.put("content", curCouponJson);

        JSONObject json = new JSONObject();
        json.put("constructParam", new JSONObject(param));
        return json;
    }
}
