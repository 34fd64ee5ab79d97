package com.fc.zhuanke.config;

/**
 * Holds one public static, non-final key string, monitorDataKey.
 */
public class MonitorConstants {
    public static String monitorDataKey = "monitorData";
}
