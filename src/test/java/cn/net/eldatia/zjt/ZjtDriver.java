package cn.net.eldatia.zjt;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.jude.easyrecyclerview.EasyRecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.edu.brarador.cqutprint.Finger;
import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.pdu.ZJTManager;
import cn.net.eldatia.zjt.ui.MainActivity;
import standin.zjt.ZjtServer;
import standin.zjt.ZjtService;
import standin.zjt.ZjtUser;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the exercise/course module under Robolectric against its server's stand-in: starts the
 * stand-in, points the module at it (System property cqutprint.server) and starts the module through
 * ZJTManager.init, as a hosting app does; then follows the pages the module opens, pausing the page
 * left behind and handing a closed page's result back to the page that opened it.
 */
public final class ZjtDriver {
    public final ZjtServer server;
    public final String base;
    public final String uid;
    public final Application app;
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    /** Page to the page that opened it and the request code it used. */
    private final Map<Activity, Activity> opener = new HashMap<>();
    private final Map<Activity, Integer> requestCode = new HashMap<>();

    private ZjtDriver(ZjtServer server, String base, String uid) {
        this.server = server;
        this.base = base;
        this.uid = uid;
        this.app = RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in and the module for the hosting app's user uid. */
    public static ZjtDriver start(String uid) throws IOException {
        return start(uid, new ZjtService());
    }

    /** The same with the stand-in's data changed by the test. */
    public static ZjtDriver start(String uid, ZjtService service) throws IOException {
        ZjtDriver d = startUncalled(uid, service);
        // ZJTManager.init, as the hosting app calls it on its start
        ZJTManager.getInstance().init(d.app, uid);
        return d;
    }

    /**
     * Starts the stand-in only: the hosting app calls ZJTManager first when the learner opens a page of
     * the module, in a new process (no ZJTManager yet, and the framework not yet given its server).
     */
    public static ZjtDriver startUncalled(String uid, ZjtService service) throws IOException {
        ZjtServer server = new ZjtServer(service);
        final String base = server.start();
        System.setProperty("cqutprint.server", base);
        ZjtDriver d = new ZjtDriver(server, base, uid);
        newProcess();
        return d;
    }

    /** A new app process: no ZJTManager yet, and the framework without a server. */
    public static void newProcess() {
        try {
            Field instance = ZJTManager.class.getDeclaredField("zjtManager");
            instance.setAccessible(true);
            instance.set(null, null);
            Field url = Pdu.class.getDeclaredField("url");
            url.setAccessible(true);
            url.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the module for a learner who has already chosen an exam group, area and subjects. */
    public static ZjtDriver startWithSubjects(String uid) throws IOException {
        return start(uid, withSubjects(new ZjtService(), uid, "s_base,s_prog"));
    }

    /** The stand-in with the learner uid's exam group, area and subjects chosen. */
    public static ZjtService withSubjects(ZjtService service, String uid, String subjects) {
        service.api("{\"clientcode\":\"zjt_" + uid + "\",\"unitKey\":\"user_subject\",\"action\":\"submit\","
                + "\"params\":{\"subjectgroup\":\"sg_ncre\",\"area\":\"all\",\"subject\":\"" + subjects + "\"}}", "");
        return service;
    }

    public void stop() {
        for (ActivityController<?> c : controllers.values()) {
            for (Runnable step : new Runnable[]{c::pause, c::stop, c::destroy}) {
                try {
                    step.run();
                } catch (RuntimeException ignored) {
                    // the page is past this step already
                }
            }
        }
        idle();
        server.stop();
        System.clearProperty("cqutprint.server");
    }

    /** The learner's state on the stand-in. */
    public ZjtUser user() {
        return server.service().user("zjt_" + uid);
    }

    /** A page of the hosting app, to call ZJTManager from. */
    public Activity host() {
        return launch(Activity.class, new Intent(app, Activity.class));
    }

    /** The module's home (ZJTManager.getMainFragment) in the module's own host page. */
    public MainActivity home() {
        MainActivity a = launch(MainActivity.class, new Intent(app, MainActivity.class));
        pause(300);
        return a;
    }

    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.put(c.get(), c);
        idle();
        return c.get();
    }

    /** Turns the device to landscape and back: each time Android makes the page again from its saved state. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T turn(T page) {
        ActivityController<T> c = (ActivityController<T>) controllers.remove(page);
        for (String orientation : new String[]{"+land", "+port"}) {
            RuntimeEnvironment.setQualifiers(orientation);
            c.configurationChange().visible();
            idle();
        }
        controllers.put(c.get(), c);
        if (opener.containsKey(page)) {
            opener.put(c.get(), opener.remove(page));
            requestCode.put(c.get(), requestCode.remove(page));
        }
        return c.get();
    }

    /** Shows the next page of the given type that the given page started; the given page goes to the background. */
    public <T extends Activity> T follow(Activity from, Class<T> type) {
        for (int i = 0; i < 250; i++) {
            idle();
            ShadowActivity.IntentForResult n = shadowOf(from).getNextStartedActivityForResult();
            while (n != null) {
                if (n.intent.getComponent() != null && n.intent.getComponent().getClassName().equals(type.getName())) {
                    ActivityController<?> c = controllers.get(from);
                    if (c != null) c.pause().stop();
                    T to = launch(type, n.intent);
                    opener.put(to, from);
                    requestCode.put(to, n.requestCode);
                    return to;
                }
                n = shadowOf(from).getNextStartedActivityForResult();
            }
            sleep(20);
        }
        fail(from.getClass().getSimpleName() + " did not start " + type.getSimpleName());
        return null;
    }

    /** Waits for the page to close, hands its result to the page that opened it and brings that one back. */
    public Activity back(final Activity page) {
        until(page.getClass().getSimpleName() + " to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.isFinishing();
            }
        });
        Activity child = page;
        Activity to = opener.get(page);
        controllers.remove(page).pause().stop().destroy();
        while (to != null && to.isFinishing()) {
            controllers.remove(to).destroy();
            child = to;
            to = opener.get(to);
        }
        if (to != null && controllers.containsKey(to)) {
            Integer code = requestCode.get(child);
            if (code != null && code >= 0) {
                shadowOf(to).callOnActivityResult(code, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
            }
            controllers.get(to).restart().start().resume();
            pause(200);
        }
        return to;
    }

    /** Runs what the main looper has due, letting its clock go on by 10 ms (layout passes, animations, delays). */
    public static void idle() {
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper for about ms milliseconds, letting server replies arrive. */
    public static void pause(int ms) {
        for (int i = 0; i < ms / 20; i++) {
            idle();
            sleep(20);
        }
        idle();
    }

    /** Waits (running the main looper) until the condition holds, for up to 10 s. */
    public static void until(String what, Callable<Boolean> condition) {
        for (int i = 0; i < 500; i++) {
            idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) return;
            } catch (Exception e) {
                throw new AssertionError(what, e);
            }
            sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the page shows the text (in one of its views). */
    public static void shows(final Activity a, final String text) {
        until("'" + text + "' on " + a.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(a).contains(text);
            }
        });
    }

    /** The visible texts of the page, each in brackets. */
    public static String text(Activity a) {
        return text(a.getWindow().getDecorView());
    }

    public static String text(View root) {
        StringBuilder sb = new StringBuilder();
        text(root, sb);
        return sb.toString();
    }

    /** The content of the popup window shown last. */
    public View popup() {
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** The window of the dialog shown last. */
    public static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void text(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) text(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    public static void click(Activity a, int id) {
        free(a);
        View v = a.findViewById(id);
        if (v == null) fail(a.getClass().getSimpleName() + " has no view " + id);
        Finger.tap(v);
        idle();
    }

    /** The text shown stands on a light ground (the first colour behind it) and reads on it (contrast at least 3). */
    public static void readsOnLight(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text, new int[]{0});
        if (v == null) fail("no '" + text + "' in " + text(a));
        int color = ((TextView) v).getCurrentTextColor();
        while (!(v.getBackground() instanceof ColorDrawable) || ((ColorDrawable) v.getBackground()).getAlpha() == 0) v = (View) v.getParent();
        int ground = ((ColorDrawable) v.getBackground()).getColor();
        assertTrue(text + " on a light ground: " + Integer.toHexString(ground), ColorUtils.calculateLuminance(ground) > 0.7);
        assertTrue(text + " readable", ColorUtils.calculateContrast(color, ground) >= 3);
    }

    /** The list with the id on screen (an EasyRecyclerView) is as tall as its rows (within 8 dp): no blank below them, none cut off. */
    public static void wraps(final Activity a, final int id) {
        until("list " + a.getResources().getResourceEntryName(id) + " on screen with its rows laid out", () -> {
            EasyRecyclerView l = (EasyRecyclerView) onScreen(a.getWindow().getDecorView(), id);
            return l != null && l.getRecyclerView().getChildCount() > 0 && !l.isLayoutRequested() && !l.getRecyclerView().hasPendingAdapterUpdates();
        });
        EasyRecyclerView list = (EasyRecyclerView) onScreen(a.getWindow().getDecorView(), id);
        RecyclerView rows = list.getRecyclerView();
        int end = 0;
        for (int i = 0; i < rows.getChildCount(); i++) end = Math.max(end, rows.getLayoutManager().getDecoratedBottom(rows.getChildAt(i)));
        assertTrue(a.getResources().getResourceEntryName(id) + ": " + list.getHeight() + " px high for rows of " + end + " px",
                end > 0 && Math.abs(list.getHeight() - end) <= 8 * a.getResources().getDisplayMetrics().density);
    }

    /** Taps the visible text (the n-th one shown, from 0), as a user does: on the view that handles taps there. */
    public static void tap(Activity a, String text, int n) {
        free(a);
        tap(a.getWindow().getDecorView(), text, n);
    }

    public static void tap(final View root, final String text, final int n) {
        until("'" + text + "' to tap", () -> find(root, text, new int[]{n}) != null);
        View v = find(root, text, new int[]{n});
        if (v instanceof Checkable) {
            Finger.tap(v);
            idle();
            return;
        }
        while (v != null && !v.hasOnClickListeners()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int at = list.getPositionForView(Finger.reach(v));
                list.performItemClick(v, at, list.getItemIdAtPosition(at));
                idle();
                return;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) fail("'" + text + "' can't be tapped");
        Finger.tap(v);
        idle();
    }

    /** Taps the view with the id in the row (the nearest enclosing layout) that shows the text. */
    public static void tapIn(Activity a, String text, int id) {
        free(a);
        View v = find(a.getWindow().getDecorView(), text, new int[]{0});
        if (v == null) fail("no '" + text + "' in " + text(a));
        while (v.getParent() instanceof View && v.findViewById(id) == null) v = (View) v.getParent();
        Finger.tap(v.findViewById(id));
        idle();
    }

    public static void tap(Activity a, String text) {
        tap(a, text, 0);
    }

    public static void tap(View root, String text) {
        tap(root, text, 0);
    }

    /** Waits until no dialog of the page is up (a finger can't reach the page under it, e.g. under its loading dialog). */
    private static void free(final Activity a) {
        until("no dialog over " + a.getClass().getSimpleName(), () -> {
            for (Dialog g : ShadowDialog.getShownDialogs()) {
                Context c = g.getContext();
                while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
                if (c == a && g.isShowing()) return false;
            }
            return true;
        });
    }

    private static View onScreen(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id && v.getGlobalVisibleRect(new Rect())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = onScreen(((ViewGroup) v).getChildAt(i), id);
            if (r != null) return r;
        }
        return null;
    }

    private static View find(View v, String text, int[] n) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())) && n[0]-- == 0) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), text, n);
                if (r != null) return r;
            }
        }
        return null;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
