package cn.edu.brarador.cqutprint.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.edu.brarador.cqutprint.SignIn;
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity;
import cn.edu.brarador.cqutprint.module.home.view.SplashActivity;
import standin.printservice.PrintService;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app under Robolectric against the print-service stand-in: a user signed in through the
 * screens, the app started at SplashActivity with the ad service it starts running, and the
 * activities it starts followed.
 */
final class HomeDriver {
    /** The phone that signs in at the app's next start, if any. */
    private String toSignIn;
    final PrintService service;
    final Application app;
    /** The screens this test showed: destroyed at the end, so none of them outlives the test on the app-wide bus. */
    private final List<ActivityController<?>> shown = new ArrayList<>();
    /** The last splash screen the app started at. */
    Activity splash;

    private HomeDriver(PrintService service) {
        this.service = service;
        this.app = RuntimeEnvironment.getApplication();
    }

    static HomeDriver start() throws IOException {
        freshLocalBroadcasts();
        // a fresh process has no customer-service user yet (the chat SDK keeps it in a static)
        com.qiyukf.unicorn.api.Unicorn.setUserInfo(null);
        PrintService service = new PrintService();
        System.setProperty("cqutprint.server", service.start());
        return new HomeDriver(service);
    }

    /**
     * Each test is a fresh app process: the ad services earlier tests created stay registered on the
     * static LocalBroadcastManager (AdService never unregisters) and would all answer this test's ad
     * broadcasts, flooding the server and the main looper; a new manager drops them.
     */
    private static void freshLocalBroadcasts() {
        try {
            java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    void stop() {
        for (ActivityController<?> c : shown) {
            try {
                if (!c.get().isDestroyed()) c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed
            }
        }
        // the app's location singleton outlives this test's application
        cn.edu.brarador.cqutprint.utils.gaode.LocationManager.getInstance().stopLocation();
        service.stop();
        System.clearProperty("cqutprint.server");
    }

    /** The phone signs in through the screens at the app's next start. */
    void login(String phone) {
        toSignIn = phone;
    }

    /** On the app's first screen a phone that is to sign in does so (past the main screen's first guide); gives that main screen. */
    private MainNewActivity signInIfDue() {
        if (toSignIn == null) return null;
        String phone = toSignIn;
        toSignIn = null;
        MainNewActivity main = SignIn.as(phone, service, shown);
        for (ActivityController<?> c : shown) {
            if (c.get() instanceof SplashActivity) splash = c.get();
        }
        return main;
    }

    /** Starts the app at SplashActivity, runs the ad service it starts, and shows the main screen it opens. */
    MainNewActivity startApp() {
        MainNewActivity signedIn = signInIfDue();
        return signedIn != null ? signedIn : SignIn.pastGuide(launch(MainNewActivity.class, mainIntent(new Intent(app, SplashActivity.class))));
    }

    /** Starts SplashActivity with this intent, runs the ad service it starts, and gives the intent it opens the main screen with. */
    Intent mainIntent(Intent splashIntent) {
        signInIfDue();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, splashIntent);
        shown.add(controller);
        splash = controller.setup().get();
        Intent[] main = new Intent[1];
        until("the main screen", () -> {
            SignIn.runStartedAdService();
            for (Intent i = shadowOf(splash).getNextStartedActivity(); i != null && main[0] == null;
                 i = shadowOf(splash).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(MainNewActivity.class.getName())) main[0] = i;
            }
            return main[0] != null;
        });
        return main[0];
    }

    /** Hands a new intent to a shown activity, as Android does for one already running in single-task mode. */
    void newIntent(Activity to, Intent intent) {
        for (ActivityController<?> c : shown) {
            if (c.get() == to) c.newIntent(intent);
        }
        idle();
    }

    <T extends Activity> T launch(Class<T> type, Intent intent) {
        signInIfDue();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        shown.add(controller);
        T a = controller.setup().get();
        idle();
        return a;
    }

    /** The user leaves the app: as Android does, the finished screens are destroyed, the others paused and stopped. */
    void toBackground() {
        for (ActivityController<?> c : shown) {
            if (c.get().isDestroyed()) continue;
            c.pause().stop();
            if (c.get().isFinishing()) c.destroy();
        }
        idle();
    }

    /** The user comes back to the app at that screen: it is restarted and resumed. */
    void toForeground(Activity screen) {
        for (ActivityController<?> c : shown) {
            if (c.get() == screen) c.restart().resume();
        }
        idle();
    }

    /** The intent of the next activity of that type the given one started. */
    Intent startedIntent(Activity from, Class<?> type) {
        Intent[] found = new Intent[1];
        until(from.getClass().getSimpleName() + " to start " + type.getSimpleName(), () -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null && found[0] == null;
                 i = shadowOf(from).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Shows the next activity of that type the given one started. */
    <T extends Activity> T follow(Activity from, Class<T> type) {
        return launch(type, startedIntent(from, type));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the app's clock on and runs what became due. */
    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper, moving the app's clock on 100 ms a round (timers, delayed posts), with
     * short real waits for the app's background requests, until cond holds.
     */
    static void until(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 90000;
        while (true) {
            advance(100);
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The visible text under the view, a line each. */
    static String text(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    static String text(Activity a) {
        return text(a.getWindow().getDecorView());
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** The view showing exactly this text under root, or null. */
    static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    static String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? "" : t.toString();
    }
}
