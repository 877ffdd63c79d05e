/*
 * Shows the areas that belong to the current subject and returns the one the user taps. initData
 * reads subject and city from the unit's constructParam. initListeners starts constructUnitData,
 * and onConstructUnitData builds the screen from the returned JSON and the shared Pdu data pool. A
 * tap sends the choice back through the activity's Intent as a reload action.
 */
package cn.net.eldatia.zjt.units.user_area.page;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.AtyManager;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.units.user_area.adapter.SelectAreaAdapter;
import cn.net.eldatia.zjt.units.user_area.model.SelectAreaBean;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserAreaActivity extends BaseActivity {
    @BindView(R.id.iv_topbar_left)
    ImageView ivTopbarLeft;
    @BindView(R.id.tv_topbar_title)
    TextView tvTopbarTitle;
    @BindView(R.id.topbar_underline)
    View topbarUnderline;
    @BindView(R.id.usertitle_recyclist)
    RecyclerView usertitleRecyclist;
    /**
     * Filled in onConstructUnitData and handed to the adapter in a single addData call.
     */
    List<SelectAreaBean> areaBeans = new ArrayList<>();
    String subject;
    String city;

    @Override
    public void initData(Bundle savedInstanceState) {
        // subject must be present, because onConstructUnitData calls subject.equals. city may be
        // null; then key.equals(city) is false for every row and no row is marked selected.
        JSONObject unitParamsBean = JsonUtil.parseJsonObject(unit.constructParam);
        subject = unitParamsBean.getString("subject");
        city = unitParamsBean.getString("city");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_area_zjt;
    }

    @Override
    public void initViews(Bundle savedInstanceState, View rootView) {
        tvTopbarTitle.setTextSize(SkbApp.style.fontsize(36, false));
        tvTopbarTitle.setTextColor(Style.gray1);
        topbarUnderline.setVisibility(View.GONE);
    }

    @Override
    public void initListeners() {
        constructUnitData();
    }

    @Override
    public void onConstructUnitData(String ret, boolean ok, String msg) {
        //        基础信息加载
        JSONObject jresp = JsonUtil.parseJsonObject(ret);
        String title = JsonUtil.getStringByPath(jresp, "data.topbar.title");
        tvTopbarTitle.setText(title);
        String iconStr_left = JsonUtil.getStringByPath(jresp, "data.topbar.btn_left.icon");
        CommonUtil.loadBitmapInto(SkbApp.style.iconStr(iconStr_left), Style.gray2, ivTopbarLeft);
        //区域加载
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        usertitleRecyclist.setLayoutManager(linearLayoutManager);
        // Walks every group's child list looking for the entry whose key equals subject. The flag
        // lets the outer loop stop once the inner loop has found it. For example, subject "b" in
        // groups [[a],[b,c]] stops at group 1, child 0.
        JSONArray subjectgroup = Pdu.dataPool.getJsonArray("p.subjectgroup.subjectgroup");
        JSONObject zyj = null;
        boolean is = false;
        for (int i = 0; i < subjectgroup.size(); i++) {
            JSONObject jsonObject = subjectgroup.getJSONObject(i);
            JSONArray child = jsonObject.getJSONArray("child");
            for (int j = 0; j < child.size(); j++) {
                JSONObject childjsonObject = child.getJSONObject(j);
                String key = childjsonObject.getString("key");
                if (subject.equals(key)) {
                    zyj = childjsonObject;
                    is = true;
                    break;
                }
            }
            if (is) {
                break;
            }
        }
        // If subject is in no group, zyj stays null. With assertions enabled this assert fails;
        // with them off, the next line throws a NullPointerException.
        assert zyj != null;
        JSONArray area = zyj.getJSONArray("area");
//        对比所有地区
        JSONArray areas = Pdu.dataPool.getJsonArray("p.area.area");
        // Keeps the order of the subject's own area key list and looks up each key in the global
        // area table to get its name. Keys missing from the table are skipped, and only the key
        // equal to city is selected. For example, area [k2,k1], table [k1:A,k2:B] and city k1 give
        // row B unselected, then row A selected.
        for (int i = 0; i < area.size(); i++) {
            String key = area.getString(i);
            for (int j = 0; j < areas.size(); j++) {
                String key1 = areas.getJSONObject(j).getString("key");
                if (key.equals(key1)) {
                    SelectAreaBean selectAreaBean = new SelectAreaBean();
                    selectAreaBean.name = areas.getJSONObject(j).getString("name");
                    selectAreaBean.key = areas.getJSONObject(j).getString("key");
                    selectAreaBean.select = key.equals(city);
                    areaBeans.add(selectAreaBean);
                    break;
                }
            }
        }
        SelectAreaAdapter areaAdapter = new SelectAreaAdapter(R.layout.item_select_area_zjt);
        usertitleRecyclist.setAdapter(areaAdapter);
        areaAdapter.addData(areaBeans);

        areaAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The options string is "city,<key>,<position>". When the stored subjectgroup
                // setting is an empty string, a fourth part is appended. For example, key k1
                // tapped at row 2 gives "city,k1,2". levelNam must not be null, because equals is
                // called on it.
                String levelNam = Pdu.dataPool.getString("p.user.setting.subjectgroup");
                SelectAreaBean dataBean = (SelectAreaBean) adapter.getData().get(position);
                Intent intent = activity.getIntent();
                intent.putExtra("action", "reload");
                if (!levelNam.equals("")) {
                    intent.putExtra("options", "city," + dataBean.key + "," + position);
                } else {
                    intent.putExtra("options", "city," + dataBean.key + "," + position + "," + "首次注册根据地区筛选");
                }
                AtyManager.getInstance().removeUnitActivity(unit.unitKey, intent);
            }
        });
    }

    @Override
    public void reload(String actionsheetParams) {

    }

    /**
     * Tapping the left topbar area closes the screen without sending back any area.
     */
    @OnClick(R.id.ll_topbar_Left)
    public void onViewClicked() {
        finish();
    }
}
