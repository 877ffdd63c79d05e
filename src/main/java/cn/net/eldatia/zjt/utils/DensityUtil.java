/*
 * Converts dp and sp to pixels through the display metrics.
 */
package cn.net.eldatia.zjt.utils;

import android.content.Context;

/**
 * dp / sp to pixel conversion.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 3dp at density 1.5 is 4.5, plus 0.5 gives
        // 5 rather than 4.
        return (int) (dp * density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + 0.5f);
    }
}
