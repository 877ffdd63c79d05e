package cn.edu.brarador.cqutprint.module.login;

import cn.edu.brarador.cqutprint.Finger;
import cn.edu.brarador.cqutprint.SignIn;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.brarador.cqutprint.api.ApiContentManager;
import cn.edu.brarador.cqutprint.api.domain.config.SystemConfig;
import cn.edu.brarador.cqutprint.di.application.AppApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.printservice.PrintService;
import standin.printservice.User;

/**
 * Account and store tests: each runs the app's real screens under Robolectric against a fresh
 * print-service stand-in on 127.0.0.1 (the cqutprint.server setting points the app at it).
 */
public abstract class AccountTestBase {
    public static final String KNOWN_PHONE = "13800000001";

    protected PrintService server;
    protected AppApplication app;
    protected final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // an earlier test class may leave the app's location singleton bound to its own application
        cn.edu.brarador.cqutprint.utils.gaode.LocationManager.getInstance().stopLocation();
        server = new PrintService();
        System.setProperty("cqutprint.server", server.start());
        app = (AppApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    @After
    public void stopServer() {
        // destroyed screens leave the app-wide event bus
        for (ActivityController<?> c : controllers) {
            try {
                if (!c.get().isDestroyed()) c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed
            }
        }
        // the app's location singleton outlives this test's application
        cn.edu.brarador.cqutprint.utils.gaode.LocationManager.getInstance().stopLocation();
        server.stop();
        System.clearProperty("cqutprint.server");
    }

    protected ApiContentManager contents() {
        return app.getAppComponent().getApiContentManager();
    }

    protected SystemConfig config() {
        return contents().getSystemCofig();
    }

    /** Starts a screen as the app would with this intent (created, started, resumed, visible). */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        controllers.add(c);
        c.setup();
        // subscriptions made on the main thread (RxView clicks) take hold
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app, type));
    }

    /** Runs the main looper (and its clock) until cond holds; the stand-in answers on other threads. */
    protected void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the services the app started, as Android would (Robolectric only records them). */
    @SuppressWarnings("unchecked")
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next screen the app starts of this type (earlier ones of other types are passed over). */
    protected Intent started(Class<? extends Activity> type) {
        final Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " started", () -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits until a toast with this text was shown. */
    protected void toast(String text) {
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }

    protected void click(Activity a, int id) {
        // text watchers and the like have updated the screen first
        shadowOf(Looper.getMainLooper()).idle();
        View v = a.findViewById(id);
        if (v == null) fail("no view " + a.getResources().getResourceEntryName(id));
        Finger.tap(v);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Row i of the list as the screen shows it (the list scrolled to it first, as a user does). */
    protected static View row(RecyclerView list, int i) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        if (list.findViewHolderForAdapterPosition(i) == null && list.getAdapter() != null && i < list.getAdapter().getItemCount()) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
        return holder == null ? null : holder.itemView;
    }

    /** True once row i of the list shows data (the view id is in it): an empty list shows an empty row. */
    protected static boolean rowShows(RecyclerView list, int i, int id) {
        if (list.getAdapter() == null) return false;
        View row = row(list, i);
        return row != null && row.findViewById(id) != null;
    }

    /** The device's position, as the location stand-in reads it from Android's LocationManager. */
    protected static void locateAt(Context context, double lat, double lng) {
        LocationManager lm = context.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Signs a stand-in user in through the screens, past the main screen's first guide. */
    protected User signIn(String phone) {
        SignIn.as(phone, server, controllers);
        return server.state().userByPhone(phone);
    }
}
