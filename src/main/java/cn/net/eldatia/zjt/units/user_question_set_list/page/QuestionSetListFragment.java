/*
 * Shows the question sets for one subject tab. onAttach keeps the hosting activity, and onCreate
 * reads the area config and subject key from the arguments, plus an optional tag from the unit's
 * construct parameter. onActivityCreated attaches the adapter, starts loading and wires item
 * clicks. Loading walks the global question-set order on an I/O thread, keeps sets matching tag,
 * subject and user area, works out each set's status label, and hands the list to the main thread.
 * The subscription is cancelled in onDestroy.
 */
package cn.net.eldatia.zjt.units.user_question_set_list.page;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.model.QuestionSetBean;
import cn.net.eldatia.zjt.ui.base.BaseFragment;
import cn.net.eldatia.zjt.units.user_question_set_list.adapter.QuestionSetAdapter;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class QuestionSetListFragment extends BaseFragment {



    private String areaList;
    private String subjectKey;
    private RecyclerView recyclerView;
    private View rootView;
    private String tag;

    private QuestionSetAdapter adapter;

    /**
     * Set in onAttach, which Android calls before onCreate, so onCreate and later callbacks can
     * use it.
     */
    private UserQuestionSetListActivity activity;
    String noItemText;
    private View emptyView;
    private Subscription subscription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            areaList = getArguments().getString("param1");
            subjectKey = getArguments().getString("param2");
        }
        // When the construct parameter has no tag, tag stays null and the loader skips tag
        // filtering.
        JSONObject paramJson = JsonUtil.parseJsonObject(activity.unit.constructParam);
        if (paramJson != null) {
            tag = paramJson.getString("tag");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_recyclerview_zjt, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // 11 dp of side padding, converted to pixels for the screen's density.
        int p = DensityUtil.dip2px(getContext(), 11.0F);
        recyclerView.setPadding(p, 0, p, 0);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter survives view recreation and only a new fragment instance makes a new one,
        // but the load below runs every time this callback fires.
        if (adapter == null) {
            adapter = new QuestionSetAdapter(R.layout.item_qs_zjt, activity);
            recyclerView.setAdapter(adapter);
        }
        loadQuestionSets(activity.unitJson);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // On click, the list-click command template from the unit JSON gets the clicked
                // bean's number written at options.constructParam.no, and the resulting command is
                // executed with the activity as context.
                List<QuestionSetBean> itemBeanList = adapter.getData();
                String cmdType = JsonUtil.getStringByPath(activity.unitJson, "data.area_list.cmd_listclick.cmdType");
                String param = JsonUtil.getStringByPath(activity.unitJson, "data.area_list.cmd_listclick.param");
                QuestionSetBean bean = itemBeanList.get(position);
                param = Pdu.dataPool.setValueByPath(param, "options.constructParam.no", bean.no);
                Pdu.commandExecutor.execute(activity, cmdType, param);
            }
        });

    }

    public QuestionSetListFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (UserQuestionSetListActivity) context;
    }

    @Override
    public void onDestroy() {
        // Cancelling stops a still-running load from delivering its list to this fragment's
        // adapter after the fragment is destroyed.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void loadQuestionSets(JSONObject unit) {
        // Builds the list on an I/O thread and delivers it on the main thread, where the adapter
        // can be touched.
        subscription = Observable.create(new Observable.OnSubscribe<List<QuestionSetBean>>() {
            @Override
            public void call(Subscriber<? super List<QuestionSetBean>> subscriber) {

                // noItemText is written here on the worker thread and read by the main-thread
                // callback, which only runs after onNext below.
                noItemText = JsonUtil.getStringByPath(unit, "data.area_list.noitem");
                String free_already = JsonUtil.getStringByPath(unit, "data.area_list.status_text.text2");
                String free_unreceived = JsonUtil.getStringByPath(unit, "data.area_list.status_text.text1");
                JSONArray orderArray = Pdu.dataPool.getJsonArray("p.question_set_order");
                List<QuestionSetBean> qsBeans = new ArrayList<>();
                String userArea = Pdu.dataPool.getString("p.user.setting.area");
                // The result keeps the order of p.question_set_order; each entry is a number whose
                // set JSON sits at p.question_set.<number>.
                for (int i = 0; i < orderArray.size(); i++) {

                    String no = orderArray.getString(i);
                    String questionSetKey = "p.question_set." + no;
                    String question = Pdu.dataPool.getString(questionSetKey);
                    QuestionSetBean bean = JsonUtil.parseObject(question, QuestionSetBean.class);
                    // A bean passes only if the tag matches (or no tag is set), its subject_key
                    // contains this tab's subject key and its area contains the user's area.
                    if (tag == null || tag.equals(bean.tag)) {
                        boolean hasSubject = bean.subject_key.contains(subjectKey);
                        boolean hasArea = bean.area.contains(userArea);
                        if (hasSubject && hasArea) {

                            // status and statusText depend on usability. For identity: 4 with the
                            // received text when the set is usable and the virtual goods are held,
                            // otherwise 3 with the identity name. For free: 4 or 2, decided by the
                            // virtual goods alone.
                            switch (bean.usability) {
                                case "identity": {
                                    boolean isUsable = CommonUtil.isUsable("question_set", bean.no);
                                    if (isUsable) {
                                        if (CommonUtil.hasVirtualGoods("question_set", bean.no)) {
                                            bean.status = 4;
                                            bean.statusText = free_already;
                                        } else {
                                            bean.status = 3;
                                            bean.statusText = bean.identity_name;
                                        }
                                    } else {
                                        bean.status = 3;
                                        bean.statusText = bean.identity_name;
                                    }
                                    break;
                                }
                                case "product": {
                                    boolean isUsable = CommonUtil.isUsable("question_set", bean.no);
                                    if (isUsable) {
                                        bean.status = 4;
                                        bean.statusText = free_already;
                                    } else {
                                        // Status 1 marks an unbought product. The label becomes a
                                        // fixed prefix character followed by the amount of the
                                        // first case marked default, e.g. amount 30 gives that
                                        // character then 30. With no default case, the parsed
                                        // statusText is kept.
                                        bean.status = 1;
                                        // 从案例列表中寻找默认案例
                                        for (int j = 0; j < bean.case_list.size(); j++) {
                                            QuestionSetBean.CaseListBean c = bean.case_list.get(j);
                                            if (c.defaultX) {
                                                bean.statusText = "\uffe5" + c.amount;
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                }
                                case "free": {

                                    if (CommonUtil.hasVirtualGoods("question_set", bean.no)) {
                                        bean.status = 4;
                                        bean.statusText = free_already;
                                    } else {
                                        bean.status = 2;
                                        bean.statusText = free_unreceived;
                                    }
                                    break;
                                }
                                case "course": {
                                    // This continue targets the for loop, so course sets are never
                                    // added; any other usability value falls through and is added
                                    // with its parsed status.
                                    continue;
                                }
                            }
                            qsBeans.add(bean);
                        }
                    }
                }
                subscriber.onNext(qsBeans);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<QuestionSetBean>>() {
            @Override
            public void call(List<QuestionSetBean> questionSetBeen) {
                // The empty view is built once and reused on later empty loads; it is only set
                // when the list is empty.
                if (questionSetBeen.size() == 0) {
                    if (emptyView == null) {
                        emptyView = CommonUtil.createEmptyView(noItemText);
                    }
                    adapter.setEmptyView(emptyView);
                }
                // setNewData replaces the whole list, so a reload never appends duplicates.
                adapter.setNewData(questionSetBeen);
            }
        });
    }


}
