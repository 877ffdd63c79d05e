/*
 * Lets the user pick an exam group, an area and a set of subjects, then submits the choice when
 * leaving. onConstructUnitData fills labels and icons from the unit JSON, then picks the starting
 * group from the options extra, from the saved setting, or from the first group. loadSubjectItem
 * finds that group's entry and sets the exam text. It then chooses an area through
 * applyAreaSelection or selectAreaAt, and both end in loadSubjectMenu, which builds the switch
 * rows filtered by area. reload takes picker results as comma-separated strings, and saveAndExit
 * either finishes or submits the choice through Api.
 */
package cn.net.eldatia.zjt.units.user_subject.page;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.net.dratelix.pdu.Pdu;
import cn.net.dratelix.pdu.api.Api;
import cn.net.dratelix.pdu.api.ApiCallBack;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.ZJTManager;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.pdu.widget.Alert;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.units.user_subject.adapter.SelectSubjectAdapter;
import cn.net.eldatia.zjt.units.user_subject.model.UserSubjectMenuBean;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserSubjectActivity extends BaseActivity {



    /**
     * Optional intent extra, split on commas; the second part is a group key and the third is that
     * group's index.
     */
    String options;
    @BindView(R.id.iv_topbar_left)
    ImageView ivTopbarLeft;
    @BindView(R.id.ll_topbar_Left)
    LinearLayout llTopbarLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_exam)
    ImageView ivExam;
    @BindView(R.id.tv_exam_label)
    TextView tvExamLabel;
    @BindView(R.id.tv_exam_value)
    TextView tvExamValue;
    @BindView(R.id.ll_exam)
    LinearLayout llExam;
    @BindView(R.id.iv_city)
    ImageView ivCity;
    @BindView(R.id.tv_city_label)
    TextView tvCityLabel;
    @BindView(R.id.tv_city_value)
    TextView tvCityValue;
    @BindView(R.id.ll_city)
    LinearLayout llCity;
    @BindView(R.id.iv_subject)
    ImageView ivSubject;
    @BindView(R.id.tv_subject_label)
    TextView tvSubjectLabel;
    @BindView(R.id.rv_subject)
    RecyclerView rvSubject;
    @BindView(R.id.tv_desc)
    TextView tvDesc;

    String subjectGroupKey;

    /**
     * An empty string means "not yet recorded". The first area and group chosen on this screen are
     * stored here, and saveAndExit compares initialArea with the final area.
     */
    String initialArea = "";
    String initialSubjectGroup = "";
    String examCmdType;
    String examCmdParam;
    String cityCmdType;
    String cityCmdParam;
    String selectedSubjectGroup;
    String selectedSubjects;
    String selectedArea;
    SelectSubjectAdapter adapter;
    /**
     * Outer position of the current group in p.subjectgroup.subjectgroup; a city reload reuses it.
     */
    int subjectGroupIndex = 0;
    int areaIndex = 0;
    /**
     * Cleared by a city reload that has more than three parts. While it is true, the saved area
     * setting may choose the first area shown for a group.
     */
    boolean useAreaSetting = true;
    /**
     * Set after a city pick so that applyAreaSelection ignores the group's history area and keeps
     * the picked one; an exam reload clears it again.
     */
    boolean cityChanged = false;

    @Override
    public void initData(Bundle savedInstanceState) {
        subjectGroupKey = Pdu.dataPool.getString("p.user.setting.subjectgroup");
        // For example "exam,g2,1" gives group key g2 and group index 1; the first part is not
        // read.
        options = getIntent().getStringExtra("options");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_subject_zjt;
    }

    @Override
    public void initViews(Bundle savedInstanceState, View contentView) {
        tvCityLabel.setTextColor(Style.themeA1);
        tvSubjectLabel.setTextColor(Style.themeA1);
        tvExamLabel.setTextColor(Style.themeA1);
        rvSubject.setLayoutManager(new LinearLayoutManager(context));
        rvSubject.setNestedScrollingEnabled(false);
    }

    @Override
    public void initListeners() {
        // Starts loading the unit data, which comes back through onConstructUnitData.
        constructUnitData();
    }

    @Override
    public void onConstructUnitData(String data, boolean isServer, String reply) {
        // The response JSON arrives in data. isServer and reply are not read.
        JSONObject jsonObjModel = JsonUtil.parseJsonObject(data);
        String title = JsonUtil.getStringByPath(jsonObjModel, "data.topbar.title");
        tvTitle.setText(title);
        String desc = JsonUtil.getStringByPath(jsonObjModel, "data.text");
        tvDesc.setText(desc);
        String iconOfLeft = JsonUtil.getStringByPath(jsonObjModel, "data.topbar.btn_left.icon");
        CommonUtil.loadBitmapInto(SkbApp.style.iconStr(iconOfLeft), Style.black1, ivTopbarLeft);

        String subjectgroupLabel = JsonUtil.getStringByPath(jsonObjModel, "data.subjectgroup.label");
        tvExamLabel.setText(subjectgroupLabel);
        String subjectgroupIcon = JsonUtil.getStringByPath(jsonObjModel, "data.subjectgroup.icon");
        CommonUtil.loadImage(SkbApp.style.iconStr(subjectgroupIcon), ivExam);
        // Command pair run when the exam row is tapped.
        examCmdType = JsonUtil.getStringByPath(jsonObjModel, "data.subjectgroup.cmd_click.cmdType");
        examCmdParam = JsonUtil.getStringByPath(jsonObjModel, "data.subjectgroup.cmd_click.param");


        String cityLabel = JsonUtil.getStringByPath(jsonObjModel, "data.area.label");
        tvCityLabel.setText(cityLabel);
        String cityIcon = JsonUtil.getStringByPath(jsonObjModel, "data.area.icon");
        CommonUtil.loadImage(SkbApp.style.iconStr(cityIcon), ivCity);
        // Command pair run when the city row is tapped; the current group and area are added to
        // its param at click time.
        cityCmdType = JsonUtil.getStringByPath(jsonObjModel, "data.area.cmd_click.cmdType");
        cityCmdParam = JsonUtil.getStringByPath(jsonObjModel, "data.area.cmd_click.param");


        String subjectLabel = JsonUtil.getStringByPath(jsonObjModel, "data.subject.label");
        tvSubjectLabel.setText(subjectLabel);
        String subjectIcon = JsonUtil.getStringByPath(jsonObjModel, "data.subject.icon");
        CommonUtil.loadImage(SkbApp.style.iconStr(subjectIcon), ivSubject);


        // The adapter is created only once, so any later call of this method reuses the same
        // adapter and list.
        if (adapter == null) {
        adapter = new SelectSubjectAdapter(R.layout.item_select_subject_zjt);
        rvSubject.setAdapter(adapter);
        }

        // ======================
        // 处理选中考试组
        // ======================
        String examKey = Pdu.dataPool.getString("p.user.setting.subjectgroup");
        // An empty saved group means no group has been chosen before. Otherwise the saved group is
        // used, unless options names a group, in which case options wins.
        if (examKey.equals("")) {
            // 初始化考试选择（没有已选）
            initExamSelection(options);
        } else {
            if (options == null) {
                // 使用已保存的考试组和地区
                loadSubjectGroup(examKey);

            } else {
                // 按外部指定的考试和地区初始化科目选择
                String[] opts = options.split(",");
                // Assumes options has at least three comma-separated parts.
                String key = opts[1];
                String index = opts[2];
                subjectGroupIndex = Integer.parseInt(index);

                selectedSubjectGroup = key;

                if (initialSubjectGroup.equals("")) {
                    initialSubjectGroup = selectedSubjectGroup;
                }

                // In "user" mode, index 0 is only the fallback position in the group's area list;
                // history or the saved area setting may choose another area.
                loadSubjectItem(key, subjectGroupIndex, 0, "user");
            }
        }

    }

    /**
     * Finds the outer index of the saved group and the position of the saved area in the global
     * area list, then loads in "all" mode, which selects that global area directly.
     */
    private void loadSubjectGroup(String userGroupKey) {
        // 指定初始考试选项
        selectedSubjectGroup = userGroupKey;

        if (initialSubjectGroup.equals("")) {
            initialSubjectGroup = selectedSubjectGroup;
        }

        JSONArray subjectGroups = Pdu.dataPool.getJsonArray("p.subjectgroup.subjectgroup");
        // This local shadows the field; both are set on a match. If the key is never found, both
        // stay 0, and loadSubjectItem searches group 0 and changes nothing unless the key is
        // there.
        int subjectGroupIndex = 0;

        // 轮询考试组
        boolean subjectGroupFound = false;
        for (int i = 0; i < subjectGroups.size(); i++) {
            JSONObject item = subjectGroups.getJSONObject(i);
            JSONArray child = item.getJSONArray("child");
            for (int j = 0; j < child.size(); j++) {
                JSONObject subitem = child.getJSONObject(j);
                String curKey = subitem.getString("key");

                if (curKey.equals(userGroupKey)) {
                    this.subjectGroupIndex = i;
                    subjectGroupIndex = i;
                    subjectGroupFound = true;
                    break;
                }
            }

            // The inner break leaves only the child loop, so this flag stops the outer loop.
            if (subjectGroupFound) break;
        }

        JSONArray areas = Pdu.dataPool.getJsonArray("p.area.area");
        String useAreaKey = Pdu.dataPool.getString("p.user.setting.area");
        // Stays 0 when the saved area is not in the list, so the first global area is used.
        int areaIndex = 0;
        for (int i = 0; i < areas.size(); i++) {
            JSONObject curArea = areas.getJSONObject(i);
            String curKey = curArea.getString("key");
            if (useAreaKey.equals(curKey)) {
                areaIndex = i;
                break;
            }
        }

        loadSubjectItem(userGroupKey, subjectGroupIndex, areaIndex, "all");
    }


    /**
     * 初始化考试（题库库）选择
     */
    private void initExamSelection(String options) {
        JSONArray subjectGroups = Pdu.dataPool.getJsonArray("p.subjectgroup.subjectgroup");

        if (options == null) {
            // With no saved group and no options, the default is the first child of the first
            // group.
            JSONArray firstSubjectArr = subjectGroups.getJSONObject(0).getJSONArray("child");
            JSONObject subFirstExam = firstSubjectArr.getJSONObject(0);
            if (subFirstExam != null) {
                String groupName = subFirstExam.getString("name");
                String groupKey = subFirstExam.getString("key");
                tvExamValue.setText(groupName);
                // 指定初始考试选项
                selectedSubjectGroup = groupKey;

                if (initialSubjectGroup.equals("")) {
                    initialSubjectGroup = selectedSubjectGroup;
                }

                // Position 0 of the group's own area list is the fallback area.
                applyAreaSelection(subFirstExam, groupKey, 0);
            }

        } else {
            String[] opts = options.split(",");
            String key = opts[1];
            String index = opts[2];
            subjectGroupIndex = Integer.parseInt(index);

            selectedSubjectGroup = key;

            if (initialSubjectGroup.equals("")) {
                initialSubjectGroup = selectedSubjectGroup;
            }

            loadSubjectItem(key, subjectGroupIndex, 0, "user");
        }
    }

    /**
     * Looks for subjectGroupKey among the children of group subjectGroupIndex and does nothing if
     * it is absent. With "user", areaIndex goes to applyAreaSelection; with "all", it is a
     * position in the global p.area.area list. Any other showArea only sets the exam text.
     */
    private void loadSubjectItem(String subjectGroupKey, int subjectGroupIndex, int areaIndex, String showArea) {
        JSONArray subjectGroups = Pdu.dataPool.getJsonArray("p.subjectgroup.subjectgroup");
        JSONObject firstSubject = subjectGroups.getJSONObject(subjectGroupIndex);
        JSONArray firstSubjectArr = firstSubject.getJSONArray("child");
        for (int i = 0; i < firstSubjectArr.size(); i++) {
            JSONObject subFirstExam = firstSubjectArr.getJSONObject(i);
            String curKey = subFirstExam.getString("key");
            if (curKey.equals(subjectGroupKey)) {
                String groupName = subFirstExam.getString("name");
                String groupKey = subFirstExam.getString("key");
                tvExamValue.setText(groupName);

                if (showArea.equals("user")) {
                    applyAreaSelection(subFirstExam, groupKey, areaIndex);
                } else if (showArea.equals("all")) {
                    selectAreaAt(groupKey, areaIndex);
                }

                break;
            }
        }
    }

    /**
     * 切换地区的选中项
     * @param areaKey 考试组 key，用于加载科目
     * @param areaIndex 地区下标
     */
    private void selectAreaAt(String areaKey, int areaIndex) {
        // areaIndex is a position in the global area list, not in the group's own list.
        JSONObject _area = Pdu.dataPool.getJsonArray("p.area.area").getJSONObject(areaIndex);
        String areaKeyNew = _area.getString("key");
        String areaName =_area.getString("name");
        tvCityValue.setText(areaName);
        // 指定初始城市选项
        selectedArea = areaKeyNew;

        // Only the first area chosen is kept as the initial one.
        if (initialArea.equals("")) {
            initialArea = selectedArea;
        }

        // 获取科目并显示
        loadSubjectMenu(areaKeyNew, areaKey);
    }

    /**
     * 展示地区
     */
    private void applyAreaSelection(JSONObject subFirstExam, String areaFirstSubject, int index) {
        JSONArray areaWithExam = subFirstExam.getJSONArray("area");
        JSONArray areas = Pdu.dataPool.getJsonArray("p.area.area");
        String useAreaKey = Pdu.dataPool.getString("p.user.setting.area");
        String examKey = Pdu.dataPool.getString("p.user.setting.subjectgroup");
        JSONObject subjectHistory = null;

        // After a city pick the history is skipped, so the picked index decides the area.
        if (!cityChanged) {
            // History is stored per group key and holds an "area" key and a "subject" key.
            subjectHistory = Pdu.dataPool.getJsonObject("p.user.setting.subject_history." + selectedSubjectGroup);
        }


         // 地区中显示的地区处理
        String areaKey = "";
        if (subjectHistory == null) {
            // The saved area replaces index only when all four hold: an area is saved, the group
            // offers it, no group is saved yet, and useAreaSetting is on. For example, group areas
            // ["a1","a2"] with saved area "a2" give index 1.
            if (!useAreaKey.equals("") && areaWithExam.contains(useAreaKey) && examKey.equals("") && useAreaSetting) {
                index = areaWithExam.indexOf(useAreaKey);
            }

            // 根据下标取地区
            areaKey = areaWithExam.getString(index);

            // If areaKey is missing from the global list, the shown text and selectedArea stay as
            // they were.
            for (int i = 0; i < areas.size(); i++) {
                JSONObject areaItemData = areas.getJSONObject(i);
                String areaItemDataKey = areaItemData.getString("key");
                if (areaItemDataKey.equals(areaKey)) {
                    String areaName = areaItemData.getString("name");
                    tvCityValue.setText(areaName);
                    // 指定初始城市选项
                    selectedArea = areaItemDataKey;

                    if (initialArea.equals("")) {
                        initialArea = selectedArea;
                    }

                    break;
                }
            }
        } else {
            // 存在选中题目历史，则使用历史地区
            areaKey = subjectHistory.getString("area");
            // 如果地区不在地区列表中，使用第一个
            if (!areaWithExam.contains(areaKey)) {
                areaKey = areaWithExam.getString(0);
            }

            // 找不到时使用传入的下标
            int areaPosition = index;
            for (int i = 0; i < areas.size(); i++) {
                JSONObject areaItemData = areas.getJSONObject(i);
                String areaItemDataKey = areaItemData.getString("key");
                if (areaItemDataKey.equals(areaKey)) {
                    areaPosition = i;
                    break;
                }
            }
            showAreaAt(areas, areaPosition);
        }

        // 获取科目并显示
        String area = selectedArea;
        loadSubjectMenu(area, areaFirstSubject);
    }

    private void showAreaAt(JSONArray areas, int i) {
        JSONObject areaItemData = areas.getJSONObject(i);
        String areaName = areaItemData.getString("name");
        String areaItemDataKey = areaItemData.getString("key");
        tvCityValue.setText(areaName);

        // 指定初始城市选项
        selectedArea = areaItemDataKey;

        if (initialArea.equals("")) {
            initialArea = selectedArea;
        }
    }

    /**
     * area filters the subjects, and areaSubject is the group key used to read p.subject.<group>.
     */
    private void loadSubjectMenu(String area, String areaSubject) {
        String subjectKey = null;
        String[] userSubjects = null;
        // Read again here even after a city pick, so the subject switches still follow the group's
        // history.
        JSONObject subjectHistory = Pdu.dataPool.getJsonObject("p.user.setting.subject_history." + selectedSubjectGroup);

        // 判断是否存在选中题目历史
        if (subjectHistory == null) {
            // 不存在历史选中的题目
            subjectKey = Pdu.dataPool.getString("p.user.setting.subject");
            if (!subjectKey.equals("")) {
                userSubjects = subjectKey.split(",");
            }
        } else {
            // 存在历史选中的题目
            subjectKey = subjectHistory.getString("subject");
            userSubjects = subjectKey.split(",");
        }

        JSONArray subjects = Pdu.dataPool.getJsonArray("p.subject." + areaSubject);

        List<UserSubjectMenuBean> list = new ArrayList<>();

        // 按地区筛选
        for (int i = 0; subjects != null && i < subjects.size(); i++) {
            JSONObject subject = subjects.getJSONObject(i);
            // 科目所属地区列表
            JSONArray subjectAreas = subject.getJSONArray("area");
            for (int j = 0; j < subjectAreas.size(); j++) {
                // 检查地区
                String subjectAreaKey = subjectAreas.getString(j);
                if (!area.equals(subjectAreaKey)) continue;
                UserSubjectMenuBean subjectMenu = new UserSubjectMenuBean();
                String subjectName = subject.getString("name");
                String subjectKey2 = subject.getString("key");

                subjectMenu.name = subjectName;
                subjectMenu.key = subjectKey2;

                if (subjectHistory == null) {
                    subjectMenu.isOpen = subject.getIntValue("default") == 1;
                }

                if (userSubjects != null) {
                    for (int k = 0; k < userSubjects.length; k++) {
                        if (subjectMenu.key.equals(userSubjects[k])) {
                            subjectMenu.isOpen = true;
                            break;
                        }
                    }
                }

                list.add(subjectMenu);

                // A subject is added once when any of its areas matches; this break stops
                // duplicates when an area appears twice.
                break;
            }
        }
        // Replaces the whole list, so toggles made for the previous group or area are discarded.
        adapter.setNewData(list);
    }

    @Override
    public void reload(String key) {
        // The forms read are "exam,<groupKey>,<groupIndex>" and
        // "city,<areaKey>,<areaIndex>[,...]". For example "city,a3,2,x" gives area a3 at index 2
        // and turns useAreaSetting off.
        String[] res = key.split(",");
        String type = res[0];
        String value = res[1];

        if (type.equals("exam")) {
            String index = res[2];
            subjectGroupIndex = Integer.parseInt(index);

            selectedSubjectGroup = value;
            // Cleared so that the new group's history area may apply again.
            cityChanged = false;

            loadSubjectItem(value, subjectGroupIndex, 0, "user");
        }
        else if (type.equals("city")) {

            if (res.length > 3) {
                useAreaSetting = false;
            }

            String index = res[2];

            areaIndex = Integer.parseInt(index);
            // This value is then replaced by whatever applyAreaSelection picks. With cityChanged
            // set, that method uses the index as a position in the group's own area list.
            selectedArea = value;
            cityChanged = true;

            // Reloads the current group with the new area position.
            loadSubjectItem(selectedSubjectGroup, subjectGroupIndex, areaIndex, "user");
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @OnClick({R.id.ll_topbar_Left, R.id.ll_exam, R.id.ll_city})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_topbar_Left:
                onBackPressed();
                break;
            case R.id.ll_exam: {
                Pdu.commandExecutor.execute(context, examCmdType, examCmdParam);
            }
            break;
            case R.id.ll_city: {
                // 带上当前考试组和地区
                cityCmdParam = Pdu.dataPool.setValueByPath(cityCmdParam, "options.constructParam.subject", selectedSubjectGroup);
                cityCmdParam = Pdu.dataPool.setValueByPath(cityCmdParam, "options.constructParam.city", selectedArea);
                Pdu.commandExecutor.execute(context, cityCmdType, cityCmdParam);
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the page directly; it always goes through saveAndExit.
        saveAndExit();
    }

    private void saveAndExit() {
        List<UserSubjectMenuBean> datas = adapter.getData();
        // Builds a comma list of the keys that are switched on, in list order. For example, s1 and
        // s3 on gives "s1,s3,", and the trailing comma is trimmed below.
        this.selectedSubjects = "";
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).isOpen) {
                this.selectedSubjects += datas.get(i).key + ",";
            }
        }
        if (!this.selectedSubjects.equals("")) {
            this.selectedSubjects = this.selectedSubjects.substring(0, this.selectedSubjects.length() - 1);
        }

        String subject = Pdu.dataPool.getString("p.user.setting.subject");

        // Closes without submitting only when the subject string equals a non-empty saved one and
        // the area equals the first area recorded on this screen.
        if (this.selectedSubjects.equals(subject) && !subject.equals("") && initialArea.equals(selectedArea)) {
            this.finish();
        } else {
            loading.start();

            //提交
            Map<String, Object> params = new HashMap<String, Object>() {
                {
                    put("subjectgroup", selectedSubjectGroup);
                    put("area", selectedArea);
                    put("subject", selectedSubjects);

                }
            };

            String param = (new JSONObject(params)).toJSONString();
            // Sends the choice to this unit's "submit" API; the loading indicator is stopped on
            // both the response and the error path.
            new Api(this.unit.unitKey, "submit", param, new ApiCallBack() {
                @Override
                public void onResponse(String api, boolean success) {
                    loading.finish();
                    JSONObject subjectConf = JsonUtil.parseJsonObject(api);

                    String subjectSuccess = JsonUtil.getStringByPath(subjectConf, "rt.s");

                    // Only the text "false" in rt.s counts as failure; the page then shows
                    // rt.d.msg and stays open.
                    if (subjectSuccess.equals("false")) {
                        String message = JsonUtil.getStringByPath(subjectConf, "rt.d.msg");
                        Alert.open(message);
                    } else {
                        // Sets ZJTManager's subjectIsUpdata flag before closing.
                        ZJTManager.getInstance().subjectIsUpdata = true;
                        finish();
                    }
                }

                @Override
                public void onError(String error) {
                    // On a request error the message is shown and the page stays open.
                    Alert.open(error);
                    loading.finish();

                }
            }).request();

        }
    }

}
