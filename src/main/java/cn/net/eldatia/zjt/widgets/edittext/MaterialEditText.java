/*
 * Adds nothing to AppCompatEditText beyond its two constructors, so its look and behaviour come
 * from the base class and layout attributes.
 */
package cn.net.eldatia.zjt.widgets.edittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Text field of the payment page.
 */
public class MaterialEditText extends AppCompatEditText {

    public MaterialEditText(Context context) {
        super(context);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
