/*
 * Gives the display width and height in pixels from the display metrics of the context's
 * resources.
 */
package cn.edu.brarador.cqutprint.utils;

import android.content.Context;

public class ScreenUtils {

    public static int widthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int heightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
