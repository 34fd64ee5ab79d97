/*
 * Keeps process-wide login and session state in public static fields. The cached login record
 * comes from default preferences under the key loginDataJsonStr. getLoginInfo loads it lazily.
 * saveLoginInfo replaces both the memory copy and the stored JSON. updateLoginCredentials edits
 * the cached record and saves it back through saveLoginInfo.
 */
package com.fc.zhuanke.config;

import com.fc.zhuanke.model.tagLoginInfor;
import com.google.gson.Gson;

import app.util.JsonUtils;
import app.util.LogUtils;
import app.util.SpHelper;

import java.util.List;

public class LoginState {
    public static boolean freshProcess = true;
    public static String apiBaseUrl = "";
    public static String logBaseUrl = "";
    public static boolean needsRelogin = false;
    public static String channel = "1";
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static String statusBarColor = null;
    public static int taskTimeLimit = 0;
    public static List<String> screenshotDirs = null;
    public static boolean deviceOnLimitList = false;
    /**
     * Cached record. It stays null until getLoginInfo parses preferences or saveLoginInfo sets it.
     */
    private static tagLoginInfor loginInfo = null;
    /**
     * Seconds since the epoch, set whenever loginInfo is loaded or saved.
     */
    private static long loginTimestamp = 0;
    public static int loginWaitingForUpdate = 0;

    // Lazily loads the cached login data from preferences
    public static tagLoginInfor getLoginInfo() {
        if (loginInfo == null) {
            loginInfo = JsonUtils.fromJson(SpHelper.getDefault().getString("loginDataJsonStr", ""), tagLoginInfor.class);
            loginTimestamp = System.currentTimeMillis() / 1000;
        }
        return loginInfo;
    }

    /**
     * Returns an empty string instead of null when no login record is available.
     */
    public static String getUserId() {
        if (getLoginInfo() != null) {
            return getLoginInfo().userId;
        }
        return "";
    }

    /**
     * The caller must pass JSON that matches loginData. Otherwise memory and preferences disagree,
     * and the stored version wins after the process restarts.
     */
    public static void saveLoginInfo(tagLoginInfor loginData, String jsonStr) {
        loginInfo = loginData;
        loginTimestamp = System.currentTimeMillis() / 1000;
        SpHelper.getDefault().putString("loginDataJsonStr", jsonStr);
    }

    /**
     * Calls getLoginInfo first so the record's other fields, loaded from preferences, are kept
     * when the three credentials are overwritten.
     */
    public static void updateLoginCredentials(String userId, String encryptId, String loginToken) {
        tagLoginInfor loginData = getLoginInfo();
        LogUtils.log("tag", "login pre data:" + loginData.toString());
        loginData.userId = userId;
        loginData.loginToken = loginToken;
        loginData.encryptId = encryptId;
        // Serializing the edited record keeps the stored JSON in sync with the memory copy that
        // saveLoginInfo installs.
        String jsonStr = new Gson().toJson(loginData);
        LogUtils.log("tag", "login cur data:" + loginData.toString());
        saveLoginInfo(loginData, jsonStr);
    }
}
