package com.fc.zhuanke.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /** secs is epoch seconds, as the server sends times. */
    public static String format(long secs, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(secs * 1000));
    }

    public static String formatNow(String pattern) {
        return format(getServerTime() / 1000, pattern);
    }

    /** Epoch milliseconds; no server offset is kept, so this is the device clock. */
    public static long getServerTime() {
        return System.currentTimeMillis();
    }
}
