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
        return format(nowMillis() / 1000, pattern);
    }

    /** Epoch milliseconds of the device clock. */
    public static long nowMillis() {
        return System.currentTimeMillis();
    }
}
