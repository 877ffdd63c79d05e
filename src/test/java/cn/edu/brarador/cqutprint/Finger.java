package cn.edu.brarador.cqutprint;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

/** Taps as a finger does: only on a view that is shown and has a size on the screen. */
public final class Finger {
    private Finger() {
    }

    /** Fails unless a finger can reach the view: shown (it and all its parents visible, attached) and not 0 px. */
    public static View reach(View v) {
        String name = v.getClass().getSimpleName();
        try {
            name = v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException noName) {
            // a view without a resource id keeps its class name
        }
        assertTrue(name + " is not shown", v.isShown());
        assertTrue(name + " measures " + v.getWidth() + "x" + v.getHeight() + " px", v.getWidth() > 0 && v.getHeight() > 0);
        return v;
    }

    public static boolean tap(View v) {
        return reach(v).performClick();
    }

    /** Puts a finger on the middle of the view, moves it dy px (up when negative) in ten steps and lifts it. */
    public static void drag(View v, int dy) {
        drag(v, 0, dy, 0);
    }

    /** As drag(v, dy), moving dx px across too, after holding the finger still for holdMs (a long press). */
    public static void drag(View v, int dx, int dy, long holdMs) {
        int[] at = new int[2];
        reach(v).getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            if (i == 1 && holdMs > 0) org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(holdMs));
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(i, 10) / 10f;
            MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis() + i * 16, action, x + dx * f, y + dy * f, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE ...) of the alert dialog shown last. */
    public static boolean tapLatestDialog(int which) {
        return tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which));
    }
}
