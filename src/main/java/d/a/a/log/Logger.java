/*
 * A static logging front end that forwards messages to a LogImpl at an android.util.Log priority,
 * but only while LogConfig.enabled is set. log uses the LogConfig tag, and logErrorWithTag falls
 * back to it for an empty tag.
 */
package d.a.a.log;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
    private static LogImpl logger = new LogImpl();

    public static void log(int priority, Object msg) {
        logWithTag(priority, LogConfig.tag, msg);
    }

    /**
     * The enabled flag is read on every call, so setEnabled takes effect for the next message.
     */
    public static void logWithTag(int priority, String tag, Object msg) {
        if (LogConfig.enabled) {
            logger.write(priority, tag, msg);
        }
    }

    public static void logError(Object msg) {
        log(Log.ERROR, msg);
    }

    public static void logErrorWithTag(String tag, Object msg) {
        logWithTag(Log.ERROR, TextUtils.isEmpty(tag) ? LogConfig.tag : tag, msg);
    }
}
