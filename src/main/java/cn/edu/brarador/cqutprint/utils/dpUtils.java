package cn.edu.brarador.cqutprint.utils;

import android.content.Context;

public class dpUtils {

    /**
     * dp to px, rounded to the nearest pixel: 10 dp at density 3.0 gives 30.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The screen's physical dots per inch across, so a length in inches times this gives pixels
     * (the ID-card frame is drawn from inch sizes this way).
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().xdpi;
    }
}
