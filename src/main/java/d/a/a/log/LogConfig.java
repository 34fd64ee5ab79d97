/*
 * Package-wide static settings read by Logger. Logging stays off until setEnabled(true), and the
 * default tag applies when a caller gives none.
 */
package d.a.a.log;

public class LogConfig {
    static boolean enabled;
    static String tag = "FcLibTag";
    static boolean verbose;
    static int level;
    static boolean consoleEnabled = true;

    public static void setEnabled(boolean enabled) {
        LogConfig.enabled = enabled;
    }

    public static void setLevel(int level) {
        LogConfig.level = level;
    }
}
