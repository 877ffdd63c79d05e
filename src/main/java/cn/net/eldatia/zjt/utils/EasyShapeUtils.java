package cn.net.eldatia.zjt.utils;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Gives a view a plain rounded background.
 */
public class EasyShapeUtils {

    public static void setRoundBackground(View view, int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        view.setBackground(drawable);
    }

    public static void setRoundStrokeBackground(View view, int color, float radius, int strokeColor, int strokeWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        drawable.setStroke(strokeWidth, strokeColor);
        view.setBackground(drawable);
    }

    /**
     * @param radii eight values, x and y for the top-left, top-right, bottom-right and
     *              bottom-left corners
     */
    public static void setRadiiBackground(View view, int color, float[] radii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadii(radii);
        view.setBackground(drawable);
    }
}
