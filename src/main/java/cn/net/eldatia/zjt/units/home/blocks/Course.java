/*
 * Builds the home course block for one subject: labels and button texts come from the block's
 * JSON, and the listed courses come from the data pool keys under p.home_block.course. A course is
 * kept only if its area array holds the user's area, and it is then turned into a HomeCourseBean
 * whose status and label depend on its usability and on what the user owns or qualifies for. The
 * adapter is created on the first bind and reused after that with new data each time. Taps on rows
 * and on the two buttons run commands built from the block's cmd_click entries.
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
import cn.net.eldatia.zjt.model.CourseBean;
import cn.net.eldatia.zjt.units.home.adapter.list.HomeCourseAdapter;
import cn.net.eldatia.zjt.units.home.model.HomeCourseBean;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class Course {
    /**
     * These four lookups run once, when the object is built, so later binds see the data as it was
     * at that time.
     */
    JSONObject teachers = Pdu.dataPool.getJsonObject("p.teacher");
    JSONObject virtualGoods = Pdu.dataPool.getJsonObject("p.user.virtual_goods");
    JSONObject courses = Pdu.dataPool.getJsonObject("p.course");
    JSONObject qualifications = Pdu.dataPool.getJsonObject("p.user.qualification");

    /**
     * Created by the first bindCourses call that finds a course list, and kept for later calls.
     */
    HomeCourseAdapter adapter;

    /**
     * Returns true only when at least one course passed the area filter; a missing list also
     * returns false.
     */
    public boolean bindCourses(final BaseViewHolder helper, final Activity activity, final String subjectKey, final JSONObject block) {

        RecyclerView mRecyclerView = helper.getView(R.id.recyclerView);
        TextView tv_my = helper.getView(R.id.tv_my);
        TextView tv_all = helper.getView(R.id.tv_all);

        TextView tv_title = helper.getView(R.id.tv_title);
        tv_title.setText(JsonUtil.getStringByPath(block, "blocks_course.title"));
        tv_all.setText(JsonUtil.getStringByPath(block, "blocks_course.btn_bottom.label"));
        tv_my.setText(JsonUtil.getStringByPath(block, "blocks_course.btn_right.label"));
        JsonUtil.getStringByPath(block, "blocks_course.list.currency");
        String text = JsonUtil.getStringByPath(block, "blocks_course.list.text");
        String free = JsonUtil.getStringByPath(block, "blocks_course.list.status_text.text1");
        String study = JsonUtil.getStringByPath(block, "blocks_course.list.status_text.text2");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));

        mRecyclerView.setNestedScrollingEnabled(false);

        // This local array of course keys shadows the courses field; the access checks below reach
        // the field through this.courses.
        JSONArray courses = Pdu.dataPool.getJsonArray("p.home_block.course." + subjectKey);

        // The block stays visible even when every course is filtered out, as long as the key array
        // exists.
        CommonUtil.setViewVisible(courses != null, (LinearLayout) helper.getView(R.id.ll_view));
        List<HomeCourseBean> list = new ArrayList<HomeCourseBean>();
        if (courses != null) {
            String area = Pdu.dataPool.getString("p.user.setting.area");
            for (int i = 0; i < courses.size(); i++) {
                JSONObject course = Pdu.dataPool.getJsonObject("p.course." + courses.getString(i));
                // Each listed key must name a course object that has an area array.
                JSONArray areaArray = course.getJSONArray("area");
                boolean showInArea = areaArray.contains(area);
                if (showInArea) {
                    HomeCourseBean bean = new HomeCourseBean();
                    bean.tag = course.getString("tag");
                    bean.img = course.getString("home_img");
                    bean.name = course.getString("name");
                    bean.summary = course.getString("summary");
                    bean.no = course.getString("no");
                    bean.usability = course.getString("usability");
                    bean.case_list = JsonUtil.parseArray(course.getString("case_list"), CourseBean.CaseListBean.class);
                    // The view count is joined directly to the block's list.text label, with no
                    // separator.
                    bean.num = course.getString("view_number") + text;
                    // Only teachers found in p.teacher add a portrait, so unknown keys are skipped
                    // and this list can be shorter than referral_teachers.
                    JSONArray referral_teachers = course.getJSONArray("referral_teachers");
                    if (referral_teachers != null) {
                        List<String> teacheraImgs = new ArrayList<String>();
                        for (int j = 0; j < referral_teachers.size(); j++) {
                            if (teachers != null) {
                                String key = referral_teachers.get(j).toString();
                                JSONObject body = teachers.getJSONObject(key);
                                if (body != null) {
                                    String img = body.getString("portrait");
                                    teacheraImgs.add(img);
                                }
                            }
                        }
                        bean.teachers = teacheraImgs;
                    }
                    // Each status code set below goes with its label: 4 with the study text, 2
                    // with the free text, 1 with a price, and 3 with an identity name.
                    switch (bean.usability) {
                        case "free":
                            // A free course counts as owned when its number appears in the course
                            // array of the user's virtual goods.
                            boolean owned = arrayContains(virtualGoods, "course", bean.no);
                            if (owned) {
                                bean.status = 4;
                                bean.statusText = study;
                            } else {
                                bean.status = 2;
                                bean.statusText = free;
                            }
                            break;
                        case "product":
                            boolean hasAccess = checkAccess(this.courses, "course", bean.no);
                            if (hasAccess) {
                                bean.status = 4;
                                bean.statusText = study;
                            } else {
                                bean.status = 1;
                                // The label uses the amount of the first case marked defaultX;
                                // without such a case, statusText stays unset.
                                for (int j = 0; j < bean.case_list.size(); j++) {
                                    CourseBean.CaseListBean bean_ = bean.case_list.get(j);
                                    boolean tag = bean_.defaultX;
                                    if (tag) {
                                        bean.statusText = "\uffe5" + bean_.amount;
                                        break;
                                    }
                                }

                            }
                            break;

                        // Identity courses reach status 4 only when accessible and also listed in
                        // virtual_goods course. Otherwise the label is the name of the identity
                        // named by associated_no, from p.identity.
                        case "identity":
                            bean.identity_name = Pdu.dataPool.getString("p.identity." + course.getString("associated_no") + ".name");
                            boolean hasIdentityAccess = checkAccess(this.courses, "course", bean.no);
                            if (hasIdentityAccess) {
                                boolean ownedCourse = arrayContains(virtualGoods, "course", bean.no);
                                if (ownedCourse) {
                                    bean.status = 4;
                                    bean.statusText = study;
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
                    list.add(bean);
                }
            }

            // Reusing the adapter keeps it attached to the same RecyclerView across binds, and
            // only its data is replaced.
            if (adapter == null) {
                adapter = new HomeCourseAdapter(R.layout.item_course_zjt, activity, block);
                mRecyclerView.setAdapter(adapter);
            }

            adapter.setNewData(list);
            // The row command is the cmd_click param with options.constructParam.no set to the
            // tapped course's number.
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener(){

                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    List<HomeCourseBean> datas = (List<HomeCourseBean>) adapter.getData();
                    String cmdType = JsonUtil.getStringByPath(block, "blocks_course.list.cmd_click.cmdType");
                    String param = JsonUtil.getStringByPath(block, "blocks_course.list.cmd_click.param");
                    HomeCourseBean bean =  datas.get(position);

                    String params = Pdu.dataPool.setValueByPath(param,"options.constructParam.no",bean.no);

                    Pdu.commandExecutor.execute(activity,cmdType,params);
                }
            });


            // The same command is also registered through the adapter's own OnItemClick interface,
            // built the same way.
            adapter.setOnItemClick(new HomeCourseAdapter.OnItemClick() {
                @Override
                public void onItemClick(int position) {
                    List<HomeCourseBean> datas = adapter.getData();
                    String cmdType = JsonUtil.getStringByPath(block, "blocks_course.list.cmd_click.cmdType");
                    String param = JsonUtil.getStringByPath(block, "blocks_course.list.cmd_click.param");
                    HomeCourseBean bean =  datas.get(position);

                    String params = Pdu.dataPool.setValueByPath(param,"options.constructParam.no",bean.no);

                    Pdu.commandExecutor.execute(activity,cmdType,params);

                }
            });
            tv_my.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String cmdType = JsonUtil.getStringByPath(block, "blocks_course.btn_right.cmd_click.cmdType");
                    String param = JsonUtil.getStringByPath(block, "blocks_course.btn_right.cmd_click.param");
                    // The right button writes the subject key into
                    // options.constructParam.subjectKey, while the bottom button below sends its
                    // param unchanged.
                    String params = Pdu.dataPool.setValueByPath(param,"options.constructParam.subjectKey",subjectKey);
                    Pdu.commandExecutor.execute(activity,cmdType,params);
                }
            });
            tv_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String cmdType = JsonUtil.getStringByPath(block, "blocks_course.btn_bottom.cmd_click.cmdType");
                    String param = JsonUtil.getStringByPath(block, "blocks_course.btn_bottom.cmd_click.param");
                    Pdu.commandExecutor.execute(activity,cmdType,param);
                }
            });

        }
        return list.size() == 0 ? false : true;
    }

    /**
     * Returns false when the object has no array under the key.
     */
    public static boolean arrayContains(JSONObject array, String key, String item) {
        JSONArray timeArray = array.getJSONArray(key);
        boolean result = false;
        if (timeArray != null)
            result = timeArray.contains(item);
        return result;

    }

    // Course and identity gated items are resolved through their associated_no
    public boolean checkAccess(JSONObject account, String key, String no) {
        // Both values come from the entry keyed by no in the given map, which is p.course in every
        // call made by this class.
        String usability = JsonUtil.getStringByPath(account, no + ".usability");
        String associatedNo = JsonUtil.getStringByPath(account, no + ".associated_no");
        boolean result = false;
        switch (usability) {
            case "course":
            case "identity":
                // Course and identity entries recurse with the usability as the new key. So course
                // A linked to product B ends up asking whether the qualifications array under the
                // key course holds B.
                result = checkAccess(account, usability, associatedNo);
                break;
            case "product":
                // Product access means finding no in the qualifications array named by key;
                // without qualifications data the answer is false.
                result = qualifications == null ? false : qualifications.getJSONArray(key).contains(no);
                break;
            case "free":
                result = true;
        }
        return result;
    }
}
