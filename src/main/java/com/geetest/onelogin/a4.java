/*
 * Builds a bitmask of which of five network-related permissions are reported for the app by a_2.a,
 * and separately checks one permission through the PackageManager. For index i, a true result ORs
 * in the bit a[i]; e.g. only INTERNET and ACCESS_WIFI_STATE give 1|8 = 9.
 */
package com.geetest.onelogin;

import android.content.Context;
import android.content.pm.PackageManager;

import com.geetest.common.support.a_2;

public abstract class a4 {
    private static final byte[] a = new byte[]{1, 2, 4, 8, 16, 32, 64};
    private static final String[] b = new String[]{
            "android.permission.INTERNET",
            "android.permission.CHANGE_NETWORK_STATE",
            "android.permission.CHANGE_WIFI_STATE",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.ACCESS_NETWORK_STATE"};

    public static int a(Context context) {
        int flags = 0;

        // only as many bits as there are permissions to check
        for (int i = 0, len = b.length; i < len; ++i) {
            if (a_2.a(context, b[i])) {
                flags |= a[i];
            }
        }

        return flags;
    }

    /**
     * Compares the PackageManager result for this app's own package name with PERMISSION_GRANTED.
     */
    public static boolean a(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }
}
