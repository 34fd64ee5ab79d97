package com.fc.zhuanke.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting. Callers pass epoch seconds (the server and the widget cache store seconds).
 */
public class TimeUtil {

    /** Formats epoch seconds with the pattern, in the device time zone. */
    public static String format(long secs, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(secs * 1000));
    }

    public static String formatNow(String pattern) {
        return format(System.currentTimeMillis() / 1000, pattern);
    }

    /**
     * Epoch milliseconds. No server offset is kept anywhere, so this is the device clock.
     */
    public static long getServerTime() {
        return System.currentTimeMillis();
    }
}
