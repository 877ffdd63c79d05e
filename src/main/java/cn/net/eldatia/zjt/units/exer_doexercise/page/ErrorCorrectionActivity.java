/*
 * Form that lets the user report a problem with one question. The form's title, icons, checkbox
 * rows and hint all come from a JSON string passed in the bundle. initData stores the question id,
 * the correction JSON, the subject key and two keys from the unit's construct params. initViews
 * builds the UI from those values. The submit button starts disabled. Row checks and text edits
 * then keep it enabled exactly while at least one row is checked or the feedback text is
 * non-empty. Submitting sends the checked types, the text and the stored keys as a
 * "submit_correction" request, and the reply closes the form only on success.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.page;

import android.content.res.ColorStateList;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.net.dratelix.pdu.api.Api;
import cn.net.dratelix.pdu.api.ApiCallBack;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.pdu.widget.Alert;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.units.exer_doexercise.adapter.CorrectionAdapter;
import cn.net.eldatia.zjt.units.exer_doexercise.model.CorrectionBean;
import cn.net.eldatia.zjt.units.exer_doexercise.viewholder.CorrectionViewHolder;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.DrawableUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own text watcher, API callback and row listener, so edits, checks and server
 * replies all arrive here and share one submit-button state.
 */
public class ErrorCorrectionActivity extends BaseActivity implements TextWatcher, ApiCallBack,
        CorrectionViewHolder.CheckedChangedListener {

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
    @BindView(R.id.activity_error_correction)
    LinearLayout activityErrorCorrection;
    @BindView(R.id.erv_checkbox)
    EasyRecyclerView ervCheckbox;
    @BindView(R.id.et_feedback)
    EditText etFeedback;


    /**
     * spKey and sgKey come from the unit's construct params, and the other values come from the
     * launching bundle. All but correctionText are sent as-is in the submit request;
     * correctionText only drives the layout.
     */
    private String spKey, sgKey, questionId, correctionText,
            subjectKey;

    /**
     * Created once. Later initViews calls reuse it and only refresh it.
     */
    private CorrectionAdapter correctionAdapter;

    @Override
    public void initData(Bundle bundleExtra) {
        questionId = bundleExtra.getString("qId");
        correctionText = bundleExtra.getString("correction");
        JSONObject jsonObject = JsonUtil.parseJsonObject(unit.constructParam);
        sgKey = jsonObject.getString("sg_key");
        spKey = jsonObject.getString("sp_key");
        subjectKey = bundleExtra.getString("subject_key");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_error_correction_zjt;
    }

    @Override
    public void initViews(Bundle savedInstanceState, View rootView) {
        ButterKnife.bind(this, rootView);
        topbarUnderline.setBackgroundColor(Style.gray4);
        activityErrorCorrection.setBackgroundColor(Style.white1);
        barLayout.setBackgroundColor(Style.white1);
        ColorStateList csl = DrawableUtil.createStateColorList(
                Style.themeA1, Style.gray3, Style.gray3);
        tvTopbarRight.setTextColor(csl);
        tvTopbarTitle.setTextColor(Style.gray1);
        DividerDecoration dividerDecoration = new DividerDecoration(Style.gray4, DensityUtil.dip2px(this, 1.0F));
        ervCheckbox.addItemDecoration(dividerDecoration);
        ivTopbarRight.setVisibility(View.GONE);
        tvTopbarRight.setVisibility(View.VISIBLE);
        tvTopbarTitle.setTextSize(SkbApp.style.fontsize(36, false));
        tvTopbarRight.setTextSize(SkbApp.style.fontsize(32, false));
        // Submit starts disabled. The container and its text view are always enabled and disabled
        // together, so their states never differ.
        llTopbarRight.setEnabled(false);
        tvTopbarRight.setEnabled(false);

        ervCheckbox.setLayoutManager(new LinearLayoutManager(this));
        // On a repeat initViews the existing adapter is kept and refreshed instead of replaced.
        if (correctionAdapter == null) {
            correctionAdapter = new CorrectionAdapter(this);
            ervCheckbox.setAdapter(correctionAdapter);
        } else {
            correctionAdapter.notifyDataSetChanged();
        }
        // Set on every pass, so row check changes always report back to onCheckedChanged2.
        correctionAdapter.setCheckedChangedListener(this);
        // Expected shape: topbar with title, btn_left.icon and btn_right.text, an optional
        // area_list of rows, and area_text.text. When parsing yields null, the layout defaults
        // stay and the list stays empty.
        JSONObject jsonObject = JsonUtil.parseJsonObject(correctionText);
        if (jsonObject != null) {
            JSONObject topbar = jsonObject.getJSONObject("topbar");
            String title = topbar.getString("title");
            tvTopbarTitle.setText(title);
            String iconLeft = topbar.getJSONObject("btn_left").getString("icon");
            CommonUtil.loadBitmapInto(SkbApp.style.iconStr(iconLeft), Style.gray2, ivTopbarLeft);
            String tv_topbar_right = topbar.getJSONObject("btn_right").getString("text");
            tvTopbarRight.setText(tv_topbar_right);
            JSONArray areaList = jsonObject.getJSONArray("area_list");
            if (areaList != null) {
                // Each array element is mapped onto a CorrectionBean by field name, so rows arrive
                // with whatever type, text and checked values the JSON carries.
                List<CorrectionBean> correctionBeanList = areaList.toJavaList(CorrectionBean.class);
                // Clearing before addAll keeps a repeated initViews from listing the rows twice.
                correctionAdapter.clear();
                correctionAdapter.addAll(correctionBeanList);
            }
            String areaText = jsonObject.getJSONObject("area_text").getString("text");
            etFeedback.setHint(areaText);
        }
        DensityUtil.dip2px(this, 5.0F);
        // The watcher is attached last, so setting the hint above does not trigger it.
        etFeedback.addTextChangedListener(this);
    }

    @Override
    public void initListeners() {

    }

    @OnClick({R.id.ll_topbar_Left, R.id.ll_topbar_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_topbar_Left:
                finish();
                break;
            case R.id.ll_topbar_right:
                // Collects the type codes of the checked rows in list order.
                List<CorrectionBean> allData = correctionAdapter.getAllData();
                StringBuilder type = new StringBuilder();
                List<Integer> list = new ArrayList<>();
                for (int i = 0; i < allData.size(); i++) {
                    CorrectionBean correctionBean = allData.get(i);
                    if (correctionBean.isChecked) {
                        list.add(correctionBean.type);
                    }
                }
                // Builds a comma-joined list. For example, with rows of types 1, 2 and 3 where 1
                // and 3 are checked, this gives "1,3," and the trim below leaves "1,3".
                for (int i = 0; i < list.size(); i++) {
                    type.append(list.get(i)).append(",");
                }
                // drop the trailing comma
                if (list.size() > 0)
                    type.deleteCharAt(type.length() - 1);
                // With no row checked this is the empty string, which still gets submitted when
                // only feedback text was entered.
                String s = type.toString();
                // The request body combines the question id, the joined types, the typed text and
                // the three stored keys.
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("qid", questionId);
                jsonObject1.put("type", s);
                jsonObject1.put("content", etFeedback.getText().toString());
                jsonObject1.put("sp_key", spKey);
                jsonObject1.put("sg_key", sgKey);
                jsonObject1.put("subject_key", subjectKey);
                String param = jsonObject1.toJSONString();
                // The activity is passed twice and implements ApiCallBack, so the server reply
                // lands in onResponse or onError.
                Api api = new Api(unit.unitKey, "submit_correction", param, this, this);
                // The spinner starts before the request, and each callback below finishes it,
                // whether the request succeeds or fails.
                loading.start();
                api.request();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onResponse(String response, boolean isFromCache) {
        loading.finish();
        JSONObject jsonObject = JsonUtil.parseJsonObject(response);
        JSONObject rt = jsonObject.getJSONObject("rt");
        boolean s = rt.getBooleanValue("s");
        JSONObject d = rt.getJSONObject("d");
        String msg = d.getString("msg");
        Alert.open(msg);
        if (s) {
            finish();
        }

    }

    @Override
    public void onError(String info) {
        loading.finish();
        Alert.open(info);
    }

    @Override
    public void onCheckedChanged2(CompoundButton button, boolean isChecked) {
        List<CorrectionBean> data = correctionAdapter.getAllData();
        boolean isCheck = false;
        for (int i = 0; i < data.size(); i++) {
            CorrectionBean correctionBean = data.get(i);
            if (correctionBean.isChecked) {
                isCheck = true;
                break;
            }
        }
        if (!isCheck) {
            if (etFeedback.getText().length() > 0) {
                llTopbarRight.setEnabled(true);
                tvTopbarRight.setEnabled(true);
                return;
            }
            llTopbarRight.setEnabled(false);
            tvTopbarRight.setEnabled(false);
        } else {
            llTopbarRight.setEnabled(true);
            tvTopbarRight.setEnabled(true);
        }
    }


    @Override
    public void onConstructUnitData(String url, boolean isFromCache, String responseForCache) {

    }

    @Override
    public void reload(String json) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Enables submit while the feedback text is non-empty. When the text is cleared, submit
     * follows whether any type is checked.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (etFeedback.getText().length() > 0) {
            llTopbarRight.setEnabled(true);
            tvTopbarRight.setEnabled(true);
            return;
        }
        // Passing null and false works because onCheckedChanged2 ignores its arguments and decides
        // from the rows alone.
        onCheckedChanged2(null, false);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
