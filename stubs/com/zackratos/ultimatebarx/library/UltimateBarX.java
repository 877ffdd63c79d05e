// Stand-in for UltimateBarX (early library API, not served): the members this app calls.
package com.zackratos.ultimatebarx.library;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar (STATUS_BAR) or the navigation bar (NAVIGATION_BAR) of an activity:
 * create(type).bgColor(..).fitWindow(..).light(..).apply(activity).
 */
public class UltimateBarX {
    public static final int STATUS_BAR = 0;
    public static final int NAVIGATION_BAR = 1;

    private final int type;
    private int bgColor = Color.BLACK;
    private boolean fitWindow = true;
    private boolean light;
    private boolean transparent;

    private UltimateBarX(int type) {
        this.type = type;
    }

    public static UltimateBarX create(int type) {
        return new UltimateBarX(type);
    }

    public UltimateBarX bgColor(int color) {
        this.bgColor = color;
        this.transparent = false;
        return this;
    }

    /** Whether the content stays clear of the bar (true) or is drawn under it (false). */
    public UltimateBarX fitWindow(boolean fitWindow) {
        this.fitWindow = fitWindow;
        return this;
    }

    /** Light bar: dark icons on it. */
    public UltimateBarX light(boolean light) {
        this.light = light;
        return this;
    }

    /** A see-through bar with the content drawn under it. */
    public UltimateBarX transparent() {
        this.transparent = true;
        this.fitWindow = false;
        this.bgColor = Color.TRANSPARENT;
        return this;
    }

    public void apply(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (type == NAVIGATION_BAR) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setNavigationBarColor(bgColor);
            flags = set(flags, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
            flags = set(flags, View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION, !fitWindow);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(bgColor);
            flags = set(flags, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
            flags = set(flags, View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, !fitWindow);
        }
        decor.setSystemUiVisibility(flags);
        ViewGroup content = (ViewGroup) decor.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fitWindow);
        }
    }

    private static int set(int flags, int bits, boolean on) {
        return on ? flags | bits : flags & ~bits;
    }
}
