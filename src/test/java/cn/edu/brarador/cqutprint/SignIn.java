package cn.edu.brarador.cqutprint;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.edu.brarador.cqutprint.module.ad.AdEngine;
import cn.edu.brarador.cqutprint.module.ad.AdService;
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity;
import cn.edu.brarador.cqutprint.module.home.view.SplashActivity;
import cn.edu.brarador.cqutprint.module.login.view.LoginActivity2;
import standin.printservice.PrintService;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signs a user in through the screens, as on a fresh install: the splash screen's privacy terms
 * accepted, the SMS code the stand-in sent typed on the sign-in screen, on to the main screen.
 */
public final class SignIn {
    private SignIn() {
    }

    /**
     * Signs the phone in from the splash screen started with this intent (a link in it goes on through
     * the sign-in) and gives the main screen it reaches, its first-start guide still shown.
     */
    public static MainNewActivity fromSplash(String phone, PrintService server, Intent splash, List<ActivityController<?>> screens) {
        // the system's permission dialog is not the app's: the user allows all
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        show(SplashActivity.class, splash, screens);
        Finger.tapLatestDialog(DialogInterface.BUTTON_POSITIVE);
        LoginActivity2 login = show(LoginActivity2.class, started(LoginActivity2.class), screens);
        Finger.tap(login.findViewById(R.id.privacy_checked));
        ((EditText) login.findViewById(R.id.edt_phone)).setText(phone);
        Finger.tap(login.findViewById(R.id.btn_getCode));
        until("the SMS code for " + phone, () -> server.state().lastSmsCode(phone) != null);
        ((EditText) ((ViewGroup) login.findViewById(R.id.edt_code)).getChildAt(0)).setText(server.state().lastSmsCode(phone));
        MainNewActivity main = show(MainNewActivity.class, started(MainNewActivity.class), screens);
        // the user sees the school's tabs settle: 文库 comes when the school's menu shares documents
        boolean library = server.state().menusFor(server.state().userByPhone(phone).schoolId).stream()
                .anyMatch(m -> "SCHOOLSHAREDDOCUMENT".equals(m.get("name_key")));
        until("the school's tabs", () -> (main.findViewById(R.id.library).getVisibility() == View.VISIBLE) == library);
        return main;
    }

    /** Signs the phone in and closes the guide the main screen shows first, as the user does. */
    public static MainNewActivity as(String phone, PrintService server, List<ActivityController<?>> screens) {
        return pastGuide(fromSplash(phone, server, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class), screens));
    }

    /** Closes the guide pages the main screen shows (first start, then new features) with their close button. */
    public static MainNewActivity pastGuide(MainNewActivity main) {
        for (String tag : new String[]{"GuideDialog", "NewFeatrue"}) {
            DialogFragment guide = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
            if (guide != null && guide.getDialog() != null && guide.getDialog().isShowing()) {
                Finger.tap(guide.getDialog().findViewById(R.id.iv_cancel));
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        return main;
    }

    private static <T extends Activity> T show(Class<T> type, Intent intent, List<ActivityController<?>> screens) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        screens.add(c);
        c.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    private static Intent started(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        until(type.getSimpleName() + " started", () -> {
            for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null && found[0] == null;
                 i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The ad service running in the app: Android creates it once, however often it is started. */
    private static ServiceController<AdService> adService;

    /** Runs the ad service when the app started it (Robolectric records a start and runs nothing). */
    public static void runStartedAdService() {
        for (Intent s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); s != null;
             s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            if (s.getComponent() != null && s.getComponent().getClassName().equals(AdService.class.getName())) {
                if (adService == null || adService.get().getApplication() != RuntimeEnvironment.getApplication()) {
                    endEarlierAdEngines();
                    adService = Robolectric.buildService(AdService.class, s).create();
                }
                adService.withIntent(s).startCommand(0, 1);
            }
        }
    }

    /**
     * Each test is a new app process, and an earlier one's ad engine thread (the service's, never quit
     * while the process lives) ends with it: left running, each woke at every tick of the test clock.
     */
    private static void endEarlierAdEngines() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof AdEngine && "ADENGINE".equals(t.getName())) ((AdEngine) t).quit();
        }
    }

    private static void until(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            // the splash screen waits for the ad service it starts
            runStartedAdService();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
