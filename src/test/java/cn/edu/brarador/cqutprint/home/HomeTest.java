package cn.edu.brarador.cqutprint.home;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import cn.edu.brarador.cqutprint.Finger;
import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.SignIn;
import cn.edu.brarador.cqutprint.jpush.JPushReceiver;
import cn.edu.brarador.cqutprint.module.home.view.AdsActivity;
import cn.edu.brarador.cqutprint.module.home.view.DailyTaskActivity;
import cn.edu.brarador.cqutprint.module.home.view.HomeNewFragment;
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity;
import cn.edu.brarador.cqutprint.module.home.view.RulesActivity;
import cn.edu.brarador.cqutprint.module.home.view.SplashActivity;
import cn.edu.brarador.cqutprint.module.mymessage.view.MyMsgActivity;
import cn.edu.brarador.cqutprint.module.myorder2.OrdersApp;
import cn.edu.brarador.cqutprint.module.personalCenter.view.CardStoreActivity;
import cn.edu.brarador.cqutprint.module.personalCenter.view.MyFragmentActivity;
import cn.edu.brarador.cqutprint.module.print.view.LocalFileActivity;
import cn.edu.brarador.cqutprint.module.scanQRCode.view.ScanToGetPrintlistActivity;
import cn.edu.brarador.cqutprint.module.scanQRCode.view.ZxingCaptureActivity;
import cn.edu.brarador.cqutprint.service.DownLoadService;
import cn.edu.brarador.cqutprint.wallet.AppDriver;
import cn.jpush.android.api.NotificationMessage;
import standin.printservice.AdRoutes;
import standin.printservice.HomeRoutes;
import standin.printservice.User;

import static cn.edu.brarador.cqutprint.home.HomeDriver.text;
import static cn.edu.brarador.cqutprint.home.HomeDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home area and the main screen: from the app's start against the print-service stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeTest {
    private static final String PHONE = "13800000001";
    private HomeDriver driver;
    private User user;

    @Before
    public void start() throws Exception {
        driver = HomeDriver.start();
        driver.login(PHONE);
        user = driver.service.state().userByPhone(PHONE);
    }

    @After
    public void stop() {
        driver.stop();
    }

    private HomeRoutes.Member home() {
        return driver.service.state().area(HomeRoutes.Home.class).of(user);
    }

    /** The home tab once the school's menu is in (it builds the tabs again). */
    private HomeNewFragment homeTab(MainNewActivity main) {
        until("the school's menu", () -> main.findViewById(R.id.library).getVisibility() == View.VISIBLE);
        until("the home tab", () -> shownHome(main) != null);
        return shownHome(main);
    }

    private static HomeNewFragment shownHome(MainNewActivity main) {
        HomeNewFragment shown = null;
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeNewFragment && f.isResumed() && f.getView() != null && f.getView().isAttachedToWindow()) {
                shown = (HomeNewFragment) f;
            }
        }
        return shown;
    }

    private DailyTaskActivity openDailyTask(MainNewActivity main) {
        Finger.tap(homeTab(main).requireView().findViewById(R.id.daily_task));
        return driver.follow(main, DailyTaskActivity.class);
    }

    /** The view of the dialog fragment shown under that tag. */
    private static View dialogView(FragmentActivity a, String tag) {
        until("the " + tag + " dialog", () -> {
            DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
            return d != null && d.isAdded() && d.getView() != null;
        });
        return a.getSupportFragmentManager().findFragmentByTag(tag).requireView();
    }

    /** The main screen: its tabs follow the school's menu (1001 has the library); the unread terms show and are accepted by "同意"; the push registration id is saved. */
    @Test
    public void mainScreenTabs() {
        MainNewActivity main = driver.startApp();
        ViewPager2 pager = main.findViewById(R.id.view_pager);
        until("the library tab", () -> pager.getAdapter() != null && pager.getAdapter().getItemCount() == 4);
        assertEquals(View.VISIBLE, main.findViewById(R.id.library).getVisibility());
        // the four tabs stand side by side in one row; the orders tab reads 订单
        int[] tabs = {R.id.library, R.id.canteen, R.id.home, R.id.person};
        for (int i = 1; i < tabs.length; i++) {
            View left = Finger.reach(main.findViewById(tabs[i - 1])), right = Finger.reach(main.findViewById(tabs[i]));
            assertEquals(left.getTop(), right.getTop());
            assertTrue(right.getLeft() >= left.getRight());
        }
        assertEquals("订单", ((TextView) main.findViewById(R.id.canteen)).getText().toString());
        Finger.tap(main.findViewById(R.id.canteen));
        HomeDriver.idle();
        assertEquals(1, pager.getCurrentItem());
        View terms = dialogView(main, "privacy");
        HomeDriver.advance(500);
        assertTrue(user.termsReadId != 3);
        Finger.tap(HomeDriver.viewWithText(terms, "同意"));
        until("the terms", () -> user.termsReadId == 3);
        until("the registration id", () -> !user.registrationId.isEmpty());
    }

    /** The phone's position fix. */
    private void locateAt(double latitude, double longitude) {
        LocationManager lm = driver.app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** On the home tab: the located store's card shows its hours, whether it is open and how far it is; the category cards fill their box. */
    @Test
    public void homeStoreCard() {
        locateAt(29.529, 106.51);
        View card = homeTab(driver.startApp()).requireView();
        until("the store's hours", () -> "08:00至22:00".contentEquals(((TextView) card.findViewById(R.id.store_atime_text)).getText()));
        assertEquals("营业中", ((TextView) card.findViewById(R.id.status)).getText().toString());
        assertEquals("距离 111m", ((TextView) card.findViewById(R.id.distance_text)).getText().toString());
        View cards = Finger.reach(card.findViewById(R.id.vp_card));
        assertEquals(card.findViewById(R.id.vp_container), cards.getParent());
        assertEquals(cards.getHeight(), card.findViewById(R.id.vp_container).getHeight());
        // a category card is its caption over its picture, which fills the rest of the card
        View picture = Finger.reach(cards.findViewById(R.id.tv_card_imageView));
        assertEquals(((View) picture.getParent()).getHeight(), picture.getBottom());
    }

    /** Far from every store: a user with no school, located abroad, is told none is near and sees no store card. */
    @Test
    public void noStoreNearby() {
        user.schoolId = 0;
        driver.login(PHONE);
        locateAt(48.857, 2.352);
        MainNewActivity main = driver.startApp();
        until("the home tab", () -> shownHome(main) != null);
        View home = shownHome(main).requireView();
        until("no store", () -> home.findViewById(R.id.store_info_container).getVisibility() == View.GONE);
        TextView warn = (TextView) Finger.reach(home.findViewById(R.id.warn_info));
        assertEquals(main.getString(R.string.account_nearby_failed), warn.getText().toString());
        assertTrue(!home.findViewById(R.id.store_name).isShown() && !home.findViewById(R.id.to_print).isShown());
    }

    /** Near a store, a user with no school gets that store saved as the school; the profile the main screen loaded is sent with it, so the school year stays. */
    @Test
    public void nearbyStoreSavedForAUserWithNoSchool() {
        user.schoolId = 0;
        user.schoolYear = 2022;
        driver.login(PHONE);
        locateAt(29.529, 106.51);
        driver.startApp();
        until("the store saved", () -> user.schoolId != 0);
        assertEquals(2022, user.schoolYear);
    }

    /** Sign in on the daily-task screen; on the same day the screen offers no second sign-in. */
    @Test
    public void dailySignIn() {
        MainNewActivity main = driver.startApp();
        DailyTaskActivity tasks = openDailyTask(main);
        until("the sign-in state", () -> ((TextView) tasks.findViewById(R.id.send_golds)).getText().toString().equals("+5"));
        Finger.tap(tasks.findViewById(R.id.signin));
        View cycle = dialogView(tasks, "activityDialog");
        Finger.tap(cycle.findViewById(R.id.signin));
        until("the sign-in", () -> home().signTimes == 1);
        dialogView(tasks, "signdialog");
        assertEquals(205, user.points);
        until("the signed button", () -> !tasks.findViewById(R.id.signin_bt).isEnabled());

        DailyTaskActivity again = driver.launch(DailyTaskActivity.class, new Intent(driver.app, DailyTaskActivity.class));
        until("the signed state", () -> !again.findViewById(R.id.signin).isEnabled());
        assertEquals(again.getString(R.string.sign_already), ((TextView) again.findViewById(R.id.signin_bt)).getText().toString());
        assertEquals(1, home().signTimes);
    }

    /** Accept a list task, do it (the study-group mini-program), claim its reward once. */
    @Test
    public void taskListAcceptDoClaim() {
        MainNewActivity main = driver.startApp();
        DailyTaskActivity tasks = openDailyTask(main);
        RecyclerView list = tasks.findViewById(R.id.list_task);
        until("the task list", () -> text(list).contains("加入学习小组"));
        View row = HomeDriver.viewWithText(list, "加入学习小组");
        Finger.tap(((View) row.getParent()).findViewById(R.id.to_action));
        until("the accepted task", () -> home().tasks.get(302) != null && home().tasks.get(302).status == HomeRoutes.DOING);
        // the app opens the mini-program once it has the accept's answer
        until("the mini-program", () -> org.robolectric.shadows.ShadowLog.getLogsForTag("wx").stream().anyMatch(l -> "小程序跳转".equals(l.msg)));
        // the list shows the task under way before the user comes back (a later reply of an earlier request would undo the claim)
        until("the task under way", () -> {
            View r = HomeDriver.viewWithText(list, "加入学习小组");
            return r != null && text(((View) r.getParent()).findViewById(R.id.to_action)).contains("去完成");
        });
        // back from the mini-program
        com.mcxiaoke.bus.Bus.getDefault().post(new DailyTaskActivity.LaunchWXMini(true));
        until("the finished task", () -> home().tasks.get(302).status == HomeRoutes.REWARD_READY);
        until("the claim button", () -> text(list).contains(tasks.getString(R.string.gain_text)));
        View claimRow = HomeDriver.viewWithText(list, "加入学习小组");
        Finger.tap(((View) claimRow.getParent()).findViewById(R.id.to_action));
        until("the reward", () -> home().tasks.get(302).status == HomeRoutes.DONE);
        assertEquals(215, user.points);
    }

    /** A reward video can't be had (no ad), so nothing is paid. */
    @Test
    public void rewardVideoWithoutAd() {
        MainNewActivity main = driver.startApp();
        DailyTaskActivity tasks = openDailyTask(main);
        until("the video task", () -> tasks.findViewById(R.id.watch_video).getTag() != null);
        Finger.tap(tasks.findViewById(R.id.watch_video));
        for (int i = 0; i < 10; i++) {
            HomeDriver.sleep(30);
            HomeDriver.idle();
        }
        assertEquals(200, user.points);
        assertTrue(home().tasks.get(201) == null || home().tasks.get(201).runs == 0);
    }

    /** The fish pool's roe is collected once. */
    @Test
    public void fishPool() {
        MainNewActivity main = driver.startApp();
        DailyTaskActivity tasks = openDailyTask(main);
        ViewGroup pool = tasks.findViewById(R.id.pool);
        until("the roe", () -> pool.getChildCount() == 1);
        Finger.tap(pool.getChildAt(0));
        Finger.tap(dialogView(tasks, "gain_points").findViewById(R.id.bt_gain));
        until("the collected roe", () -> pool.getChildCount() == 0);
        assertEquals(205, user.points);
        assertTrue(home().pool.isEmpty());
        assertEquals("+5", ((TextView) tasks.findViewById(R.id.today_receive)).getText().toString());
    }

    /** The home coin gift fills on a timer and is then picked. */
    @Test
    public void homeCoinGift() {
        MainNewActivity main = driver.startApp();
        HomeNewFragment home = homeTab(main);
        View pick = home.requireView().findViewById(R.id.pick_yuzi);
        until("the gift", () -> pick.getVisibility() == View.VISIBLE);
        HomeDriver.advance(31000);
        Finger.tap(home.requireView().findViewById(R.id.gift_timer));
        Finger.tap(dialogView(main, "gain_points").findViewById(R.id.bt_gain));
        until("the picked coins", () -> user.points == 205);
        assertEquals(1, home().tasks.get(101).runs);
    }

    /** The lottery opens in the in-app web page with the school and the session. */
    @Test
    public void lotteryPage() {
        MainNewActivity main = driver.startApp();
        DailyTaskActivity tasks = openDailyTask(main);
        Finger.tap(tasks.findViewById(R.id.icon_fish));
        AdsActivity page = driver.follow(tasks, AdsActivity.class);
        AppDriver.barOnTop(page, R.id.topBar);
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.contains("school_id=1001") && url.contains("front_channel_name="));
    }

    /** The home banners are the school's ads; a banner opens its route. */
    @Test
    public void homeBanners() {
        JsonObject ad = new JsonObject();
        ad.addProperty("banner_id", 2401);
        ad.addProperty("zone_id", 24);
        ad.addProperty("color", "42a5f5");
        ad.addProperty("width", 720);
        ad.addProperty("height", 300);
        ad.addProperty("nexturl", "dailytask");
        driver.service.state().data().getAsJsonArray("ads").add(ad);
        MainNewActivity main = driver.startApp();
        HomeNewFragment home = homeTab(main);
        until("the banner", () -> home.requireView().findViewById(R.id.banner_parent).getVisibility() == View.VISIBLE);
        ViewPager2 pager = ((com.youth.banner.Banner<?, ?>) home.requireView().findViewById(R.id.banner_view)).getViewPager2();
        RecyclerView shown = (RecyclerView) pager.getChildAt(0);
        until("the banner's image", () -> shown.getChildCount() == 1);
        ImageView image = (ImageView) shown.getChildAt(0);
        Drawable loading = main.getDrawable(R.mipmap.ic_img_loading);
        until("the served picture", () -> image.getDrawable() != null && image.getDrawable().getConstantState() != loading.getConstantState());
        Finger.tap(image);
        driver.startedIntent(main, DailyTaskActivity.class);
    }

    /** Back after longer than the configured interval, each time the open-screen ad is laid over the screen and asked for. */
    @Test
    public void reEntrySplash() {
        // BaseActivity compares with java.util.Date, which Robolectric's clock doesn't move: a short interval passes for real
        driver.service.state().data().getAsJsonObject("ad_switch").addProperty("OPEN_SCREEN_INTERVAL", 1);
        driver.service.state().data().getAsJsonObject("ad_switch").addProperty("OPEN_SCREEN", "PORUN");
        MainNewActivity main = driver.startApp();
        homeTab(main);
        long asked = adAnswers();
        for (int i = 1; i <= 2; i++) {
            driver.toBackground();
            HomeDriver.sleep(2100);
            HomeDriver.advance(2100);
            driver.toForeground(main);
            assertEquals(View.VISIBLE, main.findViewById(R.id.skip).getVisibility());
            long expected = asked + i;
            until("the open-screen ad asked for, return " + i, () -> adAnswers() == expected);
        }
        // the ad SDK has no ad: the overlay shows no lone 跳过
        assertTrue(!main.findViewById(R.id.skip).isShown());
    }

    /** The open-screen ad SDK's answers so far (the stand-in answers each request with "no ad"). */
    private static long adAnswers() {
        return ShadowLog.getLogsForTag("adhub").stream().filter(l -> l.msg.startsWith("onAdFailedToLoad")).count();
    }

    /** With no open-screen ad of its own, the splash shows no 跳过 on the way to the main screen. */
    @Test
    public void splashWithoutAd() {
        com.google.gson.JsonArray ads = driver.service.state().data().getAsJsonArray("ads");
        for (int i = ads.size() - 1; i >= 0; i--) {
            if (ads.get(i).getAsJsonObject().get("zone_id").getAsInt() == 25) ads.remove(i);
        }
        driver.startApp();
        assertTrue(text(driver.splash), !text(driver.splash).contains("跳过"));
    }

    /** The user leaves the app during the open-screen ad's countdown; no screen of it comes up afterwards. */
    @Test
    public void leaveDuringSplashAd() {
        driver.startApp();
        SplashActivity splash = driver.launch(SplashActivity.class, new Intent(driver.app, SplashActivity.class));
        until("the ad's countdown", () -> {
            SignIn.runStartedAdService();
            return splash.findViewById(R.id.time_skip).isShown();
        });
        splash.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        driver.toBackground();
        HomeDriver.advance(6000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** After a scan at a terminal the interactive ad page loads its URL without the app's bridge and is counted. */
    @Test
    public void interactiveAdAfterScan() throws Exception {
        JsonObject adSwitch = driver.service.state().data().getAsJsonObject("ad_switch");
        adSwitch.addProperty("INTERACTIVE_URL_SCAN_QRCODE", "https://interactive.ads.example/scan");
        adSwitch.addProperty("INTERACTIVE_SCAN_QRCODE", "SOGOU");
        MainNewActivity main = driver.startApp();
        Finger.tap(homeTab(main).requireView().findViewById(R.id.to_print));
        ZxingCaptureActivity scanner = driver.follow(main, ZxingCaptureActivity.class);
        OrdersApp.scan(scanner, "https://print.vendor.example/scan?machine_name=YL-N-01");
        AdsActivity page = driver.follow(driver.follow(scanner, ScanToGetPrintlistActivity.class), AdsActivity.class);
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webview));
        assertEquals("https://interactive.ads.example/scan", web.getLastLoadedUrl());
        assertNull(web.getJavascriptInterface("Android"));
        until("the statistic", () -> driver.service.state().area(AdRoutes.Stats.class).actions.containsKey("INTERACTIVE/SOGOU"));
    }

    /** The customer-service entry on the user's store card opens the chat with the signed-in user; with no location fix no 未找到附近的学校 stands above the card. */
    @Test
    public void customerService() {
        MainNewActivity main = driver.startApp();
        View home = homeTab(main).requireView();
        Finger.tap(home.findViewById(R.id.to_service));
        until("the chat", () -> ShadowLog.getLogsForTag("Unicorn").stream().anyMatch(l -> l.msg.contains("(user 小云)")));
        assertTrue(!home.findViewById(R.id.no_store).isShown());
    }

    /** A push opens the app at its route: wallet, daily task, orders tab. */
    @Test
    public void pushRouting() {
        NotificationMessage message = new NotificationMessage();
        message.notificationExtras = "{\"newhigh\":\"mywallet\"}";
        new JPushReceiver().onNotifyMessageOpened(driver.app, message);
        Intent opened = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(MainNewActivity.class.getName(), opened.getComponent().getClassName());
        MainNewActivity main = driver.launch(MainNewActivity.class, opened);
        HomeDriver.advance(100);
        Intent wallet = driver.startedIntent(main, MyFragmentActivity.class);
        assertEquals("mypurse", wallet.getStringExtra("fragment"));

        MainNewActivity orders = driver.launch(MainNewActivity.class,
                new Intent(driver.app, MainNewActivity.class).putExtra("newhigh", "order?type=2"));
        HomeDriver.advance(100);
        assertTrue(((RadioButton) orders.findViewById(R.id.canteen)).isChecked());
    }

    /**
     * From other apps: an implicit newhigh:// link and an "open with" of a PDF resolve to
     * the app's start; the second reaches the main screen that is open (single-task), not a new one.
     */
    @Test
    public void linkAndDocumentFromOtherApps() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("newhigh://app/card?share_user_id=" + user.id))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        MainNewActivity main = driver.launch(MainNewActivity.class, driver.mainIntent(resolved(link)));
        assertEquals(user.id, driver.startedIntent(main, CardStoreActivity.class).getIntExtra("share_user_id", 0));

        File pdf = new File(Environment.getExternalStorageDirectory(), "Download/shared.pdf");
        pdf.getParentFile().mkdirs();
        Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1));
        Intent toMain = driver.mainIntent(resolved(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf")));
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, driver.app.getPackageManager().resolveActivity(toMain, 0).activityInfo.launchMode);
        driver.newIntent(main, toMain);
        assertEquals(pdf.getPath(), driver.startedIntent(main, LocalFileActivity.class).getStringExtra("filePath"));
    }

    /** The implicit intent made explicit as Android resolves it: to the app's SplashActivity. */
    private Intent resolved(Intent implicit) {
        ResolveInfo r = driver.app.getPackageManager().resolveActivity(implicit, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(SplashActivity.class.getName(), r == null ? null : r.activityInfo.name);
        return new Intent(implicit).setClassName(r.activityInfo.packageName, r.activityInfo.name);
    }

    /** The latest message on the home tab, the list, reading them and deleting one. */
    @Test
    public void myMessages() {
        MainNewActivity main = driver.startApp();
        HomeNewFragment home = homeTab(main);
        until("the latest message", () -> ((TextView) home.requireView().findViewById(R.id.message)).getText().toString().equals("鱼塘开放"));
        // its time stands under its title (not over it), and the box is as high as the two
        HomeDriver.advance(100);
        View title = home.requireView().findViewById(R.id.message), time = home.requireView().findViewById(R.id.msg_time);
        assertEquals(title.getBottom(), time.getTop());
        assertEquals(time.getBottom(), home.requireView().findViewById(R.id.message_container).getHeight());
        Finger.tap(home.requireView().findViewById(R.id.message_container));
        MyMsgActivity messages = driver.follow(main, MyMsgActivity.class);
        until("the messages", () -> text(messages).contains("欢迎使用云打印") && text(messages).contains("每日签到上线啦"));
        until("read", () -> home().messages.stream().allMatch(m -> m.read));
        messages.showDeleteDialog(0);
        dialogView(messages, "deleteDialog");
        Finger.tap(HomeDriver.viewWithText(dialogView(messages, "deleteDialog"), "确定"));
        until("the deleted message", () -> home().messages.size() == 2);
        until("the list", () -> !text(messages).contains("鱼塘开放"));
    }

    /** The rules are shown and accepted. */
    @Test
    public void rules() {
        RulesActivity rules = driver.launch(RulesActivity.class, new Intent(driver.app, RulesActivity.class));
        until("the rules", () -> rules.findViewById(R.id.buttons).getTag() != null);
        assertEquals(View.VISIBLE, rules.findViewById(R.id.buttons).getVisibility());
        Finger.tap(rules.findViewById(R.id.agree));
        until("the accepted rules", () -> user.termsReadId == 3);
        // the screen closes once the answer is back
        until("the closed screen", rules::isFinishing);
    }

    /** Settings: push off and on again, auto-update off. */
    @Test
    public void settings() {
        MyFragmentActivity screen = driver.launch(MyFragmentActivity.class,
                new Intent(driver.app, MyFragmentActivity.class).putExtra("fragment", "setting"));
        android.widget.CompoundButton push = screen.findViewById(R.id.tgBtn_push);
        android.widget.CompoundButton autoUpdate = screen.findViewById(R.id.tgBtn_autoUpdate);
        assertTrue(push.isChecked());
        push.setChecked(false);
        assertTrue(cn.jpush.android.api.JPushInterface.isPushStopped(driver.app));
        push.setChecked(true);
        assertTrue(!cn.jpush.android.api.JPushInterface.isPushStopped(driver.app));
        autoUpdate.setChecked(!autoUpdate.isChecked());
        boolean now = autoUpdate.isChecked();
        assertEquals(now, cn.edu.brarador.cqutprint.di.application.AppApplication.get(driver.app)
                .getAppComponent().getApiContentManager().getSystemCofig().isAutoUpdate());
    }

    /** A newer version is offered at start and downloaded in the background, checked by its MD5. */
    @Test
    public void updateAndDownload() throws Exception {
        JsonObject v = driver.service.state().data().getAsJsonObject("version");
        byte[] apk = HomeRoutes.apk("cqutprint-2.apk", 12288);
        v.addProperty("version_code", 2);
        v.addProperty("version_name", "2.0.0");
        v.addProperty("update_log", "新增每日任务");
        v.addProperty("apk_url", System.getProperty("cqutprint.server") + "/standin/apk/cqutprint-2.apk");
        v.addProperty("new_md5", md5(apk));
        MainNewActivity main = driver.startApp();
        View dialog = dialogView(main, "updateDialog");
        assertTrue(text(dialog).contains("新增每日任务"));
        Finger.tap(dialog.findViewById(R.id.tvConfirm));
        Intent[] service = new Intent[1];
        until("the download service", () -> (service[0] = shadowOf(main).getNextStartedService()) != null);
        assertEquals(DownLoadService.class.getName(), service[0].getComponent().getClassName());
        Robolectric.buildService(DownLoadService.class, service[0]).create().startCommand(0, 1);
        // downloaded, its MD5 checked, then handed to the installer
        until("the installer", () -> {
            for (Intent i = shadowOf(driver.app).getNextStartedActivity(); i != null; i = shadowOf(driver.app).getNextStartedActivity()) {
                if ("application/vnd.android.package-archive".equals(i.getType())) return true;
            }
            return false;
        });
    }

    /** A newer version whose package is no longer on the server: the failed download is told. */
    @Test
    public void updatePackageGoneIsTold() throws Exception {
        JsonObject v = driver.service.state().data().getAsJsonObject("version");
        v.addProperty("version_code", 2);
        v.addProperty("version_name", "2.0.0");
        v.addProperty("apk_url", System.getProperty("cqutprint.server") + "/standin/gone/cqutprint-2.apk");
        MainNewActivity main = driver.startApp();
        Finger.tap(dialogView(main, "updateDialog").findViewById(R.id.tvConfirm));
        Intent[] service = new Intent[1];
        until("the download service", () -> (service[0] = shadowOf(main).getNextStartedService()) != null);
        Robolectric.buildService(DownLoadService.class, service[0]).create().startCommand(0, 1);
        until("the failure told", () -> "更新应用失败".equals(HomeDriver.toast()));
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
