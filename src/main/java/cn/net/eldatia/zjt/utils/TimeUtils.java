package cn.net.eldatia.zjt.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting.
 */
public class TimeUtils {

    /**
     * @param seconds a Unix time in seconds, as text
     * @param pattern a SimpleDateFormat pattern, e.g. "yyyy/MM/dd"
     * @return the formatted date, or "" when seconds is no number
     */
    public static String formatTimestamp(String seconds, String pattern) {
        try {
            long time = Long.parseLong(seconds.trim()) * 1000L;
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
        } catch (Exception e) {
            return "";
        }
    }
}
