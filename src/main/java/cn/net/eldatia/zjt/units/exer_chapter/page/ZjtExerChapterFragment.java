/*
 * Shows one subject's chapter tree of exercise points in a list and lets the user start practice
 * or reset progress from a bottom popup. buildItems reads the three-level node array for
 * subjectKey from the "p.point" JSON. It attaches each node's done, wrong and consolidate counts
 * from the user-progress data and adds each child's counts into its parent. Tapping a row stores
 * that node's point, sg and sp keys and toggles the popup, whose buttons come from the activity's
 * page data. initView must run before loadData, because the row-click handler set in loadData uses
 * titleView and popupWindow.
 */
package cn.net.eldatia.zjt.units.exer_chapter.page;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.model.PopOptionsBtnBean;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.pdu.widget.Confirm;
import cn.net.eldatia.zjt.ui.adapter.PopOptionsAdapter;
import cn.net.eldatia.zjt.ui.base.BaseFragment;
import cn.net.eldatia.zjt.units.exer_chapter.adapter.ZjtExerChapterAdapter;
import cn.net.eldatia.zjt.units.home.model.ExerBean0;
import cn.net.eldatia.zjt.units.home.model.ExerBean1;
import cn.net.eldatia.zjt.units.home.model.ExerBean2;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.ScreenUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ZjtExerChapterFragment extends BaseFragment implements RecyclerArrayAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private String pointListJson;
    private String cmdType;
    private String cmdParam;
    /**
     * Read from the "param2" argument and handed to the activity as currentPosition when the user
     * resets data.
     */
    private int index;
    public String subjectKey;
    /**
     * Fetched once, when the fragment object is constructed; loadData does not fetch it again, so
     * every reload builds the tree from this same object.
     */
    JSONObject pointData = Pdu.dataPool.getJsonObject("p.point");
    private ZjtExerChapterActivity activity;
    private ZjtExerChapterAdapter adapter;
    private View emptyView;
    private String emptyText;
    private PopupWindow popupWindow;
    private PopOptionsAdapter popOptionsAdapter;
    private TextView titleView;
    public String pointKey;
    public String sgKey;
    public String spKey;
    private ArrayList<MultiItemEntity> items;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root view takes no layout params from the container.
        View view = inflater.inflate(R.layout.fragment_recyclerview_zjt, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ZjtExerChapterActivity; any other host makes this cast throw
        // ClassCastException.
        this.activity = (ZjtExerChapterActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, subjectKey stays null and index stays 0, so buildItems asks pointData
        // for a null key.
        if (getArguments() != null) {
            subjectKey = getArguments().getString("param1");
            index = getArguments().getInt("param2");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        loadData();

    }

    private void initView() {
        // Called again whenever the view is recreated; the empty view and the options adapter are
        // built only the first time and reused after that.
        emptyText = JsonUtil.getStringByPath(activity.pageData, "data.pointlist.noitem");
        if (emptyView == null) {
            emptyView = CommonUtil.createEmptyView(emptyText);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        View popView = View.inflate(activity, R.layout.view_pop_exer_options_zjt, null);
        titleView = (TextView) popView.findViewById(R.id.tv_pop_title);
        EasyRecyclerView easyRecyclerView = (EasyRecyclerView) popView.findViewById(R.id.erv_btn);
        titleView.setTextColor(Style.gray2);
        titleView.setTextSize(SkbApp.style.fontsize(28, false));
        //设置布局管理器
        easyRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        int screenHeight = ScreenUtils.getScreenHeight();
        // The option list is given a fixed height of 15% of the screen height, e.g. 1920 px gives
        // 288 px.
        easyRecyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.15f)));
        //设置分割线
        easyRecyclerView.addItemDecoration(new DividerDecoration(Style.gray4, 1,
                DensityUtil.dip2px(activity, 44), 0));
        if (popOptionsAdapter == null) {
            popOptionsAdapter = new PopOptionsAdapter(activity);
            easyRecyclerView.setAdapter(popOptionsAdapter);
        } else {
            easyRecyclerView.setAdapter(popOptionsAdapter);
            popOptionsAdapter.notifyDataSetChanged();
        }

        List<PopOptionsBtnBean> btnList = JsonUtil.parseArray(JsonUtil.getStringByPath(activity.pageData, "data.pointlist.btn_list"), PopOptionsBtnBean.class);
        // Clearing before addAll keeps the buttons from being added twice when initView runs again
        // on a recreated view.
        popOptionsAdapter.clear();
        popOptionsAdapter.addAll(btnList);

        popOptionsAdapter.setOnItemClickListener(this);
        // A new popup is built on every initView, wrapping the freshly inflated popView.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.setting_anim);
        // Undoes the 0.5 dimming applied in togglePopupWindow, however the popup is closed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });

    }

    /**
     * Can be called again to reload. It re-reads cmdType and cmdParam from the page data, which
     * discards the keys that onItemClick wrote into cmdParam earlier.
     */
    public void loadData() {
        pointListJson = JsonUtil.getStringByPath(activity.pageData, "data.pointlist");
        cmdType = JsonUtil.getStringByPath(JsonUtil.parseJsonObject(pointListJson), "btn_doexercise.cmd_click.cmdType");
        cmdParam = JsonUtil.getStringByPath(JsonUtil.parseJsonObject(pointListJson), "btn_doexercise.cmd_click.param");
        // The tree is rebuilt from pointData, but loadProgress reads the progress counts from the
        // data pool again on every call.
        items = buildItems(subjectKey);
        if (adapter == null) {
            adapter = new ZjtExerChapterAdapter(items, recyclerView, pointListJson, activity, subjectKey);
            recyclerView.setAdapter(adapter);
            adapter.setEmptyView(emptyView);
        } else {
            // Attached again only to a newly inflated list, so a reload keeps the list's scroll.
            if (recyclerView.getAdapter() != adapter) recyclerView.setAdapter(adapter);
            adapter.setNewData(items);
        }
        // The row-click listener is set again on every load; it only records the tapped node's
        // keys and title for the popup's button handler.
        adapter.setOnItemClick(new ZjtExerChapterAdapter.OnItemClick() {
            @Override
            public void onItemClick(String point, String sg_key, String sp_key, String name, String title) {
                titleView.setText(title);
                pointKey = point;
                spKey = sp_key;
                sgKey = sg_key;
                togglePopupWindow();
            }
        });

    }

    private void togglePopupWindow() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            // Anchored to the activity's appbar, but the gravity places the popup at the bottom of
            // the window, centered horizontally.
            popupWindow.showAtLocation(activity.appbar, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // dim the window shortly after the popup appears
            Observable.timer(300, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    if (popupWindow.isShowing()) {
                        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                        lp.alpha = 0.5f;
                        activity.getWindow().setAttributes(lp);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the popup so it does not stay on screen after the list view it belongs to is
        // gone.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onItemClick(int position) {
        PopOptionsBtnBean itemData = popOptionsAdapter.getItem(position);
        // Only the "doexercise" and "reset_data" button types do anything; any other type leaves
        // the popup open.
        switch (itemData.type) {
            case "doexercise"://进入做题界面
                // Each key is written into the cmdParam field at "options.constructParam.<key>".
                // The field keeps these values until loadData reads it again.
                cmdParam = putConstructParam(cmdParam, "point", pointKey);
                cmdParam = putConstructParam(cmdParam, "sg_key", sgKey);
                cmdParam = putConstructParam(cmdParam, "sp_key", spKey);
                cmdParam = putConstructParam(cmdParam, "subject_key", subjectKey);
                Pdu.commandExecutor.execute(activity, cmdType, cmdParam);
                popupWindow.dismiss();
                break;
            case "reset_data"://重置数据
                if (popupWindow != null) popupWindow.dismiss();
                String title = JsonUtil.getStringByPath(activity.pageData, "data.confirm.title");
                String buttons = JsonUtil.getStringByPath(activity.pageData, "data.confirm.btns");
                // The activity is told which page started the reset before the confirm dialog
                // opens.
                activity.currentPosition = index;
                Confirm.open(activity, title, "", buttons);
                break;

        }
    }

    /**
     * Example: key "point" gives the path "options.constructParam.point", set to val inside the
     * params JSON string.
     */
    private String putConstructParam(String params, String key, String val) {
        String option = "options.constructParam." + key;
        return Pdu.dataPool.setValueByPath(params, option, val);
    }

    /**
     * Builds level-0 nodes from pointData's array under keys, each with level-1 children and each
     * of those with level-2 children, taken from the "child" arrays. A missing array at any level
     * ends that loop, so a missing subject gives an empty list.
     */
    private ArrayList<MultiItemEntity> buildItems(String keys) {
        ArrayList<MultiItemEntity> items = new ArrayList<>();
        if (pointData != null) {
            JSONArray lvArr = pointData.getJSONArray(keys);
            for (int i = 0; lvArr != null && i < lvArr.size(); i++) {
                ExerBean0 lv0 = new ExerBean0();
                JSONObject lv0JsonData = lvArr.getJSONObject(i);
                lv0.sg_key = lv0JsonData.getString("sg_key");
                lv0.key = lv0JsonData.getString("key");
                lv0.name = lv0JsonData.getString("name");
                lv0.questiontotal = lv0JsonData.getString("questiontotal");
                lv0.sp_key = lv0JsonData.getString("sp_key");
                JSONArray lv1Arr = lv0JsonData.getJSONArray("child");
                // loadProgress runs before the children are added because it overwrites the
                // counts. Example: a level-1 node with done 2 and children with done 3 and 4 ends
                // with done 9.
                lv0 = loadProgress(lv0);
                for (int j = 0; lv1Arr != null && j < lv1Arr.size(); j++) {
                    JSONObject lv1JsonData = lv1Arr.getJSONObject(j);
                    ExerBean1 lv1 = new ExerBean1();
                    lv1.sg_key = lv1JsonData.getString("sg_key");
                    lv1.key = lv1JsonData.getString("key");
                    lv1.name = lv1JsonData.getString("name");
                    lv1.questiontotal = lv1JsonData.getString("questiontotal");
                    lv1.sp_key = lv1JsonData.getString("sp_key");
                    JSONArray lv2Arr = lv1JsonData.getJSONArray("child");
                    lv1 = loadProgress(lv1);
                    for (int k = 0; lv2Arr != null && k < lv2Arr.size(); k++) {
                        JSONObject lv2JsonData = lv2Arr.getJSONObject(k);
                        ExerBean2 lv2 = new ExerBean2();
                        lv2.sg_key = lv2JsonData.getString("sg_key");
                        lv2.key = lv2JsonData.getString("key");
                        lv2.name = lv2JsonData.getString("name");
                        lv2.questiontotal = lv2JsonData.getString("questiontotal");
                        lv2.sp_key = lv2JsonData.getString("sp_key");
                        lv2 = loadProgress(lv2);
                        lv1.done += lv2.done;
                        lv1.wrong += lv2.wrong;
                        lv1.consolidate += lv2.consolidate;
                        lv1.addSubItem(lv2);
                    }
                    // childSize is 0 when the node has no child array.
                    lv1.childSize = lv2Arr == null ? 0 : lv2Arr.size();
                    lv0.done += lv1.done;
                    lv0.wrong += lv1.wrong;
                    lv0.consolidate += lv1.consolidate;
                    lv0.addSubItem(lv1);
                }
                lv0.childSize = lv1Arr == null ? 0 : lv1Arr.size();
                items.add(lv0);
            }
        }
        return items;
    }

    /**
     * 专门来获取数据
     */
    private ExerBean0 loadProgress(ExerBean0 data) {
        // Example: key "c1" reads "p.user.process.exercise.chapter.point.c1". If that object
        // exists, fastjson's getIntValue gives 0 for any missing field; if it is absent, the
        // counts are left unchanged.
        JSONObject point = Pdu.dataPool.getJsonObject("p.user.process.exercise.chapter.point" + "." + data.key);
        if (point != null) {
            data.done = point.getIntValue("done");
            data.consolidate = point.getIntValue("consolidate");
            data.wrong = point.getIntValue("wrong");
        }
        return data;
    }

    /**
     * Same lookup as the ExerBean0 overload, for level-1 nodes.
     */
    private ExerBean1 loadProgress(ExerBean1 data) {
        JSONObject point = Pdu.dataPool.getJsonObject("p.user.process.exercise.chapter.point" + "." + data.key);
        if (point != null) {
            data.done = point.getIntValue("done");
            data.consolidate = point.getIntValue("consolidate");
            data.wrong = point.getIntValue("wrong");
        }
        return data;
    }

    /**
     * Same lookup as the ExerBean0 overload, for level-2 nodes.
     */
    private ExerBean2 loadProgress(ExerBean2 data) {
        JSONObject point = Pdu.dataPool.getJsonObject("p.user.process.exercise.chapter.point" + "." + data.key);
        if (point != null) {
            data.done = point.getIntValue("done");
            data.consolidate = point.getIntValue("consolidate");
            data.wrong = point.getIntValue("wrong");
        }
        return data;
    }

}
