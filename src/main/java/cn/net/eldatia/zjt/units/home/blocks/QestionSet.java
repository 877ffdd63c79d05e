/*
 * Lists the question sets for one subject inside a home block. bind reads labels from the blocks
 * JSON and takes the ordered set keys from "p.home_block.question_set.<subject>". It looks each
 * key up in "p.question_set" and keeps sets whose subject_key and area arrays contain the subject
 * and the user's area. Course sets are skipped, and each kept set gets a price label chosen by its
 * usability. The kept sets go to a HomeQsAdapter that is created once. Tapping an item runs the
 * list command with the set number added, and the right and bottom buttons run their own commands.
 * Any exception while building hides the block.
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
import cn.net.eldatia.zjt.units.home.adapter.list.HomeQsAdapter;
import cn.net.eldatia.zjt.units.home.model.HomeQuestionSetBean;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class QestionSet {
    /**
     * Created on the first bind that finds sets. Later binds only replace its data.
     */
    HomeQsAdapter adapter;
    public boolean bind(BaseViewHolder helper, Activity activity, final String subjectKey, final JSONObject blocks) {

        TextView tv_my = helper.getView(R.id.tv_my);
        TextView tvAll = helper.getView(R.id.tv_all);
        LinearLayout ll_view = helper.getView(R.id.ll_view);
        TextView tv_title = helper.getView(R.id.tv_title);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setNestedScrollingEnabled(false);
        tv_title.setText(JsonUtil.getStringByPath(blocks, "blocks_question_set.title"));
        tvAll.setText(JsonUtil.getStringByPath(blocks, "blocks_question_set.btn_bottom.label"));
        tv_my.setText(JsonUtil.getStringByPath(blocks, "blocks_question_set.btn_right.label"));
        String item1 = JsonUtil.getStringByPath(blocks, "blocks_question_set.list.status_text.text1");
        String item2 = JsonUtil.getStringByPath(blocks, "blocks_question_set.list.status_text.text2");
        String qsCurrency = JsonUtil.getStringByPath(blocks, "blocks_question_set.list.currency");
        // Both the catalogue and the user's area are read fresh on each bind.
        JSONObject qsObj = Pdu.dataPool.getJsonObject("p.question_set");
        String area    = Pdu.dataPool.getString("p.user.setting.area");

        List<HomeQuestionSetBean> sets = new ArrayList<>();
        // Any exception in this block, for example a key that is absent from "p.question_set",
        // stops the list build and hides ll_view. The button listeners below are still set.
        try {
            JSONArray qsKeyArray = Pdu.dataPool.getJsonArray("p.home_block.question_set." + subjectKey);
            // A null key array skips the loop, which leaves sets empty and hides the block.
            for (int i = 0; qsKeyArray!=null&&i < qsKeyArray.size(); i++) {
                JSONObject qsArrayObj = qsObj.getJSONObject(qsKeyArray.getString(i));
                JSONArray subject_key = qsArrayObj.getJSONArray("subject_key");
                JSONArray tarea = qsArrayObj.getJSONArray("area");

                // A set is kept only if both arrays match, so a set for the right subject but a
                // different area is dropped.
                if (subject_key.contains(subjectKey)&&tarea.contains(area)) {
                    HomeQuestionSetBean questionSetBean = new HomeQuestionSetBean();
                    questionSetBean.name = qsArrayObj.getString("name");
                    questionSetBean.no = qsArrayObj.getString("no");
                    questionSetBean.summary = qsArrayObj.getString("summary");
                    questionSetBean.usability = qsArrayObj.getString("usability");

                    switch (questionSetBean.usability) {
                        case "free":
                            // A free set shows item2 when the user holds virtual goods for it, and
                            // item1 otherwise.
                            if (CommonUtil.hasVirtualGoods("question_set", questionSetBean.no)) {
                                questionSetBean.price = item2;
                                break;
                            }
                            questionSetBean.price = item1;
                            break;
                        // This continue applies to the enclosing for loop, so sets.add is never
                        // reached for course sets.
                        case "course":
                            // course sets are not listed here
                            continue;
                        case "identity":
                            if (CommonUtil.isUsable("question_set", questionSetBean.no)) {
                                if (CommonUtil.hasVirtualGoods("question_set", questionSetBean.no)) {
                                    questionSetBean.price = item2;
                                } else {
                                    questionSetBean.price = item2;
                                }
                            } else {
                                questionSetBean.price = item2;
                            }

                            break;
                        // A usable product shows item2. Otherwise the label is the currency plus
                        // the amount of the first case_list entry, so currency "$" and amount "30"
                        // give "$30".
                        case "product":
                            if (CommonUtil.isUsable("question_set", questionSetBean.no)) {
                                questionSetBean.price = item2;
                            } else {
                                JSONArray case_ary = qsArrayObj.getJSONArray("case_list");
                                JSONObject case_item = case_ary.getJSONObject(0);
                                questionSetBean.price = qsCurrency + case_item.getString("amount");
                            }
                            break;

                        // Sets with any other usability are still added, with no price set.
                        default:
                            break;
                    }
                    sets.add(questionSetBean);
                }
            }


            if (sets.size() > 0) {
                CommonUtil.setViewVisible(true, ll_view);

                if (adapter == null) {
                    adapter = new HomeQsAdapter(R.layout.item_qs_zjt);
                    recyclerView.setAdapter(adapter);
                }
                adapter.setNewData(sets);
                // Set again on each bind. At click time the adapter's current data is read, so the
                // position matches the list on screen.
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        List<HomeQuestionSetBean> data = adapter.getData();
                        String cmdType = JsonUtil.getStringByPath(blocks, "blocks_question_set.list.cmd_click.cmdType");
                        String param = JsonUtil.getStringByPath(blocks, "blocks_question_set.list.cmd_click.param");
                        HomeQuestionSetBean questionSetBean = data.get(position);
                        // The set's number is written to options.constructParam.no of the list
                        // command's param.
                        String paramJson = Pdu.dataPool.setValueByPath(param, "options.constructParam.no", questionSetBean.no);
                        Pdu.commandExecutor.execute(activity, cmdType, paramJson);
                    }
                });
            } else {
                CommonUtil.setViewVisible(false, ll_view);
            }

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtil.setViewVisible(false, ll_view);
        }
        tv_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cmdType = JsonUtil.getStringByPath(blocks, "blocks_question_set.btn_right.cmd_click.cmdType");
                String param = JsonUtil.getStringByPath(blocks, "blocks_question_set.btn_right.cmd_click.param");
                // The right button adds the subject under options.constructParam.subjectKey.
                String paramJson = Pdu.dataPool.setValueByPath(param, "options.constructParam.subjectKey", subjectKey);
                Pdu.commandExecutor.execute(activity, cmdType, paramJson);
            }
        });
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cmdType = JsonUtil.getStringByPath(blocks, "blocks_question_set.btn_bottom.cmd_click.cmdType");
                // The bottom button's param is passed on unchanged.
                String paramJson = JsonUtil.getStringByPath(blocks, "blocks_question_set.btn_bottom.cmd_click.param");
                Pdu.commandExecutor.execute(activity, cmdType, paramJson);
            }
        });
        return sets.size() == 0 ? false : true;
    }
}
