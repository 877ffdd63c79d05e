/*
 * Reports whether a badge value holds text that parses as a Java double; a value that is not a
 * TextValue never counts.
 */
package cn.edu.brarador.cqutprint.uilib.badgeview.utils;

import cn.edu.brarador.cqutprint.uilib.badgeview.values.IValue;
import cn.edu.brarador.cqutprint.uilib.badgeview.values.TextValue;

public class StringUtils {

    public static boolean isNumber(IValue value) {
        if (value instanceof TextValue) {
            return isNumber(((TextValue) value).getValue());
        }
        return false;
    }

    public static boolean isNumber(CharSequence s) {
        boolean result = false;
        try {
            // Anything Double.parseDouble accepts passes, such as "1e3" or " 7 "; a null s throws
            // NullPointerException, which is not caught.
            Double.parseDouble(s.toString());
            result = true;
        } catch (NumberFormatException ignore) {
        }
        return result;
    }
}
