/*
 * A single-line text field whose only input filter drops every character that is not a letter or
 * digit, whether typed or pasted.
 */
package cn.net.eldatia.zjt.widgets.edittext;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Field for a coupon or verification code: one line, letters and digits only.
 */
public class VerificationCodeEditText extends AppCompatEditText {

    public VerificationCodeEditText(Context context) {
        this(context, null);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        // setFilters replaces any filters set from XML, such as a maxLength limit.
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest,
                                       int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    if (Character.isLetterOrDigit(source.charAt(i))) {
                        kept.append(source.charAt(i));
                    }
                }
                // Returning null keeps the input unchanged; otherwise the kept characters replace
                // it, so pasting "ab-12" inserts "ab12". Character.isLetterOrDigit also accepts
                // non-Latin letters and digits.
                return kept.length() == end - start ? null : kept;
            }
        }});
    }
}
