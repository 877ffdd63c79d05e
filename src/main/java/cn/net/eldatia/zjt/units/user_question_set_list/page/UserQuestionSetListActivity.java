/*
 * Hosts the question-set list screen: a top bar, the user's subject group and area labels, and a
 * tab strip with one list fragment per chosen subject. Each onResume calls constructUnitData.
 * onConstructUnitData then parses the unit JSON, fills the top bar and labels, stores the commands
 * for the menu and subject buttons, and rebuilds the pager adapter from the current user settings.
 * The selected tab index is kept in the ZJTManager instance, so a rebuild can return to it unless
 * the subjects were just updated.
 */
package cn.net.eldatia.zjt.units.user_question_set_list.page;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.ZJTManager;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.units.user_question_set_list.adapter.QuestionSetListPagerAdapter;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DrawableUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.flyco.tablayout.SlidingTabLayout;

public class UserQuestionSetListActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.location_text)
    TextView locationText;
    @BindView(R.id.home_tabmarkline)
    TextView homeTabmarkline;
    @BindView(R.id.tabTitle)
    TextView tabTitle;
    @BindView(R.id.iv_select_subject)
    ImageView ivSelectSubject;
    @BindView(R.id.tabLayout)
    SlidingTabLayout tabLayout;
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.iv_all)
    ImageView ivAll;
    @BindView(R.id.tv_my)
    TextView tvMy;
    @BindView(R.id.fl_progress)
    FrameLayout flProgress;
    @BindView(R.id.home_tabline)
    View homeTabline;

    private String menuCmdType;
    private String menuCmdParam;

    private QuestionSetListPagerAdapter pagerAdapter;
    /**
     * Public because each list fragment reads its list texts and click command from it; it is null
     * until onConstructUnitData runs.
     */
    public JSONObject unitJson;
    private String subjectCmdType;
    private String subjectCmdParam;


    @Override
    public int getLayoutId() {
        return R.layout.coor_rv_zjt;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initViews(Bundle savedInstanceState, View contentView) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int selectSubjectPosition) {
                // Saving the index on the manager lets the next rebuild reselect the same tab.
                ZJTManager.getInstance().selectSubjectPosition = selectSubjectPosition;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onConstructUnitData(String data, boolean isServer, String reply) {
        // Tab to show after the rebuild; it stays 0 when the subjects were just changed.
        int position = 0;
        unitJson = JsonUtil.parseJsonObject(data);
        final String header_back = "data.topbar.";
        String backIcon = JsonUtil.getStringByPath(unitJson, header_back + "btn_left.icon");
        CommonUtil.loadBitmapInto(SkbApp.style.iconStr(backIcon), Style.black1, ivBack);
        String title = JsonUtil.getStringByPath(unitJson, header_back + "title");
        tvTitle.setText(title);

        // The user's subject group picks both the label shown in the bar and the subject group
        // array the pager adapter filters by.
        String userSubjectGroup = Pdu.dataPool.getString("p.user.setting.subjectgroup");
        JSONArray subjectTabArray = Pdu.dataPool.getJsonArray("p.subjectgroup.subjectgroup");
        updateTabAndLocation(subjectTabArray, userSubjectGroup);

        // 设置页面内容
        final String h_a_s = header_back + "area_subjectgroup.";
        String subject_tabicon = JsonUtil.getStringByPath(unitJson, h_a_s + "btn.icon");
        CommonUtil.loadBitmapInto(SkbApp.style.iconStr(subject_tabicon), Style.gray2, ivSelectSubject);

        // Kept for onViewClicked: the menu button runs this command, and the my-subjects label
        // runs the subject command below.
        menuCmdType = JsonUtil.getStringByPath(unitJson, h_a_s + "btn.cmd_click.cmdType");
        menuCmdParam = JsonUtil.getStringByPath(unitJson, h_a_s + "btn.cmd_click.param");

        Drawable drawable = ResourcesCompat.getDrawable(SkbApp.getInstance().getResources(), R.drawable.arrow_r, null);
        drawable = DrawableUtil.tintDrawable(drawable, Style.themeA1);
        ivAll.setBackground(drawable);
        tvMy.setTextColor(Style.themeA1);
        String my = JsonUtil.getStringByPath(unitJson, header_back + "subject.btn.label");
        tvMy.setText(my);
        subjectCmdType = JsonUtil.getStringByPath(unitJson, header_back + "subject.btn.cmd_click.cmdType");
        subjectCmdParam = JsonUtil.getStringByPath(unitJson, header_back + "subject.btn.cmd_click.param");

        String subjectKeys = Pdu.dataPool.getString("p.user.setting.subject");
        String areaList = JsonUtil.getStringByPath(unitJson, "data.area_list");
        // Subject keys are comma-separated, e.g. "a,b" gives two keys. The offscreen limit equals
        // the key count, so every tab stays loaded while swiping.
        String[] subjectArray = subjectKeys.split(",");
        viewPager.setOffscreenPageLimit(subjectArray.length);


        // Tab styling and the binding of the tab strip to the pager happen only on the first
        // build.
        if (pagerAdapter == null) {
            tabLayout.setTextBold(2);
            tabLayout.setTextUnselectColor(Style.black1);
            tabLayout.setTextSelectColor(Style.themeA1);
            tabLayout.setIndicatorColor(Style.themeA1);
            pagerAdapter = new QuestionSetListPagerAdapter(getSupportFragmentManager(), areaList, subjectArray, userSubjectGroup);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setViewPager(viewPager);
        }

        // Every call, including the first, then sets a fresh adapter built from the current
        // settings, so subject changes made elsewhere show when the screen resumes.
        pagerAdapter = new QuestionSetListPagerAdapter(getSupportFragmentManager(), areaList, subjectArray, userSubjectGroup);
        viewPager.setAdapter(pagerAdapter);
        // After a subject update the flag is cleared and the first tab is shown; otherwise the
        // saved index is restored.
        if (ZJTManager.getInstance().subjectIsUpdata) {
            ZJTManager.getInstance().subjectIsUpdata = false;
        } else {
            position = ZJTManager.getInstance().selectSubjectPosition;
        }
        tabLayout.setCurrentTab(position);
        // Makes the tab strip rebuild its titles from the newly set adapter.
        tabLayout.notifyDataSetChanged();


    }

    @Override
    public void reload(String options) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up settings changed on screens opened from here.
        constructUnitData();
    }

    @OnClick({R.id.tabMenu, R.id.tv_my, R.id.ll_topbar_Left})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tabMenu:
                Pdu.commandExecutor.execute(context, menuCmdType, menuCmdParam);
                break;
            case R.id.tv_my:
                Pdu.commandExecutor.execute(context, subjectCmdType, subjectCmdParam);
                break;
            case R.id.ll_topbar_Left:
                finish();
                break;
        }
    }

    /**
     * Sets the subject group label from the first child, across all tabs, whose key ends with the
     * user's group (e.g. key x_med matches group med), preferring shortname over name. It then
     * sets the area label, hiding the label and its divider when the area is all.
     */
    private void updateTabAndLocation(JSONArray subjectTabArray, String userSubjectGroup) {
        boolean flag = false;
        for (int i = 0; i < subjectTabArray.size(); i++) {
            JSONObject tab = subjectTabArray.getJSONObject(i);
            if (tab != null) {
                JSONArray child = tab.getJSONArray("child");
                for (int j = 0; j < child.size(); j++) {
                    JSONObject sub = child.getJSONObject(j);
                    if (sub != null && sub.getString("key").endsWith(userSubjectGroup)) {
                        String subjectGroupName = sub.getString("shortname");
                        if (subjectGroupName.equals("")) {
                            subjectGroupName = sub.getString("name");
                        }
                        tabTitle.setText(subjectGroupName);
                        flag = true;
                        break;
                    }
                }
                // flag carries the match out of the inner loop so the outer loop stops too.
                if (flag)
                    break;
            }
        }

        String userArea = Pdu.dataPool.getString("p.user.setting.area");
        JSONArray areaArray = Pdu.dataPool.getJsonArray("p.area.area");
        for (int i = 0; i < areaArray.size(); i++) {
            JSONObject item = areaArray.getJSONObject(i);
            String areaKey = item.getString("key");
            // If no area key matches, the label keeps its previous text and visibility.
            if (areaKey.equals(userArea)) {
                String areaName = item.getString("name");
                locationText.setText(areaName);
                if (areaKey.equals("all")) {
                    locationText.setVisibility(View.GONE);
                    homeTabmarkline.setVisibility(View.GONE);
                } else {
                    locationText.setVisibility(View.VISIBLE);
                    homeTabmarkline.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }
}
