/*
 * Shows the user's owned question sets, limited to those whose subjects match the user's subject
 * setting. initViews styles the top bar and list, and initListeners then calls constructUnitData.
 * onConstructUnitData parses the page JSON for the title, the left-button command, the status text
 * and the list-click command, then fills the adapter. getQuestionSetList reads the data pool, and
 * every set it keeps is marked with status 4 and the configured status text. A tap on a list item
 * writes that item's number into the list command before running it.
 */
package cn.net.eldatia.zjt.units.user_question_set_center.page;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.model.QuestionSetBean;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.units.user_question_set_list.adapter.QuestionSetAdapter;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 我的试题集
 */
public class MyQuestionSetActivity extends BaseActivity {

  /**
   * Command run both by the left top-bar button and by the back key.
   */
  private String topbarLeftCmdType;
  private String topbarLeftCmdParam;
  /**
   * Copied onto every listed set; getQuestionSetList reads it, so it must be assigned before that
   * method runs.
   */
  private String statusText;
  private String listCmdType;
  /**
   * Rewritten by each item tap, so it keeps the last tapped set's number.
   */
  private String listCmdParam;
  private QuestionSetAdapter questionSetAdapter;

  @BindView(R.id.ll_topbar_Left) LinearLayout llTopbarLeft;

  @BindView(R.id.bar_layout) RelativeLayout barLayout;
  @BindView(R.id.topbar_underline) View topbarUnderline;
  @BindView(R.id.iv_topbar_left) ImageView ivTopbarLeft;
  @BindView(R.id.tv_topbar_title) TextView tvTopbarTitle;
  @BindView(R.id.iv_topbar_middle) ImageView ivTopbarMiddle;
  @BindView(R.id.ll_middle_type1) LinearLayout llMiddleType1;
  @BindView(R.id.ll_middle_type2) LinearLayout llMiddleType2;
  @BindView(R.id.fl_topbar_middle) FrameLayout flTopbarMiddle;
  @BindView(R.id.iv_topbar_right) ImageView ivTopbarRight;
  @BindView(R.id.tv_topbar_right) TextView tvTopbarRight;
  @BindView(R.id.ll_topbar_right) LinearLayout llTopbarRight;

  @BindView(R.id.recyclerView) RecyclerView recyclerView;
  @BindView(R.id.activity_my_course) LinearLayout activityMyCourse;

  @Override
  public int getLayoutId() {
    // Reuses the course page's layout; the ids bound below come from it.
    return R.layout.activity_my_course_zjt;
  }

  @Override
  public void initData(Bundle savedInstanceState) {

  }

  @Override
  public void initViews(Bundle savedInstanceState, View contentView) {
    barLayout.setBackgroundColor(Style.white1);
    topbarUnderline.setBackgroundColor(Style.gray4);
    tvTopbarTitle.setTextSize(SkbApp.style.fontsize(36, false));

    llTopbarLeft.setVisibility(View.VISIBLE);

    // INVISIBLE keeps the right button's space in the bar, so the title stays in place.
    llTopbarRight.setVisibility(View.INVISIBLE);

    activityMyCourse.setBackgroundColor(Style.white1);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    // Adds 11 dp on the left and right, converted to pixels for this screen.
    recyclerView
        .setPadding(DensityUtil.dip2px(context, 11), 0, DensityUtil.dip2px(context, 11), 0);
  }

  @Override
  public void initListeners() {
    // The list and commands exist only after onConstructUnitData has run.
    constructUnitData();
  }

  @Override
  public void reload(String options) {

  }

  /**
   * `isServer` and `reply` are not used; only `data` drives the page.
   */
  @Override
  public void onConstructUnitData(String data, boolean isServer, String reply) {

    JSONObject rootJson = JsonUtil.parseJsonObject(data);

    String topbarTitle = JsonUtil.getStringByPath(rootJson, "data.topbar.title");
    tvTopbarTitle.setText(topbarTitle);

    String leftImg = JsonUtil.getStringByPath(rootJson, "data.topbar.btn_left.icon");
    // The icon is tinted with Style.gray2 when it loads.
    CommonUtil.loadBitmapInto(Style.getInstance().iconStr(leftImg), Style.gray2, ivTopbarLeft);

    topbarLeftCmdType =
        JsonUtil.getStringByPath(rootJson, "data.topbar.btn_left.cmd_click.cmdType");
    topbarLeftCmdParam =
        JsonUtil.getStringByPath(rootJson, "data.topbar.btn_left.cmd_click.param");

    statusText = JsonUtil.getStringByPath(rootJson, "data.area_list.status_text.text1");

    String nodataText = JsonUtil.getStringByPath(rootJson, "data.area_list.noitem");

    listCmdType = JsonUtil.getStringByPath(rootJson, "data.area_list.cmd_listclick.cmdType");
    listCmdParam = JsonUtil.getStringByPath(rootJson, "data.area_list.cmd_listclick.param");

    // Shown by the adapter when getQuestionSetList returns an empty list.
    View emptyView = CommonUtil.createEmptyView(nodataText);
    questionSetAdapter = new QuestionSetAdapter(R.layout.item_qs_zjt, activity);
    recyclerView.setAdapter(questionSetAdapter);
    questionSetAdapter.setEmptyView(emptyView);
    // Must follow the statusText assignment above, or every item would get a null status text.
    List<QuestionSetBean> questionSetList = getQuestionSetList();
    questionSetAdapter.setNewData(questionSetList);

    questionSetAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        QuestionSetBean qs = (QuestionSetBean) adapter.getData().get(position);
        // The result replaces the field, so later taps edit the already updated parameter string.
        listCmdParam =
            Pdu.dataPool.setValueByPath(listCmdParam, "options.constructParam.no", qs.no);
        Pdu.commandExecutor.execute(context, listCmdType, listCmdParam);
      }
    });
  }

  /**
   * Builds the list from the data pool. For example, with a setting of "a,b" and owned sets X with
   * subjects [c] and Y with subjects [b], only Y is returned.
   */
  private List<QuestionSetBean> getQuestionSetList() {

    String subjectData = Pdu.dataPool.getString("p.user.setting.subject");
    // The subject setting is one comma-separated string.
    String[] subjectList = subjectData.split(",");
    List<String> list = new ArrayList<>(Arrays.asList(subjectList));

    JSONArray noList = Pdu.dataPool.getJsonArray("p.user.virtual_goods.question_set");
    List<QuestionSetBean> questionSetBeanList = new ArrayList<>();

    for (int i = 0; i < noList.size(); i++) {
      String no = noList.getString(i);
      String questionSetData = Pdu.dataPool.getString("p.question_set." + no);
      // A set with no stored data is skipped silently.
      if (questionSetData.equals("")) {
        continue;
      }
      QuestionSetBean questionSet =
          JsonUtil.parseObject(questionSetData, QuestionSetBean.class);
      // Becomes true as soon as any subject of the set equals any selected subject; both breaks
      // then end the nested search.
      boolean isContinue = false;
      for (int i1 = 0; i1 < list.size(); i1++) {
        for (int i2 = 0; i2 < questionSet.subject_key.size(); i2++) {
          if (list.get(i1).equals(questionSet.subject_key.get(i2))) {
            isContinue = true;
            break;
          }
        }
        if (isContinue) {
          break;
        }
      }

      if (isContinue) {
        // Marks every kept set with status 4; the adapter decides what that shows.
        questionSet.status = 4;
        questionSet.statusText = statusText;
        questionSetBeanList.add(questionSet);
      }
    }

    return questionSetBeanList;
  }

  /**
   * super is not called, so the back key only runs the configured command and does not finish the
   * activity.
   */
  @Override
  public void onBackPressed() {
    Pdu.commandExecutor.execute(this, topbarLeftCmdType, topbarLeftCmdParam);
  }

  @OnClick(R.id.ll_topbar_Left)
  public void onClick() {
    Pdu.commandExecutor.execute(this, topbarLeftCmdType, topbarLeftCmdParam);
  }
}
