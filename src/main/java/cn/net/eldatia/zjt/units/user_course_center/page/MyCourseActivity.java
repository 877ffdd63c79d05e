/*
 * Shows the user's purchased courses that match the subjects in the user's settings. initViews
 * sets colors and layout, and initListeners calls constructUnitData. onConstructUnitData takes the
 * unit's JSON configuration, fills the top bar, stores the commands for the back action and list
 * clicks, and builds the adapter. loadCourses reads course numbers, course records, user subjects
 * and teacher records from Pdu.dataPool to build the beans. Card taps and teacher taps both write
 * the course number into the list command parameter and run that command.
 */
package cn.net.eldatia.zjt.units.user_course_center.page;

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
import cn.net.eldatia.zjt.model.CourseBean;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.units.user_course_center.adapter.CourseAdapter;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyCourseActivity extends BaseActivity {
    /**
     * Teacher records keyed by teacher number, read once when the activity instance is created;
     * loadCourses reads portraits from them.
     */
    JSONObject teacherInfo = Pdu.dataPool.getJsonObject("p.teacher");
    @BindView(R.id.ll_topbar_Left)
    LinearLayout llTopbarLeft;
    @BindView(R.id.ll_middle_type1)
    LinearLayout llMiddleType1;
    @BindView(R.id.iv_topbar_middle)
    ImageView ivTopbarMiddle;
    @BindView(R.id.ll_middle_type2)
    LinearLayout llMiddleType2;
    @BindView(R.id.fl_topbar_middle)
    FrameLayout flTopbarMiddle;
    @BindView(R.id.tv_topbar_right)
    TextView tvTopbarRight;
    @BindView(R.id.ll_topbar_right)
    LinearLayout llTopbarRight;
    @BindView(R.id.topbar_underline)
    View topbarUnderline;
    @BindView(R.id.bar_layout)
    RelativeLayout barLayout;
    @BindView(R.id.iv_topbar_left)
    ImageView ivTopbarLeft;
    @BindView(R.id.tv_topbar_title)
    TextView tvTopbarTitle;
    @BindView(R.id.iv_topbar_right)
    ImageView ivTopbarRight;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Filled from the configuration; both the top-left button and the back press run this command.
     */
    private String leftCmdType;
    private String leftCmdParam;
    /**
     * The list command parameter is rewritten with the clicked course number before each run.
     */
    private String listCmdType;
    private String listCmdParam;
    /**
     * The configured area text that becomes the status text of every listed course.
     */
    private String areaText;
    private CourseAdapter courseAdapter;


    @Override
    public int getLayoutId() {
        return R.layout.activity_my_course_zjt;
    }

    @Override
    public void initViews(Bundle savedInstanceState, View contentView) {
        barLayout.setBackgroundColor(Style.white1);
        topbarUnderline.setBackgroundColor(Style.gray4);
        tvTopbarTitle.setTextSize(SkbApp.style.fontsize(36, false));
        llTopbarLeft.setVisibility(View.VISIBLE);
        // INVISIBLE hides the right part of the bar but keeps its space, so the bar's layout does
        // not shift.
        llTopbarRight.setVisibility(View.INVISIBLE);
        activityMyCourse.setBackgroundColor(Style.white1);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Applies 11dp of horizontal padding on each side, converted to pixels for the screen
        // density.
        recyclerView.setPadding(DensityUtil.dip2px(context, 11f), 0, DensityUtil.dip2px(context, 11f), 0);
    }

    @Override
    public void initListeners() {
        // The adapter is only created in onConstructUnitData, so courseAdapter stays null until
        // that method has run.
        constructUnitData();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onConstructUnitData(String data, boolean isServer, String reply) {
        //配置标题部分
        JSONObject cnstrtData = JsonUtil.parseJsonObject(data);
        // Values are read by dotted path from the configuration; a path such as
        // "data.topbar.title" walks nested objects.
        String titleStr = JsonUtil.getStringByPath(cnstrtData, "data.topbar.title");
        tvTopbarTitle.setText(titleStr);

        String leftIconName = JsonUtil.getStringByPath(cnstrtData, "data.topbar.btn_left.icon");
        CommonUtil.loadBitmapInto(Style.getInstance().iconStr(leftIconName), Style.gray2, ivTopbarLeft);
        leftCmdType = JsonUtil.getStringByPath(cnstrtData, "data.topbar.btn_left.cmd_click.cmdType");
        leftCmdParam = JsonUtil.getStringByPath(cnstrtData, "data.topbar.btn_left.cmd_click.param");

        //配置课程列表
        listCmdType = JsonUtil.getStringByPath(cnstrtData, "data.area_list.cmd_listclick.cmdType");
        listCmdParam = JsonUtil.getStringByPath(cnstrtData, "data.area_list.cmd_listclick.param");
        areaText = JsonUtil.getStringByPath(cnstrtData, "data.area_list.text");

        // The configured "noitem" description becomes the view the adapter shows when the list is
        // empty.
        String emptyBean = JsonUtil.getStringByPath(cnstrtData, "data.area_list.noitem");
        View emptyView = CommonUtil.createEmptyView(emptyBean);

        courseAdapter = new CourseAdapter(R.layout.item_course_zjt, activity);
        recyclerView.setAdapter(courseAdapter);
        courseAdapter.setEmptyView(emptyView);

        List<CourseBean> list = loadCourses();

        courseAdapter.setNewData(list);
        courseAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CourseBean itemData = (CourseBean) adapter.getData().get(position);
                // Writes the clicked course's number at options.constructParam.no in the stored
                // parameter. Because each click overwrites the same path, no earlier course number
                // carries over into the next command.
                listCmdParam = Pdu.dataPool.setValueByPath(listCmdParam, "options.constructParam.no", itemData.no);
                Pdu.commandExecutor.execute(activity, listCmdType, listCmdParam);
            }
        });
        courseAdapter.setItemClickListener(new CourseAdapter.OnItemClick() {
            @Override
            public void onCourseClick(int position) {
                // position is the card's layout position passed back from CourseAdapter's teacher
                // tap.
                CourseBean courseBean = courseAdapter.getData().get(position);

                listCmdParam = Pdu.dataPool.setValueByPath(listCmdParam, "options.constructParam.no", courseBean.no);
                Pdu.commandExecutor.execute(activity, listCmdType, listCmdParam);
            }
        });

    }

    private List<CourseBean> loadCourses() {

        // The subject setting is comma-separated; for example, "1,3" becomes the subjects "1" and
        // "3".
        String subject = Pdu.dataPool.getString("p.user.setting.subject");
        String[] array = subject.split(",");
        List<String> userSubjects = new ArrayList<>(Arrays.asList(array));

        // Each course number is looked up under "p.course." plus the number; an empty record is
        // skipped.
        JSONArray courseNos = Pdu.dataPool.getJsonArray("p.user.virtual_goods.course");
        List<CourseBean> courses = new ArrayList<>();

        for (int i = 0; i < courseNos.size(); i++) {
            String no = courseNos.getString(i);
            String courseData = Pdu.dataPool.getString("p.course." + no);
            if (courseData.equals("")) {
                continue;
            }

            CourseBean course = JsonUtil.parseObject(courseData, CourseBean.class);
            // canAdd becomes true when any user subject equals any of the course's subject keys;
            // both loops stop at the first match. For example, user subjects "1","3" and course
            // keys "2","3" match at j=1, k=1.
            boolean canAdd = false;
            for (int j = 0; j < userSubjects.size(); j++) {
                for (int k = 0; k < course.subject_key.size(); k++) {
                    if (userSubjects.get(j).equals(course.subject_key.get(k))) {
                        canAdd = true;
                        break;
                    }
                }
                if (canAdd) {
                    break;
                }
            }

            if (canAdd) {
                // Portraits are collected only while teacherInfo is present; otherwise the course
                // gets an empty teachers list.
                if (course.referral_teachers != null) {
                    List<String> teachers = new ArrayList<>();
                    for (int j = 0; j < course.referral_teachers.size(); j++) {
                        if (teacherInfo != null) {
                            String tNo = course.referral_teachers.get(j);
                            JSONObject teacherData = teacherInfo.getJSONObject(tNo);
                            String portrait = teacherData.getString("portrait");
                            teachers.add(portrait);
                        }
                    }
                    course.teachers = teachers;
                }
                // Every listed course gets status 4 and the configured area text as statusText,
                // which CourseAdapter shows in its price label.
                course.status = 4;
                course.statusText = areaText;
                courses.add(course);

            }
        }
        return courses;
    }

    @Override
    public void reload(String options) {

    }

    @OnClick(R.id.ll_topbar_Left)
    public void onClick() {
        Pdu.commandExecutor.execute(this, leftCmdType, leftCmdParam);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back behaviour of finishing the activity happens
        // only if the left command does it.
        Pdu.commandExecutor.execute(this, leftCmdType, leftCmdParam);
    }

    /**
     * Root layout of the page; its background is set in initViews.
     */
    @BindView(R.id.activity_my_course)
    LinearLayout activityMyCourse;
}
