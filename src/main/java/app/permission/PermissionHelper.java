/*
 * Static helpers for runtime permissions: checking one permission, requesting a set through
 * PermissionFragment, keeping per-key boolean marks in shared preferences, and opening the app's
 * settings page. requestPermissions asks only for permissions not already held, and calls
 * onGranted directly when none are missing.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import app.util.SpHelper;

import java.util.ArrayList;

public class PermissionHelper {
    public static boolean hasPermission(Context context, String permission) {
        // Below SDK 23 permissions are granted at install, so the answer is always true.
        return Build.VERSION.SDK_INT >= 23 ? context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED : true;
    }

    /**
     * Marks are stored under "permission_" + key; a key never marked reads false.
     */
    public static boolean isPermissionMarked(String key) {
        return SpHelper.getDefault().getBoolean("permission_" + key, false);
    }

    /**
     * A null or empty array does nothing and calls no callback. Below SDK 23 with a null listener,
     * the loop runs, every check passes, and nothing else happens.
     */
    public static void requestPermissions(Activity activity, String[] permissions, PermissionCallback listener) {
        if (permissions != null && permissions.length != 0) {
            if (Build.VERSION.SDK_INT < 23 && listener != null) {
                listener.onGranted();
            } else {
                ArrayList<String> allowedList = new ArrayList();
                ArrayList<String> deniedList = new ArrayList();

                int size = permissions.length;
                for (int i=0; i<size; i++) {
                    String item = permissions[i];
                    if (hasPermission(activity.getApplicationContext(), item)) {
                        allowedList.add(item);
                    } else {
                        deniedList.add(item);
                    }
                }

                if (deniedList.size() == 0) {
                    if (listener != null) {
                        listener.onGranted();
                    }
                } else {
                    // Only the missing permissions are passed on. For example, asking for camera
                    // and storage while camera is held requests storage alone, so onDenied never
                    // names camera.
                    PermissionFragment.newInstance(deniedList).startRequest(activity, listener);
                }
            }
        }
    }

    public static void markPermission(String key) {
        SpHelper.getDefault().putBoolean("permission_" + key, true);
    }

    public static void openAppDetails(Context context) {
        PermissionConfig.openAppDetails(context, true);
    }
}
