/*
 * Package-manager helpers about other apps: look one up, read its name and version, start it, or
 * ask the system to remove it. Lookups go through getPackageInfo, which turns any failure into
 * null.
 */
package sdk.common.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.fc.tjlib.base.AppContext;

public class AppUtils {

    public static class AppInfo {
        public String appName;
        public String packageName;
        public String versionName;
        public int versionCode;
    }

    /** Null when the package is not installed. */
    public static PackageInfo getPackageInfo(String pkg) {
        try {
            return AppContext.getContext().getPackageManager().getPackageInfo(pkg, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isAppInstalled(String pkg) {
        // Null or empty names are refused before the package manager is asked.
        return pkg != null && !pkg.isEmpty() && getPackageInfo(pkg) != null;
    }

    public static AppInfo getAppInfo(String pkg) {
        PackageInfo pi = getPackageInfo(pkg);
        if (pi == null) {
            return null;
        }
        PackageManager pm = AppContext.getContext().getPackageManager();
        AppInfo info = new AppInfo();
        info.packageName = pi.packageName;
        info.versionName = pi.versionName;
        info.versionCode = pi.versionCode;
        // Without applicationInfo, the package name itself is used as the label.
        info.appName = pi.applicationInfo == null ? pkg : String.valueOf(pi.applicationInfo.loadLabel(pm));
        return info;
    }

    /** Starts the package's launcher screen; does nothing when it has none. */
    public static void launchApp(Context context, String pkg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent != null) {
            // Needed because context may not be an Activity, and starting an activity from another
            // kind of context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void uninstallApp(Activity activity, String pkg) {
        // This only opens the system's uninstall screen; the outcome is not reported back here.
        activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg)));
    }
}
