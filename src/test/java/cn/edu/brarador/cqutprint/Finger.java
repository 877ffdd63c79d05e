package cn.edu.brarador.cqutprint;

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

    /** Taps a button (DialogInterface.BUTTON_POSITIVE ...) of the alert dialog shown last. */
    public static boolean tapLatestDialog(int which) {
        return tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which));
    }
}
