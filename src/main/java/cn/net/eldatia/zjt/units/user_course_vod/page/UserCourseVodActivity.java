/*
 * Plays one course video with IjkPlayerView, shows its title and description, a cache button, and
 * a tabbed set of label pages, and saves how far the user has watched. initData reads the course
 * id and keys from unit.constructParam and registers a phone-state receiver. initListeners builds
 * the progress timer and then calls constructUnitData, whose result arrives in
 * onConstructUnitData; that method fills the views, starts playback at look_time and builds the
 * pager adapter once. Picking a lesson in the list fragment comes back through
 * onGroupPlayRequested or onChildPlayRequested, which swap the video fields and rebuild the timer.
 * After rendering starts, a five-second interval writes the player position into the data pool
 * under storageKey, keyed by courseId.
 */
package cn.net.eldatia.zjt.units.user_course_vod.page;

import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.model.UserCourseVideoLabelBean;
import cn.net.eldatia.zjt.model.UserCourseVodDetailBean;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.ui.fragment.ShoppingGuideWebviewFragment;
import cn.net.eldatia.zjt.ui.fragment.UserCourseVodListDetailFragment;
import cn.net.eldatia.zjt.ui.receiver.PhoneReceiver;
import cn.net.eldatia.zjt.units.user_course_vod.adapter.UserCourseVodPagerAdapter;
import cn.net.eldatia.zjt.units.user_course_vod.util.VideoPlayerUtil;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.LogUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dl7.player.media.IjkPlayerView;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Implements PlayBtnListener so the list page can ask this screen to play a lesson, and
 * PausePhoneListener so phone events can pause and resume the player.
 */
public class UserCourseVodActivity extends BaseActivity implements UserCourseVodListDetailFragment.PlayBtnListener, PhoneReceiver.PausePhoneListener {


    @BindView(R.id.tv_name)
    TextView tvTitle;
    @BindView(R.id.stl_label)
    TabLayout stlLabel;
    @BindView(R.id.vp_content)
    ViewPager vpContent;
    @BindView(R.id.tv_desc)
    TextView tvDesc;

    @BindView(R.id.activity_user_course_vod)
    LinearLayout activityUserCourseVod;
    @BindView(R.id.player_view)
    IjkPlayerView mPlayerView;

    @BindView(R.id.tv_cache_label)
    TextView tvCacheLabel;
    @BindView(R.id.iv_cache)
    ImageView ivCache;
    @BindView(R.id.tv_cache)
    TextView tvCache;
    @BindView(R.id.ll_cache)
    LinearLayout llCache;

    @BindView(R.id.ll_no_item)
    LinearLayout llView;

    /**
     * Templates from data.area_info, read again on every onConstructUnitData, so each "-"
     * replacement starts from the raw template and not from text that was already replaced.
     */
    private String areaText2;
    private String areaText1;
    private String areaText3;
    private String areaText4;

    /**
     * Watch position in seconds; it is multiplied by 1000 before seekTo, which takes milliseconds.
     */
    private int lookTime;
    /**
     * Starts as "" so the empty state can tell whether a video title was ever set.
     */
    private String videoName = "";

    /**
     * Passed as the third argument to setVideoSource, after the optional sdUrl.
     */
    private String videoUrl;
    /**
     * cacheParam is rewritten on each cache click with the current courseNo at
     * options.constructParam.no.
     */
    private String cacheCmdType;
    private String cacheParam;
    /**
     * Run both by the player's own back button and by onBackPressed when the player does not
     * consume the key.
     */
    private String backCmdType;
    private String backCmdParam;
    private String isCache;
    /**
     * Null until the first successful server reply builds it; later replies only call
     * notifyDataSetChanged, so the tabs keep the labels from that first reply.
     */
    private UserCourseVodPagerAdapter pagerAdapter;
    /**
     * Tab order is the "list" entry first, if present, then each "label" entry in array order.
     */
    private List<UserCourseVideoLabelBean> labelBeans = new ArrayList<>();
    /**
     * Parsed from unit.constructParam in initData; read again in onConstructUnitData to get "open"
     * when isServer is false.
     */
    JSONObject params;
    private String courseId = "";
    private String courseType = "";


    private VideoPlayerUtil videoPlayerUtil;
    /**
     * Data-pool path for the saved progress JSON, whose "datas" object maps each course id to
     * {type, times}.
     */
    private String storageKey;
    /**
     * When non-null, its file is deleted before another lesson plays and when the screen is
     * destroyed.
     */
    private String pendingId;
    /**
     * Registered in initData and unregistered in onDestroy; the two calls must stay paired.
     */
    PhoneReceiver phoneReceiver;
    /**
     * Both keys are stored alongside progress when the saved object is first created.
     */
    private String spKey;
    private String sgKey;
    /**
     * Taken from the adapter when it is built; it receives the handouts URL when a new lesson is
     * chosen.
     */
    private ShoppingGuideWebviewFragment handoutFragment;
    /**
     * Recreated by setupLookTimer, since an RxJava Subscriber that has been unsubscribed stays
     * unsubscribed and cannot be reused.
     */
    private Subscriber timerSubscriber;
    /**
     * Whether timerSubscriber has already been subscribed to an interval.
     */
    private boolean timerStarted;
    /**
     * The empty view currently added to llView, if any.
     */
    private View noItemView;
    /**
     * Null until resolved; "" lets a server reply start streaming, and "local" blocks that, so
     * only those two values steer playback.
     */
    private String openMode;
    private String cacheIcon;
    /**
     * Taken from c_no in the server reply and injected into cacheParam when the cache button is
     * tapped.
     */
    private String courseNo;
    private String sdUrl = "";

    @Override
    public void initData(Bundle savedInstanceState) {
        // fastjson's getString returns null for absent keys, so any of these fields may be null.
        params = JsonUtil.parseJsonObject(unit.constructParam);
        courseId = params.getString("id");
        isCache = params.getString("is_cache");
        courseType = params.getString("type");
        spKey = params.getString("sp_key");
        sgKey = params.getString("sg_key");
        videoPlayerUtil = new VideoPlayerUtil();
        // Computed once, so every course on this screen shares the same progress path and is told
        // apart by courseId.
        storageKey = Pdu.dataPool.createPath("all");
        phoneReceiver = new PhoneReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        registerReceiver(phoneReceiver, intentFilter);
        // Phone events reach onPausedChanged through this listener.
        phoneReceiver.setPausePhoneListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_course_vod_zjt;
    }

    @Override
    public void initViews(Bundle savedInstanceState, View contentView) {
        // Must run before any view field is touched below, since those fields stay null until
        // bound.
        ButterKnife.bind(this, contentView);
        tvTitle.setTextColor(Style.black1);
        tvCache.setTextColor(Style.themeA1);
        stlLabel.setBackgroundColor(Style.white1);
        // Scrollable so any number of label tabs fits in one row.
        stlLabel.setTabMode(TabLayout.MODE_SCROLLABLE);
        tvCacheLabel.setTextColor(Style.themeA1);
        tvDesc.setTextColor(Style.gray2);
        // The same color for normal and selected text, so only the indicator marks the selected
        // tab.
        stlLabel.setTabTextColors(Style.gray1, Style.gray1);

        stlLabel.setSelectedTabIndicatorColor(Style.themeA1);

        // Starts the progress timer on the first video render start after each setupLookTimer.
        mPlayerView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
                LogUtil.logVerbose(" vod   status=" +i);
                LogUtil.logVerbose(" vod   extra=" +i1);
                switch (i) {
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        // The render-start event can arrive more than once; the flag keeps one
                        // interval per subscriber and is cleared only in setupLookTimer.
                        if (!timerStarted) {
                            timerStarted = true;
                            intervalObservable().subscribe(timerSubscriber);
                        }
                        break;
                }
                return true;
            }
        });
        mPlayerView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                LogUtil.logVerbose(" vod   i=" +i);
                LogUtil.logVerbose(" vod   i1=" +i1);

                // Returns false, so this listener does not mark the error as handled.
                return false;
            }
        });
        mPlayerView.setBackListener(new IjkPlayerView.BackListener() {
            @Override
            public void back() {
                Pdu.commandExecutor.execute(UserCourseVodActivity.this, backCmdType, backCmdParam);
            }
        });
        mPlayerView.init()
                .isLive(false)
                .setMediaQuality(1);
        llCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // courseNo is filled from the server reply, so before the first reply the value
                // written here is null.
                cacheParam = Pdu.dataPool.setValueByPath(cacheParam, "options.constructParam.no",courseNo);
                Pdu.commandExecutor.execute(UserCourseVodActivity.this, cacheCmdType, cacheParam);
            }
        });
        // llView is the empty-state container; tapping it requests the unit data again as a retry.
        llView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                constructUnitData();
            }
        });

    }


    @Override
    public void initListeners() {
       // The timer must exist before playback starts, since the render-start listener subscribes
       // timerSubscriber.
       setupLookTimer();
       constructUnitData();
    }

    /**
     * Reads the layout texts and commands from data. When isServer is true it also reads the course
     * response from reply; when isServer is false it only resolves the open mode.
     */
    @Override
    public void onConstructUnitData(String data, boolean isServer, String reply) {
        JSONObject dataJson = JsonUtil.parseJsonObject(data);
        areaText2 = JsonUtil.getStringByPath(dataJson, "data.area_info.text2");
        areaText1 = JsonUtil.getStringByPath(dataJson, "data.area_info.text1");
        areaText3 = JsonUtil.getStringByPath(dataJson, "data.area_info.text3");
        areaText4 = JsonUtil.getStringByPath(dataJson, "data.area_info.text4");

        // The cache command is read on every call, so a later reply replaces what the cache button
        // runs.
        cacheCmdType = JsonUtil.getStringByPath(dataJson, "data.area_info.btn_cache." + "cmd_click.cmdType");
        cacheParam = JsonUtil.getStringByPath(dataJson, "data.area_info.btn_cache." + "cmd_click.param");
        // back_btn is stored as a JSON string and parsed a second time to reach cmd_click.
        String backbtn = JsonUtil.getStringByPath(dataJson, "data.back_btn");
        // area_list is handed to the pager adapter and also supplies the "noitem" text for the
        // empty state.
        String list = JsonUtil.getStringByPath(dataJson, "data.area_list");
        JSONObject backBtnJson = JsonUtil.parseJsonObject(backbtn);
        backCmdType = JsonUtil.getStringByPath(backBtnJson, "cmd_click.cmdType");
        backCmdParam = JsonUtil.getStringByPath(backBtnJson, "cmd_click.param");

        if (isServer) {
            // Restores the pager and tabs when an earlier call left the empty state showing.
            if (vpContent.getVisibility() == View.GONE) {
                vpContent.setVisibility(View.VISIBLE);
                stlLabel.setVisibility(View.VISIBLE);
                llView.setVisibility(View.GONE);
            }
            // A null parse of the reply leads to the empty view below; a reply whose rt.s is false
            // changes none of the content views.
            JSONObject reponseJson = JsonUtil.parseJsonObject(reply);
            if (reponseJson != null) {
                JSONObject rt = reponseJson.getJSONObject("rt");
                boolean s = rt.getBooleanValue("s");
                if (s) {
                    JSONObject d = rt.getJSONObject("d");
                    JSONObject dataJson2 = d.getJSONObject("data");
                    JSONObject video = dataJson2.getJSONObject("video");
                    String download = video.getString("download");
                    // The cache button is shown only when download is exactly "1"; any other value
                    // or null hides it.
                    if (download != null && download.equals("1")) {
                        cacheIcon = JsonUtil.getStringByPath(dataJson, "data.area_info.btn_cache." + "icon");
                        cacheIcon = SkbApp.style.iconStr(cacheIcon);
                        CommonUtil.loadBitmapInto(cacheIcon, Style.themeA1, ivCache);
                        String iconLabel = JsonUtil.getStringByPath(dataJson, "data.area_info.btn_cache." + "label");
                        tvCache.setText(iconLabel);
                        llCache.setVisibility(View.VISIBLE);
                    } else {
                        llCache.setVisibility(View.GONE);
                    }
                    String times = video.getString("times");
                    String number = video.getString("number");
                    // Example: text1 "- lessons" with times "12" gives "12 lessons"; every "-" in
                    // the template is replaced.
                    areaText1 = areaText1.replace("-", times);
                    areaText2 = areaText2.replace("-", number);
                    tvDesc.setText(areaText1 + " | " + areaText2);
                    // Seconds, e.g. 90 here leads to seekTo(90000) below.
                    lookTime = video.getIntValue("look_time");

                    courseNo = video.getString("c_no");
                    videoName = video.getString("name");
                    tvTitle.setText(videoName);
                    videoUrl = video.getString("url");
                    sdUrl = video.getString("sd_url");
                    // Playback starts only when openMode is null or "", so a "local" mode set by
                    // onGroupPlayRequested skips it.
                    if (openMode == null || openMode.equals("")) {
                        mPlayerView.reset();
                        // The standard-definition source is passed only when sd_url is non-empty;
                        // otherwise only videoUrl is given.
                        if(!TextUtils.isEmpty(sdUrl)){
                            mPlayerView.setTitle(videoName)
                                    .setVideoSource(null, sdUrl, videoUrl, null, null)
                                    .start();

                        }else {
                            mPlayerView.setTitle(videoName)
                                    .setVideoSource(null, null, videoUrl, null, null)
                                    .start();
                        }
                        mPlayerView._setControlBarVisible(false);
                        mPlayerView.seekTo(lookTime * 1000);
                    }

                    // Built once, on the first successful reply, from the optional "list" object
                    // and the required "label" array.
                    if (pagerAdapter == null) {
                        JSONObject lists = dataJson2.getJSONObject("list");
                        if (lists != null) {
                            UserCourseVideoLabelBean labelBean = new UserCourseVideoLabelBean();
                            labelBean.data = (lists.getJSONArray("data")).toJSONString();
                            labelBean.name = lists.getString("name");
                            labelBean.type = lists.getString("type");
                            labelBeans.add(labelBean);
                        }

                        // Each label entry must hold "data" and "wv" objects, since both are
                        // serialized without a null check.
                        JSONArray label = dataJson2.getJSONArray("label");
                        for (int i = 0; i < label.size(); i++) {
                            JSONObject labelObject = label.getJSONObject(i);
                            UserCourseVideoLabelBean labelBean = new UserCourseVideoLabelBean();
                            labelBean.data = (labelObject.getJSONObject("data")).toJSONString();
                            labelBean.wv = (labelObject.getJSONObject("wv")).toJSONString();
                            labelBean.name = labelObject.getString("name");
                            labelBean.type = labelObject.getString("type");
                            labelBeans.add(labelBean);
                        }
                        // The tab strip is shown only when there is more than one page.
                        if (labelBeans.size() > 1) {
                            stlLabel.setVisibility(View.VISIBLE);
                        } else {
                            stlLabel.setVisibility(View.GONE);
                        }

                        pagerAdapter = new UserCourseVodPagerAdapter(getSupportFragmentManager(), labelBeans, list, courseId, spKey);
                        vpContent.setAdapter(pagerAdapter);
                        stlLabel.setupWithViewPager(vpContent);

                        // Posted so the padding is adjusted after the tabs created by
                        // setupWithViewPager have been laid out.
                        stlLabel.post(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtil.adjustTabPadding(stlLabel);
                            }
                        });
                        // Both fragments come from the freshly built adapter; the list fragment
                        // gets this activity as its play listener so lesson taps come back here.
                        handoutFragment = pagerAdapter.getWebviewFragment();
                        UserCourseVodListDetailFragment listDetailFragment = pagerAdapter.getListFragment();
                        if (listDetailFragment != null) {
                            listDetailFragment.setPlayBtnListener(this);
                        }
                    } else {
                        // Later replies refresh the existing pages instead of adding more tabs.
                        pagerAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                // Empty state: builds a view from area_list's "noitem" text.
                JSONObject title = JsonUtil.parseJsonObject(list);
                String noItem = JsonUtil.getStringByPath(title, "noitem");
                View emptyView = CommonUtil.createEmptyView(noItem);
                // The previous empty view is removed first so repeated failures do not stack
                // views.
                if (noItemView != null) {
                    llView.removeView(noItemView);
                }
                noItemView = emptyView;
                llView.addView(emptyView);
                llCache.setVisibility(View.GONE);
                // Keeps the title of a video that was already loaded, and falls back to text3 only
                // before any video name is set.
                if (videoName.equals("")) {
                    tvTitle.setText(areaText3);
                }
                tvDesc.setText(areaText1 + " | " + areaText2);
                vpContent.setVisibility(View.GONE);
                stlLabel.setVisibility(View.GONE);
                llView.setVisibility(View.VISIBLE);
            }
            // Runs after both the loaded and the empty outcome whenever isServer is true.
            passivecmd();
        } else {
            // "open" is read from params only while openMode is still null, so a mode set by a
            // lesson pick is kept.
            if (openMode == null) {
                openMode = params.getString("open");
            }
            if (openMode != null && openMode.equals("local")) {
                playLocal();
            }
        }
    }

    private void playLocal() {
    }

    @Override
    public void reload(String options) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the progress writes before the player is released, since onNext reads the player
        // position.
        if (timerSubscriber != null && !timerSubscriber.isUnsubscribed()) {
            timerSubscriber.unsubscribe();
        }
        super.onDestroy();
        // Releases the player after the activity teardown.
        mPlayerView.onDestroy();

        if (pendingId != null) {
            videoPlayerUtil.deleteFile(pendingId);
        }
        unregisterReceiver(phoneReceiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the player adjust its layout to the new orientation.
        mPlayerView.configurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys go to the player first; only keys it does not handle reach the default
        // handling.
        if (mPlayerView.handleVolumeKey(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The player handles back first; only when it does not consume the event does the back
        // command run.
        if (!mPlayerView.onBackPressed()) {
            Pdu.commandExecutor.execute(this, backCmdType, backCmdParam);
        }
    }


    /**
     * Switches to a lesson from the group list by updating the fields, writing the new id into
     * constructParam and requesting the unit data again, so the server reply restarts playback
     * when openMode is "".
     */
    @Override
    public void onGroupPlayRequested(UserCourseVodDetailBean detailBean, String openType) {
        // Deletes the file of the previous pending lesson before a new one is chosen.
        if (pendingId != null) {
            videoPlayerUtil.deleteFile(pendingId);
        }
        // Matches each tab's type against the lesson's labels; only a "handouts" match does
        // anything, loading its URL into the handouts page.
        List<UserCourseVodDetailBean.LabelBean> dataList = detailBean.label;
        if (dataList != null) {
            for (int i = 0; i < labelBeans.size(); i++) {
                UserCourseVideoLabelBean courseLabel = labelBeans.get(i);
                String type = courseLabel.type;
                for (int j = 0; j < dataList.size(); j++) {
                    UserCourseVodDetailBean.LabelBean deatilLabel = dataList.get(j);
                    if (type.equals(deatilLabel.type)) {
                        switch (type) {
                            case "handouts":
                                handoutFragment.loadUrl(deatilLabel.data.url);
                                break;
                        }
                    }
                }
            }
        }

        UserCourseVodDetailBean.VideoBean video = detailBean.video;
        lookTime = video.look_time;
        videoName = video.name;
        videoUrl = video.url;
        // courseId changes before setupLookTimer so the stored progress and later writes use the
        // new lesson.
        courseId = detailBean.id;
        //重置计时器
        setupLookTimer();

        //视频动作
        if (!openType.equals("")) {
            openMode = "local";
        } else {
            openMode = "";
        }
        // Writes the new id into the unit parameters so constructUnitData fetches this lesson.
        unit.constructParam = Pdu.dataPool.setValueByPath(unit.constructParam, "id", courseId);
        constructUnitData();
    }

    /**
     * Plays videoUrl directly with no SD source and seeks to lookTime, e.g. 30 seconds becomes
     * 30000 ms.
     */
    private void playVideoPath() {
        mPlayerView.reset();
        mPlayerView.setTitle(videoName)
                .setVideoPath(videoUrl)
                .start();
        mPlayerView.seekTo(lookTime * 1000);
    }

    /**
     * Unlike onGroupPlayRequested, the child path neither rewrites constructParam nor reloads unit
     * data; it plays the new URL at once through playVideoPath or playLocal.
     */
    @Override
    public void onChildPlayRequested(UserCourseVodDetailBean.ChildBean detailBean, String openType) {
        if (pendingId != null) {
            videoPlayerUtil.deleteFile(pendingId);
        }
        // Same handouts matching as the group path, over the child's label list.
        List<UserCourseVodDetailBean.ChildBean.LabelBean> dataList = detailBean.label;
        if (dataList != null) {
            for (int i = 0; i < labelBeans.size(); i++) {
                UserCourseVideoLabelBean courseLabel = labelBeans.get(i);
                String type = courseLabel.type;
                for (int j = 0; j < dataList.size(); j++) {
                    UserCourseVodDetailBean.ChildBean.LabelBean deatilLabel = dataList.get(j);
                    if (type.equals(deatilLabel.type)) {
                        switch (type) {
                            case "handouts":
                                handoutFragment.loadUrl(deatilLabel.data.url);
                                break;
                        }
                    }
                }
            }
        }

        UserCourseVodDetailBean.ChildBean.VideoBean video = detailBean.video;
        lookTime = video.look_time;
        videoName = video.name;
        videoUrl = video.url;
        courseId = detailBean.id;
        //重置计时器
        setupLookTimer();

        //视频动作
        if (!openType.equals("")) {
            playLocal();
        } else {
            playVideoPath();
        }
    }

    // 读取已保存的观看进度，并重建定时保存进度的订阅者
    private void setupLookTimer() {
        // The old subscriber is dropped and the flag cleared so the next render start subscribes
        // the new one.
        if (timerSubscriber != null) {
            timerSubscriber.unsubscribe();
        }
        timerStarted = false;
        // When progress is stored, lookTime becomes the saved "times" for courseId; the stored
        // object must then contain "datas".
        String json = Pdu.dataPool.getString(storageKey);
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = JsonUtil.parseJsonObject(json);
            JSONObject datasObj = jsonObject.getJSONObject("datas");
            JSONObject itemObj = datasObj.getJSONObject(courseId);
            if (itemObj != null) {
                lookTime = itemObj.getIntValue("times");
            }
        }
        // onNext runs on each five-second tick and saves the current position in seconds.
        timerSubscriber = new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object o) {
                String json = Pdu.dataPool.getString(storageKey);
                // First write creates the whole object: action "submit_look_time", datas holding
                // this course's {type, times}, plus sp_key and sg_key.
                if (TextUtils.isEmpty(json)) {
                    Map<String, Object> paramaMap = new HashMap<>();
                    paramaMap.put("action", "submit_look_time");

                    Map<String, Object> datasMap = new HashMap();
                    Map<String, Object> dataMap = new HashMap<String, Object>();
                    dataMap.put("type", courseType);
                    // getCurPosition is in milliseconds, e.g. 95500 is saved as 95.
                    dataMap.put("times", mPlayerView.getCurPosition() / 1000);
                    datasMap.put(courseId, new JSONObject(dataMap));
                    paramaMap.put("datas", new JSONObject(datasMap));
                    paramaMap.put("sp_key", spKey);
                    paramaMap.put("sg_key", sgKey);

                    Log.e("111", "onNext: " + new JSONObject(paramaMap).toJSONString());
                    Pdu.dataPool.setValue(storageKey, new JSONObject(paramaMap));
                } else {
                    // Later writes replace only this course's entry in "datas" and keep the
                    // entries for other courses.
                    JSONObject jsonObject = JsonUtil.parseJsonObject(json);
                    JSONObject datasObj = jsonObject.getJSONObject("datas");
                    Map<String, Object> paraMap = new HashMap<String, Object>();
                    paraMap.put("type", courseType);
                    paraMap.put("times", mPlayerView.getCurPosition() / 1000);
                    datasObj.put(courseId, new JSONObject(paraMap));
                    Pdu.dataPool.setValue(storageKey, jsonObject);
                }
            }
        };


    }

    /**
     * Emits a tick every five seconds, the first one five seconds after subscribing, and delivers
     * them on the io scheduler.
     */
    private Observable<Long> intervalObservable() {
        return Observable.interval(5L, TimeUnit.SECONDS).observeOn(Schedulers.io());
    }

    @Override
    protected void setupStatusBar() {
        // Paints the status bar with the black1 color resource.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.black1));
    }

    @Override
    public void onPausedChanged(boolean pause) {
        // true pauses the player; false calls start, which resumes playback.
        if (pause) {
            mPlayerView.onPause();
        } else {
            mPlayerView.start();
        }
    }
}
