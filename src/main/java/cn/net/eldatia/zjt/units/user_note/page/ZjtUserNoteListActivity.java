/*
 * Shows a paged list of the user's notes, loaded from the server and configured by values passed
 * in a Bundle. initData reads the filter keys and a JSON config that supplies the list-click
 * command, the top-left command and icon, and the empty-list text. initViews builds the recycler,
 * adapter, load-more footer and empty view, and initListeners requests the first page.
 * requestNoteList sends "get_note_list" with the filters and the paging cursor lastId. Each
 * response flattens every question's notes into rows and stores the next cursor. Tapping a row,
 * the top-left button or back runs a configured command through Pdu.commandExecutor.
 */
package cn.net.eldatia.zjt.units.user_note.page;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.TextUtils;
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
import cn.net.dratelix.pdu.api.Api;
import cn.net.dratelix.pdu.api.ApiCallBack;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.units.user_note.adapter.ZjtUserNoteListAdapter;
import cn.net.eldatia.zjt.units.user_note.model.UserNoteListBean;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.LogUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZjtUserNoteListActivity extends BaseActivity implements RecyclerArrayAdapter.OnItemClickListener {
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
    @BindView(R.id.erv_note_list)
    EasyRecyclerView ervNoteList;
    @BindView(R.id.activity_user_note_list)
    LinearLayout activityUserNoteList;


    private String noteType; //筆記Type
    private String className; //筆記class
    private String pointKey; //章key
    private String qsKey; //题目组key
    private String qvKey; //題目key
    /**
     * Paging cursor: null or empty means the next response is a first page; every successful
     * response replaces it.
     */
    private String lastId; //分页id
    /**
     * JSON config string; the command, icon and empty-text fields below are all read from it in
     * initData.
     */
    private String noteListJson;
    /**
     * Command run when a row is tapped; its param must contain options.constructParam, because
     * onItemClick writes into that object.
     */
    private String listClickCmdType;
    private String listClickParam;
    /**
     * Used both for the top-left button and for the back key.
     */
    private String leftCmdType;
    private String leftCmdParam;
    private String leftIcon;
    private ZjtUserNoteListAdapter adapter;

    /**
     * Text shown in the empty view when the list has no rows.
     */
    private String emptyText;
    private String subjectKey;
    private String sgKey;
    private String spKey;

    /**
     * 构建单位初始数据
     */
    @Override
    public void initData(Bundle savedInstanceState) {

        getIntent();
        // Every value comes from the given Bundle, so it must be non-null; a key that is absent
        // reads as null.
        noteType = savedInstanceState.getString("type");
        className = savedInstanceState.getString("class");
        pointKey = savedInstanceState.getString("point_key");
        qsKey = savedInstanceState.getString("qs_key");
        qvKey = savedInstanceState.getString("qv_key");
        lastId = savedInstanceState.getString("last_id");
        noteListJson = savedInstanceState.getString("notelist");

        sgKey = savedInstanceState.getString("sg_key");
        spKey = savedInstanceState.getString("sp_key");

        subjectKey = savedInstanceState.getString("subject_key");

        JSONObject noteListJsonObj = JsonUtil.parseJsonObject(noteListJson);
        listClickCmdType = JsonUtil.getStringByPath(noteListJsonObj, "cmd_listclick.cmdType");
        listClickParam = JsonUtil.getStringByPath(noteListJsonObj, "cmd_listclick.param");

        // The top-left button config is read as its own string and parsed again, so its command
        // and icon come from that nested object.
        JSONObject topbarLeftJsonObj = JsonUtil.parseJsonObject(JsonUtil.getStringByPath(noteListJsonObj, "topbar.btn_left"));
        leftCmdType = JsonUtil.getStringByPath(topbarLeftJsonObj, "cmd_click.cmdType");
        leftCmdParam = JsonUtil.getStringByPath(topbarLeftJsonObj, "cmd_click.param");
        leftIcon = JsonUtil.getStringByPath(topbarLeftJsonObj, "icon");
        // The raw icon name is mapped through the app style before loadBitmapInto uses it.
        leftIcon = SkbApp.style.iconStr(leftIcon);
        emptyText = JsonUtil.getStringByPath(noteListJsonObj,"noitem_text");

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_note_list_zjt;
    }

    @Override
    public void initViews(Bundle savedInstanceState, View contentView) {
        ButterKnife.bind(this, contentView);

        ervNoteList.setLayoutManager(new LinearLayoutManager(this));
        // A 10dp divider in gray6 with zero left and right padding; the last row gets no divider.
        DividerDecoration divider =new DividerDecoration(Style.gray6 , DensityUtil.dip2px(this,10.0F),0,0);
        divider.setDrawLastItem(false);
        ervNoteList.addItemDecoration(divider);

        adapter = new ZjtUserNoteListAdapter(this);
        ervNoteList.setAdapter(adapter);
        // When the footer is reached, the next page is fetched with the current lastId.
        adapter.setMore(R.layout.view_more_zjt, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestNoteList();
            }
        });
        adapter.setNoMore(R.layout.view_nomore_zjt);
        adapter.setOnItemClickListener(this);

        //topbar
        topbarUnderline.setBackgroundColor(Style.gray4);

        activityUserNoteList.setBackgroundColor(Style.gray6);
        barLayout.setBackgroundColor(Style.white1);

        // Inflated with no parent; EasyRecyclerView shows it instead of the list when the adapter
        // has no rows.
        View emptyView = View.inflate(this, R.layout.view_note_empty_zjt, null);
        TextView tvEmpty = (TextView) emptyView.findViewById(R.id.tv_empty);
        tvEmpty.setText(emptyText);

        ervNoteList.setEmptyView(emptyView);

        CommonUtil.loadBitmapInto(leftIcon,Style.gray2,ivTopbarLeft);
    }

    @Override
    public void initListeners() {
        // The first page is requested only after initViews has created the adapter that the
        // response fills.
        requestNoteList();
        passivecmd();
    }

    private void requestNoteList(){
        Map<String, Object> requestParamMap = new HashMap<String, Object>();
        requestParamMap.put("type", noteType);
        requestParamMap.put("class", className);
        // An empty key becomes null. fastjson leaves null values out of toJSONString by default,
        // so an empty pointKey is not sent at all. sgKey and spKey are put as they are, so an
        // empty string is sent as "".
        requestParamMap.put("point_key", TextUtils.isEmpty(pointKey) ?  null : pointKey);
        requestParamMap.put("qs_key", TextUtils.isEmpty(qsKey) ?  null : qsKey);
        requestParamMap.put("qv_key", TextUtils.isEmpty(qvKey) ?  null : qvKey);
        requestParamMap.put("last_id", TextUtils.isEmpty(lastId) ?  null : lastId);
        requestParamMap.put("sg_key", sgKey);
        requestParamMap.put("sp_key", spKey);

        JSONObject requestJsonObject = new JSONObject(requestParamMap);
        String requestJsonString = requestJsonObject.toJSONString();

        Api api = new Api(unit.unitKey,  "get_note_list",
                requestJsonString, new ApiCallBack() {
            @Override
            public void onResponse(String result, boolean isCacheResponse) {
                LogUtil.logVerbose("success_result=" + result);

                JSONObject resultJsonObj = JsonUtil.parseJsonObject(result);
                JSONObject rtObject = resultJsonObj.getJSONObject("rt");
                boolean s = rtObject.getBooleanValue("s");
                // The list is changed only when rt.s is true; otherwise the response is ignored.
                if (s) {
                    JSONObject dObject = rtObject.getJSONObject("d");
                    // An empty cursor means this is a first page, from the initial load or from
                    // reload, so old rows are cleared. This check has to run before lastId is
                    // overwritten below.
                    if(TextUtils.isEmpty(lastId)){
                        adapter.clear();
                    }
                    lastId = dObject.getString("last_id");
                    String title = dObject.getString("title");
                    tvTopbarTitle.setText(title);
                    JSONArray listdataJSONArray = dObject.getJSONArray("list_data");
                    List<UserNoteListBean> listdata = new ArrayList<>();
                    // Each list_data entry is one question with qc, qid and a notes array, and
                    // each note becomes its own row that carries the question's qid and qc. For
                    // example, two questions with 3 and 1 notes give 4 rows.
                    for (int i = 0; listdataJSONArray != null && i < listdataJSONArray.size(); i++) {
                        JSONObject listdataJSONObject = listdataJSONArray.getJSONObject(i);
                        String qc = listdataJSONObject.getString("qc");
                        String qid = listdataJSONObject.getString("qid");
                        JSONArray notesJSONArray = listdataJSONObject.getJSONArray("notes");
                        for(int j = 0;j < notesJSONArray.size();j ++){
                            UserNoteListBean userNoteListBean = JsonUtil.parseObject(notesJSONArray.getJSONObject(j).toJSONString(), UserNoteListBean.class);
                            userNoteListBean.qid = qid;
                            // Strips image tags. "[img=a.png]Text" becomes "Text", and the lazy
                            // match stops at the first "]".
                            userNoteListBean.qc = qc.replaceAll("\\[img=..*?\\]", "");
                            listdata.add(userNoteListBean);
                        }
                    }
                    adapter.addAll(listdata);
                }
            }

            @Override
            public void onError(String errorCause) {
                // Pauses load-more, so the footer stops fetching pages on its own after a failed
                // request.
                adapter.pauseMore();
            }
        }, this);
        api.request();
    }

    @Override
    public void onConstructUnitData(String data, boolean isServer, String reply) {

    }

    @Override
    public void reload(String options) {
        lastId = null;
        requestNoteList();
    }

    @Override
    public void onItemClick(int position) {
        UserNoteListBean item = adapter.getItem(position);
        // Parsed again on every tap, so values written for one row never carry over to the next.
        JSONObject listClickParamJsonObj = JsonUtil.parseJsonObject(listClickParam);
        JSONObject optionsJsonObj = listClickParamJsonObj.getJSONObject("options");
        JSONObject constructParamJsonObj = optionsJsonObj.getJSONObject("constructParam");
        constructParamJsonObj.put("qid",item.qid);
        // A null className is mapped to "", because a switch on a null String throws. "mynote"
        // sets noted to 1 and "updnote" sets it to 2; any other class sets no noted key.
        switch (className == null ? "" : className){
            case "mynote":
                constructParamJsonObj.put("noted", "1");
                break;
            case "updnote":
                constructParamJsonObj.put("noted", "2");
                break;
        }
        // The same filters as the request, under other key names (point, qsid, qvid); empty values
        // become null.
        constructParamJsonObj.put("point", TextUtils.isEmpty(pointKey) ?  null : pointKey);
        constructParamJsonObj.put("qsid", TextUtils.isEmpty(qsKey) ?  null : qsKey);
        constructParamJsonObj.put("qvid", TextUtils.isEmpty(qvKey) ?  null : qvKey);
        constructParamJsonObj.put("sp_key", spKey);
        constructParamJsonObj.put("sg_key", sgKey);
        constructParamJsonObj.put("subject_key", subjectKey);
        Pdu.commandExecutor.execute(this, listClickCmdType, listClickParamJsonObj.toJSONString());
    }

    @OnClick(R.id.ll_topbar_Left)
    public void onClick() {
        Pdu.commandExecutor.execute(this, leftCmdType, leftCmdParam);
    }

    @Override
    public void onBackPressed() {
        Pdu.commandExecutor.execute(this, leftCmdType, leftCmdParam);
    }
}
