package cn.edu.brarador.cqutprint.utils;

public class TextUtils {

    /**
     * Null and "" are empty; a blank " " is not.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
