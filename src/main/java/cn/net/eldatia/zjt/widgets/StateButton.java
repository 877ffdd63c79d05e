/*
 * Builds the button background in code as a state list of three round-cornered colour fills for
 * disabled, pressed and normal, and sets per-state text colours through DrawableUtil; the corner
 * radius is fixed at construction as 4 dp in pixels.
 */
package cn.net.eldatia.zjt.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import cn.net.eldatia.zjt.utils.DrawableUtil;

/**
 * Button whose background and text colours are set in code for its normal, pressed and disabled
 * states. The background has round corners.
 */
public class StateButton extends AppCompatButton {
    private float radius;

    public StateButton(Context context) {
        this(context, null);
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp converted with the screen density, e.g. 8 px at density 2.
        radius = 4 * context.getResources().getDisplayMetrics().density;
    }

    public void setStateBackgroundColor(int normal, int pressed, int unable) {
        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable uses the first entry whose states match, so disabled is listed
        // before pressed, and the empty set, which matches every state, must come last.
        drawable.addState(new int[]{-android.R.attr.state_enabled}, round(unable));
        drawable.addState(new int[]{android.R.attr.state_pressed}, round(pressed));
        drawable.addState(new int[]{}, round(normal));
        setBackground(drawable);
    }

    public void setStateTextColor(int normal, int pressed, int unable) {
        setTextColor(DrawableUtil.createStateColorList(normal, pressed, unable));
    }

    private GradientDrawable round(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
