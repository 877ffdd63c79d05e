/*
 * Shows the exercise volumes of one course in an ExpandableListView and reports which exercise the
 * user taps. newInstance stores the arguments in a Bundle that onCreate reads back, and
 * onCreateView inflates and binds the view once. loadData then asks the hosting
 * UserQuestionSetDetailActivity for the volumes on an IO thread and hands them to the list adapter
 * on the main thread. Group and child clicks pass the exercise's no, name, sg_key and sp_key to
 * the listener set through setOnExerClickListener.
 */
package cn.net.eldatia.zjt.units.user_question_set.page;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.model.QVArrangeBean;
import cn.net.eldatia.zjt.ui.adapter.QuestionSetDetailExpandListAdapter;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.LogUtil;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link UserQuestionExerListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UserQuestionExerListFragment extends Fragment implements ExpandableListView.OnChildClickListener,
                                        ExpandableListView.OnGroupClickListener {
    /**
     * Bundle keys for setId, courseId, itemJson, sourceKey and showDetail, in that order.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM5 = "param5";

    private String setId;
    private String courseId;
    private String itemJson;
    private String sourceKey;
    private boolean showDetail;

    /**
     * Kept across onCreateView calls so the same view, list and adapter survive when the
     * fragment's view is recreated.
     */
    private View rootView;

    @BindView(R.id.elv_exer) ExpandableListView elvExer;

    private UserQuestionSetDetailActivity activity;
    private QuestionSetDetailExpandListAdapter adapter;
    private ExerListOnClickListener clickListener;

    public UserQuestionExerListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param setId Parameter 1.
     * @param courseId Parameter 2.
     * @param itemJson Parameter 3.
     * @return A new instance of fragment UserQuestionExerListFragment.
     */
    public static UserQuestionExerListFragment newInstance(String setId, String courseId, String itemJson, String sourceKey, boolean showDetail) {
        // Values go through the arguments Bundle, which the framework keeps when it recreates the
        // fragment, rather than through constructor parameters.
        UserQuestionExerListFragment fragment = new UserQuestionExerListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, setId);
        args.putString(ARG_PARAM2, courseId);
        args.putString(ARG_PARAM3, itemJson);
        args.putString(ARG_PARAM4, sourceKey);
        args.putBoolean(ARG_PARAM5, showDetail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all five fields keep their defaults: null strings and false.
        if (getArguments() != null) {
            setId = getArguments().getString(ARG_PARAM1);
            courseId = getArguments().getString(ARG_PARAM2);
            itemJson = getArguments().getString(ARG_PARAM3);
            sourceKey = getArguments().getString(ARG_PARAM4);
            showDetail = getArguments().getBoolean(ARG_PARAM5);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user_course_exer_zjt, null);
            ButterKnife.bind(this, rootView);

            initViews();
            setupListeners();
        } else {
            // The cached view may still belong to the previous container; it is detached first
            // because Android refuses to add a view that already has a parent.
            if ((ViewGroup) rootView.getParent() != null) {
                LogUtil.logVerbose("loadingPage已经不为空了: parent: " + rootView.getParent().getClass().getSimpleName());
            }
            CommonUtil.removeFromParent(rootView);
        }

        // Binding runs on both paths, so elvExer is reassigned from rootView every time.
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    private void setupListeners() {
        // Loading starts here only on the first inflation; later views reuse what was loaded, and
        // refresh must be called to reload.
        loadData();

        elvExer.setOnGroupClickListener(this);
        elvExer.setOnChildClickListener(this);
    }

    private void initViews() {

    }

    public void refresh() {
        loadData();
    }

    public void loadData() {
        // loadQuestionVolumes runs on an IO thread and its result arrives on the main thread; it
        // relies on activity having been set in onAttach, which runs before onCreateView.
        Observable.create(new Observable.OnSubscribe<List<QVArrangeBean>>() {
            @Override
            public void call(Subscriber<? super List<QVArrangeBean>> subscriber) {
                subscriber.onNext(activity.loadQuestionVolumes(courseId));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<QVArrangeBean>>() {
                    @Override
                    public void call(List<QVArrangeBean> arranges) {
                        // The first result creates the adapter and attaches it to the list; later
                        // results, for example from refresh, only replace its data through
                        // setArranges.
                        if(adapter == null) {
                            adapter = new QuestionSetDetailExpandListAdapter(activity,
                                    arranges, itemJson, showDetail);
                            elvExer.setAdapter(adapter);
                        } else {
                            adapter.setArranges(arranges);
                        }
                    }
                });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a UserQuestionSetDetailActivity; any other host throws
        // ClassCastException here.
        activity = (UserQuestionSetDetailActivity) context;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Groups with children return false so ExpandableListView does its default expand or
        // collapse; a group without children counts as an exercise itself and the click is
        // consumed.
        if(adapter.getChildrenCount(groupPosition) > 0) {
            return false;
        }

        QVArrangeBean bean = adapter.getGroupBean(groupPosition);
        if(bean != null && clickListener != null) {
            clickListener.onExerClick(bean.no, bean.name, bean.sg_key, bean.sp_key);
        }

        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Child clicks are always consumed; with no listener set, or a null bean, nothing else
        // happens.
        QVArrangeBean.ChildBean bean = adapter.getChildBean(groupPosition, childPosition);
        if(bean != null && clickListener != null) {
            clickListener.onExerClick(bean.no, bean.name, bean.sg_key, bean.sp_key);
        }
        return true;
    }

    public interface ExerListOnClickListener {

        void onExerClick(String no, String title, String sgKey, String spKey);
    }

    public void setOnExerClickListener(ExerListOnClickListener listener) {
        clickListener = listener;
    }

}
