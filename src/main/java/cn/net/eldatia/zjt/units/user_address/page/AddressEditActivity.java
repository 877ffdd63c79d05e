/*
 * Lets the user fill in or edit a delivery address and saves it through the unit's "save" API. The
 * page's title, labels, placeholders and back command come from a JSON page config, which
 * bindPageConfig applies. That config is taken either from the editData bundle string or from
 * data.pages.address_edit in unit data. When a curData address string is present, the same method
 * also fills the form from it. Region text is entered only through a bottom-sheet picker that
 * joins the four selected levels. On save, the four text fields are checked in order and sent as
 * one JSON object; when the action is "select", the saved address is passed back as reload options
 * while the unit activity is removed.
 */
package cn.net.eldatia.zjt.units.user_address.page;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.net.dratelix.pdu.Pdu;
import cn.net.dratelix.pdu.api.Api;
import cn.net.dratelix.pdu.api.ApiCallBack;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.model.AddressBean;
import cn.net.eldatia.zjt.pdu.utils.AtyManager;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.pdu.widget.Alert;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.units.user_address.widget.AddressSelector;
import cn.net.eldatia.zjt.units.user_address.widget.BottomDialog;
import cn.net.eldatia.zjt.units.user_address.widget.OnAddressSelectedListener;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.widgets.StateButton;
import cn.net.eldatia.zjt.widgets.switchbutton.SwitchButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

/**
 * Implements both picker callbacks itself, so the one BottomDialog built in showRegionDialog
 * reports selection and close back to this activity.
 */
public class AddressEditActivity extends BaseActivity implements AddressSelector.OnDialogCloseListener, OnAddressSelectedListener {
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
    @BindView(R.id.tv_consignee_des)
    TextView tvConsigneeDes;
    @BindView(R.id.et_consignee)
    EditText etConsignee;
    @BindView(R.id.underline)
    View underline;
    @BindView(R.id.tv_phone_des)
    TextView tvPhoneDes;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.underline2)
    View underline2;
    @BindView(R.id.tv_region_des)
    TextView tvRegionDes;
    @BindView(R.id.et_region)
    TextView etRegion;
    @BindView(R.id.ll_region)
    LinearLayout llRegion;
    @BindView(R.id.underline3)
    View underline3;
    @BindView(R.id.tv_address_des)
    TextView tvAddressDes;
    @BindView(R.id.et_address)
    EditText etAddress;
    @BindView(R.id.underline4)
    View underline4;
    @BindView(R.id.tv_default_des)
    TextView tvDefaultDes;
    @BindView(R.id.switch_default_address)
    SwitchButton switchDefaultAddress;
    @BindView(R.id.ll_default)
    LinearLayout llDefault;
    @BindView(R.id.underline5)
    View underline5;
    @BindView(R.id.btn_save)
    StateButton btnSave;
    @BindView(R.id.activity_address_edit)
    LinearLayout activityAddressEdit;
    @BindView(R.id.ll_consignee)
    LinearLayout llConsignee;
    @BindView(R.id.ll_phone)
    LinearLayout llPhone;
    @BindView(R.id.ll_address)
    LinearLayout llAddress;
    /**
     * Command type and parameter read from topbar.btn_left.cmd_click; both the top-bar left button
     * and the system back key execute them, and they stay null until bindPageConfig runs.
     */
    private String leftCmdType;
    private String leftCmdParam;
    /**
     * Sent as "type" in the save request; it is read from the construct param, then replaced by a
     * bundle "type" value other than -1.
     */
    private int addressType;
    /**
     * Page config JSON string; when non-empty, initListeners binds it directly instead of loading
     * unit data.
     */
    private String editData;
    /**
     * Existing address JSON used to prefill the form; when it is empty the form starts blank.
     */
    private String curData;
    /**
     * Set only from curData, so an address saved without curData is sent with a null id.
     */
    private String addressId;
    /**
     * Created on the first tap on the region field and kept for later taps.
     */
    private BottomDialog regionDialog;
    /**
     * Trimmed values captured by submitAddress as it validates, so the response callback can
     * rebuild the address from them.
     */
    private String consignee;
    private String region;
    private String address;
    private String phone;
    /**
     * Construct-param action; only "select" makes a successful save hand the address back.
     */
    private String action;

    @Override
    public void reload(String options) {
        // Reloads through the unit-data path, so a reload re-applies the labels and, if curData is
        // set, the prefill; the options string is not used.
        constructUnitData();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The construct param supplies action and type; the bundle passed in can override type and
        // is the only source of editData and curData. A stored type of -1 counts as absent, so -1
        // cannot be restored as a type.
        JSONObject jsonObject = JsonUtil.parseJsonObject(unit.constructParam);
        action = jsonObject.getString("action");
        addressType = jsonObject.getIntValue("type");
        int addressType = savedInstanceState.getInt("type", -1);
        if (addressType != -1) {
            this.addressType = addressType;
        }
        editData = savedInstanceState.getString("editData");
        curData = savedInstanceState.getString("curData");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_address_edit_zjt;
    }

    @Override
    public void initViews(Bundle savedInstanceState, View rootView) {
        // Binding must come before the styling below, since every view field is null until
        // ButterKnife fills it.
        ButterKnife.bind(this, rootView);
        // Font sizes go through SkbApp.style.fontsize from a base value: 36 for the title and save
        // button, 32 for form text and labels.
        tvTopbarTitle.setTextSize(SkbApp.style.fontsize(36, false));
        tvTopbarTitle.setTextColor(Style.gray1);
        barLayout.setBackgroundColor(Style.white1);
        topbarUnderline.setBackgroundColor(Style.gray4);
        activityAddressEdit.setBackgroundColor(Style.gray5);

        etConsignee.setTextSize(SkbApp.style.fontsize(32, false));
        etConsignee.setHintTextColor(Style.gray3);
        etConsignee.setTextColor(Style.black1);
        etPhone.setTextSize(SkbApp.style.fontsize(32, false));
        etPhone.setHintTextColor(Style.gray3);
        etPhone.setTextColor(Style.black1);
        etRegion.setTextSize(SkbApp.style.fontsize(32, false));
        etRegion.setHintTextColor(Style.gray3);
        etRegion.setTextColor(Style.black1);
        etAddress.setTextSize(SkbApp.style.fontsize(32, false));
        etAddress.setHintTextColor(Style.gray3);
        etAddress.setTextColor(Style.black1);

        llConsignee.setBackgroundColor(Style.white1);
        llPhone.setBackgroundColor(Style.white1);
        llRegion.setBackgroundColor(Style.white1);
        llAddress.setBackgroundColor(Style.white1);
        llDefault.setBackgroundColor(Style.white1);

        underline.setBackgroundColor(Style.gray4);
        underline2.setBackgroundColor(Style.gray4);
        underline3.setBackgroundColor(Style.gray4);
        underline4.setBackgroundColor(Style.gray4);
        underline5.setBackgroundColor(Style.gray4);

        tvDefaultDes.setTextSize(SkbApp.style.fontsize(32, false));
        tvAddressDes.setTextSize(SkbApp.style.fontsize(32, false));
        tvConsigneeDes.setTextSize(SkbApp.style.fontsize(32, false));
        tvRegionDes.setTextSize(SkbApp.style.fontsize(32, false));
        tvPhoneDes.setTextSize(SkbApp.style.fontsize(32, false));

        switchDefaultAddress.setTintColor(Style.themeA1);

        // 保存按钮
        btnSave.setTextSize(SkbApp.style.fontsize(36, false));
        // The save button takes three state colors with themeA1 first; the other two states share
        // a themeA2 background and themeA3 text.
        btnSave.setStateBackgroundColor(Style.themeA1, Style.themeA2, Style.themeA2);
        btnSave.setStateTextColor(Style.white1, Style.themeA3, Style.themeA3);

    }

    @Override
    public void initListeners() {
        // 没有传入页面配置时从单元数据加载
        if(TextUtils.isEmpty(editData)) {
            constructUnitData();
        } else {
            // editData is parsed and bound the same way as unit data, so both sources need the
            // same key layout: topbar, form_fields and btn_submit.
            JSONObject data = JsonUtil.parseJsonObject(editData);
            bindPageConfig(data);
        }
    }


    @Override
    public void onConstructUnitData(String result, boolean fromCache, String flag) {
        // The result must contain data, pages and address_edit, because each getJSONObject result
        // is dereferenced at once.
        JSONObject jsonObject = JsonUtil.parseJsonObject(result)
                .getJSONObject("data")
                .getJSONObject("pages")
                .getJSONObject("address_edit");
        bindPageConfig(jsonObject);
    }

    /**
     * Applies one page config to the views, then fills the form from curData if it is set. It
     * reads topbar.title, topbar.btn_left.icon and topbar.btn_left.cmd_click as dotted paths. It
     * also expects a form_fields object holding consignee, phone, region, address and default
     * entries, plus a btn_submit object.
     */
    private void bindPageConfig(JSONObject pageConfig) {
        leftCmdType = JsonUtil.getStringByPath(pageConfig, "topbar.btn_left.cmd_click.cmdType");
        leftCmdParam = JsonUtil.getStringByPath(pageConfig, "topbar.btn_left.cmd_click.param");
        String title = JsonUtil.getStringByPath(pageConfig, "topbar.title");
        tvTopbarTitle.setText(title);
        String leftIconName = JsonUtil.getStringByPath(pageConfig, "topbar.btn_left.icon");
        // The icon name is resolved through the style's icon lookup and drawn tinted with gray2.
        CommonUtil.loadBitmapInto(SkbApp.style.iconStr(leftIconName), Style.gray2, ivTopbarLeft);

        JSONObject formFields = pageConfig.getJSONObject("form_fields");
        // 收货人
        JSONObject consigneeJson = formFields.getJSONObject("consignee");
        String consigneeLabel = consigneeJson.getString("label");
        String consigneePlaceholder = consigneeJson.getString("placeholder");
        // Labels get a trailing colon, e.g. a label "Phone" shows as "Phone:".
        tvConsigneeDes.setText(consigneeLabel + ":");
        etConsignee.setHint(consigneePlaceholder);
        // 电话
        JSONObject phoneJson = formFields.getJSONObject("phone");
        String phoneLabel = phoneJson.getString("label");
        String phonePlaceholder = phoneJson.getString("placeholder");
        tvPhoneDes.setText(phoneLabel + ":");
        etPhone.setHint(phonePlaceholder);
        // 地区
        JSONObject regionJson = formFields.getJSONObject("region");
        String regionLabel = regionJson.getString("label");
        String regionPlaceholder = regionJson.getString("placeholder");
        tvRegionDes.setText(regionLabel + ":");
        // The region placeholder is set as a hint, since etRegion is a plain TextView filled by
        // the picker. A later curData value or picker selection replaces it.
        etRegion.setHint(regionPlaceholder);
        // 详细地址
        JSONObject addressJson = formFields.getJSONObject("address");
        String addressLabel = addressJson.getString("label");
        String addressPlaceholder = addressJson.getString("placeholder");
        tvAddressDes.setText(addressLabel + ":");
        etAddress.setHint(addressPlaceholder);
        // 设置默认地址
        JSONObject defaultJson = formFields.getJSONObject("default");
        String defaultLabel = defaultJson.getString("label");
        tvDefaultDes.setText(defaultLabel + ":");
        // 保存按钮
        JSONObject btnSubmitJson = pageConfig.getJSONObject("btn_submit");
        String btnSubmitLabel = btnSubmitJson.getString("label");
        btnSave.setText(btnSubmitLabel);
        // The prefill runs after the labels and hints are set, and it is also the only place
        // addressId gets a value for the save request.
        if (!TextUtils.isEmpty(curData)) {
            AddressBean addressBean = JsonUtil.parseObject(curData, AddressBean.class);
            addressId = addressBean.id;
            etConsignee.setText(addressBean.consignee);
            etPhone.setText(addressBean.phone);
            // Stored region text is shown with commas removed, e.g. "A,B,C" becomes "ABC", the
            // same unseparated form the picker produces.
            etRegion.setText(addressBean.text.replace(",", ""));
            etAddress.setText(addressBean.address);
            // For an address that is already default, the switch is turned on and the row that
            // toggles it by tap is hidden, so it is saved as default again.
            switchDefaultAddress.setChecked(addressBean.defaultX == 1);
            if (addressBean.defaultX == 1) {
                llDefault.setVisibility(View.GONE);
            }
        }
    }


    @OnClick({R.id.ll_topbar_Left, R.id.ll_region, R.id.ll_default, R.id.btn_save, R.id.et_region})
    public void onClick(View view) {
        // An id reaches this method only if it is also listed in the @OnClick annotation above.
        switch (view.getId()) {
            case R.id.ll_topbar_Left:
                // Runs the page-config command; before bindPageConfig both type and param are
                // null.
                Pdu.commandExecutor.execute(this, leftCmdType, leftCmdParam);
                break;
            case R.id.ll_region:
                break;
            // The picker opens from the region text view itself.
            case R.id.et_region:
                showRegionDialog();
                break;
            case R.id.ll_default:
                // A tap anywhere on the default row flips the switch, e.g. off becomes on.
                boolean checked = switchDefaultAddress.isChecked();
                switchDefaultAddress.setChecked(!checked);
                break;
            case R.id.btn_save:
                submitAddress();
                break;
        }
    }

    /**
     * Validation order is consignee, phone, region, address. The first value that is empty after
     * trim ("  " counts as empty) shows its alert and stops, so later fields are not read and no
     * request is sent.
     */
    private void submitAddress() {
        consignee = etConsignee.getText().toString().trim();
        if (TextUtils.isEmpty(consignee)) {
            Alert.open("收货人不能填写为空");
            return;
        }
        phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Alert.open("联系电话不能填写为空");
            return;
        }
        region = etRegion.getText().toString().trim();
        if (TextUtils.isEmpty(region)) {
            Alert.open("所在地区不能填写为空");
            return;
        }
        address = etAddress.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            Alert.open("详细地址不能填写为空");
            return;
        }
        // code is always sent as null, and text carries the displayed region string; default is 1
        // when the switch is on, otherwise 0.
        JSONObject param = new JSONObject();
        param.put("id", addressId);
        param.put("type", addressType);
        param.put("consignee", consignee);
        param.put("phone", phone);
        param.put("code", null);
        param.put("text", region);
        param.put("address", address);
        param.put("default", switchDefaultAddress.isChecked() ? 1 : 0);
        // The request uses this unit's key, the "save" operation and param as a JSON string.
        Api api = new Api(
                unit.unitKey,
                "save",
                param.toJSONString(),
                new ApiCallBack() {
                    @Override
                    public void onResponse(String result, boolean isCache) {
                        // Each callback finishes the loading indicator first, matching the single
                        // start call before the request.
                        loading.finish();
                        JSONObject json = JsonUtil.parseJsonObject(result);
                        // An unparsable result is reported as server busy; otherwise the boolean
                        // rt.s decides success.
                        if (json == null) {
                            Alert.open("服务器忙");
                        } else {
                            JSONObject rt = json.getJSONObject("rt");
                            boolean flag = rt.getBooleanValue("s");
                            if (flag) {
                                // On success with any other action nothing more happens here. For
                                // "select", the address is rebuilt from the submitted values, with
                                // the default flag read again from the switch. It is then attached
                                // as "options", with action "reload", to this activity's intent
                                // before removeUnitActivity is called with that intent.
                                if ("select".equals(action)) {
                                    AddressBean addressBean = new AddressBean();
                                    addressBean.address = address;
                                    addressBean.consignee = consignee;
                                    addressBean.phone = phone;
                                    addressBean.text = region;
                                    addressBean.id = addressId;
                                    addressBean.defaultX = switchDefaultAddress.isChecked() ? 1 : 0;
                                    String optionsStr = JSON.toJSONString(addressBean);
                                    Intent intent = getIntent();
                                    intent.putExtra("action", "reload");
                                    intent.putExtra("options", optionsStr);
                                    AtyManager.getInstance().removeUnitActivity(unit.unitKey, intent);
                                }
                            } else {
                                // On failure the message shown comes from rt.d.msg.
                                JSONObject data = rt.getJSONObject("d");
                                String msg = data.getString("msg");
                                Alert.open(msg);
                            }
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        loading.finish();
                        Alert.open(errorMsg);
                    }
                },
                this
        );
        // Loading starts before the request, so each callback's finish call has a matching start.
        loading.start();
        api.request();
    }

    @Override
    public void onBackPressed() {
        // Back does not call the superclass; it runs the same command as the top-bar left button.
        Pdu.commandExecutor.execute(this, leftCmdType, leftCmdParam);
    }

    private void showRegionDialog() {
        // Listener registration and styling happen only when the dialog is first created; later
        // taps just show it again.
        if (regionDialog != null) {
            regionDialog.show();
        } else {
            regionDialog = new BottomDialog(this);
            regionDialog.setOnAddressSelectedListener(this);
            regionDialog.setOnDialogCloseListener(this);
            regionDialog.setTabTextSize(14f);
            regionDialog.setIndicatorColor(Style.themeA1);
            regionDialog.setTabColor(Style.gray1);
            regionDialog.setSelectedTabColor(Style.themeA1);
            regionDialog.show();
        }
    }

    @Override
    public void onDialogClose() {
        // Guards a close callback arriving when no dialog exists yet.
        if (regionDialog != null) {
            regionDialog.dismiss();
        }
    }

    @Override
    public void onAddressSelected(String province, String city, String county, String street) {
        // Levels are joined with no separator, e.g. "P", "C", "X", "S" gives "PCXS"; the dialog is
        // then dismissed through onDialogClose.
        etRegion.setText(province + city + county + street);
        onDialogClose();
    }
}
