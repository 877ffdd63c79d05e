/*
 * Shows the result screen for one finished exercise group. It takes a JSON page description and a
 * last-group flag as arguments, reads titles and labels from the first uiList entry, and counts
 * correct answers from the host activity's groups list at currentGroupIndex. The activity's static
 * show_groupcover flag decides what else appears: either an intro cover for the next group (or
 * nothing after the last group), or a grid of question numbers. The two buttons and the grid taps
 * open the parse activity with a copy of the group as JSON. onAttach must run before createView,
 * because the cast host activity supplies the context, fonts, styles and data; bindSummaryData
 * must run before refreshSummary, since it sets currentGroupIndex.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.units.exer_doexercise.adapter.ExerGroupGridViewAdapter;
import cn.net.eldatia.zjt.units.exer_doexercise.model.ExerDataUtil;
import cn.net.eldatia.zjt.units.exer_doexercise.model.ExerGroupBean;
import cn.net.eldatia.zjt.units.exer_doexercise.page.ExerDoexerciseActivity;
import cn.net.eldatia.zjt.units.exer_doexercise.page.ExerParseActivity;
import cn.net.eldatia.zjt.utils.DrawableUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.widgets.MyGridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

import java.util.List;

public class ExerGroupsummaryFragmentExer extends ExerBaseFragment implements AdapterView.OnItemClickListener {
    @BindView(R.id.tv_top_title)
    TextView tvTopTitle;

    @BindView(R.id.fl_loading)
    FrameLayout flLoading;
    @BindView(R.id.tv_label1)
    TextView tvLabel1;
    @BindView(R.id.tv_label2)
    TextView tvLabel2;
    @BindView(R.id.tv_nexttext)
    TextView tvNexttext;
    @BindView(R.id.line)
    View line;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_subtitle)
    TextView tvSubtitle;
    @BindView(R.id.ll_group_cover)
    LinearLayout llGroupCover;
    @BindView(R.id.tv_sheet_title)
    TextView tvSheetTitle;
    @BindView(R.id.grid_question_number)
    MyGridView gridQuestionNumber;
    @BindView(R.id.ll_group_summary)
    LinearLayout llGroupSummary;
    @BindView(R.id.tv_all_group)
    TextView tvAllGroup;
    @BindView(R.id.tv_answer_correct)
    TextView tvAnswerCorrect;
    @BindView(R.id.tv_answer_sum)
    TextView tvAnswerSum;
    @BindView(R.id.tv_correct)
    TextView tvCorrect;
    @BindView(R.id.tv_correct_unit)
    TextView tvCorrectUnit;
    @BindView(R.id.tv_parse1)
    TextView tvParse1;
    @BindView(R.id.tv_parse2)
    TextView tvParse2;
    @BindView(R.id.underline)
    View underline;
    @BindView(R.id.ll_parse_left)
    LinearLayout llParseLeft;
    @BindView(R.id.ll_parse_right)
    LinearLayout llParseRight;
    @BindView(R.id.fl_container)
    FrameLayout flContainer;
    @BindView(R.id.iv_selection1)
    ImageView ivSelection1;
    @BindView(R.id.iv_selection2)
    ImageView ivSelection2;


    /**
     * 当前是否为 最后一组
     * 在解析当前groupsummary之前赋值
     */
    private boolean isLastGroup;

    /**
     * Set to -1 here and not changed by any code in this class.
     */
    private int selectedPosition = -1; // 当前选中item position
    /**
     * The host, cast in onAttach; attaching to any other activity type throws ClassCastException
     * there.
     */
    private ExerDoexerciseActivity activity2; // 当前采用父activity
    /**
     * Index into activity2.groups, read from the JSON in bindSummaryData; every later count and
     * launch uses it.
     */
    public int currentGroupIndex;//当前组索引
    /**
     * Made lazily on the first grid bind and then reused, so later binds only swap its question
     * list.
     */
    private ExerGroupGridViewAdapter gridAdapter;
    /**
     * First holds the full argument JSON, then bindSummaryData replaces it with only the first
     * uiList entry.
     */
    private String dataJson;

    /**
     * param1 is the page JSON, which must contain a non-empty uiList array; param2 marks the last
     * group, which hides the next-group cover.
     */
    public static ExerGroupsummaryFragmentExer newInstance(String param1, boolean param2) {
        ExerGroupsummaryFragmentExer groupSummaryFragment = new ExerGroupsummaryFragmentExer();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putBoolean("param2", param2);
        groupSummaryFragment.setArguments(args);
        return groupSummaryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, dataJson stays null and bindSummaryData fails when it parses it.
        if (getArguments() != null) {
            dataJson = getArguments().getString("param1");
            isLastGroup = getArguments().getBoolean("param2");
        }
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity2 = (ExerDoexerciseActivity) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Marks the fragment as visible to the user before the base class's onActivityCreated
        // runs.
        setUserVisibleHint(true); //始终为可见的
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected View createView() {
        // Inflates with activity2 as the context, so this depends on onAttach having already set
        // it.
        View view_main = View.inflate(activity2, R.layout.fragment_exer_groupsummary_zjt, null);
        ButterKnife.bind(this, view_main);

        return view_main;
    }

    private void applyStyle() {
        underline.setBackgroundColor(Style.gray4);
        flContainer.setBackgroundColor(Style.white1);

        tvTopTitle.setTextColor(Style.black1);
        tvTopTitle.setTextSize(activity2.fontSize60);
        tvAnswerCorrect.setTextColor(Style.themeA1);
        tvAnswerCorrect.setTextSize(activity2.fontSize72);
        tvCorrect.setTextColor(Style.themeA1);
        tvCorrect.setTextSize(activity2.fontSize72);
        tvAllGroup.setTextColor(Style.gray1);
        tvAllGroup.setTextSize(activity2.fontSize36);
        tvAnswerSum.setTextColor(Style.gray1);
        tvAnswerSum.setTextSize(activity2.fontSize28);
        tvCorrectUnit.setTextColor(Style.gray1);
        tvCorrectUnit.setTextSize(activity2.fontSize28);
        tvLabel1.setTextColor(Style.gray2);
        tvLabel1.setTextSize(activity2.fontSize32);
        tvLabel2.setTextColor(Style.gray2);
        tvLabel2.setTextSize(activity2.fontSize32);
        tvParse1.setTextColor(Style.white1);
        tvParse1.setTextSize(activity2.fontSize32);
        tvParse2.setTextColor(Style.white1);
        tvParse2.setTextSize(activity2.fontSize32);
        tvNexttext.setTextColor(Style.black1);
        tvNexttext.setTextSize(activity2.fontSize48);
        tvTitle.setTextSize(activity2.fontSize38);
        tvTitle.setTextColor(Style.gray1);
        tvSubtitle.setTextSize(activity2.fontSize28);
        tvSubtitle.setTextColor(Style.gray2);

        tvSheetTitle.setTextSize(activity2.fontSize32);
        tvSheetTitle.setTextColor(Style.black1);

        // The pill backgrounds need the button heights, which are only known after layout. Each
        // listener removes itself, so it runs only once. A height of 80 px gives a corner radius
        // of 40.
        ViewTreeObserver observer = llParseLeft.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                llParseLeft.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Drawable drawableLeft = DrawableUtil.createRoundRectDrawable(Style.themeA1, llParseLeft.getHeight() / 2);
                llParseLeft.setBackground(drawableLeft);
            }
        });
        ViewTreeObserver observer2 = llParseRight.getViewTreeObserver();
        observer2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                llParseRight.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Drawable drawable2 = DrawableUtil.createRoundRectDrawable(Style.themeA1, llParseRight.getHeight() / 2);
                llParseRight.setBackground(drawable2);
            }
        });

        String selectIcon = activity2.selectIcon;

        // Glide is given the application context, so the loads are not tied to this fragment's
        // lifecycle.
        Glide.with(SkbApp.getAppContext())
                .load(selectIcon)
                .into(ivSelection1);
        Glide.with(SkbApp.getAppContext())
                .load(selectIcon)
                .into(ivSelection2);

        gridQuestionNumber.setOnItemClickListener(this);
    }

    @Override
    public void initContent() {
        // Runs applyStyle and bindSummaryData only once. They need the view created and the base
        // class's enabled flag set; contentLoaded blocks a second run, which would parse the
        // already-trimmed dataJson again.
        if (created && enabled && !contentLoaded) {
            applyStyle();
            bindSummaryData();
            contentLoaded = true;

            // 数据加载完毕后隐藏loading
            flContainer.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            flContainer.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                            flLoading.setVisibility(View.INVISIBLE);
                        }
                    });
        }
    }


    /**
     * Recounts from questionListInfo rather than the group's stored answerCorrectNum, so it
     * reflects answers changed after the first bind. Code 1 counts as correct.
     */
    public void refreshSummary() {
        List<ExerGroupBean.QuestionBean> questionListInfo = activity2.groups.get(currentGroupIndex).questionListInfo;
        int size = questionListInfo.size();
        int correctNum = 0;
        for (int i = 0; i < questionListInfo.size(); i++) {
            ExerGroupBean.QuestionBean questionBean = questionListInfo.get(i);
            if (questionBean.answerStatusCode == 1) {
                correctNum++;
            }
        }
        tvAnswerCorrect.setText(correctNum + "");
        tvAnswerSum.setText("/" + size + "道");
        // This adds 0.5 to round to the nearest percent: 2 of 3 gives 66.67 + 0.5, which truncates
        // to 67. An empty list gives 0/0.0 = NaN, and casting NaN to int gives 0.
        tvCorrect.setText((int) (correctNum * 100.0 / size + 0.5) + "");

        if (!activity2.staticInfo.show_groupcover) {
            if (gridAdapter == null) {
                gridAdapter = new ExerGroupGridViewAdapter(activity2, R.layout.item_grid_group_zjt, questionListInfo);
                gridQuestionNumber.setAdapter(gridAdapter);
                gridAdapter.notifyDataSetChanged();
            } else {
                gridAdapter.setQuestions(questionListInfo);
                gridAdapter.notifyDataSetChanged();
            }
        }
        updateParseButton();
    }

    private void bindSummaryData() {
        // Takes uiList[0] and stores it back into dataJson, so every path below
        // ("data.group.title" and so on) is relative to that entry.
        JSONObject dataObj = JsonUtil.parseJsonObject(dataJson).getJSONArray("uiList").getJSONObject(0);
        //当前fragmentData
        dataJson = dataObj.toJSONString();
        JSONObject fragmentData = JsonUtil.parseJsonObject(dataJson);

        String title_top = JsonUtil.getStringByPath(fragmentData, "data.group.title");
        String label1 = JsonUtil.getStringByPath(fragmentData, "data.groupsummary.label1");
        String label2 = JsonUtil.getStringByPath(fragmentData, "data.groupsummary.label2");
        String parseleft = JsonUtil.getStringByPath(fragmentData, "data.groupsummary.btn_parse1.text");
        String parseright = JsonUtil.getStringByPath(fragmentData, "data.groupsummary.btn_parse2.text");
        String nextText = JsonUtil.getStringByPath(fragmentData, "data.groupsummary.nexttext");
        // getIntValue returns 0 when cur_group_index is absent, which selects the first group.
        currentGroupIndex = JsonUtil.parseJsonObject(dataJson).getJSONObject("data").getIntValue("cur_group_index");

        tvTopTitle.setText(title_top + "答题完成");
        tvLabel1.setText(label1);
        tvLabel2.setText(label2);
        tvNexttext.setText(nextText);
        tvAllGroup.setText("共" + activity2.groups.size() + "组");

        // Unlike refreshSummary, this uses the group's stored answerCorrectNum and questionList
        // size, not a recount of questionListInfo.
        int answerCorrectNum = activity2.groups.get(currentGroupIndex).answerCorrectNum;
        tvAnswerCorrect.setText(answerCorrectNum + "");

        int size = activity2.groups.get(currentGroupIndex).questionList.size();
        tvAnswerSum.setText("/" + size + "道");
        // This percentage truncates without rounding, so 2 of 3 shows 66 here and 67 after
        // refreshSummary.
        tvCorrect.setText("" + (int) (answerCorrectNum * 100.0 / size));
        tvCorrectUnit.setText("%");
        tvParse1.setText(parseleft);
        tvParse2.setText(parseright);

        // With covers on, the summary grid is never shown. The last group hides both the cover and
        // the grid and keeps only the score; other groups show the next group's title and intro.
        if (activity2.staticInfo.show_groupcover) {
            if (isLastGroup) {
                underline.setVisibility(View.INVISIBLE);
                // 最后一组 隐藏group cover和summary内容   【只显示统计结果】
                llGroupCover.setVisibility(View.INVISIBLE);
                llGroupSummary.setVisibility(View.INVISIBLE);
            } else {
                // show cover
                llGroupCover.setVisibility(View.VISIBLE);
                llGroupSummary.setVisibility(View.INVISIBLE);

                String title = JsonUtil.getStringByPath(fragmentData, "data.next_group.title");

                String subtitle = JsonUtil.getStringByPath(fragmentData, "data.next_group.intro");
                tvTitle.setText(title);
                tvSubtitle.setText(subtitle);
            }
        } else {
            // 下一组介绍的cover隐藏掉！
            llGroupCover.setVisibility(View.INVISIBLE);
            llGroupSummary.setVisibility(View.VISIBLE);
            // 设置小题数量grid数据
            if (gridAdapter == null) {
                gridAdapter = new ExerGroupGridViewAdapter(activity2, R.layout.item_grid_group_zjt, activity2.groups.get(currentGroupIndex).questionListInfo);
                gridQuestionNumber.setAdapter(gridAdapter);
                gridAdapter.notifyDataSetChanged();
            } else {
                gridAdapter.setQuestions(activity2.groups.get(currentGroupIndex).questionListInfo);
                gridAdapter.notifyDataSetChanged();
            }
        }
        updateParseButton();
    }

    /**
     * 是否有可以查错解析的题目  整组全对的话  查错按钮不可用
     */
    private void updateParseButton() {
        //有做错的题解析按钮即可用
        List<ExerGroupBean.QuestionBean> questionListInfo = activity2.groups.get(currentGroupIndex).questionListInfo;
        boolean hasOneError = false; // 有一道做错
        for (int i = 0; i < questionListInfo.size(); i++) {
            if (questionListInfo.get(i).answerStatusCode == 2) {
                hasOneError = true;
                break;
            }
        }
        if (hasOneError) {
            llParseLeft.setEnabled(true);
        } else {
            llParseLeft.setEnabled(false);
        }
    }

    @OnClick({R.id.ll_parse_left, R.id.ll_parse_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_parse_left: {
                //查错解析
                startParseActivity(1, 0);
            }
            break;
            case R.id.ll_parse_right: {
                //整组解析
                startParseActivity(0, 0);
            }
            break;
        }
    }

    /**
     * @param parseType 解析方式 0:整组 1:查错
     */
    private void startParseActivity(int parseType, int currentPositon) {
        // Puts the activity's rtData in the shared ExerDataUtil instance so the parse activity can
        // read it, since it is not passed in the intent.
        ExerDataUtil.getInstance().setRtData(activity2.rtData);
        int curGroupIndex = currentGroupIndex;
        String parseListJson = buildParseJson(currentGroupIndex, parseType);// 当前这组小题的解析数据
        Intent intent = new Intent(activity2, ExerParseActivity.class);
        intent.putExtra("type", parseType);// 解析类型 0:整组 1:查错
        intent.putExtra("position", currentPositon);
        intent.putExtra("cur_group_index", curGroupIndex); //当前组号
        // The size is always that of the full questionList, even in error-only mode, where
        // parseList may hold fewer questions.
        intent.putExtra("group_size", activity2.groups.get(curGroupIndex).questionList.size()); // 当前组题目大小
        intent.putExtra("parseList", parseListJson);
        intent.putExtra("pb_unitData", activity2.unitData);
        intent.putExtra("curSubmitDataNotePath", activity2.submitDataPath);
        intent.putExtra("unit", activity2.unit);  //当前课程
        intent.putExtra("subject_key", activity2.subjectKey);//当前科目
        // Launched through the activity, so request code 5 comes back to
        // ExerDoexerciseActivity.onActivityResult, not to this fragment.
        activity2.startActivityForResult(intent, 5);
        activity2.overridePendingTransition(R.anim.zjt_slide_in_bottom, 0);
    }

    /**
     * 构建解析json数据
     */
    private String buildParseJson(int curGroupIndex, int parseType) {
        // Serializing and parsing back gives a separate copy, so removing questions below leaves
        // activity2.groups untouched.
        String s = JSON.toJSONString(activity2.groups.get(curGroupIndex));
        ExerGroupBean exerGroup = JsonUtil.parseObject(s, ExerGroupBean.class);

        if (parseType == 1) {
            // 【查错】需要过滤 对题
            for (int i = 0; i < exerGroup.questionListInfo.size(); i++) {
                int answerStatusCode = exerGroup.questionListInfo.get(i).answerStatusCode;
                if (answerStatusCode != 2) {
                    exerGroup.questionListInfo.remove(i);
                    exerGroup.questionList.remove(i);
                    i--;
                }
            }
        }
        return JSON.toJSONString(exerGroup);
    }

    /**
     * grid item click  传进去需要当前解析的小题索引，从这个题开始解析
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // The grid shows the whole group, so type 0 is used and the tapped index i is where
        // parsing starts.
        startParseActivity(0, i);
    }

}
