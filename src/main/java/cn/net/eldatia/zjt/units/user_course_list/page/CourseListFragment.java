/*
 * Shows one subject's courses in a RecyclerView. onCreate takes the subject key from the fragment
 * arguments, onAttach stores the host UserCourseListActivity, and onActivityCreated uses that
 * activity's pageData to start loadCourses. loadCourses builds the list on an IO thread from
 * data-pool entries (course order, courses, purchased goods, qualifications, area, teachers),
 * gives each course a status code and label using isPurchased and isAccessible, and then hands the
 * list to CourseAdapter on the main thread. Tapping an item runs the page's click command with the
 * tapped course's number written into its parameters.
 */
package cn.net.eldatia.zjt.units.user_course_list.page;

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
import cn.net.eldatia.zjt.model.CourseBean;
import cn.net.eldatia.zjt.ui.base.BaseFragment;
import cn.net.eldatia.zjt.units.user_course_list.page.adapter.CourseAdapter;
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
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 用户课程列表,按学科和地区筛选课程。
 */
public class CourseListFragment extends BaseFragment {
    /**
     * Set in onAttach by casting the context, so the host must be a UserCourseListActivity;
     * onActivityCreated and the click listeners rely on it being set first.
     */
    private UserCourseListActivity activity;

    private View rootView;
    private View emptyView;
    private RecyclerView recyclerView;

    private String firstArg;
    /**
     * Matched against each course's subject_key in loadCourses, so only courses of this tab's
     * subject are listed.
     */
    private String subjectKey;//学科

    private CourseAdapter courseAdapter;
    /**
     * This list is a field. loadCourses hands it to the adapter when there is no course order;
     * otherwise each load builds and hands over a new list.
     */
    List<CourseBean> courseList = new ArrayList<>();
    /**
     * Written on the IO thread inside loadCourses and read on the main thread when the result is
     * empty, to label the empty view.
     */
    String noItemText;
    /**
     * Read once when the fragment instance is created, so later changes to p.teacher in the data
     * pool are not seen by this instance.
     */
    JSONObject teacherInfo = Pdu.dataPool.getJsonObject("p.teacher");
    /**
     * Assigned in loadCourses before the course loop and read by the "product" branch of
     * isAccessible; it stays null until a load that finds a course order has run.
     */
    JSONObject qualification;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArg = getArguments().getString("param1");
            subjectKey = getArguments().getString("param2");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recyclerview_zjt, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // 11dp of horizontal padding on each side, converted to pixels for the current screen
        // density; no vertical padding.
        recyclerView.setPadding(DensityUtil.dip2px(getContext(), 11), 0, DensityUtil.dip2px(getContext(), 11), 0);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter is created on the first call only; later calls keep the existing instance
        // and its data.
        if (courseAdapter == null) {
            courseAdapter = new CourseAdapter(R.layout.item_course_zjt, activity);
            recyclerView.setAdapter(courseAdapter);
        }
        // pageData is filled by the activity in onConstructUnitData; the list arrives later, once
        // the background load finishes.
        loadCourses(activity.pageData);
        // Both listeners build the same command: the cmd_click type and param from pageData, with
        // the tapped course's no written in.
        courseAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<CourseBean> data = adapter.getData();
                String cmdType = JsonUtil.getStringByPath(activity.pageData, "data.area_list.cmd_click.cmdType");
                String cmdParam = JsonUtil.getStringByPath(activity.pageData, "data.area_list.cmd_click.param");
                CourseBean courseBean = data.get(position);
                // Writes the course number under options.constructParam.no in the param JSON, so
                // with no "C1" the executed parameters carry options.constructParam.no = "C1".
                cmdParam = Pdu.dataPool.setValueByPath(cmdParam, "options.constructParam.no", courseBean.no);
                Pdu.commandExecutor.execute(activity, cmdType, cmdParam);
            }
        });
        courseAdapter.setOnItemClickListener(new CourseAdapter.OnItemClick() {
            @Override
            public void onItemClick2(int position) {
                List<CourseBean> data = courseAdapter.getData();
                String cmdType = JsonUtil.getStringByPath(activity.pageData, "data.area_list.cmd_click.cmdType");
                String cmdParam = JsonUtil.getStringByPath(activity.pageData, "data.area_list.cmd_click.param");
                CourseBean courseBean = data.get(position);
                cmdParam = Pdu.dataPool.setValueByPath(cmdParam, "options.constructParam.no", courseBean.no);
                Pdu.commandExecutor.execute(activity, cmdType, cmdParam);
            }
        });
    }

    /**
     * Emits exactly one list per call; the subscriber replaces the adapter data with it or shows
     * the empty view when it is empty.
     */
    private void loadCourses(final JSONObject config) {
        Observable.create(new Observable.OnSubscribe<List<CourseBean>>() {
            @Override
            public void call(Subscriber<? super List<CourseBean>> subscriber) {
                // These lookups run inside the subscription, so they happen on the IO thread
                // chosen by subscribeOn below.
                noItemText = JsonUtil.getStringByPath(config, "data.area_list.noitem");
                String text2 = JsonUtil.getStringByPath(config, "data.area_list.status_text.text2");//已购买文案
                String text1 = JsonUtil.getStringByPath(config, "data.area_list.status_text.text1");//默认文案
                JSONArray courseOrders = Pdu.dataPool.getJsonArray("p.course_order");//课程编号列表
                if (courseOrders == null) {
                    // Without a course order, the shared field list is emitted instead of a
                    // freshly built one.
                    subscriber.onNext(courseList);
                } else {
                    // This local list shadows the field of the same name; only the local one is
                    // filled and emitted on this path.
                    List<CourseBean> courseList = new ArrayList<>();
                    JSONObject virtual_goods = Pdu.dataPool.getJsonObject("p.user.virtual_goods");
                    JSONObject courses = Pdu.dataPool.getJsonObject("p.course");//所有课程
                    qualification = Pdu.dataPool.getJsonObject("p.user.qualification");//用户资格
                    String area = Pdu.dataPool.getString("p.user.setting.area");//地区

                    // Courses are added in p.course_order order; numbers with no entry in p.course
                    // are skipped, and when p.course is null nothing is added, so an empty list is
                    // emitted.
                    for (int i = 0; i < courseOrders.size(); i++) {
                        String no = courseOrders.getString(i);
                        if (courses != null) {
                            JSONObject courseJson = courses.getJSONObject(no);
                            if (courseJson == null) {
                                continue;
                            }
                            CourseBean courseBean = JsonUtil.toJavaObject(courseJson, CourseBean.class);
                            // Both filters must pass: the course must belong to this fragment's
                            // subject and to the user's chosen area.
                            boolean isSubject = courseBean.subject_key.contains(subjectKey);//所在领域
                            boolean isArea = courseBean.area.contains(area);//所在地区
                            if (isSubject && isArea) {
                                //设置老师头像
                                if (courseBean.referral_teachers != null) {
                                    // Teachers not present in p.teacher are dropped, so portraits
                                    // can be shorter than referral_teachers, and it stays empty
                                    // when teacherInfo is null.
                                    List<String> portraits = new ArrayList<>();
                                    for (int j = 0; j < courseBean.referral_teachers.size(); j++) {
                                        if (teacherInfo != null) {
                                            String teacherNo = courseBean.referral_teachers.get(j);
                                            JSONObject teacher = teacherInfo.getJSONObject(teacherNo);
                                            if (teacher != null) {
                                                String portrait = teacher.getString("portrait");
                                                portraits.add(portrait);
                                            }
                                        }
                                    }
                                    courseBean.teachers = portraits;
                                }
                                // Status codes: 1 paid and not owned, 2 free and not owned, 3
                                // identity-bound without the course, 4 owned or accessible. Any
                                // other usability leaves status and statusText as they were, and
                                // the course is still added.
                                switch (courseBean.usability) {
                                    case "free":
                                        if (isPurchased(virtual_goods, "course", courseBean.no)) {
                                            courseBean.status = 4;//免费已购课程
                                            courseBean.statusText = text2;
                                        } else {
                                            courseBean.status = 2;//免费未购课程
                                            courseBean.statusText = text1;
                                        }
                                        break;
                                    case "identity":
                                        // Status 4 needs the course to be both accessible and
                                        // purchased. Every other case gets 3, labelled with the
                                        // name of the identity named by associated_no.
                                        courseBean.identity_name = Pdu.dataPool.getString("p.identity." + courseBean.associated_no + ".name");
                                        // Looks up the course itself in courses, so the check
                                        // follows its associated_no chain through isAccessible.
                                        boolean hasIdentity = isAccessible(courses, "course", courseBean.no);
                                        if (hasIdentity) {
                                            boolean hasCourse = isPurchased(virtual_goods, "course", courseBean.no);
                                            if (hasCourse) {
                                                courseBean.status = 4;//身份识别和身份已购课程
                                                courseBean.statusText = text2;
                                            } else {
                                                courseBean.status = 3;//身份识别和身份未购课程
                                                courseBean.statusText = courseBean.identity_name;
                                            }
                                        } else {
                                            courseBean.status = 3;//身份识别和身份未购课程
                                            courseBean.statusText = courseBean.identity_name;
                                        }
                                        break;
                                    case "product":
                                        // Access here comes from qualification rather than
                                        // purchase, via the "product" branch of isAccessible.
                                        boolean hasQualification = isAccessible(courses, "course", courseBean.no);
                                        if (hasQualification) {
                                            courseBean.status = 4;//付费课程,资格已取得
                                            courseBean.statusText = text2;
                                        } else {
                                            courseBean.status = 1;//付费课程
                                            for (int j = 0; j < courseBean.case_list.size(); j++) {
                                                CourseBean.CaseListBean caseListBean = courseBean.case_list.get(j);
                                                if (caseListBean.defaultX) {
                                                    courseBean.statusText = "\uffe5" + caseListBean.amount;
                                                    break;
                                                }
                                            }
                                        }
                                        break;
                                }
                                courseList.add(courseBean);
                            }
                        }
                    }
                    subscriber.onNext(courseList);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<CourseBean>>() {
                    @Override
                    public void call(List<CourseBean> courseList) {
                        if (courseList.size() == 0) {
                            // The empty view is created once and reused on later empty loads.
                            if (emptyView == null) {
                                emptyView = CommonUtil.createEmptyView(noItemText);
                            }
                            courseAdapter.setEmptyView(emptyView);
                        }
                        // Also called for an empty list, so old items are cleared and the empty
                        // view can show.
                        courseAdapter.setNewData(courseList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only printed; the adapter keeps whatever data it showed
                        // before.
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * virtual_goods maps a goods type to an array of numbers; with {"course":["C1"]}, type
     * "course" and no "C1" gives true. A missing object or missing type array gives false.
     */
    public static boolean isPurchased(JSONObject virtual_goods, String type, String no) {
        if (virtual_goods == null) {
            return false;
        }
        JSONArray array = virtual_goods.getJSONArray(type);
        if (array != null) {
            return array.contains(no);
        }
        return false;
    }

    /**
     * 课程/身份/资格 是否可以访问
     *
     * @param data 课程／身份／资格数据
     * @param type 数据类型和代号
     */
    public boolean isAccessible(JSONObject data, String type, String no) {
        boolean result = false;
        String usability = JsonUtil.getStringByPath(data, no + ".usability");//课程类型
        String course_no = JsonUtil.getStringByPath(data, no + ".associated_no");//课程code
        // A number with no entry, or an entry without usability, ends the chain as not accessible.
        if (usability == null) {
            return result;
        }
        switch (usability) {
            case "free":
                result = true;
                break;
            case "identity":
            case "course":
                // The current usability becomes the type for the next step, and the linked number
                // is resolved in the same data object.
                result = isAccessible(data, usability, course_no);
                break;
            case "product":
                if (qualification != null) {
                    JSONArray array = qualification.getJSONArray(type);
                    result = array != null && array.contains(no);
                }
                break;
        }
        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before onActivityCreated, so activity is set by the time loadCourses and the click
        // listeners use it.
        activity = (UserCourseListActivity) context;
    }
}
