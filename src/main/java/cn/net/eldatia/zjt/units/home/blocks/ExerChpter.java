/*
 * Builds a three-level chapter tree of exercise points for one subject and shows it in a nested
 * list through HomeExerAdapter, adding per-point progress counts read from Pdu.dataPool. bind
 * rebuilds the items on each call, creates the adapter on the first call and only swaps its data
 * afterwards, and shows the "my" button only when a chapter exercise record exists for the
 * subject. Clicking that button looks for the recorded point among the subject's top-level points
 * and runs the block's right-button command with subject, group, sp and point keys merged into its
 * param. The points object is captured when the instance is created, while progress and the record
 * are read again on every bind.
 */
package cn.net.eldatia.zjt.units.home.blocks;

import android.app.Activity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.units.home.adapter.list.HomeExerAdapter;
import cn.net.eldatia.zjt.units.home.model.ExerBean0;
import cn.net.eldatia.zjt.units.home.model.ExerBean1;
import cn.net.eldatia.zjt.units.home.model.ExerBean2;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;

public class ExerChpter {
    /**
     * The outer list is handed to HomeExerAdapter only when the adapter is created on the first
     * bind.
     */
    RecyclerView parentRecyclerView;
    public ExerChpter(RecyclerView parentRecyclerView) {
        this.parentRecyclerView = parentRecyclerView;
    }
    /**
     * Read once, when the instance is created. A later change to "p.point" in Pdu.dataPool is not seen
     * by buildItems on this instance.
     */
    JSONObject points = Pdu.dataPool.getJsonObject("p.point");
    /**
     * Holds the list from the latest bind. Each call to bind replaces it with a new one.
     */
    private ArrayList<MultiItemEntity> items;

    /**
     * Created on the first bind and reused after that, so contentStr, activity and subjectKey
     * reach its constructor only from that first call. Later binds only pass new items.
     */
    HomeExerAdapter adapter;
    /**
     * Returns true when at least one top-level chapter was built. If "p.point" is absent, lacks
     * the subject or holds an empty array, the list is empty, ll_view is hidden and the result is
     * false.
     */
    public boolean bind(BaseViewHolder helper, Activity activity, String subjectKey, final JSONObject json) {
        TextView tvMy = helper.getView(R.id.tv_my);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        LinearLayout llView = helper.getView(R.id.ll_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // With nested scrolling off, the inner list does not scroll by itself and moves with the
        // outer parent list.
        recyclerView.setNestedScrollingEnabled(false);

        // Rebuilt on every bind, so the progress counts reflect the current Pdu.dataPool.
        items = buildItems(subjectKey);
        String contentStr = JsonUtil.getStringByPath(json, "blocks_exer_chapter.content");
        if (adapter == null) {

            adapter = new HomeExerAdapter(items,parentRecyclerView,contentStr,activity,subjectKey);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setNewData(items);
        }
        CommonUtil.setViewVisible(items.size() != 0, llView);
        // Read fresh on each bind and declared final so the click listener below uses this bind's
        // record.
        final JSONObject record = Pdu.dataPool.getJsonObject("p.user.record.exercise.chapter." + subjectKey);
        if (record == null) {
            tvMy.setVisibility(View.GONE);
        } else {
            tvMy.setVisibility(View.VISIBLE);
        }
        // The loop walks only the top-level entries of "p.point.<subject>", so a recorded point
        // that sits at the second or third level finds no match and no command runs.
        tvMy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pointKey = record.getString("point");
                JSONArray childArray = Pdu.dataPool.getJsonArray("p.point." + subjectKey);
                for (int i = 0; i < childArray.size(); i++) {
                    JSONObject hIndexObj = childArray.getJSONObject(i);
                    String hIndexKey = hIndexObj.getString("key");
                    if (!hIndexKey.equals(pointKey)) {
                        continue;
                    }


                    String sg_key = hIndexObj.getString("sg_key");

                    String sp_key = hIndexObj.getString("sp_key");

                    String firstRightCmd = JsonUtil.getStringByPath(json, "blocks_exer_chapter.btn_right.cmd_click.cmdType");
                    String firstRightParam = JsonUtil.getStringByPath(json, "blocks_exer_chapter.btn_right.cmd_click.param");

                    // The four chained calls each add one key under options.constructParam. For
                    // example, subject "s1", sg_key "g1", sp_key "p1" and point "k1" end with
                    // subject_key=s1, sg_key=g1, sp_key=p1 and point=k1, all inside the
                    // right-button param.
                    String firstRightParamSubjctKey = withConstructParam(firstRightParam, "subject_key", subjectKey);
                    String firstRightParamSubjctKeySg_key = withConstructParam(firstRightParamSubjctKey, "sg_key", sg_key);
                    String firstRightParamSubjctKeySg_key_sp_key = withConstructParam(firstRightParamSubjctKeySg_key, "sp_key", sp_key);
                    String params = withConstructParam(firstRightParamSubjctKeySg_key_sp_key, "point", hIndexKey);


                    Pdu.commandExecutor.execute(activity, firstRightCmd, params);
                    // Stops at the first entry whose key matches, so if keys repeat only the
                    // earliest one is used.
                    break;
                }

            }
        });
        return items.size() == 0 ? false:true;
    }
    /**
     * Walks points[subjectKey] to three levels: top entries become ExerBean0, their "child"
     * entries ExerBean1, and those entries' "child" entries ExerBean2. A missing array at any
     * level yields no beans at that level.
     */
    private ArrayList<MultiItemEntity> buildItems(String subjectKey){
        ArrayList<MultiItemEntity> items = new ArrayList<>();
        if (points != null) {
            JSONArray parentArray = points.getJSONArray(subjectKey);
            for (int i = 0; parentArray!=null&&i < parentArray.size(); i++) {
                ExerBean0 exerBean0 = new ExerBean0();
                JSONObject hIndexObj = parentArray.getJSONObject(i);
                exerBean0.sg_key = hIndexObj.getString("sg_key");
                exerBean0.key = hIndexObj.getString("key");
                exerBean0.name = hIndexObj.getString("name");
                exerBean0.questiontotal = hIndexObj.getString("questiontotal");
                exerBean0.sp_key = hIndexObj.getString("sp_key");
                JSONArray childArray = hIndexObj.getJSONArray("child");

                // fillProgress returns the same object it was given, so exerBean00 is exerBean0.
                // Its stored counts are the starting value, and the counts of its children are
                // added on top.
                ExerBean0 exerBean00 = fillProgress(exerBean0);

                for (int j = 0; childArray!=null&&j < childArray.size(); j++) {
                    JSONObject sChildObj = childArray.getJSONObject(j);
                    ExerBean1 exerBean1 = new ExerBean1();
                    exerBean1.sg_key = sChildObj.getString("sg_key");
                    exerBean1.key = sChildObj.getString("key");
                    exerBean1.name = sChildObj.getString("name");
                    exerBean1.questiontotal = sChildObj.getString("questiontotal");
                    exerBean1.sp_key = sChildObj.getString("sp_key");
                    JSONArray childsChildArray = sChildObj.getJSONArray("child");


                    ExerBean1 exerBean11 = fillProgress(exerBean1);
                    for (int k = 0; childsChildArray!=null&& k < childsChildArray.size(); k++) {
                        JSONObject sChildChildObj = childsChildArray.getJSONObject(k);
                        ExerBean2 exerBean2 = new ExerBean2();
                        exerBean2.sg_key = sChildChildObj.getString("sg_key");
                        exerBean2.key = sChildChildObj.getString("key");
                        exerBean2.name = sChildChildObj.getString("name");
                        exerBean2.questiontotal = sChildChildObj.getString("questiontotal");
                        exerBean2.sp_key = sChildChildObj.getString("sp_key");
                        ExerBean2 exerBean22 = fillProgress(exerBean2);
                        // Counts roll up level by level. If a level-1 node has done 2 stored and
                        // its two children have done 3 and 4, it ends with 9, and that 9 is then
                        // added to its parent's done.
                        exerBean11.done += exerBean22.done;
                        exerBean11.wrong += exerBean22.wrong;
                        exerBean11.consolidate += exerBean22.consolidate;
                        exerBean11.addSubItem(exerBean22);
                    }
                    // childSize is the number of child entries in the JSON and is 0 when "child"
                    // is absent.
                    exerBean11.childSize = childsChildArray == null ? 0 : childsChildArray.size();

                    exerBean00.done += exerBean11.done;
                    exerBean00.wrong += exerBean11.wrong;
                    exerBean00.consolidate += exerBean11.consolidate;
                    exerBean00.addSubItem(exerBean11);
                }
                exerBean00.childSize = childArray == null ? 0 : childArray.size();
                // Only top-level beans go into the returned list. Deeper beans are reached through
                // addSubItem.
                items.add(exerBean00);
            }
        }
        return items;
    }

    /**
     * Progress is looked up by point key under "p.user.process.exercise.chapter.point.". When no
     * entry exists the bean keeps its default counts, and fastjson's getIntValue gives 0 for a
     * field that is missing from an entry that does exist.
     */
    private ExerBean0 fillProgress(ExerBean0 exerBean0) {
        JSONObject progress = Pdu.dataPool.getJsonObject("p.user.process.exercise.chapter.point." + exerBean0.key);
        if (progress != null) {
            exerBean0.done = progress.getIntValue("done");
            exerBean0.consolidate = progress.getIntValue("consolidate");
            exerBean0.wrong = progress.getIntValue("wrong");
        }
        return exerBean0;
    }
    /**
     * Same lookup as the ExerBean0 overload, applied to a second-level bean.
     */
    private ExerBean1 fillProgress(ExerBean1 exerBean1) {
        JSONObject progress = Pdu.dataPool.getJsonObject("p.user.process.exercise.chapter.point." + exerBean1.key);
        if (progress != null) {
            exerBean1.done = progress.getIntValue("done");
            exerBean1.consolidate = progress.getIntValue("consolidate");
            exerBean1.wrong = progress.getIntValue("wrong");
        }
        return exerBean1;
    }
    /**
     * Same lookup applied to a third-level bean. Its counts are then summed into its parent by
     * buildItems.
     */
    private ExerBean2 fillProgress(ExerBean2 exerBean2) {
        JSONObject progress = Pdu.dataPool.getJsonObject("p.user.process.exercise.chapter.point." + exerBean2.key);
        if (progress != null) {
            exerBean2.done = progress.getIntValue("done");
            exerBean2.consolidate = progress.getIntValue("consolidate");
            exerBean2.wrong = progress.getIntValue("wrong");
        }
        return exerBean2;
    }

    /**
     * Puts value at the path options.constructParam.<name> through Pdu.dataPool.setValueByPath. Callers
     * chain the returned strings, so each key builds on the previous result.
     */
    private String withConstructParam(String cmdParam, String name, String value) {
        return Pdu.dataPool.setValueByPath(cmdParam, "options.constructParam." + name, value);
    }
}
