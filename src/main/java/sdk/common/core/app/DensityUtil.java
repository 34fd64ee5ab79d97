/*
 * Small Android helpers: dp and pixel conversion by the app context's density, text escaping for
 * request bodies, clipboard, manifest meta-data and system property reads, a usage-access check,
 * settings screens and a tablet test. The readers return an empty string instead of failing.
 */
package sdk.common.core.app;

import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.fc.tjlib.base.AppContext;

public class DensityUtil {

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to nearest for positive values: 10 dp at density 2.75
        // is 27.5, plus 0.5 gives 28.
        return (int) (dp * AppContext.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(float px) {
        // Same rounding in reverse: 100 px at density 2.75 is 36.36, and adding 0.5 then
        // truncating gives 36.
        return (int) (px / AppContext.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Escapes every character above 0x7F as \\uXXXX, because PayloadCodec keeps only the low 8 bits
     * of each character.
     */
    public static String formatParams(String json) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c > 0x7F) {
                // Writes a backslash, a u and four lowercase hex digits, so U+5206 becomes six
                // ASCII characters. A character outside the BMP is two chars here and gets two
                // escapes. Backslashes already in the text pass through unchanged.
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The primary clip as text, "" when the clipboard is empty. */
    public static String getClipboardText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null || !cm.hasPrimaryClip() || cm.getPrimaryClip().getItemCount() == 0) {
            return "";
        }
        ClipData.Item item = cm.getPrimaryClip().getItemAt(0);
        // coerceToText also yields text for clips that hold a URI or an intent.
        CharSequence text = item.coerceToText(context);
        return text == null ? "" : text.toString();
    }

    /** A meta-data value of the application in the manifest, "" when absent. */
    public static String getConfigValue(String key) {
        try {
            Context context = AppContext.getContext();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // String.valueOf turns numeric or boolean meta-data values into text as well.
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSystemProperty(String key) {
        try {
            // android.os.SystemProperties is hidden from the SDK, so it is reached by reflection.
            // Any failure there yields an empty string.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Object value = clazz.getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean hasUsageAccess(Context context) {
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts; a default or ignored mode answers false.
        return ops != null && ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /** Opens the app's details page in the system settings. */
    public static void openAppDetails(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isTablet(Context context) {
        // Masking keeps only the size class, so both large and xlarge layouts count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
