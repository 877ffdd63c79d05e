/*
 * Converts dp to pixels through the screen's display metrics.
 */
package cn.edu.brarador.cqutprint.uilib.badgeview.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * 辅助工具类
 */

public class ViewUtils {

    public static float dpToPx(Context context, float dpValue) {
        float result = 0;
        // Zero or negative input returns 0 at once, before context is touched.
        if (dpValue <= 0) {
            return result;
        }
        result = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
        return result;
    }
}
