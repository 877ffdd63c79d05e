package cn.edu.brarador.cqutprint.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times with SimpleDateFormat patterns, e.g. "yyyy-MM-dd" gives "2024-03-05".
 */
public class DateUtil {

    public static String getStringByFormat(long milliseconds, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(milliseconds));
    }

    public static String getStringByFormat(Date date, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    public static String getCurrentDate(String format) {
        return getStringByFormat(System.currentTimeMillis(), format);
    }

    /**
     * Adds offset to the given Calendar field of date, then formats it; (Calendar.DATE, -1) gives
     * the day before. An offset of 0 formats the date as it is.
     */
    public static String getStringByOffset(Date date, String format, int calendarField, int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (offset != 0) {
            calendar.add(calendarField, offset);
        }
        return getStringByFormat(calendar.getTime(), format);
    }
}
