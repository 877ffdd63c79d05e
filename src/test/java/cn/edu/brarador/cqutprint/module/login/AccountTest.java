/*
 * Runs account flows on the app's real screens through AccountTestBase, which starts a fresh print
 * service for each test and points the app at it. Tests sign in either through the sign-in helpers
 * or from the splash screen. They then open a screen and tap through confirmation dialogs, and
 * check both the app's SystemConfig and the server's user record. Dialogs are found by tag with a
 * recursive search over nested fragment managers, and are awaited until their Dialog exists. Each
 * settings page is a MyFragmentActivity whose page is chosen by a "fragment" extra.
 */
package cn.edu.brarador.cqutprint.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.edu.brarador.cqutprint.Finger;
import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.SignIn;
import cn.edu.brarador.cqutprint.di.application.AppApplication;
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity;
import cn.edu.brarador.cqutprint.module.home.view.RulesActivity;
import cn.edu.brarador.cqutprint.module.home.view.SplashActivity;
import cn.edu.brarador.cqutprint.module.personalCenter.view.MyFragmentActivity;

import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.printservice.User;

/** Guide and gift packs, terms, log out, delete the account, sign in again when expired. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AccountTestBase {

    /**
     * The extra picks the page; these tests use contractUs, setting and privacy.
     */
    private MyFragmentActivity settingsPage(String fragment) {
        Intent intent = new Intent(app, MyFragmentActivity.class).putExtra("fragment", fragment);
        return open(MyFragmentActivity.class, intent);
    }

    /**
     * Checks this manager first, then each fragment's child manager depth-first, so a dialog shown
     * from a nested fragment is found; returns null if none is.
     */
    private static Fragment shown(FragmentManager fm, String tag) {
        Fragment f = fm.findFragmentByTag(tag);
        if (f != null) return f;
        for (Fragment child : fm.getFragments()) {
            f = shown(child.getChildFragmentManager(), tag);
            if (f != null) return f;
        }
        return null;
    }

    private Fragment waitForDialog(FragmentActivity a, String tag) {
        // The fragment can be found before its Dialog exists, so both are required before the test
        // taps inside it.
        waitFor("dialog " + tag, () -> shown(a.getSupportFragmentManager(), tag) != null
                && ((DialogFragment) shown(a.getSupportFragmentManager(), tag)).getDialog() != null);
        return shown(a.getSupportFragmentManager(), tag);
    }

    @Test
    public void firstLaunchGuide_thenNewVersionGiftPack() {
        // The record is fetched first so the claimed gift can be checked on it afterwards.
        User u = server.state().userByPhone(KNOWN_PHONE);
        MainNewActivity main = SignIn.fromSplash(KNOWN_PHONE, server, new Intent(app, SplashActivity.class), controllers);
        assertNotNull(waitForDialog(main, "GuideDialog"));
        // The guide comes first, and the gift-pack dialog follows it.
        DialogFragment gift = (DialogFragment) waitForDialog(main, "CouponsDialog");
        assertEquals("新版APP大礼包", gift.requireArguments().getString("title"));
        // The pack holds a single coupon in its arguments.
        assertEquals(1, gift.requireArguments().getParcelableArrayList("coupon").size());
        assertTrue(u.claimedGifts.contains("new_version"));
        // The first-launch flag is still set after the guide and the gift have shown.
        assertTrue(config().isFirstLaunch());
    }

    @Test
    public void readAndAcceptTerms() {
        User u = signIn(KNOWN_PHONE);
        MyFragmentActivity contact = settingsPage("contractUs");
        click(contact, R.id.tv_rules);
        // The tap only records the start, so the rules screen is started from its recorded intent.
        RulesActivity rules = open(RulesActivity.class, started(RulesActivity.class));
        View buttons = rules.findViewById(R.id.buttons);
        // Visible buttons mean the terms are unread and must be accepted.
        waitFor("terms shown unread", () -> buttons.getVisibility() == View.VISIBLE);
        // Back is refused with a toast while the terms are unaccepted, so the screen does not
        // finish.
        rules.onBackPressed();
        toast(rules.getString(R.string.please_accept_rules));
        assertFalse(rules.isFinishing());
        click(rules, R.id.agree);
        waitFor("terms accepted", rules::isFinishing);
        // The server records terms 3 as read, and the app stores the acceptance.
        assertEquals(3, u.termsReadId);
        assertTrue(config().getAcceptRule());
    }

    @Test
    public void logOut_backToSplash() {
        signIn(KNOWN_PHONE);
        MyFragmentActivity settings = settingsPage("setting");
        click(settings, R.id.tv_logout);
        DialogFragment confirm = (DialogFragment) waitForDialog(settings, "logoutDialog");
        Finger.tap(confirm.getDialog().findViewById(R.id.tvConfirm));
        assertNotNull(started(SplashActivity.class));
        // Logging out clears the token, resets the print school to 0, and empties the cookies for
        // the server's base URL.
        assertNull(config().getToken());
        assertEquals(0, config().getPrintSchoolID());
        assertTrue(AppApplication.getApiModule().getCookieJar()
                .loadForRequest(HttpUrl.get(server.state().baseUrl())).isEmpty());
    }

    @Test
    public void deleteAccount() {
        signIn(KNOWN_PHONE);
        MyFragmentActivity privacy = settingsPage("privacy");
        click(privacy, R.id.unregister);
        DialogFragment warn = (DialogFragment) waitForDialog(privacy, "dialog");
        Finger.tap(warn.getDialog().findViewById(R.id.confirm_action));
        assertNotNull(started(SplashActivity.class));
        // The server no longer has the user, and the app has dropped its token.
        assertNull(server.state().userByPhone(KNOWN_PHONE));
        assertNull(config().getToken());
        toast("注销账号成功、请勿再次登录");
    }

    @Test
    public void expiredSession_asksToSignInAgain() {
        User u = signIn(KNOWN_PHONE);
        // Ending the user's sessions on the server makes the main screen's next request fail
        // authentication, which shows the AuthDialog.
        server.state().endSessions(u);
        MainNewActivity main = open(MainNewActivity.class);
        DialogFragment expired = (DialogFragment) waitForDialog(main, "AuthDialog");
        // The token is already cleared by the time the dialog shows.
        assertNull(config().getToken());
        Finger.tap(expired.getDialog().findViewById(R.id.tvConfirm));
        assertNotNull(started(SplashActivity.class));
    }
}
