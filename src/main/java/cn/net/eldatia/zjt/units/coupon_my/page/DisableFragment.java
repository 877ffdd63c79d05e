/*
 * Lists the user's coupons that can no longer be used. From the pool under "p.user.coupon" it
 * takes each coupon marked used == 1 and each other one whose pd_to time has passed. These are
 * shown through MyDisCouponAdapter, with an empty-state view when none qualify. The host must be a
 * MyCouponActivity, captured in onAttach and read for couponJson, the empty text and context. The
 * view is built once; refreshData re-filters the pool into the existing adapter.
 */
package cn.net.eldatia.zjt.units.coupon_my.page;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.units.coupon_my.adapter.MyDisCouponAdapter;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.LogUtil;
import cn.net.eldatia.zjt.utils.RecyclerViewNoBugLinearLayoutManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class DisableFragment extends Fragment {

    private String param1;
    private String param2;
    private String param3;

    /**
     * The three strings go into the arguments Bundle, so Android restores them when it re-creates
     * the fragment; onCreate reads them back.
     */
    public static DisableFragment newInstance (String param1, String param2, String param3) {
        DisableFragment fragment = new DisableFragment ();
        Bundle args = new Bundle ();
        args.putString ("param1", param1);
        args.putString ("param2", param2);
        args.putString ("param3", param3);
        fragment.setArguments (args);
        return fragment;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        if (getArguments () != null) {
            param1 = getArguments ().getString ("param1");
            param2 = getArguments ().getString ("param2");
            param3 = getArguments ().getString ("param3");
        }
    }

    /**
     * Host set in onAttach; attaching to any other activity type fails at that cast.
     */
    MyCouponActivity activity;
    Unbinder unbinder;
    private View rootView;
    @BindView(R.id.recyclerView)
    RecyclerView rv;
    @BindView(R.id.fl_no_item)
    FrameLayout flNoItem;
    JSONObject couponData;
    MyDisCouponAdapter adapter;

    @Override
    public View onCreateView (LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The root view is inflated only once and then reused, and bound on every call. On later
        // calls it is first detached from its old parent, since a view can have only one parent.
        if (rootView == null) {
            rootView = layoutInflater.inflate (R.layout.fragment_recyclerview_zjt, null);
            unbinder = ButterKnife.bind (this, rootView);
            // Runs only on the first pass, after onAttach has set activity, so the empty view and
            // adapter are not added again when rootView is reused.
            bindActivityData ();
            initRecyclerView ();
        } else {
            if ((ViewGroup) rootView.getParent () != null) {
                LogUtil.logDebug("loadingPage已经不为空了: parent: " + rootView.getParent ().getClass ().getSimpleName ());
            }
            CommonUtil.removeFromParent (rootView);
            unbinder = ButterKnife.bind (this, rootView);
        }
        return rootView;
    }

    private void bindActivityData () {
        couponData = activity.couponJson;
    }

    private void initRecyclerView () {
        View view = CommonUtil.createEmptyView(activity.noItemText);
        flNoItem.addView (view);
        // 20dp of padding on left, top and right, converted for screen density, e.g. 60 px at
        // density 3; the bottom stays 0.
        rv.setPadding (DensityUtil.dip2px (activity, 20), DensityUtil.dip2px (activity, 20), DensityUtil.dip2px (activity, 20), 0);
        rv.setLayoutManager (new RecyclerViewNoBugLinearLayoutManager (activity));
        JSONArray currentData = new JSONArray ();
        JSONArray data = Pdu.dataPool.getJsonArray ("p.user.coupon");
        for (int i = 0; i < data.size (); i++) {
            JSONObject jsonObject = data.getJSONObject (i);
            if (jsonObject.getIntValue ("used") == 1) {// 已使用
                currentData.add (jsonObject);
            } else {
                // pd_to is in seconds, hence the factor of 1000 against the millisecond clock; a
                // missing pd_to reads as 0 and counts as expired.
                if (jsonObject.getLongValue ("pd_to") * 1000 < System.currentTimeMillis ()) {// 过期
                    currentData.add (jsonObject);
                }
            }
        }
        adapter = new MyDisCouponAdapter (activity, currentData);
        rv.setAdapter (adapter);
        updateEmptyView (currentData);
    }

    private void updateEmptyView (JSONArray data) {
        if (data.size () > 0) {
            flNoItem.setVisibility (View.GONE);
        } else {
            flNoItem.setVisibility (View.VISIBLE);
        }
    }

    @Override
    public void onAttach (Context context) {
        super.onAttach (context);
        activity = (MyCouponActivity) context;
    }


    /**
     * Reapplies initRecyclerView's filter to the current pool and swaps the result into the
     * existing adapter. It needs the adapter from the first onCreateView.
     */
    public void refreshData () {
        JSONArray currentData = new JSONArray ();
        JSONArray data = Pdu.dataPool.getJsonArray ("p.user.coupon");
        for (int i = 0; i < data.size (); i++) {
            JSONObject jsonObject = data.getJSONObject (i);
            if (jsonObject.getIntValue ("used") == 1) {// 已使用
                currentData.add (jsonObject);
            } else {
                if (jsonObject.getLongValue ("pd_to") * 1000 < System.currentTimeMillis ()) {// 过期
                    currentData.add (jsonObject);
                }
            }
        }
        adapter.setData (currentData);
        updateEmptyView (currentData);
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView ();
        // Releases the bindings made by each onCreateView; rootView itself is kept and re-bound
        // when the view is created again.
        unbinder.unbind ();
    }
}
