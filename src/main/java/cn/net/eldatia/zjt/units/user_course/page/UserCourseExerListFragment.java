/*
 * Shows the parts of one exercise volume as a two-level expandable list inside one page of a
 * ViewPagerForScrollView, for either a course or a question set depending on sourceType.
 * newInstance packs the arguments into a Bundle and onCreate unpacks them; the first onCreateView
 * inflates the layout, binds elvExer and starts loadData. loadData runs queryArrangeList on an IO
 * thread, which reads the volume's qv_arrange array from Pdu.dataPool and merges in per-item
 * progress counters and question totals from two other pooled JSON objects. The result reaches the
 * adapter on the main thread, and the view is then handed to the pager at pageIndex. Taps on leaf
 * groups and on children go to an ExerListOnClickListener with the item's no, name, sg_key and
 * sp_key.
 */
package cn.net.eldatia.zjt.units.user_course.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.model.QVArrangeBean;
import cn.net.eldatia.zjt.ui.adapter.QuestionSetDetailExpandListAdapter;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.LogUtil;
import cn.net.eldatia.zjt.widgets.NestedExpandaleListView;
import cn.net.eldatia.zjt.widgets.ViewPagerForScrollView;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 随堂练习列表
 * 课程和专题都在这里使用，根据 sourceType 来决定专题还是课程
 */
@SuppressLint("ValidFragment")
public class UserCourseExerListFragment extends Fragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
     /**
      * Set in onAttach; used as the adapter's context when the first load result builds the
      * adapter.
      */
     private Activity activity;
    @BindView(R.id.elv_exer)
    NestedExpandaleListView elvExer;

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Together with ARG_PARAM1 these keys pair newInstance with onCreate: param1 courseId, param2
     * volumeId, param3 spKey, param4 sgKey, param5 showAnswer, param6 pageIndex; both sides must
     * keep the same pairing.
     */
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM5 = "param5";
    private static final String ARG_PARAM6 = "param6";

    private String courseId;
    private String volumeId; //卷id
    /**
     * Position of this page in viewPager, passed to setViewForPosition after each load.
     */
    private int pageIndex;
    /**
     * Only the one-argument constructor sets this; a fragment created through the no-argument
     * constructor keeps it null, and attachToPager then does nothing.
     */
    private ViewPagerForScrollView viewPager;
    /**
     * Kept across onCreateView calls so the layout is inflated and the data loaded only once;
     * later calls reuse this view.
     */
    private View rootView;
    private String spKey;
    private String sgKey;
    /**
     * Given to the adapter only when it is first created, so changing it later has no effect on an
     * existing adapter.
     */
    private boolean showAnswer;
    /**
     * Null until the first load result arrives; later results update this instance instead of
     * replacing it.
     */
    private QuestionSetDetailExpandListAdapter adapter;
    /**
     * May stay null, in which case taps that would open an exercise are ignored.
     */
    private ExerListOnClickListener clickListener;

    /**
     * 表示是 页面来源，cs：课程，其他值：专题 ，默认是 cs
     */
    private String sourceType = "cs";

    /**
     * 设置是  课程 还是  专题
     * @param sourceType
     */
    public void setSourceType(String sourceType) {
        // queryArrangeList reads this on the IO thread, so it must be set before onCreateView
        // starts the first load to affect that load; any value other than "cs" selects the
        // question-set lookup.
        this.sourceType = sourceType;
    }

    /**
     * Keeps a direct reference to the pager, which a Bundle cannot carry; the class-level
     * SuppressLint covers this non-default constructor.
     */
    public UserCourseExerListFragment(ViewPagerForScrollView viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Used when the framework recreates the fragment; viewPager stays null in that case.
     */
    public UserCourseExerListFragment() {
    }

    /**
     * @return A new instance of fragment UserCourseExerListFragment.
     */
    public static UserCourseExerListFragment newInstance(String courseId, String volumeId, String spKey, String sgKey, boolean showAnswer, int pageIndex, ViewPagerForScrollView viewPager) {
        // For example newInstance("c1", "v9", sp, sg, true, 2, pager) stores "v9" under param2 and
        // 2 under param6, which onCreate later reads back into volumeId and pageIndex.
        UserCourseExerListFragment fragment = new UserCourseExerListFragment(viewPager);
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, courseId);
        args.putString(ARG_PARAM2, volumeId);
        args.putString(ARG_PARAM3, spKey);
        args.putString(ARG_PARAM4, sgKey);
        args.putBoolean(ARG_PARAM5, showAnswer);
        args.putInt(ARG_PARAM6, pageIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: null strings, showAnswer false and
        // pageIndex 0.
        if (getArguments() != null) {
            courseId = getArguments().getString(ARG_PARAM1);
            volumeId = getArguments().getString(ARG_PARAM2);
            spKey = getArguments().getString(ARG_PARAM3);
            sgKey = getArguments().getString(ARG_PARAM4);
            showAnswer = getArguments().getBoolean(ARG_PARAM5);
            pageIndex = getArguments().getInt(ARG_PARAM6);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call inflates, binds and starts loading; the view is inflated without a
        // parent so the container can attach it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user_course_exer_zjt, null);
            ButterKnife.bind(this, rootView);
            initViews();
            setupListeners();
        } else {
            // A reused view may still sit in its previous container; it is detached because a view
            // with a parent cannot be added to another container.
            final ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                LogUtil.logVerbose("loadingPage已经不为空了: parent: " + rootView.getParent().getClass().getSimpleName());
            }
            CommonUtil.removeFromParent(rootView);
        }
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * Registers the loaded view with the pager at pageIndex; does nothing when no pager reference
     * was supplied.
     */
    private void attachToPager() {
        if (viewPager != null) {
            viewPager.setViewForPosition(rootView, pageIndex);
        }
    }

    /**
     * loadData returns at once and delivers its result later on the main thread, so the listeners
     * are in place before the list has content.
     */
    private void setupListeners() {
        loadData();
        elvExer.setOnGroupClickListener(this);
        elvExer.setOnChildClickListener(this);
    }

    private void initViews() {

    }

    /**
     * 查询题卷信息，并且设置到列表
     */
    public void loadData() {
        // The source emits the single query result through onNext; queryArrangeList runs on an IO
        // scheduler thread and the callback runs on the main thread, where the list view may be
        // touched.
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                Subscriber subs = (Subscriber) o;
                subs.onNext(queryArrangeList(volumeId));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                List<QVArrangeBean> arrangeBeanList = (List<QVArrangeBean>) o;
                // The first result creates and attaches the adapter; a later loadData call only
                // swaps the arrangement list in the existing adapter.
                if (adapter == null) {
                    adapter = new QuestionSetDetailExpandListAdapter(activity, arrangeBeanList, spKey, showAnswer);
                    elvExer.setAdapter(adapter);
                } else {
                    adapter.setArranges(arrangeBeanList);
                }
                //需要在viewPage 设置上
                attachToPager();
            }
        });
    }

    /**
     * 查询课程或者专题题卷信息
     *
     * @param volumeId 题卷id
     */
    public List<QVArrangeBean> queryArrangeList(String volumeId) {
        // Two pooled JSON strings keyed by an arrangement's no: one holds the user's progress
        // counters per item, the other per-item question totals and sg_key/sp_key; a missing or
        // unparsable string leaves the matching merge steps skipped below.
        final String VKEY_USER_PROCESS_QSET_VOLUME = Pdu.dataPool.getString("p.user.process.exercise.set.volume");
        final String VKEY_USER_QUESTION_VOLUME = Pdu.dataPool.getString("p.question_volume");

        JSONObject qPro = JsonUtil.parseJsonObject(VKEY_USER_PROCESS_QSET_VOLUME);
        JSONObject qArrange = JsonUtil.parseJsonObject(VKEY_USER_QUESTION_VOLUME);
        JSONObject volume;
        // "cs" reads the course entry under "p.course." + volumeId; every other value reads
        // "p.question_set." + volumeId.
        if (  sourceType.equals("cs")
                ) {
            //课程信息
            volume = Pdu.dataPool.getJsonObject("p.course." + volumeId);
        } else {
            //默认用专题信息
            volume = Pdu.dataPool.getJsonObject("p.question_set." + volumeId);
        }
        // Starts empty so a volume without qv_arrange yields an empty list rather than null.
        List<QVArrangeBean> arrangeBeanList = new ArrayList<>();
        if (volume != null && volume.getJSONArray("qv_arrange") != null) {
            //获取 qv_arrange 下的大、中、小题信息列表
            arrangeBeanList = volume.getJSONArray("qv_arrange").toJavaList(QVArrangeBean.class);
        }
        if (arrangeBeanList != null) {
            for (int i = 0; i < arrangeBeanList.size(); i++) {
                QVArrangeBean arrangeBean = arrangeBeanList.get(i);
                // Type 1 items carry their own counters; type 2 items are categories whose
                // counters are summed from their children; other types are returned as parsed.
                switch (arrangeBean.type) {
                    case 1:
                        //大题
                        if (qPro != null) {
                            // getIntValue gives 0 for a missing key, so an entry that lacks a
                            // counter sets that counter to 0; an absent entry leaves the parsed
                            // values untouched.
                            JSONObject qPro2 = qPro.getJSONObject(arrangeBean.no);
                            if (qPro2 != null) {
                                arrangeBean.consolidate = qPro2.getIntValue("consolidate");
                                arrangeBean.done = qPro2.getIntValue("done");
                                arrangeBean.favorited = qPro2.getIntValue("favorited");
                                arrangeBean.noted = qPro2.getIntValue("noted");
                                arrangeBean.updnoted = qPro2.getIntValue("updnoted");
                                arrangeBean.wrong = qPro2.getIntValue("wrong");
                            }
                        }
                        if (qArrange != null) {
                            // sg_key and sp_key come from this second object and are what a tap
                            // later passes to the click listener.
                            JSONObject qArnge2 = qArrange.getJSONObject(arrangeBean.no);
                            if (qArnge2 != null) {
                                arrangeBean.questiontotal = qArnge2.getIntValue("questiontotal");
                                arrangeBean.sg_key = qArnge2.getString("sg_key");
                                arrangeBean.sp_key = qArnge2.getString("sp_key");
                            }
                        }
                        break;
                    case 2:
                        //中题分类
                        List<QVArrangeBean.ChildBean> children = arrangeBean.child;
                        if (children != null) {
                            // Each child is filled from the same two objects in the same way as a
                            // type 1 item, before its values are added to the category.
                            for (int j = 0; j < children.size(); j++) {
                                QVArrangeBean.ChildBean childBean = children.get(j);
                                if (qPro != null) {
                                    JSONObject qPro2 = qPro.getJSONObject(childBean.no);
                                    if (qPro2 != null) {
                                        childBean.consolidate = qPro2.getIntValue("consolidate");
                                        childBean.done = qPro2.getIntValue("done");
                                        childBean.favorited = qPro2.getIntValue("favorited");
                                        childBean.noted = qPro2.getIntValue("noted");
                                        childBean.updnoted = qPro2.getIntValue("updnoted");
                                        childBean.wrong = qPro2.getIntValue("wrong");
                                    }
                                }
                                if (qArrange != null) {
                                    JSONObject qArnge2 = qArrange.getJSONObject(childBean.no);
                                    if (qArnge2 != null) {
                                        childBean.questiontotal = qArnge2.getIntValue("questiontotal");
                                        childBean.sg_key = qArnge2.getString("sg_key");
                                        childBean.sp_key = qArnge2.getString("sp_key");
                                    }
                                }
                                //小题和大题一起合并到大题
                                arrangeBean.consolidate += childBean.consolidate;
                                arrangeBean.done += childBean.done;
                                arrangeBean.favorited += childBean.favorited;
                                arrangeBean.noted += childBean.noted;
                                arrangeBean.updnoted += childBean.updnoted;
                                arrangeBean.wrong += childBean.wrong;
                                // Category values are sums over children added onto what the
                                // category held after parsing: for example children with
                                // questiontotal 10 and 12 and done 3 and 5 on a category starting
                                // at 0 give questiontotal 22 and done 8.
                                arrangeBean.questiontotal += childBean.questiontotal;
                            }
                        }
                        break;
                }
            }
        }
        // May be empty but not null when the default list was kept.
        return arrangeBeanList;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity.
        activity = (Activity) context;
    }


    /**
     * ------------监听器开始-------------
     **/
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false lets the list expand or collapse the group; returning true consumes the
        // tap.
        boolean isClick = true;
        if (adapter.getChildrenCount(groupPosition) > 0) {
            //有子布局，交给列表展开
            isClick = false;
        } else {
            //没有子布局的点击
            QVArrangeBean bean = adapter.getGroupBean(groupPosition);
            // A group without children acts as a leaf exercise and is reported directly.
            if (bean != null) {
                if (clickListener != null) {
                    clickListener.onExerClick(bean.no, bean.name, bean.sg_key, bean.sp_key);
                }
            }
        }
        return isClick;
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Child taps are always consumed, whether or not a listener is set.
        QVArrangeBean.ChildBean group = adapter.getChildBean(groupPosition, childPosition);
        if (group != null) {
            if (clickListener != null) {
                clickListener.onExerClick(group.no, group.name, group.sg_key, group.sp_key);
            }
        }
        return true;
    }

    /**
     * Receives the identifiers of the tapped group or child.
     */
    public interface ExerListOnClickListener {
        void onExerClick(String no, String name, String sgKey, String spKey);
    }

    /** ------------监听器结束-------------**/

    /**
     * 点击事件触发
     * @param listener
     */
    public void setClickListener(ExerListOnClickListener listener) {
        // Read at tap time, so it can be set before or after the list loads.
        this.clickListener = listener;
    }

}
