/*
 * Plays a live stream and shows tabs built from the unit's construction data. When a successful
 * server reply arrives, it reads the back-button command, starts the player with the live name and
 * URL, and turns the label list into tabs through UserCourseVodPagerAdapter. If a "chatroom" label
 * exists, it polls every postTime seconds: the first request fetches member accounts, then online
 * states are queried in batches of at most 500, and the summed count is written to the chat tab.
 * pollInFlight keeps one poll chain running at a time, and onDestroy cancels pending HTTP calls
 * and the timer.
 */
package cn.net.eldatia.zjt.units.user_course_live.page;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.model.UserCourseVideoLabelBean;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.units.user_course_vod.adapter.UserCourseVodPagerAdapter;
import cn.net.eldatia.zjt.utils.DrawableUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.LogUtil;
import cn.net.eldatia.zjt.utils.http.OkHttp3Utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dl7.player.media.IjkPlayerView;
import com.jaeger.library.StatusBarUtil;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 班型直播
 */

public class UserCourseLiveActivity extends BaseActivity {
    /**
     * These fields are filled by ButterKnife.bind in initViews, so they are null before that call.
     */
    @BindView(R.id.player_view)
    IjkPlayerView mPlayerView;
    @BindView(R.id.stl_label)
    SmartTabLayout stlLabel;
    @BindView(R.id.vp_content)
    ViewPager vpContent;
    @BindView(R.id.activity_user_course_live)
LinearLayout activityUserCourseLive;
    private UserCourseVodPagerAdapter pagerAdapter;
    private String backCmdType;
    private String backCmdParam;
    private String liveUrl = "";
    private String liveName = "";
    private List<UserCourseVideoLabelBean> labels = new ArrayList<>();

    private String unitId = "";
    private String spKey;
    private String sgKey;

    private String numberPost;
    private String numberPostOne;
    private String numberUrl;
    private String numberUrlOne;
    private String numberUrlTwo;


    /**
     * Stays -1 when no "chatroom" label exists; otherwise it holds the label-list index of the
     * last such label.
     */
    private int chatRoomIndex = -1;
    public TextView chatTab;

    @Override
    public void initData(Bundle bundle) {
        // All three values come from the unit's constructParam JSON, which is parsed once per key.
        unitId = JsonUtil.getStringByPath(JsonUtil.parseJsonObject(unit.constructParam), "id");
        spKey = JsonUtil.getStringByPath(JsonUtil.parseJsonObject(unit.constructParam), "sp_key");
        sgKey = JsonUtil.getStringByPath(JsonUtil.parseJsonObject(unit.constructParam), "sg_key");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_course_live_zjt;
    }

    @Override
    public void initViews(Bundle bundle, View view) {
        ButterKnife.bind(this, view);
        stlLabel.setBackgroundColor(Style.white1);
        stlLabel.setSelectedIndicatorColors(Style.themeA1);
        ColorStateList colorStateList = DrawableUtil.createSelectedColorList(Style.gray1, Style.themeA1);
        stlLabel.setDefaultTabTextColor(colorStateList);

        mPlayerView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
                LogUtil.logVerbose("status=" + i);
                return true;
            }
        });
        mPlayerView.setBackListener(new IjkPlayerView.BackListener() {
            @Override
            public void back() {
                // Runs the command parsed from the construction data; before that data arrives
                // both values are still null.
                Pdu.commandExecutor.execute(UserCourseLiveActivity.this, backCmdType, backCmdParam);
            }
        });
        // The player is set up for live playback here, and its source is attached later, when the
        // server reply arrives.
        mPlayerView.init().isLive(true).setMediaQuality(1);
    }

    @Override
    public void initListeners() {
        constructUnitData();
    }

    @Override
    public void reload(String options) {

    }

    @Override
    public void onConstructUnitData(String constructData, boolean isServer, String reply) {
        // The back command is parsed on every call. The tabs and the player are only set up when
        // isServer is true and rt.s is true.
        JSONObject dataObject = JsonUtil.parseJsonObject(constructData);

        // back_btn is itself a JSON string, so it is parsed a second time to reach cmd_click.
        String backBtnData = JsonUtil.getStringByPath(dataObject, "data.back_btn");
        String area = JsonUtil.getStringByPath(dataObject, "data.area_list");
        JSONObject object = JsonUtil.parseJsonObject(backBtnData);
        backCmdType = JsonUtil.getStringByPath(object, "cmd_click.cmdType");
        backCmdParam = JsonUtil.getStringByPath(object, "cmd_click.param");

        if (isServer) {
            {
                // reply must parse and contain "rt"; otherwise this throws.
                JSONObject rt = JsonUtil.parseJsonObject(reply).getJSONObject("rt");
                if (rt.getBooleanValue("s")) {
                    JSONObject data = rt.getJSONObject("d").getJSONObject("data");
                    JSONObject live = data.getJSONObject("live");
                    liveName = live.getString("name");
                    liveUrl = live.getString("url");
                    // Playback starts as soon as the URL is known, before the tabs are built.
                    mPlayerView.setTitle(liveName).setVideoSource(null, liveUrl, null, null, null).start();
                    JSONArray label = data.getJSONArray("label");
                    for (int i = 0; i < label.size(); i++) {
                        JSONObject item = label.getJSONObject(i);
                        UserCourseVideoLabelBean labelBean = new UserCourseVideoLabelBean();
                        // Every label must carry a "data" object or this line throws
                        // NullPointerException; "wv" is optional and stays unset when absent.
                        labelBean.data = item.getJSONObject("data").toJSONString();
                        labelBean.name = item.getString("name");
                        if (item.getJSONObject("wv") != null)
                            labelBean.wv = item.getJSONObject("wv").toJSONString();
                        labelBean.type = item.getString("type");
                        labels.add(labelBean);
                        // A chatroom label's data holds the URLs and request bodies for polling;
                        // if several labels are chatrooms, the last one wins.
                        if ("chatroom".equals(labelBean.type)) {
                            chatRoomIndex = i;
                            JSONObject actualData = JsonUtil.parseJsonObject(labelBean.data);
                            numberPost = actualData.getString("number_post");
                            numberPostOne = actualData.getString("number_post_one");
                            numberUrl = actualData.getString("number_url");
                            numberUrlOne = actualData.getString("number_url_one");
                            numberUrlTwo = actualData.getString("number_url_two");
                            // Read before startPolling builds the timer, so the interval uses it;
                            // a missing post_time returns null, which throws when unboxed to int.
                            postTime = actualData.getInteger("post_time");
                        }
                    }
                    // With a single label the tab strip is hidden, since there is nothing to
                    // switch between.
                    if (labels.size() > 1) {
                        stlLabel.setVisibility(View.VISIBLE);
                    } else {
                        stlLabel.setVisibility(View.GONE);
                    }
                    pagerAdapter = new UserCourseVodPagerAdapter(getSupportFragmentManager(), labels, area, unitId, spKey);
                    vpContent.setAdapter(pagerAdapter);
                    stlLabel.setViewPager(vpContent);
                    if (chatRoomIndex != -1) {
                        chatTab = (TextView) stlLabel.getTabAt(chatRoomIndex);
                        // Polls once right away, because the interval timer's first tick comes
                        // only after postTime seconds.
                        fetchMemberList();
                        startPolling();
                    }
                }
            }
            // Runs whenever isServer is true, even if rt.s is false.
            passivecmd();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlayerView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPlayerView.onPause();
    }

    @Override
    protected void onDestroy() {
        OkHttp3Utils.getInstance();
        // Cancels every queued and running call on the shared client, so pending poll callbacks
        // end in onFailure, which clears pollInFlight.
        OkHttp3Utils.getClient().dispatcher().cancelAll();
        // The timer is stopped before the activity tears down, so no further tick starts a poll on
        // a destroyed screen.
        if (timerSubscriber != null && !timerSubscriber.isUnsubscribed()) {
            timerSubscriber.unsubscribe();
        }
        super.onDestroy();
        mPlayerView.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mPlayerView.configurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys go to the player first, and only the ones it does not handle reach the
        // default behaviour.
        if (mPlayerView.handleVolumeKey(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The back command runs only when the player does not consume the back press itself.
        if (!mPlayerView.onBackPressed()) {
            Pdu.commandExecutor.execute(UserCourseLiveActivity.this, backCmdType, backCmdParam);
        }
    }

    /**
     * 定时器
     */
    private Subscriber timerSubscriber;
    /**
     * Default interval in seconds, overwritten by the chatroom label's post_time.
     */
    int postTime = 10;
    /**
     * onlineAccounts holds the current batch of at most 500 accounts, and overflowAccounts holds
     * everything after it for the next batch.
     */
    JSONArray onlineAccounts = new JSONArray();

    JSONArray overflowAccounts = new JSONArray();
    /**
     * Sums online states across every batch of one poll and is reset when a poll starts or its
     * result is shown.
     */
    int onlineCount = 0;
    /**
     * True while one poll's requests are still running; a tick during that time is skipped.
     */
    private final AtomicBoolean pollInFlight = new AtomicBoolean(false);

    private void startPolling() {
        // onNext fires on each timer tick on the io scheduler; errors and completion are ignored,
        // so an error stops polling silently.
        timerSubscriber = new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object aLong) {
                fetchMemberList();
            }
        };
        createTimer().subscribe(timerSubscriber);
    }

    private void fetchMemberList() {
        // If the previous poll chain has not finished, this tick is skipped; every exit of the
        // chain must clear the flag, or polling halts for good.
        if (!pollInFlight.compareAndSet(false, true)) {
            return;
        }
        onlineCount = 0;
        OkHttp3Utils.getInstance();
        // Posts numberPostOne to numberUrlOne, which answers with a MemberList.
        OkHttp3Utils.post(numberUrlOne, numberPostOne, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                pollInFlight.set(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // 1：获取群成员账号，之后按照500个为一批查询
                    String body = response.body().string();
                    JSONObject jsonObject = JsonUtil.parseJsonObject(body);
                    JSONArray memberList = jsonObject.getJSONArray("MemberList");
                    JSONArray accounts = new JSONArray();
                    // A missing MemberList or member entry throws here and is caught below, which
                    // also releases the flag.
                    for (int i = 0; i < memberList.size(); i++) {
                        accounts.add(memberList.getJSONObject(i).getString("Member_Account"));
                    }
                    // 2:执行状态查询
                    updateOnlineStatus(accounts);
                } catch (Exception e) {
                    Log.e("TAG", "onResponse: " + e.toString());
                    pollInFlight.set(false);
                }
            }
        });
    }


    /**
     * Queries one batch and recurses on the rest until no overflow is left. Example with 1200
     * accounts: the first call sends 500 and keeps 700, the second sends 500 and keeps 200, and
     * the third sends 200 and then shows the total.
     */
    private void updateOnlineStatus(JSONArray accounts) {
        onlineAccounts.clear();
        overflowAccounts.clear();
        for (int i = 0; i < accounts.size(); i++) {
            if (i < 500) {
                onlineAccounts.add(accounts.get(i));
            } else {
                overflowAccounts.add(accounts.get(i));
            }
        }

        JSONObject jo = new JSONObject();
        jo.put("To_Account", onlineAccounts);
        String data = jo.toJSONString().replace("\\", "");
        OkHttp3Utils.getInstance();
        OkHttp3Utils.post(numberUrlTwo, data, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                pollInFlight.set(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject object = JsonUtil.parseJsonObject(response.body().string());
                    JSONArray array = object.getJSONArray("QueryResult");
                    // A reply without QueryResult adds nothing, but the chain still moves on to
                    // the next batch.
                    if (array != null) {
                        for (int i = 0; i < array.size(); i++) {
                            String state = array.getJSONObject(i).getString("State");
                            if ("Online".equals(state)) {
                                onlineCount++;
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("TAG", "onResponse: " + e.toString());
                    pollInFlight.set(false);
                    return;
                }
                if (overflowAccounts.size() > 0) {
                    // copy, since updateOnlineStatus clears overflowAccounts before reading its argument
                    updateOnlineStatus(new JSONArray(new ArrayList<Object>(overflowAccounts)));
                } else {
                    // A zero count leaves the tab showing its previous number and just releases
                    // the flag.
                    if (onlineCount != 0) {
                        final int count = onlineCount;
                        UserCourseLiveActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // chatTab is set whenever polling runs, since polling only starts
                                // after a chatroom tab was found.
                                chatTab.setText("互动(" + count + ")");
                                // The reset and the flag release happen together on the UI thread
                                // after the text is set, so the next poll cannot start mid-update.
                                onlineCount = 0;
                                pollInFlight.set(false);
                            }
                        });
                    } else {
                        pollInFlight.set(false);
                    }
                }

            }
        });
    }

    private Observable<Long> createTimer() {
        // interval emits its first value after one full period, and observeOn moves onNext off the
        // main thread.
        return Observable.interval(postTime, TimeUnit.SECONDS).observeOn(Schedulers.io());
    }
    @Override
    protected void setupStatusBar() {
        // Paints the status bar with the black1 colour resource.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.black1));
    }
}
