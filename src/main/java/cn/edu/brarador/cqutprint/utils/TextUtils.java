package cn.edu.brarador.cqutprint.utils;

public class TextUtils {

    /**
     * The text to show for a value that may be missing: the value itself, or "" for null.
     */
    public static String isEmpty(String text) {
        return text == null ? "" : text;
    }
}
