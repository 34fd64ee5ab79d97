/*
 * Prints a message to logcat only while LogConfig.consoleEnabled is set.
 */
package d.a.a.log;

import android.util.Log;

class LogImpl {

    void write(int priority, String tag, Object msg) {
        if (LogConfig.consoleEnabled) {
            Log.println(priority, tag, String.valueOf(msg));
        }
    }
}
