/*
 * Lets the user write or edit the note on one question and submit it. initData collects the
 * question id, the existing note text and the subject key from the launch bundle, plus sg_key and
 * sp_key from the unit's construct parameters. initViews reads noteContent and backIconUrl, so
 * initData must run before it. Tapping the right top bar item posts all five values to the
 * "submit_note" API with this activity as the callback, and a successful reply goes back to the
 * caller through the launch intent before the screen closes.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.page;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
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

import cn.net.dratelix.pdu.api.Api;
import cn.net.dratelix.pdu.api.ApiCallBack;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.pdu.widget.Alert;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DrawableUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.LogUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class WriteNoteActivity extends BaseActivity implements ApiCallBack {
    @BindView(R.id.iv_topbar_left)
    ImageView ivTopbarLeft;
    @BindView(R.id.ll_topbar_Left)
    LinearLayout llTopbarLeft;
    @BindView(R.id.tv_topbar_title)
    TextView tvTopbarTitle;
    @BindView(R.id.iv_topbar_middle)
    ImageView ivTopbarMiddle;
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
    @BindView(R.id.et_note)
    EditText etNote;
    @BindView(R.id.activity_write_note)
    LinearLayout activityWriteNote;
    /**
     * Icon URL for the back button, taken from the app style in initData and loaded into the left
     * top bar image in initViews.
     */
    private String backIconUrl;
    private String questionId;
    private String noteContent;
    /**
     * sg_key and sp_key come from the unit's constructParam JSON and subjectKey from the launch
     * bundle; all three are echoed back unchanged in the submit request.
     */
    private String sgKey;
    private String spKey;
    private String subjectKey;

    @Override
    public void initData(Bundle bundle) {
        questionId = bundle.getString("qId");
        noteContent = bundle.getString("noteContent");
        backIconUrl = SkbApp.style.icon("back");

        JSONObject jsonObject = JsonUtil.parseJsonObject(unit.constructParam);
        sgKey = jsonObject.getString("sg_key");
        spKey = jsonObject.getString("sp_key");
        subjectKey = bundle.getString("subject_key");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_write_note_zjt;
    }

    @Override
    public void initViews(Bundle savedInstanceState, View view) {
        ButterKnife.bind(this, view);
        topbarUnderline.setBackgroundColor(Style.gray4);
        activityWriteNote.setBackgroundColor(Style.gray5);
        barLayout.setBackgroundColor(Style.white1);
        etNote.setBackgroundColor(Style.white1);
        etNote.setTextColor(Style.gray1);
        etNote.setHintTextColor(Style.gray2);
        /**
         * 设置保存按钮
         */
        ivTopbarRight.setVisibility(View.GONE);
        // The right image slot is hidden and a text button shown in its place; taps on its
        // container ll_topbar_right trigger the save in onClick.
        tvTopbarRight.setVisibility(View.VISIBLE);
        //设置标题字体大小
        tvTopbarTitle.setTextSize(SkbApp.style.fontsize(36, false));
        //设置保存字体大小
        tvTopbarRight.setTextSize(SkbApp.style.fontsize(32, false));
        //设置保存字体颜色
        ColorStateList stateColorList = DrawableUtil.createStateColorList(Style.themeA1, Style.gray3, Style.gray3);
        tvTopbarRight.setTextColor(stateColorList);
        //设置标题字体颜色
        tvTopbarTitle.setTextColor(Style.gray1);
        // Focus goes to the editor before the existing text is put in; a missing noteContent extra
        // leaves the field empty.
        etNote.requestFocus();
        etNote.setText(noteContent);
        etNote.setHint("请添加您的笔记");

        CommonUtil.loadBitmapInto(backIconUrl, Style.gray2, ivTopbarLeft);
        tvTopbarTitle.setText("编写笔记");
        tvTopbarRight.setText("保存");
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onConstructUnitData(String apikey, boolean isInit, String constructParam) {

    }

    @Override
    public void reload(String error) {

    }

    @OnClick({R.id.ll_topbar_Left, R.id.ll_topbar_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_topbar_Left: {
                finish();
            }
            break;

            // The editor text is trimmed, so leading and trailing whitespace is never submitted,
            // and an all-blank note is still sent as an empty content string.
            case R.id.ll_topbar_right: {
                //提交笔记内容
                String content = etNote.getText().toString().trim();

                Map<String, Object> map = new HashMap<>();
                map.put("q_id", questionId);
                map.put("content", content);
                map.put("sp_key", spKey);
                map.put("sg_key", sgKey);
                map.put("subject_key", subjectKey);

                String param = new JSONObject(map).toJSONString();

                // The activity is both the callback and the context; loading starts just before
                // the request so that onResponse or onError can stop it.
                Api api = new Api(unit.unitKey, "submit_note", param, this, this);
                loading.start();
                api.request();
            }
            break;
        }
    }

    /**
     * Handles the submit_note reply. The boolean "s" inside "rt" decides success. On success the
     * "self" object under rt.d is stored as a JSON string in this activity's own launch intent,
     * which is returned with result code 8.
     */
    @Override
    public void onResponse(String success_result, boolean isCache) {
        if (loading != null) loading.finish();
        LogUtil.logInfo("提交笔记success_result=" + success_result);


        JSONObject rt = JsonUtil.parseJsonObject(success_result).getJSONObject("rt");
        boolean s = rt.getBooleanValue("s");
        if (s) {
            Intent intent = getIntent();
            JSONObject d = rt.getJSONObject("d");
            JSONObject self = d.getJSONObject("self");

            intent.putExtra("self", self.toJSONString());
            setResult(8, intent);
            finish();
        } else {
            // A reply whose "s" is false shows a fixed alert and keeps the screen open, so the
            // typed text is kept.
            Alert.open("提交失败");
        }
    }

    /**
     * On a request failure the loading indicator stops, the raw failure text is shown, and the
     * screen stays open.
     */
    @Override
    public void onError(String failed_result) {
        loading.finish();
        LogUtil.logInfo("提交笔记failed_result=" + failed_result);
        Alert.open(failed_result);
    }

    /**
     * Back only finishes the activity and sets no result, the same as the top bar back button, so
     * the caller gets a cancelled result.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
