package cn.edu.brarador.cqutprint.module.myorder2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.edu.brarador.cqutprint.Finger;
import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.SignIn;
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity;
import cn.edu.brarador.cqutprint.module.myorder2.view.MyOrderFragment;
import cn.edu.brarador.cqutprint.module.print.view.OrderFragment;
import cn.edu.brarador.cqutprint.module.scanQRCode.view.ZxingCaptureActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;


import standin.printservice.Orders;
import standin.printservice.PrintService;
import standin.printservice.State;
import standin.printservice.User;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app from its start against the print-service stand-in, for the order and scan tests: the
 * server, signing in through the splash and SMS login screens, orders in the shared store (as the
 * printing screens leave them), scanning a QR image, and waiting for the app's requests.
 */
public final class OrdersApp {
    public static final String PHONE = "13800000001";

    public final PrintService server;
    public final State state;
    public final User user;
    public final Orders orders;
    public MainNewActivity main;

    private OrdersApp() throws Exception {
        server = new PrintService();
        System.setProperty("cqutprint.server", server.start());
        state = server.state();
        user = state.userByPhone(PHONE);
        orders = state.area(Orders.class);
        synchronized (state) {
            user.points = 3000;
            // the app's clock here runs many times faster than the stand-in's: terminals print fast
            orders.data().getAsJsonObject("printing").addProperty("prepare_ms", 200);
            orders.data().getAsJsonObject("printing").addProperty("page_ms", 50);
        }
    }

    /** Starts the stand-in and the app, where the user signs in through the screens and closes the main screen's first guide. */
    public static OrdersApp start() throws Exception {
        OrdersApp app = new OrdersApp();
        peeked = null;
        app.main = SignIn.as(PHONE, app.server, app.shown);
        return app;
    }

    public void stop() {
        // destroyed screens leave the app-wide event bus, so none of them reacts in a later test
        for (org.robolectric.android.controller.ActivityController<?> c : shown) {
            try {
                if (!c.get().isDestroyed()) c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed
            }
        }
        server.stop();
        System.clearProperty("cqutprint.server");
    }

    // ------------------------------------------------------------------ waiting and screens

    /** Runs the main looper (advancing its clock) and lets the stand-in answer until cond holds. */
    public static void waitUntil(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits a while of the app's clock (requests answered, delayed posts run). */
    public static void settle(int millis) {
        for (int i = 0; i < millis / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static Intent peeked;
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> shown = new java.util.ArrayList<>();

    private static boolean peek(Class<? extends Activity> type) {
        if (peeked == null) peeked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return peeked != null && peeked.getComponent() != null && peeked.getComponent().getClassName().equals(type.getName());
    }

    /** Waits for the app to start an activity of the type and brings it up (others started on the way are skipped). */
    public <T extends Activity> T next(Class<T> type) {
        waitUntil(type.getSimpleName(), () -> {
            if (peek(type)) return true;
            if (peeked != null) peeked = null;
            return false;
        });
        Intent intent = peeked;
        peeked = null;
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        shown.add(c);
        T activity = c.get();
        settle(300);
        return activity;
    }

    /** The latest toast's text. */
    public static String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? "" : t.toString();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A fragment shown in the activity (at any depth) that matches. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type, java.util.function.Predicate<T> which) {
        List<FragmentManager> managers = new ArrayList<>();
        managers.add(a.getSupportFragmentManager());
        for (int i = 0; i < managers.size(); i++) {
            for (Fragment f : managers.get(i).getFragments()) {
                if (type.isInstance(f) && which.test((T) f)) return (T) f;
                if (f.isAdded()) managers.add(f.getChildFragmentManager());
            }
        }
        return null;
    }

    public static <T> T await(String what, Supplier<T> value) {
        Object[] box = new Object[1];
        waitUntil(what, () -> (box[0] = value.get()) != null);
        @SuppressWarnings("unchecked") T t = (T) box[0];
        return t;
    }

    // ------------------------------------------------------------------ my orders

    /** The orders page of the status (tab 1..4 = status 2, 7, 1, 4), loaded. */
    public MyOrderFragment page(int tab, int status, int count) {
        Finger.tap(main.findViewById(R.id.canteen));
        settle(300);
        OrderFragment orders = await("the orders tab", () -> fragment(main, OrderFragment.class, f -> f.getView() != null));
        TabLayout tabs = orders.getView().findViewById(R.id.tab_layout);
        Finger.tap(tabs.getTabAt(tab).view);
        MyOrderFragment page = await("the page", () -> fragment(main, MyOrderFragment.class,
                f -> f.isResumed() && f.getArguments().getInt("status") == status));
        waitUntil(count + " orders", () -> rows(page) == count);
        return page;
    }

    public static int rows(MyOrderFragment page) {
        int n = 0;
        while (page.getPresenter().getOrderItem(n) != null) n++;
        return n;
    }

    public static ExpandableListView list(MyOrderFragment page) {
        return page.getView().findViewById(R.id.expandableListView);
    }

    /** The order's own row (its number, delete button) at the position, as the list shows it on the screen. */
    public static View orderRow(MyOrderFragment page, int position) {
        return shown(list(page), ExpandableListView.getPackedPositionForGroup(position));
    }

    /** The last file row of the order at the position, as the list shows it on the screen. */
    public static View lastRow(MyOrderFragment page, int position) {
        ExpandableListView list = list(page);
        int last = list.getExpandableListAdapter().getChildrenCount(position) - 1;
        return shown(list, ExpandableListView.getPackedPositionForChild(position, last));
    }

    /** The row at the packed position as the list shows it on the screen. */
    public static View shown(ExpandableListView list, long packed) {
        int flat = list.getFlatListPosition(packed);
        if (flat < list.getFirstVisiblePosition() || flat > list.getLastVisiblePosition()) {
            // the user scrolls the list to the row
            list.setSelection(flat);
            settle(200);
        }
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    public static void confirm(MyOrderFragment page, String tag) {
        DialogFragment d = await(tag, () -> (DialogFragment) page.requireFragmentManager().findFragmentByTag(tag));
        settle(100);
        Finger.tap(d.getDialog().findViewById(R.id.tvConfirm));
        settle(300);
    }

    // ------------------------------------------------------------------ scanning

    private long lastScan;

    /** Opens the scanner from the home screen's scan button. */
    public ZxingCaptureActivity scanner() {
        // the scan button takes one tap in two seconds
        long wait = lastScan + 2100 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        lastScan = System.currentTimeMillis();
        Finger.tap(main.findViewById(R.id.home));
        settle(200);
        Finger.tap(main.findViewById(R.id.to_print));
        return next(ZxingCaptureActivity.class);
    }

    /** Shows the scanner a QR image of the text, as the camera would. */
    public static void scan(ZxingCaptureActivity scanner, String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] px = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) px[y * m.getWidth() + x] = m.get(x, y) ? 0xff000000 : 0xffffffff;
        }
        Bitmap frame = Bitmap.createBitmap(px, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        CaptureFragment capture = (CaptureFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.fl_my_container);
        capture.decodeFrame(frame);
        settle(200);
    }

    // ------------------------------------------------------------------ orders in the shared store

    /** A file in the app's Article shape. */
    public static JsonObject file(int fileId, String name, int pages, int copies, boolean colour) {
        JsonObject a = new JsonObject();
        a.addProperty("file_id", fileId);
        a.addProperty("filename", name);
        a.addProperty("extention", name.substring(name.lastIndexOf('.') + 1));
        a.addProperty("total_pages", pages);
        a.addProperty("totalpages", pages);
        a.addProperty("copies", copies);
        a.addProperty("iscolorful", colour ? 1 : 0);
        a.addProperty("isduplexpage", 0);
        a.addProperty("pages2page", 1);
        a.addProperty("paper_type", "A4");
        a.addProperty("print_service_id", 1);
        return a;
    }

    /** An order of the user at the school, priced and paid with points, as the printing screens leave it. */
    public Orders.Order paidOrder(int schoolId, JsonObject... files) {
        synchronized (state) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject f : files) list.add(f);
            orders.price(schoolId, list);
            Orders.Order o = orders.newOrder(user, schoolId, Orders.TYPE_CLOUD, list);
            if (!orders.payWithPoints(user, o)) fail("too few points");
            return o;
        }
    }

    /** A paid order printed at the terminal (the job run to its end). */
    public Orders.Order printedOrder(int schoolId, String machineName, JsonObject... files) {
        Orders.Order o = paidOrder(schoolId, files);
        synchronized (state) {
            orders.print(o, machineName, schoolId, 1000);
        }
        waitUntil("the print job", () -> {
            synchronized (state) {
                return orders.order(o.id).status == Orders.PRINTED;
            }
        });
        return o;
    }

    public int status(Orders.Order o) {
        synchronized (state) {
            return orders.order(o.id).status;
        }
    }

    public int points() {
        synchronized (state) {
            return user.points;
        }
    }
}
