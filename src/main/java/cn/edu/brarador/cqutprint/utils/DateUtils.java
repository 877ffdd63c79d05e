/*
 * Parses the service's date texts by trying three patterns in turn.
 */
package cn.edu.brarador.cqutprint.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * Reads the service's date texts: "2024-03-05 14:30:00", "2024-03-05 14:30" or "2024-03-05".
     * Returns null for anything else.
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        for (String pattern : PATTERNS) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
                // Month 13 or day 32 now fail instead of rolling over.
                format.setLenient(false);
                // parse accepts extra text after a match, so the longest pattern goes first; with
                // "yyyy-MM-dd" first, "2024-03-05 14:30" would read as midnight.
                return format.parse(text.trim());
            } catch (ParseException ignore) {
            }
        }
        return null;
    }
}
