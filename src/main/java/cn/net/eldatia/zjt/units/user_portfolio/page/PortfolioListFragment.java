/*
 * Shows one subject's portfolio page: exercise counts and percentages, a suggested next step, and
 * a two-column grid of favorite, note, wrong and question-set counts. It reads its subject key
 * from its arguments, page text and commands from the host activity's pageData, and counts from
 * the shared data pool. onActivityCreated drives setup after the views are bound. updateScores
 * must run before updateEntries, because it sets wrongCount, which the third grid entry shows.
 * Clicks become commands run by Pdu.commandExecutor, and progress resets go to the CallBack set by
 * the owner.
 */
package cn.net.eldatia.zjt.units.user_portfolio.page;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import cn.net.eldatia.zjt.pdu.widget.Confirm;
import cn.net.eldatia.zjt.ui.base.BaseFragment;
import cn.net.eldatia.zjt.units.user_portfolio.adapter.PortfolioAdapter;
import cn.net.eldatia.zjt.units.user_portfolio.model.PortfolioBean;
import cn.net.eldatia.zjt.utils.DrawableUtil;
import cn.net.eldatia.zjt.utils.EasyShapeUtils;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class PortfolioListFragment extends BaseFragment {
    @BindView(R.id.tv_question_sum)
    TextView tvQuestionSum;
    @BindView(R.id.tv_correct)
    TextView tvCorrect;
    @BindView(R.id.tv_schedule)
    TextView tvSchedule;
    @BindView(R.id.tv_reset)
    TextView tvReset;
    @BindView(R.id.tv_process_title)
    TextView tvProcessTitle;
    @BindView(R.id.tv_process_text)
    TextView tvProcessText;
    @BindView(R.id.hometv_mark)
    ImageView hometvMark;
    @BindView(R.id.ll_cmd_process)
    LinearLayout llCmdProcess;
    @BindView(R.id.ll_process)
    LinearLayout llProcess;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private View rootView;
    private String subjectKey;
    private int subjectIndex;
    Unbinder unbinder;
    private String favoriteText;
    private String noteText;
    private String questionSetText;
    private String wrongText;
    JSONObject pageData;
    private UserPortfolioActivity activity;
    /**
     * Snapshot of the user overview, taken when the fragment object is built; it holds counts
     * keyed by subject key. It may be null, and updateScores and updateEntries both check for
     * that.
     */
    JSONObject overview = Pdu.dataPool.getJsonObject("p.user.overview");
    private PortfolioAdapter adapter;
    PortfolioBean currentBean;
    List<PortfolioBean> entries = new ArrayList<>();
    /**
     * Written by updateScores and read by updateEntries; it stays 0 if the overview is missing.
     */
    int wrongCount = 0;
    private CallBack callBack;
    /**
     * Filled by showSuggest and used when the suggestion bar is tapped.
     */
    private String processCmdType;
    private String processCmdParam;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // param1 and param2 are put in by PortfolioPagerAdapter.
            subjectKey = getArguments().getString("param1");
            subjectIndex = getArguments().getInt("param2");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_portfolio_zjt, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity is set in onAttach, which runs earlier in the lifecycle, so it is available
        // here.
        pageData = activity.pageData;

        // Binding must happen before loadSuggest and updateScores, because both write into the
        // bound views.
        unbinder = ButterKnife.bind(this, rootView);

        loadSuggest();
        updateScores();

        activity.applyMediumSpan(tvCorrect, 1);
        activity.applyMediumSpan(tvSchedule, 1);

        //无进度提示栏目
        EasyShapeUtils.setRoundBackground(llProcess, Style.themeA6, 25f);
        tvProcessTitle.setTextColor(Style.gray1);
        tvProcessText.setTextColor(Style.themeA5);
        tvProcessText.setText("继续练习");
        // The arrow is tinted with the same theme color as the button text.
        Drawable drawable = ResourcesCompat.getDrawable(
                SkbApp.getAppContext().getResources(), R.drawable.arrow_r, null);
        Drawable drawable1 = DrawableUtil.tintDrawable(drawable, Style.themeA5);
        hometvMark.setBackground(drawable1);


        //初始化功能键
        EasyShapeUtils.setRoundStrokeBackground(tvReset, Style.white1,
                12f, Style.gray4, 2);
        //初始化RecyclerView
        recyclerView.setNestedScrollingEnabled(false);
        // Two columns, so the four entries form a 2x2 grid.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        // Reuses an adapter that survived an earlier view; updateEntries below refills it.
        if (adapter == null) {
            adapter = new PortfolioAdapter(R.layout.item_portfolio_zjt);
        }
        recyclerView.setAdapter(adapter);
        // Needs the adapter already set on the list, since it ends with adapter.setNewData.
        updateEntries();

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String cmdType = null;
                String cmdParam = null;

                // Positions match the order in which updateEntries adds entries: favorite, note,
                // wrong, question set.
                if (position == 0) {
                    cmdType = JsonUtil.getStringByPath(pageData, "data.area4.favorite.cmd_click.cmdType");
                    cmdParam = JsonUtil.getStringByPath(pageData, "data.area4.favorite.cmd_click.param");
                } else if (position == 1) {
                    cmdType = JsonUtil.getStringByPath(pageData, "data.area4.note.cmd_click.cmdType");
                    cmdParam = JsonUtil.getStringByPath(pageData, "data.area4.note.cmd_click.param");
                } else if (position == 2) {
                    cmdType = JsonUtil.getStringByPath(pageData, "data.area4.wrong.cmd_click.cmdType");
                    cmdParam = JsonUtil.getStringByPath(pageData, "data.area4.wrong.cmd_click.param");
                } else if (position == 3) {
                    cmdType = JsonUtil.getStringByPath(pageData, "data.area4.question_set.cmd_click.cmdType");
                    String orCmdParam = JsonUtil.getStringByPath(pageData, "data.area4.question_set.cmd_click.param");
                    // The question-set command gets this page's subject key written into its param
                    // at options.constructParam.subjectKey.
                    cmdParam = Pdu.dataPool.setValueByPath(orCmdParam, "options.constructParam.subjectKey", subjectKey);
                }

                Pdu.commandExecutor.execute(activity, cmdType, cmdParam);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (UserPortfolioActivity) context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind, every bound view field is null, which is why the fetchSuggest callback
        // checks llProcess.
        unbinder.unbind();
    }

    @OnClick({R.id.tv_reset, R.id.ll_cmd_process})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_reset:
                String progressStr = tvSchedule.getText().toString();
                // Drops the trailing percent sign before comparing: e.g. "0%" becomes "0" and
                // shows the no-progress alert, while "25%" goes on to reset.
                if (progressStr.substring(0, progressStr.length() - 1).equals("0")) {
                    Alert.open(JsonUtil.getStringByPath(pageData, "data.area3.progress.no_progress"));
                } else {
                    //1.调用接口
                    callBack.resetProgress(subjectKey, subjectIndex);
                    //2.提示
                    String confirmTitle = JsonUtil.getStringByPath(pageData, "data.area3.progress.confirm.title");
                    String confirmBtns = JsonUtil.getStringByPath(pageData, "data.area3.progress.confirm.btns");
                    Confirm.open(activity, confirmTitle, "", confirmBtns);
                }

                break;
            case R.id.ll_cmd_process:
                JSONObject cmdProcessParam = JsonUtil.parseJsonObject(processCmdParam);
                String sgKey = JsonUtil.getStringByPath(cmdProcessParam, "options.constructParam.sg_key");
                // The suggestion command runs only when its param has a non-empty sg_key;
                // otherwise the tap does nothing.
                if (sgKey != null && !sgKey.equals(""))
                    Pdu.commandExecutor.execute(activity, processCmdType, processCmdParam);
                break;

            default:
                break;
        }
    }

    /**
     * Uses the suggestion cached in the data pool under p.user.suggest.<subjectKey> if there is
     * one; otherwise it asks the server.
     */
    private void loadSuggest() {
        JSONObject data = Pdu.dataPool.getJsonObject("p.user.suggest." + subjectKey);
        if (data == null) {
            fetchSuggest();
        } else {
            showSuggest(data);
        }
    }

    /**
     * Makes the bar visible and stores the button command for the ll_cmd_process click.
     */
    private void showSuggest(JSONObject data) {
        llProcess.setVisibility(View.VISIBLE);
        String title = JsonUtil.getStringByPath(data, "description");
        tvProcessTitle.setText(title);
        String btnText = JsonUtil.getStringByPath(data, "btn.text");
        tvProcessText.setText(btnText);
        processCmdType = JsonUtil.getStringByPath(data, "btn.cmd_click.cmdType");
        processCmdParam = JsonUtil.getStringByPath(data, "btn.cmd_click.param");
    }

    private void fetchSuggest() {
        JSONObject param = new JSONObject();
        param.put("subject_key", subjectKey);

        String params = param.toJSONString();

        // Sends the subject key as JSON to home/get_suggest.
        Api api = new Api("home", "get_suggest", params, new ApiCallBack() {
            @Override
            public void onResponse(String content, boolean fromCache) {
                // The response can arrive after onDestroyView has cleared the views; a null field
                // means there is nothing left to update.
                if (llProcess == null)
                    return;
                JSONObject data = JsonUtil.parseJsonObject(content);
                if (data != null) {
                    String s = JsonUtil.getStringByPath(data, "rt.s");
                    // On success, the suggestion is read back from the data pool key, not from the
                    // response body. Any other result, or an unparseable response, hides the bar.
                    if (s.equals("true")) {
                        JSONObject data2 = Pdu.dataPool.getJsonObject("p.user.suggest." + subjectKey);
                        showSuggest(data2);
                    } else {
                        llProcess.setVisibility(View.GONE);
                    }
                } else {
                    llProcess.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String msg) {

            }
        });

        api.request();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Implemented by the owner to clear progress for a subject; index is the value passed in as
     * param2.
     */
    public interface CallBack {
        void resetProgress(String subjectKey, int index);
    }

    private void updateScores() {
        if (overview == null)
            return;

        //2.填写刷题进度
        JSONObject exerciseTotal = overview.getJSONObject("exercise_total");
        int exeIntTotal = 0;
        if (exerciseTotal != null)
            exeIntTotal = exerciseTotal.getIntValue(subjectKey);

        // Subject list for the activity's selected key, searched for this page's subject to get
        // its question total.
        JSONArray subjects = Pdu.dataPool.getJsonArray("p.subject." + activity.selectedKey);

        //3.填写题目总数

        int questionTotal = 0;
        for (int i = 0; i < subjects.size(); i++) {
            JSONObject sub = subjects.getJSONObject(i);
            if (sub.getString("key").equals(subjectKey)) {
                questionTotal = sub.getIntValue("questiontotal");

                tvQuestionSum.setText(exeIntTotal + "/" + questionTotal);
                // The slash plus the total's digits: e.g. a total of 120 gives 4, the length of
                // "/120" in "45/120".
                int length = String.valueOf(questionTotal).length() + 1;
                activity.applyMediumSpan(tvQuestionSum, length);

                break;
            }
        }

        // Wrong-answer count for this subject, kept in the field for updateEntries.
        JSONObject exerciseWrong = overview.getJSONObject("exercise_wrong");
        if (exerciseWrong != null)
            wrongCount = exerciseWrong.getIntValue(subjectKey);

//        可用题量/总题量
//        答案算法：
//        (刷题量-错题数量)/总题量（结果四舍五入取整，结果为NaN时显示为0）
//        完成比率算法：
//        刷题量/总题量（结果四舍五入取整，结果为NaN时显示为0）
        NumberFormat numberFormat = NumberFormat.getInstance();
        // No decimal places, so each percentage is shown as a whole number.
        numberFormat.setMaximumFractionDigits(0);


        // Correct rate is (done minus wrong) over total, times 100; e.g. 30 done, 6 wrong and 120
        // total give 24/120*100 = 20, shown as "20%". With 0 done and a total of 0, the division
        // is 0/0, NaN, and the check below shows 0 instead.
        String result = numberFormat.format((float) (exeIntTotal - wrongCount) / (float) questionTotal * 100);
        if (result.equals("NaN"))
            result = "0";
        tvCorrect.setText(result + "%");

        // Progress is done over total, times 100; e.g. 30 of 120 gives "25%". The tv_reset handler
        // reads this text back.
        result = numberFormat.format((float) exeIntTotal / (float) questionTotal * 100);
        if (result.equals("NaN"))
            result = "0";
        tvSchedule.setText(result + "%");
    }

    private void updateEntries() {
        // Labels come from pageData. Counts come from the overview, each defaulting to 0 when its
        // map or the overview is missing.
        favoriteText = JsonUtil.getStringByPath(pageData, "data.area4.favorite.text");
        noteText = JsonUtil.getStringByPath(pageData, "data.area4.note.text");
        questionSetText = JsonUtil.getStringByPath(pageData, "data.area4.question_set.text");
        wrongText = JsonUtil.getStringByPath(pageData, "data.area4.wrong.text");

        JSONObject exerciseFavorate = overview == null ? null : overview.getJSONObject("exercise_favorite");
        int favorite = 0;
        if (exerciseFavorate != null)
            favorite = exerciseFavorate.getIntValue(subjectKey);

        JSONObject exerciseNote = overview == null ? null : overview.getJSONObject("exercise_note");
        int note = 0;
        if (exerciseNote != null)
            note = exerciseNote.getIntValue(subjectKey);


        // Cleared first, so repeated calls replace the four entries rather than append to them.
        entries.clear();
        currentBean = new PortfolioBean();
        currentBean.name = favoriteText;
        currentBean.num = String.valueOf(favorite);
        entries.add(currentBean);

        currentBean = new PortfolioBean();
        currentBean.name = noteText;
        currentBean.num = String.valueOf(note);
        entries.add(currentBean);

        currentBean = new PortfolioBean();
        currentBean.name = wrongText;
        currentBean.num = String.valueOf(wrongCount);
        entries.add(currentBean);

        // Counts the user's question sets that cover this subject: each set id is looked up in
        // p.question_set and its subject_key list searched. E.g. set A with ["s1","s2"] and set B
        // with ["s3"] give 1 for s1; the break keeps one set from counting twice.
        JSONArray qsSets = Pdu.dataPool.getJsonArray("p.user.virtual_goods.question_set");

        JSONObject questionSetPool = Pdu.dataPool.getJsonObject("p.question_set");
        int qsTotalNum = 0;
        for (int i = 0; i < qsSets.size(); i++) {
            //每个题库
            JSONObject record = questionSetPool.getJSONObject(qsSets.getString(i));
            JSONArray subjectKeys = record.getJSONArray("subject_key");
            for (int m = 0; m < subjectKeys.size(); m++) {
                //每个科目
                if (subjectKeys.getString(m).equals(subjectKey)) {
                    qsTotalNum++;
                    break;
                }
            }
        }


        currentBean = new PortfolioBean();
        currentBean.name = questionSetText;
        currentBean.num = String.valueOf(qsTotalNum);
        entries.add(currentBean);


        adapter.setNewData(entries);
    }


}
