package com.fc.zhuanke.utils;

import app.util.SpHelper;

/**
 * The user's encrypted id, kept in the preferences across starts.
 */
public class UidStore {
    private static final String KEY = "zk_encrypt_uid";

    public static void saveUid(String uid) {
        SpHelper.getDefault().putString(KEY, uid);
    }

    public static String getUid() {
        return SpHelper.getDefault().getString(KEY, "");
    }

    public static void clearUidAll() {
        SpHelper.getDefault().putString(KEY, "");
    }
}
