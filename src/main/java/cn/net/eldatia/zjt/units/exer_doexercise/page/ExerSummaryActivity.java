/*
 * Shows the summary page after an exercise: the correct count and total question count over all
 * question groups, a per-group answer sheet, and titles read from the unit JSON under
 * data.pages.summary. initData reads bundle strings and parses the group list from ExerDataUtil;
 * initViews styles the views; initListeners then runs loadSummary, which fills the views and sends
 * the submit request whose response stores the next command. Clicks on a grid item or a
 * wrong-answer link open ExerParseActivity with a JSON copy of one group, reduced to wrong answers
 * for type 1. The top-left button, the back row and the system back key each either finish the
 * page or run the stored next command.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.page;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.View;
import android.widget.AdapterView;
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
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.pdu.widget.Alert;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.units.exer_doexercise.adapter.ExerSummaryAdapter;
import cn.net.eldatia.zjt.units.exer_doexercise.model.ExerDataUtil;
import cn.net.eldatia.zjt.units.exer_doexercise.model.ExerGroupBean;
import cn.net.eldatia.zjt.units.exer_doexercise.viewholder.ExerSummaryViewHolder;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.LogUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

import java.util.List;

/**
 * Registers itself with the adapter for both grid-item clicks and wrong-answer clicks, and both
 * routes end in openParsePage.
 */
public class ExerSummaryActivity extends BaseActivity implements ExerSummaryViewHolder.WrongParseOnClickListener, ExerSummaryViewHolder.GridItemOnClickListener{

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
    @BindView(R.id.tv_sheet_title)
    TextView tvSheetTitle;
    @BindView(R.id.erv_group)
    EasyRecyclerView ervGroup;
    @BindView(R.id.tv_nexttext)
    TextView tvNexttext;
    @BindView(R.id.erv_btn)
    EasyRecyclerView ervBtn;
    @BindView(R.id.activity_exer_summary)
    LinearLayout activityExerSummary;
    @BindView(R.id.tv_correct_num)
    TextView tvCorrectNum;
    @BindView(R.id.tv_question_sum)
    TextView tvQuestionSum;
    @BindView(R.id.ll_header_container)
    LinearLayout llHeaderContainer;
    @BindView(R.id.tv_special_practice)
    TextView tvSpecialPractice;
    @BindView(R.id.underline1)
    View underline1;
    @BindView(R.id.space_block1)
    View spaceBlock1;
    @BindView(R.id.underline2)
    View underline2;
    @BindView(R.id.underline3)
    View underline3;
    @BindView(R.id.space_block2)
    View spaceBlock2;
    @BindView(R.id.underline4)
    View underline4;
    @BindView(R.id.underline5)
    View underline5;
    @BindView(R.id.underline6)
    View underline6;
    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.ll_back_container)
    LinearLayout llBackContainer;
    @BindView(R.id.fl_sheet_container)
    FrameLayout flSheetContainer;
    @BindView(R.id.fl_nexttext_container)
    FrameLayout flNexttextContainer;
    @BindView(R.id.underline7)
    View underline7;
    /**
     * Must be non-null before initListeners, because loadSummary and the parse pages index it without
     * checks.
     */
    private List<ExerGroupBean> groupList;
    /**
     * Created on the first loadSummary call and reused on any later call.
     */
    private ExerSummaryAdapter summaryAdapter;

    /**
     * nextCmdType and nextParam stay null until a successful submit response sets them, so an exit
     * before then simply finishes the activity.
     */
    private String nextCmdType;
    private String nextParam;
    /**
     * JSON string sent with the submit request; openParsePage parses it again to read its "data"
     * and "s" entries.
     */
    private String requestParam;
    /**
     * Unit JSON; loadSummary reads data.pages.summary.topbar.btn_left and the area titles without
     * null checks, so these paths must be present.
     */
    private String unitData;
    private String unitKey;
    private String action;
    /**
     * Not read on this page; it is only forwarded to the parse page.
     */
    private String submitDataNotePath;

    @Override
    public void initData(Bundle bundle) {
        unitKey = bundle.getString("unitKey");
        action = bundle.getString("action");
        requestParam = bundle.getString("requestParam");
        unitData = bundle.getString("pb_unitData");
        submitDataNotePath = bundle.getString("curSubmitDataNotePath");
        // The answer state per question (answerStatusCode, answerCorrectNum) comes from
        // ExerDataUtil's stored question data, not from the bundle.
        groupList = JSON.parseArray(ExerDataUtil.getInstance().getQuestionData(), ExerGroupBean.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_exer_summary_zjt;
    }

    @Override
    public void initViews(Bundle savedInstanceState, View fillInView) {
        ButterKnife.bind(this, fillInView);
        // Turns off the group list's own vertical scrolling.
        ervGroup.setLayoutManager(new LinearLayoutManager(this){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Draws a 10dp gap between groups in color -1, which as an ARGB int is opaque white, with
        // no side padding; setDrawLastItem adds the gap after the last group as well.
        DividerDecoration itemDecoration = new DividerDecoration(-1, DensityUtil.dip2px(this, 10),0,0);
        itemDecoration.setDrawLastItem(true);
        ervGroup.addItemDecoration(itemDecoration);

        barLayout.setBackgroundColor(Style.white1);

        flSheetContainer.setBackgroundColor(Style.white1);
        flNexttextContainer.setBackgroundColor(Style.white1);
        llBackContainer.setBackgroundColor(Style.white1);

        tvTopbarTitle.setTextSize(SkbApp.style.fontsize(36, false));
        tvTopbarTitle.setTextColor(Style.gray1);

        llHeaderContainer.setBackgroundColor(Style.green2);

        tvSpecialPractice.setTextSize(SkbApp.style.fontsize(28, false));
        tvSpecialPractice.setTextColor(Style.gray1);

        tvQuestionSum.setTextSize(SkbApp.style.fontsize(28, false));
        tvQuestionSum.setTextColor(Style.gray1);

        tvCorrectNum.setTextSize(SkbApp.style.fontsize(150, false));
        tvCorrectNum.setTextColor(Style.themeA1);

        tvSheetTitle.setTextSize(SkbApp.style.fontsize(32, false));
        tvSheetTitle.setTextColor(Style.black1);

        tvNexttext.setTextSize(SkbApp.style.fontsize(32, false));
        tvNexttext.setTextColor(Style.black1);

        topbarUnderline.setBackgroundColor(Style.gray4);
        underline1.setBackgroundColor(Style.gray4);
        underline2.setBackgroundColor(Style.gray4);
        underline3.setBackgroundColor(Style.gray4);
        underline4.setBackgroundColor(Style.gray4);
        underline5.setBackgroundColor(Style.gray4);
        underline6.setBackgroundColor(Style.gray4);
        underline7.setBackgroundColor(Style.gray4);

        spaceBlock1.setBackgroundColor(Style.gray5);
        spaceBlock2.setBackgroundColor(Style.gray5);

        tvBack.setTextSize(SkbApp.style.fontsize(28, false));
        tvBack.setTextColor(Style.gray1);
    }

    @Override
    public void initListeners() {
        loadSummary();
    }

    /**
     * Fills the header, titles and group list from groupList and the summary JSON, then submits
     * the answers in the background; the next-step command is known only once the response
     * arrives.
     */
    private void loadSummary() {
        JSONObject jsonObject = JsonUtil.parseJsonObject(unitData);
        jsonObject = jsonObject.getJSONObject("data");
        jsonObject = jsonObject.getJSONObject("pages");
        jsonObject = jsonObject.getJSONObject("summary");

        JSONObject topbarObject = jsonObject.getJSONObject("topbar");
        String btnleftIconStr = topbarObject.getJSONObject("btn_left").getString("icon");
        CommonUtil.loadBitmapInto(SkbApp.style.iconStr(btnleftIconStr), Style.gray2, ivTopbarLeft);
        String title = topbarObject.getString("title");
        tvTopbarTitle.setText(title);

        // Totals over all groups, e.g. groups holding 5 and 3 questions give questionSum 8 and the
        // label "道/8道"; correctSum is summed from answerCorrectNum but is not shown.
        int correctSum = 0;
        int questionSum = 0;
        for (int i = 0; i < groupList.size(); i++){
            ExerGroupBean exerGroupBean = groupList.get(i);
            correctSum += exerGroupBean.answerCorrectNum;
            questionSum += exerGroupBean.questionListInfo.size();
        }
        tvQuestionSum.setText("道/" + questionSum + "道");

        String areatitle1 = jsonObject.getString("areatitle1");
        tvSheetTitle.setText(areatitle1);

        // The first call creates the adapter and registers this activity for both click types;
        // clear followed by addAll then replaces the rows with the current groupList on every
        // call.
        if (summaryAdapter == null){
            summaryAdapter = new ExerSummaryAdapter(this);
            ervGroup.setAdapter(summaryAdapter);
            summaryAdapter.setGridItemClickListener(this);
            summaryAdapter.setWrongParseClickListener(this);
        } else {
            summaryAdapter.notifyDataSetChanged();
        }
        summaryAdapter.clear();
        summaryAdapter.addAll(groupList);

        // The displayed correct count is recounted from the questions themselves, where status 1
        // counts as correct, e.g. groups with statuses [1,2,1] and [1] give 3.
        int correctNum = 0;
        for (int i = 0; i < groupList.size(); i++){
            for (int j = 0; j < groupList.get(i).questionListInfo.size(); j++){
                if (groupList.get(i).questionListInfo.get(j).answerStatusCode == 1){
                    correctNum ++;
                }
            }
        }
        tvCorrectNum.setText(correctNum + "");

        String nexttext = jsonObject.getString("areatitle2");
        tvNexttext.setText(nexttext);

        //提交答案，并取得下一步按钮的命令
        Api api = new Api(unitKey, action, requestParam, new ApiCallBack() {
            @Override
            public void onResponse(String s, boolean b) {
                // Exceptions from finishing the loading indicator are only logged, so the response
                // is still handled.
                try {
                    loading.finish();
                } catch (Exception e){
                    LogUtil.logDebug("loading finish 失败");
                }
                LogUtil.logDebug("提交答案结果：" + s);
                // Three outcomes: text that does not parse gives the busy alert, rt.s true stores
                // the next command, and anything else shows the server message at rt.d.msg.
                JSONObject json = JsonUtil.parseJsonObject(s);
                if (json == null) {
                    Alert.open("服务器忙");
                } else if (json.getJSONObject("rt").getBooleanValue("s")) {
                    // Only the first entry of rt.d.nextbtns is used; its param object is turned
                    // back into a JSON string for the command executor.
                    JSONObject firstBtnObject = json.getJSONObject("rt").getJSONObject("d")
                            .getJSONArray("nextbtns").getJSONObject(0);
                    nextCmdType = firstBtnObject.getString("cmdType");
                    nextParam = firstBtnObject.getJSONObject("param").toJSONString();
                } else {
                    Alert.open(JsonUtil.getStringByPath(json, "rt.d.msg"));
                }
            }

            @Override
            public void onError(String s) {
                // An error leaves nextCmdType null, so a later exit just finishes the activity.
                loading.finish();
                Alert.open("服务器忙");
            }
        }, this);
        // The loading indicator is started before the request so that both callbacks can finish
        // it.
        loading.start();
        api.request();
    }

    /**
     * Left empty; this page does nothing with constructed unit data.
     */
    @Override
    public void onConstructUnitData(String unitData, boolean process, String msg) {

    }

    /**
     * Left empty; a reload does not refresh the summary.
     */
    @Override
    public void reload(String unitData) {

    }

    /**
     * Both the top-left button and the back row lead to the same action.
     */
    @OnClick({R.id.ll_topbar_Left, R.id.ll_back_container})
    public void onClick(View view) {
        if (nextCmdType == null) {
            finish();
            return;
        }
        switch (view.getId()){
            case R.id.ll_topbar_Left:
                Pdu.commandExecutor.execute(this, nextCmdType, nextParam);
                break;
            case R.id.ll_back_container:
                Pdu.commandExecutor.execute(this, nextCmdType, nextParam);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called; without a next command the activity finishes, otherwise leaving
        // depends on the command.
        if (nextCmdType == null) {
            finish();
            return;
        }
        Pdu.commandExecutor.execute(this, nextCmdType, nextParam);
    }


    @Override
    public void onGridItemClick(AdapterView<?> adapterView, View view, int i, long l, int groupP) {
        openParsePage(0, i, groupP);//type: 全部解析：0，错题解析：1
    }

    /**
     * Passes the parse page the filtered group as JSON plus its context: the position to open, the
     * group index, the unit data, the submit path, and the "data" and "s" values taken from
     * requestParam. group_size is the size of the full questionList, including for type 1.
     */
    private void openParsePage(int type, int i, int groupP){
        String parseList = buildParseList(groupP, type);
        Intent intent = new Intent(this, ExerParseActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("position", i);
        intent.putExtra("cur_group_index", groupP);
        intent.putExtra("group_size", groupList.get(groupP).questionList.size());
        intent.putExtra("parseList", parseList);
        intent.putExtra("pb_unitData", unitData);
        intent.putExtra("curSubmitDataNotePath", submitDataNotePath);
        JSONObject dataObject = JsonUtil.parseJsonObject(requestParam);
        String submitData = JsonUtil.getStringByPath(dataObject, "data");
        intent.putExtra("curSubmitDataNoteValue", submitData);
        String subjectKey = JsonUtil.getStringByPath(dataObject, "s");
        intent.putExtra("subject_key", subjectKey);
        intent.putExtra("unit", unit);
        startActivity(intent);
        // The parse page slides in from the bottom, and this page gets no exit animation.
        overridePendingTransition(R.anim.zjt_slide_in_bottom, 0);
    }

    /**
     * Serializes the group to JSON and parses it back into a separate object, so removals never
     * touch groupList. Type 0 returns the whole group; type 1 keeps only questions whose status is
     * 2.
     */
    private String buildParseList(int groupP, int type) {
        ExerGroupBean exerGroupBean = groupList.get(groupP);
        ExerGroupBean exerGroupBean1 = JsonUtil.parseObject(JSON.toJSONString(exerGroupBean), ExerGroupBean.class);

        if (type == 1){
            // questionListInfo and questionList are parallel lists and are trimmed at the same
            // index; i-- checks the item that shifted into that slot, e.g. statuses [1,2,0] leave
            // only the middle question.
            for (int i = 0; i < exerGroupBean1.questionListInfo.size(); i++){
                if (exerGroupBean1.questionListInfo.get(i).answerStatusCode != 2){
                    exerGroupBean1.questionListInfo.remove(i);
                    exerGroupBean1.questionList.remove(i);
                    i--;
                }
            }
        }

        return JSON.toJSONString(exerGroupBean1);
    }

    @Override
    public void onWrongParseClick(int i) {
        openParsePage(1, 0, i);//type: 全部解析：0，错题解析：1
    }
}
