/*
 * Holds seven static settings: one string and six booleans, each behind its own getter. Nothing in
 * this class writes them, so each getter returns the value set in its initializer.
 */
package com.fc.zhuanke.config;

public class FeatureFlags {
    /**
     * Returned as is by getSignKey. It is private and has no setter here.
     */
    private static String signKey = "YOUR_SIGN_KEY";
    private static boolean releaseFlag = false;
    private static boolean testMode = false;
    private static boolean crashReportEnabled = false;
    private static boolean debugEnabled = false;
    /**
     * Unlike the other booleans, which start false, this one and updateEnabled start true.
     */
    private static boolean analyticsEnabled = true;
    private static boolean updateEnabled = true;

    public static String getSignKey() {
        return signKey;
    }

    public static boolean isReleaseFlag() {
        return releaseFlag;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static boolean isCrashReportEnabled() {
        return crashReportEnabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    public static boolean isUpdateEnabled() {
        return updateEnabled;
    }
}
