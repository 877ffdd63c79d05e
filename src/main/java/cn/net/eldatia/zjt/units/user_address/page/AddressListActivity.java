/*
 * Shows the user's saved addresses from the shared data pool in a list, and lets the user add one
 * or, in select mode, pick one. Page text, icons and the back command come from a JSON page
 * description handled in onConstructUnitData, which also builds the adapter and loads the list,
 * while reload only refreshes the list. loadAddresses marks as selected the address that matches
 * the unit's construction parameters. The left bar button and the back key run the same configured
 * command, the add button opens AddressEditActivity with the edit page's JSON, and in select mode
 * an item click returns the chosen address as JSON.
 */
package cn.net.eldatia.zjt.units.user_address.page;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.model.AddressBean;
import cn.net.eldatia.zjt.pdu.utils.AtyManager;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.units.user_address.adapter.AddressAdapter;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.widgets.StateButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.List;

/**
 * Description：地址列表页面
 */
public class AddressListActivity extends BaseActivity
        implements RecyclerArrayAdapter.OnItemClickListener {

    @BindView(R.id.iv_topbar_left)
    ImageView ivTopbarLeft;
    @BindView(R.id.ll_topbar_Left)
    LinearLayout llTopbarLeft;
    @BindView(R.id.tv_topbar_title)
    TextView tvTopbarTitle;
    @BindView(R.id.iv_topbar_middle)
    ImageView ivTopbarMiddle;
    @BindView(R.id.ll_middle_type1)
    LinearLayout llMiddleType1;
    @BindView(R.id.stl_middle)
    SmartTabLayout stlMiddle;
    @BindView(R.id.ll_middle_type2)
    LinearLayout llMiddleType2;
    @BindView(R.id.fl_topbar_middle)
    FrameLayout flTopbarMiddle;
    @BindView(R.id.iv_topbar_right)
    ImageView ivTopbarRight;
    @BindView(R.id.tv_topbar_right)
    TextView tvTopbarRight;
    @BindView(R.id.ll_topbar_right)
    LinearLayout llTopbarRight;
    @BindView(R.id.topbar_underline)
    View topbarUnderline;
    @BindView(R.id.bar_layout)
    RelativeLayout barLayout;
    @BindView(R.id.erv_address)
    EasyRecyclerView ervAddress;
    @BindView(R.id.btn_add)
    StateButton btnAdd;
    @BindView(R.id.activity_address_list)
    LinearLayout activityAddressList;

    /**
     * Command type and parameter of the top bar's left button, read in onConstructUnitData and
     * shared by onClick and onBackPressed; they stay null until that page data has arrived.
     */
    private String leftCmdType;
    private String leftCmdParam;
    private AddressAdapter addressAdapter;
    /**
     * Read from the unit's construction parameters; only the value "select" makes item clicks
     * return an address.
     */
    private String action;
    /**
     * The pages.address_edit JSON kept as a string and passed both to the adapter and to the edit
     * screen.
     */
    private String editData;

    @Override
    public void reload(String options) {
        // Re-reads the addresses without rebuilding the page, so it relies on addressAdapter
        // already having been created in onConstructUnitData.
        loadAddresses();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        JSONObject jsonObject = JsonUtil.parseJsonObject(unit.constructParam);
        action = jsonObject.getString("action");
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_address_list_zjt;
    }

    @Override
    public void initViews(Bundle savedInstanceState, View contentView) {
        ButterKnife.bind(this, contentView);
        tvTopbarTitle.setTextSize(SkbApp.style.fontsize(36, false));
        tvTopbarTitle.setTextColor(Style.gray1);

        barLayout.setBackgroundColor(Style.white1);//顶栏背景
        topbarUnderline.setBackgroundColor(Style.gray4);//下划线
        activityAddressList.setBackgroundColor(Style.gray5);//页面背景

        btnAdd.setTextSize(SkbApp.style.fontsize(36, false));
        btnAdd.setStateBackgroundColor(Style.themeA1, Style.themeA2, Style.themeA2);
        btnAdd.setStateTextColor(Style.white1, Style.themeA3, Style.themeA3);

        ervAddress.setLayoutManager(new LinearLayoutManager(this));
        ervAddress.addItemDecoration(
                new DividerDecoration(Style.gray4, 1));
    }


    @Override
    public void initListeners() {
        // No listeners are set here because clicks are bound through @OnClick; this step starts
        // loading the unit's page data instead.
        constructUnitData();
    }

    @Override
    public void onConstructUnitData(String data, boolean success, String id) {
        // Expects data.pages to hold both an address_list and an address_edit object; list.icon,
        // list.noitem and btn_create inside address_list are also read below.
        JSONObject addresspage = JsonUtil.parseJsonObject(data);
        JSONObject address_list = addresspage.getJSONObject("data").getJSONObject
                ("pages").getJSONObject("address_list");
        editData = addresspage.getJSONObject("data").getJSONObject
                ("pages").getJSONObject("address_edit").toJSONString();

        //设置导航栏
        leftCmdType = JsonUtil.getStringByPath(address_list, "topbar.btn_left.cmd_click" +
                ".cmdType");
        leftCmdParam = JsonUtil.getStringByPath(address_list, "topbar.btn_left" +
                ".cmd_click.param");
        String pageTitle = JsonUtil.getStringByPath(address_list, "topbar.title");
        tvTopbarTitle.setText(pageTitle);

        String pageLeftBtnIcon = JsonUtil.getStringByPath(address_list, "topbar.btn_left.icon");
        CommonUtil.loadBitmapInto(SkbApp.style.iconStr(pageLeftBtnIcon), Style.gray2, ivTopbarLeft);

        //列表
        String iconStr = address_list.getJSONObject("list").getJSONObject("icon").toJSONString();
        // The adapter is made only on the first call and reused afterwards, so it keeps its item
        // click listener.
        if (addressAdapter == null) {
            addressAdapter = new AddressAdapter(this, iconStr, editData);
            ervAddress.setAdapter(addressAdapter);
            addressAdapter.setOnItemClickListener(this);
        } else {
            addressAdapter.notifyDataSetChanged();
        }
        loadAddresses();

        //列表为空时的空视图
        View emptyView = CommonUtil.createEmptyView(
                address_list.getJSONObject("list").getJSONObject("noitem").toJSONString());
        ervAddress.setEmptyView(emptyView);

        //新建按钮
        String addText = address_list.getJSONObject("btn_create").getString("label");
        // Two spaces separate the plus sign from the label, so a label "New" shows as "+  New".
        btnAdd.setText("+  " + addText);
    }

    /**
     * 加载地址数据
     */
    private void loadAddresses() {
        // The addresses come from the shared data pool key p.user.address, while the current
        // choice comes from the construction parameters read below.
        List<AddressBean> addressBeen = JsonUtil.parseArray(Pdu.dataPool.getString
                ("p.user.address"), AddressBean.class);
        JSONObject jsonObject = JsonUtil.parseJsonObject(unit.constructParam);
        String consignee = jsonObject.getString("consignee");
        String phone = jsonObject.getString("phone");
        String text = jsonObject.getString("text");
        String address = jsonObject.getString("address");

        for (int i = 0; i < addressBeen.size(); i++) {
            AddressBean addressBean = addressBeen.get(i);
            // All four fields must match exactly, and the loop stops at the first match, so with
            // duplicate entries only the earliest one is marked.
            if (addressBean.consignee.equals(consignee)
                    && addressBean.phone.equals(phone)
                    && addressBean.text.equals(text)
                    && addressBean.address.equals(address)) {
                addressBean.select = true;
                break;
            }
        }

        // Clearing first makes each load replace the shown list instead of appending to it.
        addressAdapter.clear();
        addressAdapter.addAll(addressBeen);
    }

    @OnClick({R.id.ll_topbar_Left, R.id.btn_add})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_topbar_Left:
                // What the left button does is set entirely by the command read from the page
                // JSON.
                Pdu.commandExecutor.execute(this, leftCmdType, leftCmdParam);
                break;
            case R.id.btn_add://添加
                Intent intent = new Intent(this, AddressEditActivity.class);
                intent.putExtra("unit", unit);
                intent.putExtra("type", 1);
                intent.putExtra("editData", editData);
                startActivityForResult(intent, 15);
                break;
        }
    }


    @Override
    public void onItemClick(int position) {
        AddressBean address = addressAdapter.getItem(position);
        //选择地址来提交
        if ("select".equals(action)) {
            Intent intent = getIntent();
            // The chosen address goes back as JSON under options, with action reload, on this
            // activity's own intent, which is handed to AtyManager together with the unit key.
            intent.putExtra("action", "reload");
            intent.putExtra("options", JSON.toJSONString(address));
            AtyManager.getInstance().removeUnitActivity(unit.unitKey, intent);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key runs the same command as the top bar's left button, so both leave the page
        // the same way; super is not called.
        Pdu.commandExecutor.execute(this, leftCmdType, leftCmdParam);
    }
}
