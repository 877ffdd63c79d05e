package cn.edu.brarador.cqutprint.home;

import android.content.Intent;
import android.view.View;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;

import cn.edu.brarador.cqutprint.Finger;
import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.domain.libraray.Article;
import cn.edu.brarador.cqutprint.module.ad.AdService;
import cn.edu.brarador.cqutprint.module.copy.CopyHomeActivity;
import cn.edu.brarador.cqutprint.module.faultreport.FaultReportActivity;
import cn.edu.brarador.cqutprint.module.home.view.AdsActivity;
import cn.edu.brarador.cqutprint.module.home.view.HomeFragment2;
import cn.edu.brarador.cqutprint.module.home.view.TerminalDetailActivity;
import cn.edu.brarador.cqutprint.module.mymessage.view.MyMsgActivity;
import cn.edu.brarador.cqutprint.module.preview.view.PreviewActivity;
import cn.edu.brarador.cqutprint.module.print.view.ForPrintListActivity;
import cn.edu.brarador.cqutprint.module.print.view.PrintHomeActivity;
import cn.edu.brarador.cqutprint.module.printorNearby.PrintrorNearbyActivity;
import cn.edu.brarador.cqutprint.module.scanQRCode.view.ZxingCaptureActivity;
import cn.edu.brarador.cqutprint.module.selectSchool.view.SelectSchoolActivity;
import standin.printservice.HomeRoutes;

import static cn.edu.brarador.cqutprint.home.HomeDriver.text;
import static cn.edu.brarador.cqutprint.home.HomeDriver.until;
import static cn.edu.brarador.cqutprint.home.HomeDriver.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The older home (HomeFragment2), shown in a plain activity, against the print-service stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeFragment2Test {
    private static final String PHONE = "13800000001";
    private HomeDriver driver;
    /**
     * Stays null unless bannerOpensItsPage creates the service, so stop() skips it in the other
     * tests.
     */
    private ServiceController<AdService> ads;

    @Before
    public void start() throws Exception {
        driver = HomeDriver.start();
        // Only records the phone; the sign-in itself runs at the first launch, inside host().
        driver.login(PHONE);
    }

    @After
    public void stop() {
        if (ads != null) ads.destroy();
        driver.stop();
    }

    /** The fragment added to a plain activity through its FragmentManager. */
    private HomeFragment2 host() {
        // launch runs the pending sign-in before building this activity, so the fragment starts
        // with a signed-in user.
        FragmentActivity a = driver.launch(FragmentActivity.class, new Intent(driver.app, FragmentActivity.class));
        HomeFragment2 f = new HomeFragment2();
        // commitNow adds the fragment synchronously, so requireView works as soon as this returns;
        // idle then runs what it posted to the main looper while starting.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        HomeDriver.idle();
        return f;
    }

    /** Its entries open their screens; the school's name is shown. */
    @Test
    public void entriesOpenTheirScreens() {
        HomeFragment2 f = host();
        // Each row pairs the id of a tapped view with the activity class its tap must start.
        Object[][] entries = {{R.id.tv_print, PrintHomeActivity.class}, {R.id.tv_copy, CopyHomeActivity.class},
                {R.id.tv_scan, ZxingCaptureActivity.class}, {R.id.tv_msg, MyMsgActivity.class},
                {R.id.tv_print_list, ForPrintListActivity.class}, {R.id.fb_kefu, FaultReportActivity.class},
                {R.id.nearby_printor_cardview, PrintrorNearbyActivity.class},
                {R.id.terminal_detail, TerminalDetailActivity.class}, {R.id.changeSchool, SelectSchoolActivity.class}};
        Intent started = null;
        for (Object[] e : entries) {
            Finger.tap(f.requireView().findViewById((Integer) e[0]));
            // startedIntent waits until a matching intent appears and fails on timeout; only the
            // last one is kept, so the needSave check applies to SelectSchoolActivity, the final
            // entry.
            started = driver.startedIntent(f.requireActivity(), (Class<?>) e[1]);
        }
        assertTrue(started.getBooleanExtra("needSave", false));
        JsonObject school = driver.service.state().school(driver.service.state().userByPhone(PHONE).schoolId);
        assertEquals(school.get("school_name").getAsString(), ((TextView) f.requireView().findViewById(R.id.location)).getText().toString());
    }

    /** Sign-in: the days signed so far, today's sign-in, and a second one the same day refused. */
    @Test
    public void signIn() {
        HomeFragment2 f = host();
        TextView days = f.requireView().findViewById(R.id.tv_sign);
        until("the days signed", () -> days.getText().toString().equals("已签到0天"));
        Finger.tap(f.requireView().findViewById(R.id.tv_sign_bt));
        until("the sign-in", () -> days.getText().toString().equals("已签到1天"));
        assertTrue(text(dialog(f)).contains("已累计签到1天"));
        HomeDriver.sleep(2100); // the button takes one tap every 2 s
        Finger.tap(f.requireView().findViewById(R.id.tv_sign_bt));
        until("the refusal", () -> text(dialog(f)).contains("已经签到过啦"));
        HomeRoutes.Member m = driver.service.state().area(HomeRoutes.Home.class).of(driver.service.state().userByPhone(PHONE));
        assertEquals(1, m.signTimes);
    }

    /** A banner (the school's ad of zone 24) opens its page. */
    @Test
    public void bannerOpensItsPage() {
        JsonObject ad = new JsonObject();
        ad.addProperty("banner_id", 2402);
        ad.addProperty("zone_id", 24);
        ad.addProperty("nexturl", "https://news.campusprint.example/2402");
        driver.service.state().data().getAsJsonArray("ads").add(ad);
        // Created by hand because no splash screen runs here to start it.
        ads = Robolectric.buildService(AdService.class).create();
        HomeFragment2 f = host();
        View banner = f.requireView().findViewById(R.id.poll_pager_view);
        until("the banner", () -> banner.findViewById(R.id.image1) != null);
        Finger.tap(banner.findViewById(R.id.image1));
        assertEquals("https://news.campusprint.example/2402",
                driver.startedIntent(f.requireActivity(), AdsActivity.class).getStringExtra("jump_url"));
    }

    /** A selected library card (the hottest documents) opens the document's preview. */
    @Test
    public void selectedCardOpensItsPreview() {
        HomeFragment2 f = host();
        ViewPager cards = f.requireView().findViewById(R.id.vp_card);
        until("the selected cards", () -> viewWithText(cards, "英语四级真题2025年6月.pdf") != null);
        // The tap goes to the filename's parent, the card holding the text, rather than to the
        // text view itself.
        Finger.tap((View) viewWithText(cards, "英语四级真题2025年6月.pdf").getParent());
        Article a = driver.startedIntent(f.requireActivity(), PreviewActivity.class).getParcelableExtra("Article");
        assertEquals(5, a.getFile_id());
        assertEquals("英语四级真题2025年6月.pdf", a.getFilename());
    }

    /** The sign-in dialog's view once shown. */
    private static View dialog(Fragment f) {
        // The dialog is looked up in the hosting activity's fragment manager by its tag and counts
        // as shown once it has a view.
        until("the sign-in dialog", () -> {
            Fragment d = f.requireActivity().getSupportFragmentManager().findFragmentByTag("signdialog");
            return d != null && d.getView() != null;
        });
        return f.requireActivity().getSupportFragmentManager().findFragmentByTag("signdialog").requireView();
    }
}
