/*
 * Shows a paged list of notes for one question: the user's own note, then top notes, then other
 * notes. They are loaded through a getMoreNote Api request and appended to an EasyRecyclerView
 * adapter. initData reads the question id and keys, initViews styles the top bar and installs the
 * adapter with load-more and no-more footers, and initListeners sends the first request. Each
 * response becomes a mixed list of section-header strings and NoteBean rows. firstPageLoaded
 * decides how a response is parsed, and lastNoteId carries the paging cursor between requests. The
 * right button opens WriteNoteActivity, and a matching result resets both and reloads from the
 * start.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.page;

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

import cn.net.dratelix.pdu.api.Api;
import cn.net.dratelix.pdu.api.ApiCallBack;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.units.exer_doexercise.adapter.ExerMoreNoteAdapter;
import cn.net.eldatia.zjt.units.exer_doexercise.model.NoteBean;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.LogUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Function:更多的笔记
 */
public class ExerMoreNoteActivity extends BaseActivity {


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
    @BindView(R.id.erv_more_note)
    EasyRecyclerView ervMoreNote;
    @BindView(R.id.activity_exer_more_note)
    LinearLayout activityExerMoreNote;

    /**
     * Holds header strings and NoteBean rows in one list. It is created in initViews, so loadNotes
     * must not run before that.
     */
    private ExerMoreNoteAdapter adapter;
    /**
     * Paging cursor sent as last_n_id. It is null for the first request and replaced by each
     * successful response.
     */
    private String lastNoteId;
    /**
     * Chooses how the next response is parsed: as a first page with self, top and other sections,
     * or as a continuation with other only.
     */
    private boolean firstPageLoaded = false;//是否执行了首页加载
    private String questionId;
    private String backIcon;
    private String selfNote;
    private String noSelfNoteText;
    private String spKey;
    private String sgKey;
    private String subjectKey;
    private String writeIcon;
    private int fontSize;
    /**
     * Text from the c field of the user's own note on the first page, handed to the editor. It
     * stays empty when the response has no self entry.
     */
    private String noteContent = "";

    @Override
    public void initData(Bundle savedInstanceState) {
        // savedInstanceState is read directly, so it must be non-null here. constructParam must
        // parse to an object; sg_key and sp_key are read from it.
        fontSize = SkbApp.style.fontsize(36, false);
        backIcon = SkbApp.style.icon("back");
        writeIcon = SkbApp.style.icon("writenote");
        questionId = savedInstanceState.getString("qId");
        JSONObject constructParamObj = JsonUtil.parseJsonObject(unit.constructParam);
        sgKey = constructParamObj.getString("sg_key");
        spKey = constructParamObj.getString("sp_key");
        noSelfNoteText = savedInstanceState.getString("notearea_text_noselfnote");
        subjectKey = savedInstanceState.getString("subject_key");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_exer_more_note_zjt;
    }

    @Override
    public void initViews(Bundle savedInstanceState, View view) {
        // Binding has to come first because every line below uses the bound views.
        ButterKnife.bind(this, view);
        ervMoreNote.setLayoutManager(new LinearLayoutManager(this));
        tvTopbarTitle.setTextSize(fontSize);
        topbarUnderline.setBackgroundColor(Style.gray4);
        activityExerMoreNote.setBackgroundColor(Style.gray5);
        barLayout.setBackgroundColor(Style.white1);
        CommonUtil.loadBitmapInto(backIcon, Style.gray2, ivTopbarLeft);
        // The right side shows the write icon in place of text.
        tvTopbarRight.setVisibility(View.INVISIBLE);
        ivTopbarRight.setVisibility(View.VISIBLE);
        CommonUtil.loadBitmapInto(writeIcon, Style.green1, ivTopbarRight);
        tvTopbarTitle.setText("笔记");
        adapter = new ExerMoreNoteAdapter(this, questionId, noSelfNoteText, subjectKey);
        ervMoreNote.setAdapter(adapter);
        // Reaching the load-more footer calls loadNotes again with the current lastNoteId, which
        // fetches the next page.
        adapter.setMore(R.layout.view_more_zjt, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNotes();
            }
        });
        adapter.setNoMore(R.layout.view_nomore_zjt);
    }

    @Override
    public void initListeners() {
        // Requests the first page. This relies on initViews having already created the adapter.
        loadNotes();
    }

    private void loadNotes() {
        // fastjson leaves null map entries out of toJSONString by default, so the first request
        // carries no last_n_id.
        Map<String, Object> params = new HashMap<>();
        params.put("q_id", questionId);
        params.put("last_n_id", lastNoteId);
        params.put("sp_key", spKey);
        params.put("sg_key", sgKey);
        params.put("subject_key", subjectKey);
        String json = new JSONObject(params).toJSONString();
        // The result goes to onResponse or onError below, and request() starts the call.
        new Api(unit.unitKey, "getMoreNote", json, new ApiCallBack() {
            @Override
            public void onResponse(String s, boolean checkFlag) {
                LogUtil.logInfo("更多笔记success_result=" + s);
                JSONObject resultObj = JsonUtil.parseJsonObject(s);
                // If the response does not parse, nothing is added to the adapter.
                if (resultObj == null) {
                    return;
                }
                JSONObject rtObj = resultObj.getJSONObject("rt");
                // getBooleanValue treats a missing s as false, so the list is left untouched in
                // that case too.
                if (!rtObj.getBooleanValue("s")) {
                    return;
                }
                // The data object is keyed by question id, so the response has to hold an entry
                // for questionId.
                JSONObject dataObj = rtObj.getJSONObject("d").getJSONObject(questionId);
                List<Object> dataList = new ArrayList<>();
                // The flag flips before parsing, so every later page takes the else branch until
                // onActivityResult resets it.
                if (!firstPageLoaded) {
                    firstPageLoaded = true;
                    JSONObject selfObj = dataObj.getJSONObject("self");
                    if (selfObj != null) {
                        dataList.add("我的笔记");
                        NoteBean noteBean = JsonUtil.parseObject(selfObj.toJSONString(), NoteBean.class);
                        // The own note forms a section by itself, so it is marked both self and
                        // end.
                        noteBean.isSelf = true;
                        noteBean.isEnd = true;
                        noteContent = noteBean.c;
                        dataList.add(noteBean);
                    }
                    JSONArray topArray = dataObj.getJSONArray("top");
                    // Example: a top array of 3 items adds the header before index 0 and marks
                    // index 2 as end. An empty or absent array adds no header at all.
                    for (int i = 0; topArray != null && i < topArray.size(); i++) {
                        if (i == 0) {
                            dataList.add("精华笔记");
                        }
                        JSONObject noteObj = topArray.getJSONObject(i);
                        NoteBean noteBean = JsonUtil.parseObject(noteObj.toJSONString(), NoteBean.class);
                        if (i == topArray.size() - 1) {
                            noteBean.isEnd = true;//最后一个，设置为end
                        }
                        dataList.add(noteBean);
                    }
                    JSONArray otherArray = dataObj.getJSONArray("other");
                    for (int i = 0; otherArray != null && i < otherArray.size(); i++) {
                        if (i == 0) {
                            dataList.add("最新笔记");
                        }
                        JSONObject noteObj = otherArray.getJSONObject(i);
                        NoteBean noteBean = JsonUtil.parseObject(noteObj.toJSONString(), NoteBean.class);
                        if (i == otherArray.size() - 1) {
                            noteBean.isEnd = true;//最后一个，设置为end
                        }
                        dataList.add(noteBean);
                    }
                } else {
                    // Continuation pages append only other notes, with no header, and the last one
                    // on each page is marked end.
                    JSONArray otherArray = dataObj.getJSONArray("other");
                    for (int i = 0; otherArray != null && i < otherArray.size(); i++) {
                        JSONObject noteObj = otherArray.getJSONObject(i);
                        NoteBean noteBean = JsonUtil.parseObject(noteObj.toJSONString(), NoteBean.class);
                        if (i == otherArray.size() - 1) {
                            noteBean.isEnd = true;//最后一个，设置为end
                        }
                        dataList.add(noteBean);
                    }
                }
                // Updated on every successful page. If the key is missing the cursor becomes null.
                lastNoteId = dataObj.getString("last_n_id");
                // addAll appends to the rows already shown. With EasyRecyclerView, adding zero
                // items switches the footer to the no-more layout set in initViews.
                adapter.addAll(dataList);
            }

            @Override
            public void onError(String errorStr) {
                LogUtil.logInfo("更多笔记error_result=" + errorStr);
                // Pauses load-more after a failed request. No rows are added and the cursor is
                // unchanged.
                adapter.pauseMore();
            }
        }, this).request();
    }


    /**
     * Left empty; this screen reacts to neither this callback nor reload.
     */
    @Override
    public void onConstructUnitData(String jsonData, boolean success, String msg) {

    }

    @Override
    public void reload(String jsonData) {

    }

    @OnClick({R.id.ll_topbar_Left, R.id.ll_topbar_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_topbar_Left:
                Intent intent = getIntent();
                intent.putExtra("self", this.selfNote);
                setResult(10, intent);
                finish();
                break;
            case R.id.ll_topbar_right:
                startWriteNote(questionId, noteContent);
                break;
        }
    }

    /**
     * Starts the editor with request code 7, which onActivityResult matches.
     */
    private void startWriteNote(String questionId, String noteContent) {
        Intent intent = new Intent(this, WriteNoteActivity.class);
        intent.putExtra("unit", unit);
        intent.putExtra("qId", questionId);
        intent.putExtra("noteContent", noteContent);
        intent.putExtra("subject_key", subjectKey);
        startActivityForResult(intent, 7);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 7 with result 8 does anything. selfNote is read from the result, then the
        // flag, cursor and rows are reset, so loadNotes fetches a fresh first page that includes
        // the updated own note.
        switch (requestCode) {
            case 7:
                if (resultCode == 8) {
                    this.selfNote = data.getStringExtra("self");
                    firstPageLoaded = false;
                    lastNoteId = null;
                    adapter.clear();
                    loadNotes();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Gives the caller the same extras and result code as the left top-bar button.
        Intent intent = getIntent();
        intent.putExtra("self", this.selfNote);
        setResult(10, intent);
        finish();
    }
}
