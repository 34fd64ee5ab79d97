/*
 * Gathers display size and device facts: screen pixels and diagonal, build fields, Android ID, a
 * per-install random token, telephony identifiers, notification permission and battery charge.
 * Telephony and serial reads go through orEmpty, which turns any exception or null result into "".
 * Callers therefore get a blank value, not a crash, when the OS or a missing permission withholds
 * one. Methods without a Context parameter use the context from AppContext.getContext().
 */
package app.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.fc.tjlib.base.AppContext;

import java.util.Locale;
import java.util.UUID;

/** Screen and device facts sent with the device info. */
public class ScreenUtils {

    /** {width, height} of the activity's display in px. */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The pixel values follow the current orientation, so width and height swap on rotation.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** The diagonal in inches of a width x height px screen, one decimal. */
    public static String getScreenInches(Context context, int width, int height) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Each axis in inches is pixels divided by that axis's dpi. For example, 1080x2340 at 400
        // dpi on both axes gives 2.7 and 5.85 inches, a diagonal of sqrt(41.5125) ≈ 6.44, shown as
        // "6.4". Locale.US keeps the decimal point a dot.
        double x = width / (double) dm.xdpi;
        double y = height / (double) dm.ydpi;
        return String.format(Locale.US, "%.1f", Math.sqrt(x * x + y * y));
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getModelName() {
        return Build.DEVICE;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** A random id made on first use and kept in the preferences, so it stays for the install. */
    public static String getDeviceToken() {
        String token = SpHelper.getDefault().getString("device_token", "");
        // An empty value means no token has been stored yet. The first call stores a new UUID, and
        // every later call reads it back.
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString();
            SpHelper.getDefault().putString("device_token", token);
        }
        return token;
    }

    private interface Id {
        String get() throws Exception;
    }

    /** The id, "" where the system does not give it to apps. */
    private static String orEmpty(Id id) {
        try {
            String value = id.get();
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    private static TelephonyManager telephony(Context context) {
        // The service may be null where the device has no telephony. The call made through it in
        // the lambda then throws, and orEmpty turns that into "".
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getSerialNumber() {
        return orEmpty(Build::getSerial);
    }

    public static String getDeviceId() {
        return orEmpty(() -> telephony(AppContext.getContext()).getDeviceId());
    }

    public static String getImei() {
        return orEmpty(() -> telephony(AppContext.getContext()).getImei());
    }

    public static String getImsi() {
        return orEmpty(() -> telephony(AppContext.getContext()).getSubscriberId());
    }

    public static String getImeiForSlot(Context context, int slot) {
        // slot is the SIM slot index passed straight to getImei.
        return orEmpty(() -> telephony(context).getImei(slot));
    }

    public static boolean isNotificationEnabled() {
        NotificationManager nm = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing NotificationManager counts as notifications disabled.
        return nm != null && nm.areNotificationsEnabled();
    }

    /** Battery charge in percent. */
    public static int getBatteryLevel(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // A missing BatteryManager gives 0.
        return bm == null ? 0 : bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }
}
