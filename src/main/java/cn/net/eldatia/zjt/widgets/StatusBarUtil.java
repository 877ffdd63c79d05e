/*
 * Static helpers: one paints the status bar in a darkened, opaque colour, the other reads the
 * system status bar height.
 */
package cn.net.eldatia.zjt.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and height.
 */
public class StatusBarUtil {

    /**
     * @param alpha how much the colour is darkened, 0 (not at all) to 255 (black)
     */
    public static void setColor(Activity activity, int color, int alpha) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Each channel is scaled by keep; colour (200, 100, 50) with alpha 51 gives keep 0.8 and
        // (160, 80, 40). Color.rgb makes the result opaque.
        float keep = 1 - alpha / 255f;
        window.setStatusBarColor(Color.rgb((int) (Color.red(color) * keep), (int) (Color.green(color) * keep),
                (int) (Color.blue(color) * keep)));
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the system has no such dimension resource.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
