package cn.edu.brarador.cqutprint.module.print;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.edu.brarador.cqutprint.SignIn;
import cn.edu.brarador.cqutprint.di.application.AppApplication;
import cn.edu.brarador.cqutprint.module.print.view.ToPrintListFragment;
import standin.printservice.Orders;
import standin.printservice.PrintService;
import standin.printservice.User;

/**
 * Starts the print-service stand-in, points the app at it, and before the first screen a test opens
 * signs its known user (13800000001, school 1001) in through the screens.
 */
public abstract class PrintTestSupport {
    protected PrintService server;
    protected User user;
    private boolean signedIn;
    protected final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        if (Boolean.getBoolean("print.test.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        // Each test is a fresh app process: the app-wide location client an earlier test started (a home
        // tab that got no fix keeps it running) belongs to that test's application and would be reused.
        cn.edu.brarador.cqutprint.utils.gaode.LocationManager.getInstance().stopLocation();
        server = new PrintService();
        String base = server.start();
        System.setProperty("cqutprint.server", base);
        user = server.state().userByPhone("13800000001");
    }

    @After
    public void stopServer() {
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        server.stop();
        System.clearProperty("cqutprint.server");
    }

    /** The phone may locate, and is on the campus: terminals are listed by distance. */
    protected static void locatedNearTheCampus() {
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = app().getSystemService(LocationManager.class);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(29.5300);
        fix.setLongitude(106.5100);
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    protected static AppApplication app() {
        return (AppApplication) RuntimeEnvironment.getApplication();
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        if (!signedIn) {
            // before the first screen a test opens, the user signs in through the screens
            SignIn.as(user.phone, server, controllers);
            signedIn = true;
        }
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    protected static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** What a failed await reports (set by a test). */
    protected static java.util.function.Supplier<Object> lastState;

    /** Runs the main looper until the condition holds (network answers come on other threads). */
    protected static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Boolean ok;
            try {
                ok = condition.call();
            } catch (RuntimeException e) {
                ok = false;
            }
            if (Boolean.TRUE.equals(ok)) return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting for " + what + (lastState == null ? "" : " (" + lastState.get() + ")"));
    }

    /** The activity the given one started last (its intent), or null. */
    protected static Intent started(Activity a) {
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    protected List<Orders.ToPrint> toPrint() {
        return server.state().area(Orders.class).toPrintList(user);
    }

    /** A small PDF of n pages in the shared storage, as a file the phone holds. */
    protected static File pdf(String name, int pages) throws Exception {
        StringBuilder s = new StringBuilder("%PDF-1.4\n1 0 obj<</Type /Catalog /Pages 2 0 R>>endobj\n2 0 obj<</Type /Pages /Count ")
                .append(pages).append(">>endobj\n");
        for (int i = 0; i < pages; i++) s.append(3 + i).append(" 0 obj<</Type /Page /Parent 2 0 R>>endobj\n");
        s.append("%% ").append(name).append("\n%%EOF\n");
        File dir = new File(Environment.getExternalStorageDirectory(), "Documents");
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(s.toString().getBytes(StandardCharsets.ISO_8859_1));
        }
        return f;
    }

    /**
     * Puts a PDF of n pages on the user's to-print list the way an upload does: OSS credentials,
     * a signed PUT to the file store with the upload callback. Returns the file_id.
     */
    protected int seed(String name, int pages) throws Exception {
        String base = System.getProperty("cqutprint.server");
        okhttp3.OkHttpClient http = new okhttp3.OkHttpClient();
        String token = server.state().openSession(user);
        okhttp3.Response r = http.newCall(new okhttp3.Request.Builder().url(base + "/common/osssts")
                .header("Cookie", "access_token=" + token).build()).execute();
        com.google.gson.JsonObject cr = com.google.gson.JsonParser.parseString(r.body().string()).getAsJsonObject()
                .getAsJsonObject("body").getAsJsonObject("Credentials");
        String bucket = cr.get("bucket").getAsString();
        String key = cr.get("oss_upload_directory").getAsString() + name;
        byte[] bytes = java.nio.file.Files.readAllBytes(pdf(name, pages).toPath());
        String cb = b64("{\"callbackUrl\":\"" + cr.get("oss_callback_url_toprintorder").getAsString()
                + "\",\"callbackBodyType\":\"application/json\",\"callbackBody\":\"{\\\"user_id\\\":${x:user_id},"
                + "\\\"filename\\\":${x:filename},\\\"origin_ossaddress\\\":${object},"
                + "\\\"print_service_type_code\\\":${x:print_service_type_code}}\"}");
        String vars = b64("{\"x:user_id\":\"" + user.id + "\",\"x:filename\":\"" + name + "\",\"x:print_service_type_code\":\"1\"}");
        String date = "Thu, 17 Dec 2026 05:00:00 GMT";
        String sts = "PUT\n\napplication/octet-stream\n" + date + "\nx-oss-callback:" + cb + "\nx-oss-callback-var:" + vars
                + "\nx-oss-security-token:" + cr.get("SecurityToken").getAsString() + "\n/" + bucket + "/" + key;
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
        mac.init(new javax.crypto.spec.SecretKeySpec(cr.get("AccessKeySecret").getAsString().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String sig = java.util.Base64.getEncoder().encodeToString(mac.doFinal(sts.getBytes(StandardCharsets.UTF_8)));
        okhttp3.Response put = http.newCall(new okhttp3.Request.Builder().url(base + "/" + bucket + "/" + key)
                .header("Date", date).header("x-oss-callback", cb).header("x-oss-callback-var", vars)
                .header("x-oss-security-token", cr.get("SecurityToken").getAsString())
                .header("Authorization", "OSS " + cr.get("AccessKeyId").getAsString() + ":" + sig)
                .put(okhttp3.RequestBody.create(bytes, okhttp3.MediaType.get("application/octet-stream"))).build()).execute();
        com.google.gson.JsonObject answer = com.google.gson.JsonParser.parseString(put.body().string()).getAsJsonObject();
        return answer.getAsJsonObject("body").get("file_id").getAsInt();
    }

    private static String b64(String s) {
        return java.util.Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** Lays the list's rows out, those it has been told of updated. */
    protected static void layOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
    }

    /** The laid-out row of the list that shows the text. */
    protected static View row(RecyclerView rv, String text) {
        layOut(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (shows(rv.getChildAt(i), text)) return rv.getChildAt(i);
        }
        return null;
    }

    /** The to-print list's fragment once it has its view, or null. */
    protected static ToPrintListFragment toPrintList(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof ToPrintListFragment && f.getView() != null) {
                return (ToPrintListFragment) f;
            }
            ToPrintListFragment inner = toPrintList(f.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }

    /** Whether some visible text view under the root shows text containing s. */
    protected static boolean shows(View root, String s) {
        if (root == null || root.getVisibility() != View.VISIBLE) return false;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(s)) return true;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) if (shows(g.getChildAt(i), s)) return true;
        }
        return false;
    }
}
