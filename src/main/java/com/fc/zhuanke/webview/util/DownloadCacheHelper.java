/*
 * Reads and stores three download preferences, and reports or clears the files kept directly in
 * the loader's base path and its "/cache" subfolder, for the web page's bridge calls.
 * getDownloadSettings reads each flag with a default and writes it straight back. It then adds up
 * the sizes of both folders and returns everything as one JSON string. handleDownloadSetting
 * changes one flag or clears the files, chosen by a type code, and answers the callback with "1".
 */
package com.fc.zhuanke.webview.util;

import android.text.TextUtils;

import app.util.SpHelper;

import com.fc.tjlib.apploader.AppLoader;
import com.fc.zhuanke.utils.AppHelper;
import com.fc.zhuanke.webview.dsbridge.JsCallback;

import java.io.File;

import org.json.JSONObject;

/**
 * 下载与缓存管理
 */
public class DownloadCacheHelper {

    /**
     * 删除缓存与cache文件夹下的文件
     */
    private static void clearDownloadCache() {
        // An empty base path skips both sweeps, so nothing is deleted.
        String dataPath = AppLoader.getBasePath();
        if (!TextUtils.isEmpty(dataPath)) {
            File fileCache = new File(dataPath + "/cache");
            // Only plain files directly inside the folder are deleted; subfolders and their
            // contents stay, and the result of delete is not checked.
            if (fileCache.exists() && fileCache.isDirectory()) {
                File[] files = fileCache.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                }
            }

            // The base path itself is swept the same way; the "cache" folder is a directory, so it
            // survives this pass.
            File fileData = new File(dataPath);
            if (fileData.exists() && fileData.isDirectory()) {
                File[] files = fileData.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds up the sizes of the plain files directly in path, without going into subfolders, so it
     * counts the same files clearDownloadCache deletes; a missing path or a non-directory gives 0.
     */
    private static long getDirSize(String path) {
        File file = new File(path);
        long size = 0;
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File cache : files) {
                    if (cache.isFile()) {
                        size += AppHelper.getFileSize(cache);
                    }
                }
            }
        }

        return size;
    }

    /**
     * 获取下载与缓存信息
     */
    public static String getDownloadSettings() {
        try {
            // Writing the read value back stores the default on the first call, for example
            // nonWifiDown becomes true if it was never set.
            boolean downTipEnabled = SpHelper.getDefault().getBoolean("nonWifiDown", true);
            SpHelper.getDefault().putBoolean("nonWifiDown", downTipEnabled);

            boolean autoDownEnabled = SpHelper.getDefault().getBoolean("wifiAutoDown", false);
            SpHelper.getDefault().putBoolean("wifiAutoDown", autoDownEnabled);

            boolean deleteApkEnabled = SpHelper.getDefault().getBoolean("deleteApk", true);
            SpHelper.getDefault().putBoolean("deleteApk", deleteApkEnabled);

            // 统计缓存大小
            long cacheSize = 0;
            String dataPath = AppLoader.getBasePath();
            if (!TextUtils.isEmpty(dataPath)) {
                // The two sums do not overlap, because the base-path pass counts only files, never
                // the "cache" folder.
                cacheSize = getDirSize(dataPath) + getDirSize(dataPath + "/cache");
            }

            JSONObject json = new JSONObject();
            // Booleans are sent to the page as 1 or 0.
            json.put("downTip", downTipEnabled ? 1 : 0);
            json.put("autoDown", autoDownEnabled ? 1 : 0);
            json.put("deleteApk", deleteApkEnabled ? 1 : 0);
            json.put("apkCache", cacheSize);

            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception while reading or building the JSON gives an empty string instead of JSON.
        return "";
    }

    /**
     * 处理下载设置
     */
    public static void handleDownloadSetting(int type,
                                              int enabled,
                                              JsCallback<String> callback) {
        // Type 1 is the non-Wi-Fi download flag, 2 Wi-Fi auto download, 3 deleting APKs and 4
        // clearing the cache; any other type changes nothing and leaves the callback unanswered.
        switch (type) {
            case 1:
                // With enabled 1 the stored flag is true and AppLoader receives false; with 0 it
                // is the other way round, and any other value stores false and passes false.
                SpHelper.getDefault().putBoolean("nonWifiDown", enabled == 1);
                AppLoader.setNonWifiDownload(enabled == 0);
                callback.respond("1");
                break;
            case 2:
                SpHelper.getDefault().putBoolean("wifiAutoDown", enabled == 1);
                callback.respond("1");
                break;
            case 3:
                SpHelper.getDefault().putBoolean("deleteApk", enabled == 1);
                callback.respond("1");
                break;
            case 4:
                clearDownloadCache();
                callback.respond("1");
                break;
        }
    }
}
