/*
 * Lists subject groups in a single vertical list and keeps a tab strip in step with it.
 * onConstructUnitData fills the top bar from the unit data, then builds one tab, one
 * SubjectGroupBean and one EmptyFragment per entry of the pool's p.subjectgroup.subjectgroup
 * array. It hands the beans to UserSubjectGroupAdapter along with a tall footer. Scrolling the
 * list selects the tab of the first visible group, and choosing a tab scrolls the list to that
 * group. The tabSelecting flag stops a tab-driven scroll from moving the tabs back until the list
 * comes to rest.
 */
package cn.net.eldatia.zjt.units.user_subjectgroup.page;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.units.user_subjectgroup.adapter.UserSubjectGroupAdapter;
import cn.net.eldatia.zjt.units.user_subjectgroup.model.SubjectGroupBean;
import cn.net.eldatia.zjt.units.user_subjectgroup.model.TabEntity;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.ScreenUtils;
import cn.net.eldatia.zjt.widgets.StatusBarUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

public class UserSubjectGroupActivity extends BaseActivity {
    @BindView(R.id.iv_topbar_left)
    ImageView ivTopbarLeft;
    @BindView(R.id.tv_topbar_title)
    TextView tvTopbarTitle;
    @BindView(R.id.tabLayout)
    SlidingTabLayout tabLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.ll_top_bar)
    LinearLayout llTopBar;

    /**
     * Command type and parameter of the left button, read from data.topbar.btn_left.cmd_click;
     * both stay empty until the data arrives.
     */
    public String cmdType = "";
    public String cmdParam = "";
    ArrayList<CustomTabEntity> tabEntities;
    ViewPager viewPager;
    /**
     * Group i sits at list position i and matches tab i, because no header is added; the footer
     * comes after the last group.
     */
    List<SubjectGroupBean> subjectGroups = new ArrayList<>();
    /**
     * Set by onTabSelect and cleared only when scrolling goes idle, so a tab tap that causes no
     * scroll leaves it set until the next scroll stops.
     */
    private boolean tabSelecting = false;
    /**
     * Last first-visible position pushed to the tabs; it starts at 0 to match the first tab, which
     * is selected at the start.
     */
    int lastFirstVisible = 0;

    @Override
    public void initData(Bundle bundle) {
        tabEntities = new ArrayList<>();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_subject_group_zjt;
    }

    @Override
    public void initViews(Bundle savedInstanceState, View rootView) {
        viewPager = ((ViewPager) findViewById(R.id.viewPager));
        tabLayout.setTextBold(2);
        tabLayout.setTextUnselectColor(Style.gray2);
        tabLayout.setTextSelectColor(Style.themeA1);
        tabLayout.setIndicatorColor(Style.themeA1);
        tabLayout.setTabPadding(16);
        tabLayout.setTextsize(16);
        tabLayout.setIndicatorWidth(25);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滚动停止，设置为false 不屏蔽滚动到指定位置触发的滚动事件
                    tabSelecting = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (tabSelecting) {
                    // 忽略 tab选中触发的滚动
                    return;
                }

                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                int firstPos = layoutManager.findFirstVisibleItemPosition();
                int lastPos = layoutManager.findLastVisibleItemPosition();     //获取显示的子项的最后一个位置.
                int itemCount = layoutManager.getItemCount();

                // The tab moves only when the first visible group changes; for example, scrolling
                // from group 2 into group 3 selects tab 3 once rather than on every scrolled
                // pixel.
                if (lastFirstVisible != firstPos) {
                    tabLayout.setCurrentTab(firstPos);
                    lastFirstVisible = firstPos;
                }

            }
        });

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {

                tabSelecting = true; // 屏蔽 点击tab触发的 recyclerView滚动事件

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();     //获取显示的子项的最后一个位置.

                // Targets that are off screen are brought in with smoothScrollToPosition; a target
                // already on screen is scrolled by its child's top offset so that its top meets
                // the list's top.
                if (position > lastVisibleItem) {            //目标在可见项之后
                    recyclerView.smoothScrollToPosition(position);
                } else if (position < firstVisibleItem) {          //目标在可见项之前
                    recyclerView.smoothScrollToPosition(position);
                } else {                                          //在可见项中
                    // getChildAt counts only laid-out children, so the child index is the position
                    // minus the first visible one; for example, first visible 3 and tab 5 gives
                    // child 2, and a top of 400 px scrolls the list 400 px down.
                    View childAt = recyclerView.getChildAt(position - firstVisibleItem);
                    int top = childAt.getTop();
                    recyclerView.smoothScrollBy(0, top);
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

    }


    @Override
    public void initListeners() {

        // The tabs and the list stay empty until onConstructUnitData runs.
        constructUnitData();
    }

    @Override
    public void onConstructUnitData(String data, boolean isServer, String reply) {

        JSONObject jsonObject = JsonUtil.parseJsonObject(data);
        String titleName = JsonUtil.getStringByPath(jsonObject, "data.topbar.title");
        tvTopbarTitle.setText(titleName);
        String icon = JsonUtil.getStringByPath(jsonObject, "data.topbar.btn_left.icon");
        // The icon name is mapped through the app style and tinted gray2, the same colour as the
        // unselected tabs.
        CommonUtil.loadBitmapInto(SkbApp.style.iconStr(icon), Style.gray2, ivTopbarLeft);

        cmdType = JsonUtil.getStringByPath(jsonObject, "data.topbar.btn_left.cmd_click.cmdType");
        cmdParam = JsonUtil.getStringByPath(jsonObject, "data.topbar.btn_left.cmd_click.param");


        // The groups come from the shared data pool, not from data; a null array gives zero
        // titles, and the loop body never runs.
        JSONArray jsonArray = Pdu.dataPool.getJsonArray("p.subjectgroup.subjectgroup");
        String titles[] = new String[jsonArray == null ? 0 : jsonArray.size()];
        ArrayList<Fragment> fragments = new ArrayList<>();


        for (int i = 0; jsonArray != null && i < jsonArray.size(); i++) {
            final JSONObject obj = jsonArray.getJSONObject(i);

            String name = obj.getString("name");
            TabEntity tabEntity = new TabEntity();
            tabEntity.title = name;
            tabEntities.add(tabEntity);

            // Each group's child array is turned back into a string and parsed into SubjectBean
            // objects.
            String childStr = obj.getJSONArray("child").toJSONString();
            SubjectGroupBean subjectGroupBean = new SubjectGroupBean();
            subjectGroupBean.label = name;
            // The group's position in the pool array, which later reaches the subject page as the
            // third options field.
            subjectGroupBean.index = i;
            subjectGroupBean.subjectBeanList = JsonUtil.parseArray(childStr, SubjectGroupBean.SubjectBean.class);
            subjectGroups.add(subjectGroupBean);

            titles[i] = name;
            // One blank page per title keeps fragments and titles the same length for the tab
            // strip.
            fragments.add(new EmptyFragment());
        }

        // The tab strip refuses an empty title array, so with no groups it is left unset.
        if (titles.length > 0) {
            tabLayout.setViewPager(viewPager, titles, this, fragments);
        }


        UserSubjectGroupAdapter subjectGroupAdapter = new UserSubjectGroupAdapter(R.layout.item_user_subject_group_zjt, this);
        recyclerView.setAdapter(subjectGroupAdapter);

        // The footer adds space below the last group so that group can still scroll up to the top
        // of the list.
        View footer = new View(this);
        footer.setMinimumHeight(getTopBarHeight());
        subjectGroupAdapter.setNewData(subjectGroups);
        subjectGroupAdapter.addFooterView(footer);
    }

    @Override
    public void reload(String options) {

    }


    /**
     * Screen height minus the status bar and a fixed 226 dp; for example, a 1920 px screen with a
     * 72 px status bar at density 3 (226 dp is 678 px) gives 1170 px.
     */
    private int getTopBarHeight() {
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        int topBarHeight = DensityUtil.dip2px(this, 226);
        return ScreenUtils.getScreenHeight() - statusBarHeight - topBarHeight;
    }

    /**
     * The back row and the system back key both simply close this screen.
     */
    @OnClick({R.id.ll_topbar_Left})
    public void onViewClicked() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
