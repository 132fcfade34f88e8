/*
 * Stand-in for the app framework's time helpers.
 */
package com.manggeek.android.geek.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /** A time in milliseconds, given as text, as year-month-day hour:minute:second. */
    public static String getDateToStringss(String millis) {
        if (millis == null || millis.isEmpty()) {
            return "";
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(Long.parseLong(millis)));
        } catch (NumberFormatException e) {
            return millis;
        }
    }
}
