/*
 * Starts the app's launcher activity under Robolectric with native graphics, with a local
 * PrintService's address in the cqutprint.server property, and reports what a user would see.
 * After letting the splash screen run, it follows the first activity the splash started, if any.
 * It then prints the visible text of that screen and of the dialogs still showing, and renders the
 * window to a 720x1280 PNG. The server is stopped in a finally block, even when a step fails.
 */
package cn.edu.brarador.cqutprint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.edu.brarador.cqutprint.module.home.view.SplashActivity;
import standin.printservice.PrintService;

/**
 * The start command (README): the launcher activity under Robolectric, the app's host here, against the
 * print-service stand-in on 127.0.0.1. Prints the visible text of the screen the start reaches and writes
 * target/start.png. Not a test: run it with
 * mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        PrintService server = new PrintService();
        // The property is set before any activity is built, so the app's first request can already
        // read the address start() returned.
        System.setProperty("cqutprint.server", server.start());
        try {
            // These permissions are granted up front, so permission checks pass without a runtime
            // prompt.
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                    android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA);
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Each of the twenty rounds sleeps 100 ms of real time and advances the looper 500 ms.
            // That gives background threads 2 s of wall clock and the splash's delayed posts 10 s
            // of main-thread time.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            }
            Activity shown = splash;
            // Robolectric only records a started activity. Only the first recorded intent is
            // followed, and null leaves the splash as the screen.
            android.content.Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                System.out.println("[start] " + splash.getClass().getSimpleName() + " started " + next.getComponent().getClassName());
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                // The next screen is built from the recorded intent so that its extras arrive, and
                // the 2 s idle lets its posted work run.
                shown = Robolectric.buildActivity(cls, next).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            }
            View root = shown.getWindow().getDecorView();
            System.out.println("[start] screen: " + shown.getClass().getName());
            printText(root);
            // The shadow list keeps dialogs after they close, so only those still showing are
            // printed.
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (d.isShowing()) {
                    System.out.println("[start] dialog:");
                    printText(d.getWindow().getDecorView());
                }
            }
            // Measuring and laying out at exactly 720x1280 gives the view tree the bitmap's size
            // before it is drawn.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            File png = new File("target/start.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[start] picture: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void printText(View v) {
        // A view that is INVISIBLE or GONE is skipped along with its whole subtree. TextViews with
        // empty text print nothing.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("[start]   " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printText(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
