package cn.edu.brarador.cqutprint.wallet;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.edu.brarador.cqutprint.Finger;
import cn.edu.brarador.cqutprint.SignIn;
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity;
import cn.edu.brarador.cqutprint.module.home.view.SplashActivity;
import standin.printservice.PrintService;
import standin.printservice.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the print-service stand-in: starts the stand-in and points
 * the app at it, signs a user in through the screens, starts the app from SplashActivity,
 * follows the activities it starts, and waits for the app's background requests.
 */
public final class AppDriver {
    /** The phone that signs in at the app's next start, if any. */
    private String toSignIn;
    public final PrintService service;
    /** The activity shown last (its text goes into a timeout's message). */
    static Activity shown;
    public final Application app;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    private AppDriver(PrintService service) {
        this.service = service;
        this.app = RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in and points the app at it (System property cqutprint.server). */
    public static AppDriver start() throws IOException {
        if (System.getenv("WALLET_VERBOSE") != null) {
            System.setProperty("standin.printservice.verbose", "true");
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        PrintService service = new PrintService();
        System.setProperty("cqutprint.server", service.start());
        return new AppDriver(service);
    }

    public void stop() {
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        service.stop();
        System.clearProperty("cqutprint.server");
        cn.edu.brarador.cqutprint.utils.gaode.LocationManager.getInstance().stopLocation();
    }

    public User user(String phone) {
        return service.state().userByPhone(phone);
    }

    /** The phone signs in through the screens at the app's next start. */
    public void login(String phone) {
        toSignIn = phone;
    }

    /** Starts the app at SplashActivity and follows it to MainNewActivity. */
    public MainNewActivity startApp() {
        return startApp(new Intent(app, SplashActivity.class));
    }

    /** A start where a phone is to sign in goes through the sign-in, past the main screen's first guide. */
    public MainNewActivity startApp(Intent splashIntent) {
        if (toSignIn != null) {
            String phone = toSignIn;
            toSignIn = null;
            MainNewActivity main = SignIn.pastGuide(SignIn.fromSplash(phone, service, splashIntent, controllers));
            shown = main;
            return main;
        }
        Activity splash = launch(SplashActivity.class, splashIntent);
        Intent[] main = new Intent[1];
        long end = System.currentTimeMillis() + 20000;
        while (main[0] == null) {
            SignIn.runStartedAdService();
            idle();
            for (Intent i = shadowOf(splash).getNextStartedActivity(); i != null && main[0] == null;
                 i = shadowOf(splash).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(MainNewActivity.class.getName())) main[0] = i;
            }
            if (main[0] != null) break;
            if (System.currentTimeMillis() > end) fail("the splash screen did not go on to MainNewActivity");
            sleep(30);
            advance(200);
        }
        MainNewActivity activity = launch(MainNewActivity.class, main[0]);
        idle();
        return SignIn.pastGuide(activity);
    }

    /** Builds and shows an activity the app started (or a test starts). */
    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        if (toSignIn != null) startApp();
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        shown = c.get();
        idle();
        return c.get();
    }

    /** The next activity the given one started, of the given type, shown. */
    public <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            idle();
            Intent n = shadowOf(from).getNextStartedActivity();
            while (n != null && !n.getComponent().getClassName().equals(type.getName())) {
                n = shadowOf(from).getNextStartedActivity();
            }
            next = n;
            if (next == null) sleep(20);
        }
        if (next == null) fail(from.getClass().getSimpleName() + " did not start " + type.getSimpleName());
        return launch(type, next);
    }

    /** The started-activity intent of the given type, without showing it. */
    public Intent startedIntent(Activity from, Class<?> type) {
        for (int i = 0; i < 200; i++) {
            idle();
            Intent n = shadowOf(from).getNextStartedActivity();
            while (n != null) {
                if (n.getComponent() != null && n.getComponent().getClassName().equals(type.getName())) return n;
                n = shadowOf(from).getNextStartedActivity();
            }
            sleep(20);
        }
        fail(from.getClass().getSimpleName() + " did not start " + type.getSimpleName());
        return null;
    }

    /** The next intent the activity started (any kind, e.g. a picker). */
    public Intent nextStarted(Activity from) {
        for (int i = 0; i < 200; i++) {
            idle();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) return next;
            sleep(20);
        }
        fail(from.getClass().getSimpleName() + " started nothing");
        return null;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock on and runs what became due. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper, with short real waits for the app's background threads, until cond holds. */
    public static void until(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // lets the looper run what is due, frames (layout) included
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + (shown == null ? "" : "; " + shown.getClass().getSimpleName()
                        + " shows: " + text(shown).replace('\n', '|') + " toast: " + toast()));
            }
            sleep(25);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Fails unless the title bar (the bar with this id) is seen at the top of the screen's content. */
    public static void barOnTop(Activity a, int bar) {
        int[] top = new int[2];
        int[] at = new int[2];
        a.findViewById(android.R.id.content).getLocationInWindow(top);
        Finger.reach(a.findViewById(bar)).getLocationInWindow(at);
        assertEquals(a.getClass().getSimpleName() + "'s title bar stands below the top by", 0, at[1] - top[1]);
    }

    /** The fragment of that type the activity shows (also inside its fragments), or null. */
    public static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static <F extends Fragment> F find(List<Fragment> fragments, Class<F> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
            if (f.isAdded()) {
                F inner = find(f.getChildFragmentManager().getFragments(), type);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    /**
     * All the visible text under the view, one piece a line. The rows of a list are read through its
     * adapter, each row bound to a fresh view, so rows below the screen count too.
     */
    public static String text(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) sb.append(t).append('\n');
        }
        if (v instanceof androidx.recyclerview.widget.RecyclerView) {
            androidx.recyclerview.widget.RecyclerView rv = (androidx.recyclerview.widget.RecyclerView) v;
            androidx.recyclerview.widget.RecyclerView.Adapter a = rv.getAdapter();
            // a ViewPager2's pages are fragments: their shown views are read as they are
            if (a != null && !(a instanceof androidx.viewpager2.adapter.FragmentStateAdapter)) {
                for (int i = 0; i < a.getItemCount(); i++) {
                    try {
                        androidx.recyclerview.widget.RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
                        if (h.itemView.getParent() != null) continue; // a shared header view already shown
                        a.bindViewHolder(h, i);
                        collect(h.itemView, sb);
                    } catch (RuntimeException e) {
                        // a row that can't be bound alone
                    }
                }
                return;
            }
        }
        if (v instanceof android.widget.AdapterView && ((android.widget.AdapterView) v).getAdapter() != null) {
            android.widget.Adapter a = ((android.widget.AdapterView) v).getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                try {
                    collect(a.getView(i, null, (ViewGroup) v), sb);
                } catch (RuntimeException e) {
                    // a row that can't be shown alone
                }
            }
            return;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    public static String text(Activity a) {
        return text(a.getWindow().getDecorView());
    }

    /** The text the dialog fragment with that tag shows, or "" when it is not shown. */
    public static String dialogText(FragmentActivity activity, String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (!(f instanceof androidx.fragment.app.DialogFragment)) return "";
        androidx.fragment.app.DialogFragment d = (androidx.fragment.app.DialogFragment) f;
        if (d.getDialog() != null && d.getDialog().getWindow() != null) return text(d.getDialog().getWindow().getDecorView());
        return d.getView() == null ? "" : text(d.getView());
    }

    /** The text of the latest toast, or "". */
    public static String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? "" : t.toString();
    }

    /**
     * The view showing exactly this text under root; a row of a RecyclerView is scrolled into view
     * first. Fails when there is none.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static View shownWithText(View root, String text) {
        View v = viewWithText(root, text);
        if (v != null) return v;
        for (androidx.recyclerview.widget.RecyclerView rv : recyclers(root, new ArrayList<>())) {
            androidx.recyclerview.widget.RecyclerView.Adapter a = rv.getAdapter();
            if (a == null) continue;
            for (int i = 0; i < a.getItemCount(); i++) {
                try {
                    androidx.recyclerview.widget.RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
                    if (h.itemView.getParent() != null) continue;
                    a.bindViewHolder(h, i);
                    if (viewWithText(h.itemView, text) == null) continue;
                } catch (RuntimeException e) {
                    continue;
                }
                rv.scrollToPosition(i);
                until("row " + text, () -> viewWithText(rv, text) != null);
                return viewWithText(rv, text);
            }
        }
        fail("no view shows " + text);
        return null;
    }

    private static List<androidx.recyclerview.widget.RecyclerView> recyclers(View v, List<androidx.recyclerview.widget.RecyclerView> out) {
        if (v instanceof androidx.recyclerview.widget.RecyclerView) out.add((androidx.recyclerview.widget.RecyclerView) v);
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) recyclers(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** The view showing exactly this text under root, or null. */
    public static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = viewWithText(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }
}
