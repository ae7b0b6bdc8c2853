/*
 * Formats and parses dates with SimpleDateFormat in Locale.US. It also counts calendar days
 * between a timestamp and now, with both ends measured at local noon.
 */
package com.zenberia.framework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Day dates as "yyyy-MM-dd" and day counts. */
public class DateUtils {

    public static String format(Date date) {
        // A new formatter is made for each call, so no SimpleDateFormat instance is shared between
        // threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /** Null when text does not match pattern. */
    public static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Calendar days from the day of timestamp to today. */
    public static long daysSince(long timestamp) {
        // Both ends move to noon of their own day, so a timestamp at 23:59 yesterday read at 00:01
        // today gives 1; a timestamp later today gives 0, and a future day gives a negative count.
        return (startOfDay(System.currentTimeMillis()) - startOfDay(timestamp)) / 86400000L;
    }

    private static long startOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
