/*
 * Identifies the device vendor and custom ROM from Build fields and system properties, then reads
 * the marketing model name and ROM version from vendor-specific properties. Every property read
 * goes through getSystemProperty, which calls the hidden SystemProperties class by reflection and
 * returns an empty string on failure. getMarketName and getRomInfo each test vendors in a fixed
 * order and take the first match, so on devices that pass several checks the order decides the
 * result.
 */
package app.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

public class RomDetector {


    /**
     * Null or empty Build.BRAND becomes "", so callers can use equalsIgnoreCase and toLowerCase
     * without a null check; getManufacturer does the same.
     */
    private static String getBrand(){
        String brand = Build.BRAND;
        return TextUtils.isEmpty(brand) ? "" : brand;
    }
    private static String getManufacturer(){
        String manufacturer = Build.MANUFACTURER;
        return TextUtils.isEmpty(manufacturer) ? "" : manufacturer;
    }



    public static String getMarketName() {
        // Stays null when no vendor branch matches, so unlike getRomInfo this can return null. A
        // matched branch whose property is unset returns "" instead.
        String marketName = null;
        // Xiaomi/MIUI is tried first. A device with the MIUI property therefore reads the Xiaomi
        // property even if a later brand check would also pass.
        if (isXiaomi() || isMiui()) {
            marketName = getSystemProperty("ro.product.marketname", "");
        } else if (isHuaweiDevice() || isHonor() || isHarmonyOs() || isEmui() || isMagicUi()) {
            marketName = getSystemProperty("ro.config.marketing_name", "");
        } else if (isVivo()) {
            marketName = getSystemProperty("ro.vivo.market.name", "");
            // Vivo falls back to a second property when the first is empty; the Oppo/OnePlus
            // branch below does the same.
            if (TextUtils.isEmpty(marketName)) {
                marketName = getSystemProperty("ro.vivo.product.release.name", "");
            }
        } else if (isOppo() || isOnePlus()) {
            marketName = getSystemProperty("ro.vendor.oplus.market.name", "");
            if (TextUtils.isEmpty(marketName)) {
                marketName = getSystemProperty("ro.oppo.market.name", "");
            }
        } else if (isZte()) {
            marketName = getSystemProperty("ro.vendor.product.ztename", "");
        } else if (isSmartisan()) {
            marketName = getSystemProperty("ro.product.codename", "");
        } else if (isSony()) {
            marketName = getSystemProperty("ro.semc.product.name", "");
        }else if(isInfinix()){
            marketName = getSystemProperty("ro.vendor.tran.device.name", "");
        }
        return marketName;
    }

    /**
     * The ROM's name ("miui", "harmony", "magicui", "emui", "coloros", "funtouch", or "" for any
     * other) and its version property, or Build.DISPLAY when that is unset. Never null.
     */
    public static RomInfo getRomInfo() {
        String name = "";
        String key = "";
        if (isMiui()) {
            name = "miui"; key = "ro.miui.ui.version.name";
        } else if (isHarmonyOs()) {
            name = "harmony"; key = "ro.build.version.emui";
        } else if (isMagicUi()) {
            name = "magicui"; key = "ro.build.version.magic";
        } else if (isEmui()) {
            name = "emui"; key = "ro.build.version.emui";
        } else if (isOppo()) {
            name = "coloros"; key = "ro.build.version.opporom";
        } else if (isVivo()) {
            name = "funtouch"; key = "ro.vivo.os.version";
        }
        String version = key.isEmpty() ? "" : getSystemProperty(key, "");
        // Example: on a device matching none of the checks, key stays empty, no property is read,
        // and the version becomes Build.DISPLAY.
        return new RomInfo(name, TextUtils.isEmpty(version) ? String.valueOf(Build.DISPLAY) : version);
    }

    /**
     * Immutable pair of ROM name and version. Its constructor is package-private, so only code in
     * app.util creates it.
     */
    public static class RomInfo {
        private final String name;
        private final String version;

        RomInfo(String name, String version) {
            this.name = name;
            this.version = version;
        }

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }
    }

    public static boolean isEmui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui", ""));
    }

    public static boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            // getOsBrand is invoked as a static method; where the class or method is absent the
            // Throwable is swallowed and the result is false.
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return osBrand != null && osBrand.toString().length() > 0;
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static boolean isHonor() {
        return getBrand().equalsIgnoreCase("HONOR");
    }

    public static boolean isHuaweiDevice() {
        // Matches on manufacturer or brand, including the brand written in Chinese.
        return (getManufacturer().equalsIgnoreCase("HUAWEI") || getBrand().equalsIgnoreCase("HUAWEI") || getBrand().equalsIgnoreCase("华为"));
    }

    public static boolean isInfinix() {
        String manufacturer = getManufacturer().toLowerCase();
        String brand = getBrand().toLowerCase();
        return manufacturer.contains("infinix") || brand.contains("infinix");
    }

    public static boolean isMagicUi() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.magic", ""));
    }

    private static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name", ""));
    }

    public static boolean isOnePlus() {
        return getManufacturer().equalsIgnoreCase("ONEPLUS") || getBrand().equalsIgnoreCase("ONEPLUS");
    }

    public static boolean isOppo() {
        // Realme counts as Oppo, and any device with the ColorOS version property matches whatever
        // its brand.
        return getManufacturer().equalsIgnoreCase("OPPO") || getManufacturer().equalsIgnoreCase("REALME") ||
                getBrand().equalsIgnoreCase("OPPO") || getBrand().equalsIgnoreCase("REALME") ||
                !TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom", ""));
    }

    public static boolean isSmartisan() {
        String manufacturer = getManufacturer().toLowerCase();
        String brand = getBrand().toLowerCase();
        // Uses lowercased substring matches, so any manufacturer containing "smartisan" or any
        // brand containing "deltainno" counts.
        return manufacturer.contains("smartisan") || brand.contains("deltainno");
    }

    public static boolean isSony() {
        String manufacturer = getManufacturer().toLowerCase();
        String brand = getBrand().toLowerCase();
        return manufacturer.contains("sony") || brand.contains("sony");
    }

    public static boolean isVivo() {
        return getManufacturer().equalsIgnoreCase("VIVO") || getBrand().equalsIgnoreCase("VIVO") ||
                !TextUtils.isEmpty(getSystemProperty("ro.vivo.os.version", ""));
    }

    private static boolean isXiaomi() {
        return getManufacturer().equalsIgnoreCase("XIAOMI") || getBrand().equalsIgnoreCase("XIAOMI") || getBrand().equalsIgnoreCase("REDMI");
    }

    public static boolean isZte() {
        return getManufacturer().equalsIgnoreCase("ZTE") || getBrand().equalsIgnoreCase("ZTE");
    }

    public static String getSystemProperty(String key, String defaultValue) {
        String value = null;
        try {
            Class<?> spClass = Class.forName("android.os.SystemProperties");
            // SystemProperties.get(key, def) is static and returns def when the key is unset.
            value = (String) spClass.getMethod("get", String.class, String.class).invoke(spClass, key, defaultValue);
        } catch (Throwable e) {
            Log.e("getModelName", "get key:" + key + ",err:" + e.getMessage());
            value = null;
        }
        // A failed read is logged and becomes "", not defaultValue, so callers cannot tell a
        // failed read from an empty property.
        return value == null ? "" : value;
    }
}
