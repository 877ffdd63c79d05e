/*
 * Drives the app through Robolectric from the splash screen into sign-in, and checks what each
 * path leaves behind: the saved config, the test server's records, the activities started and the
 * toasts shown. The helpers build on one another in order. loginFromSplash opens the splash,
 * accepts its consent dialog and brings up the sign-in screen that the splash started. sendCode
 * then ticks the privacy box, enters a phone and waits until the server has recorded an SMS code.
 * typeCode writes a code into the code field. The server, app, config, open, started, toast and
 * waitFor helpers are inherited from AccountTestBase.
 */
package cn.edu.brarador.cqutprint.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.brarador.cqutprint.Finger;
import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.SignIn;
import cn.edu.brarador.cqutprint.api.domain.Coupon;
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity;
import cn.edu.brarador.cqutprint.module.home.view.SplashActivity;
import cn.edu.brarador.cqutprint.module.login.view.LoginActivity2;
import cn.edu.brarador.cqutprint.module.login.view.LoginSelectSchoolActivity;
import cn.edu.brarador.cqutprint.module.selectSchool.view.NearByStoreActivity;
import cn.edu.brarador.cqutprint.utils.SharedPreferencesUtil;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.VerifyListener;
import standin.printservice.User;

/** Privacy consent, one-click fallback, SMS login, WeChat/QQ, registration with a store. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AccountTestBase {

    /** Splash, where the user accepts the privacy terms (permissions granted): the app goes on to sign-in. */
    private LoginActivity2 loginFromSplash() {
        // Opening the splash shows the consent dialog, so acceptPrivacy only works after this
        // call.
        open(SplashActivity.class);
        acceptPrivacy();
        // The sign-in screen is built from the intent the splash actually started, so it gets
        // whatever extras the app passed.
        return open(LoginActivity2.class, started(LoginActivity2.class));
    }

    private static void acceptPrivacy() {
        // At this point the most recent dialog is the splash's privacy consent.
        Finger.tapLatestDialog(DialogInterface.BUTTON_POSITIVE);
    }

    private void sendCode(LoginActivity2 login, String phone) {
        // The privacy box has to be ticked before the app will request a code for the phone.
        Finger.tap(login.findViewById(R.id.privacy_checked));
        ((EditText) login.findViewById(R.id.edt_phone)).setText(phone);
        click(login, R.id.btn_getCode);
        // Sending is asynchronous, so the test waits until the server holds a code for this phone
        // before it checks the toast.
        waitFor("SMS code for " + phone, () -> server.state().lastSmsCode(phone) != null);
        toast("短信验证码已发送");
    }

    /**
     * The code field is a group whose first child is the editable text. No button is tapped after
     * this in any test, so entering the text alone sets off the check.
     */
    private static void typeCode(LoginActivity2 login, String code) {
        ((EditText) ((ViewGroup) login.findViewById(R.id.edt_code)).getChildAt(0)).setText(code);
    }

    @Test
    public void firstStart_privacyConsentThenPermissions_leadsToSignIn() {
        open(SplashActivity.class);
        // Once the splash is open, its consent is the latest dialog, and the cast expects an
        // AppCompat AlertDialog.
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        Finger.tap(consent.getButton(DialogInterface.BUTTON_POSITIVE));
        assertNotNull(started(LoginActivity2.class));
        // A single positive tap sets both saved flags, and no separate permission dialog is
        // answered here.
        assertTrue(new SharedPreferencesUtil(app).getBoolean("IS_ALLOW_PRIVACY"));
        assertTrue(new SharedPreferencesUtil(app).getBoolean("IS_ALLOW_PERMISSION"));
    }

    @Test
    public void oneClickLoginNotAvailable_fallsBackToSmsLogin() {
        LoginActivity2 login = loginFromSplash();
        // no one-click sign-in: no way back to its page
        assertEquals(View.GONE, login.findViewById(R.id.back_icon).getVisibility());
    }

    /** The carrier's one-click verification where it is available: the user agrees and the app gets a token. */
    @Implements(JVerificationInterface.class)
    public static class CarrierVerification {
        @Implementation
        public static boolean checkVerifyEnable(Context context) {
            // Reporting one-click sign-in as available makes the app try it instead of going
            // straight to SMS login.
            return true;
        }

        @Implementation
        public static void loginAuth(Context context, boolean autoFinish, VerifyListener listener, AuthPageEventListener eventListener) {
            // Answers at once, on the calling thread, with result code 6000, a fixed token and an
            // operator name. No auth page is shown and the event listener is never called.
            listener.onResult(6000, "carrier-token-13800000001", "CM");
        }
    }

    /** The GIF view's decoder is native code the JVM host lacks: the view shows its image as an ImageView does. */
    @Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
    public static class NoNativeGif {
        @Implementation
        protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
            // The image is set without touching the native decoder.
            return false;
        }
    }

    @Test
    @Config(shadows = {CarrierVerification.class, NoNativeGif.class})
    public void oneClickTokenRefused_savesNothingAndLeadsToSmsLogin() {
        open(SplashActivity.class);
        acceptPrivacy();
        // When one-click is available, the splash starts the main screen, not sign-in. That screen
        // is where the token is handed in and refused.
        open(MainNewActivity.class, started(MainNewActivity.class));
        toast("登录失败");
        assertNotNull(started(LoginActivity2.class));
        // A uid of 0 means no user was saved from the refused token.
        assertEquals(0, config().getUid());
    }

    @Test
    public void smsLogin_knownUserGetsSession() {
        LoginActivity2 login = loginFromSplash();
        sendCode(login, KNOWN_PHONE);
        typeCode(login, server.state().lastSmsCode(KNOWN_PHONE));
        assertNotNull(started(MainNewActivity.class));
        // The config is written after the main screen starts, so it is polled rather than asserted
        // at once. 10001 is the id the test server keeps for KNOWN_PHONE.
        waitFor("config saved", () -> config().getUid() == 10001 && config().getToken() != null);
        // The saved token maps back to that same user on the server.
        assertEquals(10001, server.state().userForToken(config().getToken()).id);
        assertEquals(1001, config().getPrintSchoolID());
        assertEquals(KNOWN_PHONE, config().getLoginPhone());
    }

    @Test
    public void codeWithoutPhone_asksForPhone() {
        LoginActivity2 login = loginFromSplash();
        typeCode(login, "1234");
        // With no phone entered, the app refuses before making any request, so the server never
        // records a code.
        toast("请输入手机号");
        assertNull(server.state().lastSmsCode(KNOWN_PHONE));
    }

    @Test
    public void wrongCode_isRefusedAndShown() {
        LoginActivity2 login = loginFromSplash();
        sendCode(login, KNOWN_PHONE);
        String good = server.state().lastSmsCode(KNOWN_PHONE);
        // Picks a code that is sure to differ from the real one: "0000", unless "0000" is the real
        // code, in which case "1111".
        typeCode(login, good.equals("0000") ? "1111" : "0000");
        waitFor("tip shown", () -> text(login.getWindow().getDecorView(), R.id.tv_tips).equals("验证码错误"));
        // No screen has been started since the sign-in screen was opened.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(config().getToken());
    }

    @Test
    public void weChatAndQqSignIn_notAvailable() {
        LoginActivity2 login = loginFromSplash();
        // Neither app is installed on the Robolectric device, so each button only shows a toast.
        click(login, R.id.ly_weixin_login);
        toast("未安装微信");
        click(login, R.id.ly_qq_login);
        toast("未安装QQ");
        assertNull(config().getToken());
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp") // a tall screen: under Robolectric's text metrics a coupon row is 11 lines of 41 px
    public void register_newPhoneChoosesNearestStoreAndInviter() {
        // A phone the server has no user for, so the correct code leads to registration instead of
        // the main screen.
        String phone = "13900000002";
        // Places the device close to the expected store, so that store comes first in the list of
        // nearby stores.
        locateAt(app, 29.5301, 106.5101);
        LoginActivity2 login = loginFromSplash();
        sendCode(login, phone);
        typeCode(login, server.state().lastSmsCode(phone));
        LoginSelectSchoolActivity register = open(LoginSelectSchoolActivity.class, started(LoginSelectSchoolActivity.class));
        // Registering stays disabled until a store is chosen.
        assertFalse(register.findViewById(R.id.btn_rigster).isEnabled());

        click(register, R.id.ly_select_school);
        NearByStoreActivity stores = open(NearByStoreActivity.class, started(NearByStoreActivity.class));
        RecyclerView list = stores.findViewById(R.id.list_view);
        // The list loads from the server, so the test waits until the first row has its store name
        // bound.
        waitFor("stores listed", () -> rowShows(list, 0, R.id.store_name));
        View nearest = row(list, 0);
        assertEquals("云岭理工大学（北校区）", text(nearest, R.id.store_name));
        // Tapping a store row chooses it and hands it back to the registration screen.
        Finger.tap(nearest.findViewById(R.id.store_item_container));
        waitFor("store chosen", () -> register.findViewById(R.id.btn_rigster).isEnabled());
        assertEquals("云岭理工大学（北校区）", text(register.getWindow().getDecorView(), R.id.tv_school));

        ((EditText) register.findViewById(R.id.edt_phone)).setText(KNOWN_PHONE);
        // The registration screen's phone field takes the inviter's phone, which the server stores
        // as user.invitePhone.
        click(register, R.id.btn_rigster);
        Intent main = started(MainNewActivity.class);
        ArrayList<Coupon> coupons = main.getParcelableArrayListExtra("coupon");
        // The registration gift reaches the main screen as extras: two coupons under "coupon" and
        // 100 鱼籽 under "yuzi".
        assertEquals(2, coupons.size());
        assertEquals(100, main.getIntExtra("yuzi", 0));
        User user = server.state().userByPhone(phone);
        assertEquals(1001, user.schoolId);
        assertEquals(KNOWN_PHONE, user.invitePhone);
        // The new user's id is known only once the server has created the user, so the saved
        // config is compared with it.
        waitFor("config saved", () -> config().getUid() == user.id);
        // past the guide the gift lists its 鱼籽 and both coupons at once (a row as high as the list hid the rest)
        MainNewActivity home = SignIn.pastGuide(open(MainNewActivity.class, main));
        waitFor("the gift's two coupons", () -> {
            // The dialog is looked up by its tag on every poll, because it, or its dialog, may not
            // exist yet.
            DialogFragment d = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("CouponsDialog");
            RecyclerView gift = d == null || d.getDialog() == null ? null : d.getDialog().findViewById(R.id.recyclerView);
            // getChildCount counts only rows that have been laid out, so three children means the
            // 鱼籽 row and both coupon rows are on screen together. The tall screen set in Config
            // makes room for them.
            return gift != null && gift.getChildCount() == 3 && text(gift.getChildAt(2), R.id.tv_inlet).equals("满5元打8折");
        });
    }
}
