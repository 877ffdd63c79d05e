/*
 * Tints the switch thumb and track in code, with one colour for the checked state and fixed
 * defaults otherwise.
 */
package cn.net.eldatia.zjt.widgets.switchbutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * On/off switch whose "on" colour is set in code.
 */
public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTintColor(int color) {
        // The checked state is listed first because the empty set matches every state; when
        // unchecked, the thumb is white and the track light grey.
        int[][] states = {{android.R.attr.state_checked}, {}};
        setThumbTintList(new ColorStateList(states, new int[]{color, Color.WHITE}));
        setTrackTintList(new ColorStateList(states, new int[]{color, Color.LTGRAY}));
    }
}
