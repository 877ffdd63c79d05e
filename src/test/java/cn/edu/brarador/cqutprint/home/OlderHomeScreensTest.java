/*
 * Drives older home-area activities and fragments under Robolectric with a paused main looper, so
 * posted work runs only when the test idles it through HomeDriver.idle() or waits with until().
 * Each test gets a fresh HomeDriver from start() and releases it in stop(). Tests that need a
 * signed-in user call driver.login before opening any screen. Activities open by explicit intent
 * through driver.launch, while fragments sit in a bare FragmentActivity built by host(). WebView
 * callbacks are fired directly on the shadow's WebViewClient, and outcomes are read from view
 * state, started intents or finishing flags.
 */
package cn.edu.brarador.cqutprint.home;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import cn.edu.brarador.cqutprint.Finger;
import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.ApiContentManager;
import cn.edu.brarador.cqutprint.api.domain.config.SystemConfig;
import cn.edu.brarador.cqutprint.di.application.AppApplication;
import cn.edu.brarador.cqutprint.module.home.view.CanteenFragment;
import cn.edu.brarador.cqutprint.module.home.view.DailyTaskActivity;
import cn.edu.brarador.cqutprint.module.home.view.GuideLauchActivity;
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity;
import cn.edu.brarador.cqutprint.module.home.view.TabFragment;
import cn.edu.brarador.cqutprint.module.home.view.TerminalDetailActivity;
import cn.edu.brarador.cqutprint.module.home.view.ZJTParentFragment;
import cn.edu.brarador.cqutprint.module.login.view.LoginActivity;
import cn.edu.brarador.cqutprint.module.login.view.LoginActivity2;
import cn.edu.brarador.cqutprint.module.microTerminal.InputIDActivity;
import cn.edu.brarador.cqutprint.module.selectSchool.view.SelectSchoolActivity;
import cn.edu.brarador.cqutprint.uilib.dialog.HomeBannerDialog;
import cn.net.eldatia.zjt.ZjtDriver;
import standin.printservice.Json;

import static cn.edu.brarador.cqutprint.home.HomeDriver.text;
import static cn.edu.brarador.cqutprint.home.HomeDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older home-area screens nothing in the app starts, started by intent as Android
 * would start a declared activity (fragments in a plain activity), against the print-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OlderHomeScreensTest {
    /**
     * One account number shared by every test in this class that signs in.
     */
    private static final String PHONE = "13800000001";
    private HomeDriver driver;

    @Before
    public void start() throws Exception {
        // A new driver for each test keeps service state and app state from leaking between tests.
        driver = HomeDriver.start();
    }

    @After
    public void stop() {
        // Runs even when the test fails, so the driver is always released.
        driver.stop();
    }

    /** Guide: the dots follow the pages; the last page asks for one-click login, unavailable here, so SMS login opens. */
    @Test
    public void guidePagesLeadToSmsLogin() {
        GuideLauchActivity guide = open(GuideLauchActivity.class);
        ViewPager pager = guide.findViewById(R.id.view_pager);
        // Four pages means indices 0 to 3, while the dots are numbered from 1, so page 2 must
        // check idot3.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // With the looper paused, the page-change listener that moves the dot has not run until
        // the looper is idled.
        HomeDriver.idle();
        assertTrue(((CompoundButton) guide.findViewById(R.id.idot3)).isChecked());
        assertFalse(((CompoundButton) guide.findViewById(R.id.idot1)).isChecked());
        pager.setCurrentItem(3);
        HomeDriver.idle();
        // The ViewPager keeps neighbouring pages alive, so the fragment manager may hold several;
        // the loop keeps the one whose "index" argument is 3 and that has a view. If none matches,
        // last stays null and the tap throws.
        Fragment last = null;
        for (Fragment f : guide.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("index") == 3 && f.getView() != null) last = f;
        }
        Finger.tap(last.requireView());
        // One-click login cannot be offered here, so tapping the last page must start
        // LoginActivity2 and finish the guide.
        driver.startedIntent(guide, LoginActivity2.class);
        assertTrue(guide.isFinishing());
    }

    /** Guide: once the main screen has the signed-in user, the guide closes. */
    @Test
    public void guideClosesOnceSignedIn() {
        // Signing in first lets MainNewActivity find the user as soon as it starts.
        driver.login(PHONE);
        GuideLauchActivity guide = open(GuideLauchActivity.class);
        // The guide is still open when the main screen starts; it must close because of the main
        // screen, not its own pages.
        open(MainNewActivity.class);
        until("the guide to close", guide::isFinishing);
    }

    /** The verification demo: without one-click login each request says so; the pre-login cache is cleared. */
    @Test
    public void verificationDemoWithoutOneClickLogin() {
        LoginActivity demo = open(LoginActivity.class);
        TextView log = demo.findViewById(R.id.tv_log);
        // Clearing the log before each tap lets an exact equality check see only that button's
        // message; all three buttons must report the same unsupported-environment result.
        for (int id : new int[]{R.id.btn_get_token, R.id.btn_pre_login, R.id.btn_login}) {
            log.setText("");
            Finger.tap(demo.findViewById(id));
            assertEquals("[2016],msg = 当前网络环境不支持认证", log.getText().toString());
        }
        // Deleting the pre-login cache succeeds even without one-click login.
        Finger.tap(demo.findViewById(R.id.btn_del_pre_login_cache));
        assertEquals("删除成功", log.getText().toString());
    }

    /** The micro-terminal ID screen (a stub) opens. */
    @Test
    public void inputIdScreenOpens() {
        InputIDActivity screen = open(InputIDActivity.class);
        // Passes only if the screen does not finish itself during creation.
        assertFalse(screen.isFinishing());
    }

    /** Terminals of the user's school: only those able to print (status 10001 to this screen); the school name picks another school. */
    @Test
    public void terminalsOfTheSchool() {
        driver.login(PHONE);
        // Edits school 1001's machines before the screen loads: only machine 100102 is set to
        // status 10001, so exactly one terminal counts as available. Machines without an id read
        // as 0 and are left alone.
        for (JsonObject m : Json.objects(driver.service.state().school(1001), "machines")) {
            if (Json.integer(m, "machine_id", 0) == 100102) m.addProperty("machine_status_type_id", 10001);
        }
        // Opened after the edit, so the first load already sees the changed status.
        TerminalDetailActivity screen = open(TerminalDetailActivity.class);
        until("the terminals", () -> text(screen).contains("可用终端 1 台") && text(screen).contains("第二教学楼一楼东侧"));
        // This location must be filtered out because its machine was not set to the printing
        // status.
        assertFalse(text(screen).contains("图书馆一楼大厅"));
        Finger.tap(screen.findViewById(R.id.location));
        // needSave defaults to false, so the check passes only if the screen set it to true.
        assertTrue(driver.startedIntent(screen, SelectSchoolActivity.class).getBooleanExtra("needSave", false));
    }

    /** The older tab bar: opened at the 4th (education) tab when asked, a tab tap tells its listener once. */
    @Test
    public void olderTabBar() {
        ApiContentManager content = AppApplication.get(driver.app).getAppComponent().getApiContentManager();
        // Reuses the current config if there is one and lists only the education function, which
        // makes the fourth tab visible.
        SystemConfig config = content.getSystemCofig() != null ? content.getSystemCofig() : new SystemConfig();
        config.setListFunctions(new ArrayList<>(Collections.singletonList("educate_center")));
        content.updateSystemConfig(config);
        List<Integer> told = new ArrayList<>();
        TabFragment tabs = new TabFragment();
        // Four listeners, each recording its own position; tab copies i because the lambda needs
        // an effectively final value.
        for (int i = 0; i < 4; i++) {
            int tab = i;
            tabs.addListener(() -> told.add(tab));
        }
        // The "to" extra reaches the fragment through the host's intent; 3 selects the fourth tab,
        // zero-based.
        host(tabs, new Intent().putExtra("to", 3));
        assertEquals(View.VISIBLE, tabs.requireView().findViewById(R.id.tab4).getVisibility());
        Finger.tap(tabs.requireView().findViewById(R.id.tab2));
        Finger.tap(tabs.requireView().findViewById(R.id.tab2));
        // Only the listener at the selected position is told. Opening at 3 records 3, the first
        // tab2 tap records 1, and the repeat tap on the already selected tab records nothing,
        // giving [3, 1].
        assertEquals(Arrays.asList(3, 1), told);
        // The newly selected tab's label takes the theme colour, and the previously selected
        // fourth tab goes back to the normal colour.
        assertEquals(driver.app.getColor(R.color.theme), ((TextView) tabs.requireView().findViewById(R.id.textView2)).getCurrentTextColor());
        assertEquals(driver.app.getColor(R.color.navigation_text_color_n),
                ((TextView) tabs.requireView().findViewById(R.id.textView4)).getCurrentTextColor());
    }

    /** Canteen shop page: loads the shop, offers a retry after an SSL error, hands an app link to the app. */
    @Test
    public void canteenShop() {
        CanteenFragment canteen = new CanteenFragment();
        FragmentActivity host = host(canteen, new Intent());
        WebView web = canteen.requireView().findViewById(R.id.webview);
        // The fragment loads the shop page as soon as its view exists.
        assertEquals("https://shop.canteen.example", shadowOf(web).getLastLoadedUrl());
        // The error is raised by hand with a directly built handler; an untrusted certificate must
        // hide the WebView.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler(),
                new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://shop.canteen.example"));
        assertEquals(View.GONE, web.getVisibility());
        Finger.tap(canteen.requireView().findViewById(R.id.click_retry));
        // Retry reloads the current page exactly once instead of loading a new URL.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // Finishing the page after a retry shows the WebView again once the looper has run.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://shop.canteen.example");
        HomeDriver.idle();
        assertEquals(View.VISIBLE, web.getVisibility());

        // A non-web scheme is not loaded in the WebView; the client starts an activity for it from
        // the host instead.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("taobao://item.taobao.com/item.htm?id=1"));
        Intent app = shadowOf(host).getNextStartedActivity();
        assertEquals("taobao", app.getData().getScheme());
    }

    /** Home banner pop-up on the main screen: back keeps it, a banner opens its route, the close button closes it. */
    @Test
    public void homeBannerDialog() {
        driver.login(PHONE);
        MainNewActivity main = open(MainNewActivity.class);
        // The arguments carry one image URL under the dialog's data key and the "dailytask" route
        // that a tap should open.
        HomeBannerDialog banner = HomeBannerDialog.Companion.newInstance();
        Bundle args = new Bundle();
        args.putStringArrayList(HomeBannerDialog.dataStr,
                new ArrayList<>(Collections.singletonList(driver.service.state().imageUrl("banner", "42a5f5", 600, 800))));
        args.putString("next_url", "dailytask");
        banner.setArguments(args);
        banner.show(main.getSupportFragmentManager(), "banner");
        // Showing is asynchronous, so the test waits until the dialog's view and image exist.
        until("the banner", () -> banner.getView() != null && banner.requireView().findViewById(R.id.image) != null);
        // Both key-down and key-up are sent so the dialog sees a full back press, and it must stay
        // showing.
        banner.requireDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        banner.requireDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        HomeDriver.idle();
        assertTrue(banner.requireDialog().isShowing());
        Finger.tap(banner.requireView().findViewById(R.id.image));
        // Tapping the banner opens the route given in next_url, started from the main screen.
        driver.startedIntent(main, DailyTaskActivity.class);
        Finger.tap(banner.requireView().findViewById(R.id.iv_cancel));
        HomeDriver.idle();
        // The close button removes the dialog fragment from its manager.
        assertFalse(banner.isAdded());
    }

    /** The exercise module's page, made again from its saved state after Android ended the app in the background, starts the module again: its home shows. */
    @Test
    public void zjtPageAfterTheAppWasEnded() {
        driver.login(PHONE);
        // ZjtDriver.newProcess() is called before each page is built, once for the first start and
        // again before the rebuild.
        driver.startApp();
        ZjtDriver.newProcess();
        ActivityController<FragmentActivity> page = Robolectric.buildActivity(FragmentActivity.class).setup();
        page.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ZJTParentFragment()).commitNow();
        until("the module's home", () -> text(page.get()).contains("选择考试"));
        Bundle saved = new Bundle();
        // Pause, save, stop and destroy match the order Android uses when ending a background
        // activity; the saved bundle holds the fragment, so setup(saved) rebuilds
        // ZJTParentFragment without adding it again.
        page.pause().saveInstanceState(saved).stop().destroy();
        ZjtDriver.newProcess();
        ActivityController<FragmentActivity> again = Robolectric.buildActivity(FragmentActivity.class).setup(saved);
        try {
            until("the module's home made again", () -> text(again.get()).contains("选择考试"));
        } finally {
            // The rebuilt activity is torn down even if the wait fails.
            again.pause().stop().destroy();
        }
    }

    // ------------------------------------------------------------------ helpers

    private <T extends android.app.Activity> T open(Class<T> type) {
        // An explicit intent naming the class, like the one Android uses to start a declared
        // activity.
        return driver.launch(type, new Intent(driver.app, type));
    }

    /** The fragment shown in a plain activity (started with the extras given), added through its FragmentManager. */
    private FragmentActivity host(Fragment fragment, Intent extras) {
        // The copied intent keeps the caller's extras but targets FragmentActivity, so the
        // fragment can read them from its host. commitNow makes the view exist before returning.
        FragmentActivity a = driver.launch(FragmentActivity.class, new Intent(extras).setClass(driver.app, FragmentActivity.class));
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        HomeDriver.idle();
        return a;
    }

    /**
     * A minimal request for a user-initiated main-frame GET with no headers; only the URL changes
     * between calls.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
