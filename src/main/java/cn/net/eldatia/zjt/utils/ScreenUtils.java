package cn.net.eldatia.zjt.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Screen size and the reading pages' dark mode.
 */
public class ScreenUtils {
    private static final String DARK_OVERLAY = "zjt_dark_overlay";

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Keeps the choice in the "config" preferences ("isDark"), where every page reads it on
     * resume, and dims the page with a dark layer over its content, or takes the layer away.
     */
    public static void applyDarkMode(Activity activity, boolean dark) {
        activity.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("isDark", dark).apply();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        View overlay = content.findViewWithTag(DARK_OVERLAY);
        if (dark && overlay == null) {
            overlay = new View(activity);
            overlay.setTag(DARK_OVERLAY);
            overlay.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
            overlay.setClickable(false);
            overlay.setFocusable(false);
            content.addView(overlay, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (!dark && overlay != null) {
            content.removeView(overlay);
        } else if (overlay != null) {
            overlay.bringToFront();
        }
    }
}
