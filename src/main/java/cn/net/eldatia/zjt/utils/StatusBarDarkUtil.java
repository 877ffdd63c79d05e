package cn.net.eldatia.zjt.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Dark or light icons in the status bar.
 */
public class StatusBarDarkUtil {

    /**
     * @param dark true for dark icons on a light bar (Android 6 and later)
     */
    public static void setStatusBarDark(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
