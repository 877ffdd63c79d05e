/*
 * Hosts the note pages and rebuilds them on every resume through constructUnitData.
 * onConstructUnitData parses the page JSON into pageData and fills the top bar title and icons and
 * the subject and area labels. It also stores the notelist value and the subject-select command.
 * It then builds a pager over the subjects in the user's settings and selects a tab: the first tab
 * when the subject-changed flag is set, otherwise the position saved by the page listener. Each
 * UserNoteFragment reads pageData and noteList from this activity.
 */
package cn.net.eldatia.zjt.units.user_note.page;

import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.ZJTManager;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.units.user_note.adapter.ZjtUserNotePagerAdapter;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.flyco.tablayout.SlidingTabLayout;

public class ZjtUserNoteActivity extends BaseActivity {
	@BindView(R.id.iv_topbar_left)
	ImageView ivTopbarLeft;
	@BindView(R.id.tv_title)
	TextView tvTitle;
	@BindView(R.id.locationText)
	TextView locationText;
	@BindView(R.id.home_tabmarkline)
	TextView homeTabmarkline;
	@BindView(R.id.iv_select_subject)
	ImageView ivSelectSubject;
	@BindView(R.id.tabMenu)
	LinearLayout tabMenu;
	@BindView(R.id.tabTitle)
	TextView tabTitle;
	@BindView(R.id.tabLayout)
	SlidingTabLayout tabLayout;
	@BindView(R.id.viewPager)
	ViewPager viewPager;
	@BindView(R.id.appbar)
	AppBarLayout appbar;
	@BindView(R.id.fl_progress)
	FrameLayout flProgress;

	private ZjtUserNotePagerAdapter pagerAdapter;
	private String cmdType;
	private String cmdParam;
	/**
	 * Parsed page JSON; left package-visible so UserNoteFragment can read "data.noitem" from it.
	 */
	JSONObject pageData;
	/**
	 * Passed unchanged as the "notelist" extra by every note click in UserNoteFragment.
	 */
	public String noteList;

	/**
	 * The left button closes the page. tabMenu runs the command read from the page JSON, which
	 * stays null until onConstructUnitData has run.
	 */
	@OnClick({ R.id.ll_topbar_Left, R.id.tabMenu })
	public void onViewClicked(View view) {
		int id = view.getId();
		if (id == R.id.ll_topbar_Left) {
			finish();
		} else if (id == R.id.tabMenu) {
			Pdu.commandExecutor.execute(context, cmdType, cmdParam);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_user_note_zjt;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	@Override
	public void initViews(Bundle savedInstanceState, View fragmentRootView) {
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Saves the selected page so the next onConstructUnitData can restore it.
				ZJTManager.getInstance().selectSubjectPosition = position;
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
	protected void onResume() {
		super.onResume();
		// Rebuilds the whole page on every resume, including after returning from a note list
		// started for result.
		constructUnitData();
	}

	@Override
	public void onConstructUnitData(String data, boolean isServer, String reply) {
		pageData = JsonUtil.parseJsonObject(data);
		String leftIcon = JsonUtil.getStringByPath(pageData, "data.topbar." + "btn_left.icon");
		CommonUtil.loadImage(SkbApp.style.iconStr(leftIcon), ivTopbarLeft);

		tvTitle.setText(JsonUtil.getStringByPath(pageData, "data.topbar." + "title"));

		String subjectGroups = Pdu.dataPool.getString("p.user.setting.subjectgroup");
		JSONArray array = Pdu.dataPool.getJsonArray("p.subjectgroup.subjectgroup");
		bindSubjectAndArea(array, subjectGroups);

		noteList = JsonUtil.getStringByPath(pageData, "data.notelist");

		String icon = JsonUtil.getStringByPath(pageData, "data.topbar.area_subjectgroup.btn.icon");
		CommonUtil.loadBitmapInto(SkbApp.style.iconStr(icon), Style.gray2, ivSelectSubject);
		cmdType = JsonUtil.getStringByPath(pageData, "data.topbar.area_subjectgroup.btn.cmd_click.cmdType");
		cmdParam = JsonUtil.getStringByPath(pageData, "data.topbar.area_subjectgroup.btn.cmd_click.param");
		String subjects = Pdu.dataPool.getString("p.user.setting.subject");
		// Subjects are comma-separated, one page each. For "a,b,c" there are three pages and an
		// offscreen limit of 3, which keeps every page alive.
		String[] strs = subjects.split(",");

		viewPager.setOffscreenPageLimit(strs.length);
		// Tab colours, bold text and the pager link are set up only the first time.
		if (pagerAdapter == null) {
			tabLayout.setTextBold(2);
			tabLayout.setTextUnselectColor(Style.black1);
			tabLayout.setTextSelectColor(Style.themeA1);
			tabLayout.setIndicatorColor(Style.themeA1);
			pagerAdapter = new ZjtUserNotePagerAdapter("mynote", getSupportFragmentManager(), strs, subjectGroups);
			viewPager.setAdapter(pagerAdapter);
			tabLayout.setViewPager(viewPager);
		}

		pagerAdapter = new ZjtUserNotePagerAdapter("mynote", getSupportFragmentManager(), strs, subjectGroups);
		viewPager.setAdapter(pagerAdapter);
		int currentTab;
		// A set subject-changed flag is consumed here: the view jumps to tab 0 and the flag is
		// cleared, so later resumes restore the saved position.
		if (ZJTManager.getInstance().subjectIsUpdata) {
			currentTab = 0;
			ZJTManager.getInstance().subjectIsUpdata = false;
		} else {
			currentTab = ZJTManager.getInstance().selectSubjectPosition;
		}
		tabLayout.setCurrentTab(currentTab);
		tabLayout.notifyDataSetChanged();
	}

	@Override
	public void reload(String options) {
	}

	/**
	 * Sets tabTitle from the first group child whose key ends with the subject setting, preferring
	 * shortname and using name when shortname is empty. flag breaks the outer loop too, and with
	 * no match tabTitle is left unchanged.
	 */
	private void bindSubjectAndArea(JSONArray array, String subject) {
		boolean flag = false;
		for (int i = 0; i < array.size(); i++) {
			JSONObject object = array.getJSONObject(i);
			if (object == null)
				continue;
			JSONArray childrenArray = object.getJSONArray("child");
			for (int k = 0; k < childrenArray.size(); k++) {
				JSONObject object1 = childrenArray.getJSONObject(k);
				if (object1 == null)
					continue;
				String key = object1.getString("key");
				if (key.endsWith(subject)) {
					String shortName = object1.getString("shortname");
					if (shortName.equals(""))
						shortName = object1.getString("name");
					tabTitle.setText(shortName);
					flag = true;
					break;
				}
			}
			if (flag)
				break;
		}
		// Shows the name of the first area whose key equals the area setting. The key "all" hides
		// both the label and the mark line.
		String area = Pdu.dataPool.getString("p.user.setting.area");
		JSONArray areaArray = Pdu.dataPool.getJsonArray("p.area.area");
		for (int j = 0; j < areaArray.size(); j++) {
			JSONObject object = areaArray.getJSONObject(j);
			String key = object.getString("key");
			if (!key.equals(area))
				continue;
			String name = object.getString("name");
			locationText.setText(name);
			if (key.equals("all")) {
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
