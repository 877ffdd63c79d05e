/*
 * Keeps a grey dot in the end compound-drawable slot only while the field has focus and holds
 * text; the focus and text listeners both update it. A touch released within the dot's horizontal
 * area clears the text. onTouchEvent checks this only while the dot is in place, so a field
 * without the dot handles touches normally.
 */
package cn.edu.brarador.cqutprint.uilib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText with a clear button at its end, shown while it has focus and text; tapping the
 * button empties the field.
 */
public class ClearEditText extends AppCompatEditText {
    private Drawable clearDrawable;
    /**
     * Mirrors the focus state. The text listener reads it, so text set while the field is
     * unfocused does not bring up the icon.
     */
    private boolean hasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.parseColor("#BDBDBD"));
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        // Bounds must be set by hand, because setCompoundDrawables draws with the drawable's own
        // bounds rather than its intrinsic size. The dot is 16 dp.
        dot.setBounds(0, 0, size, size);
        clearDrawable = dot;
        setClearIconVisible(false);
        setOnFocusChangeListener((v, focused) -> {
            hasFocus = focused;
            // Gaining focus shows the icon only if text is present, while losing focus always
            // hides it.
            setClearIconVisible(focused && getText() != null && getText().length() > 0);
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (hasFocus) {
                    setClearIconVisible(s.length() > 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the end slot. It is null while the icon is hidden, so touches then go
        // straight to the normal handling.
        Drawable end = getCompoundDrawables()[2];
        if (end != null && event.getAction() == MotionEvent.ACTION_UP && isEnabled()) {
            // The icon area runs from the left edge of the end padding to the start of the plain
            // right padding. For example, with width 300, paddingRight 10 and total right padding
            // 58, x must lie between 242 and 290.
            boolean onIcon = event.getX() > getWidth() - getTotalPaddingRight()
                    && event.getX() < getWidth() - getPaddingRight();
            if (onIcon) {
                // Clearing fires onTextChanged, which hides the icon while the field is focused.
                // Returning true keeps this release from reaching the EditText's own handling.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // The other three compound drawables are passed back unchanged, so only the end slot
        // changes.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }
}
