/*
 * Gathers system properties and hardware traits into a JSON object, logs it, and returns that JSON
 * Base64-encoded. collectEncodedInfo reads every value before it builds the object. Properties
 * come through ShellExecutor's reflective lookup. The third-party package count comes from a shell
 * "pm list package -3". The other checks use SensorManager, PackageManager features,
 * TelephonyManager and dial-intent resolution. Flags are stored as 1/0, except simState, which
 * uses 1/2.
 */
package com.fc.zhuanke.utils.emulator;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.log.Logger;

public class EmulatorDetector {


    /**
     * Each property is lowercased, and a missing property becomes "". The encoding uses NO_WRAP,
     * so the returned string is one line with no line breaks, for example {"hardware":"qcom",...}
     * becomes a single Base64 token.
     */
    public static String collectEncodedInfo(Context context) {
        JSONObject jsonObject = new JSONObject();

        String hardware = getSystemProperty("ro.hardware");
        String flavor = getSystemProperty("ro.build.flavor");
        // The fingerprint is read from Build instead of through getSystemProperty, so it is
        // lowercased here to match the other values.
        String fingerprint = Build.FINGERPRINT.toLowerCase();
        String model = getSystemProperty("ro.product.model");
        String manufacturer = getSystemProperty("ro.product.manufacturer");
        String board = getSystemProperty("ro.product.board");
        String platform = getSystemProperty("ro.board.platform");
        String baseband = getSystemProperty("gsm.version.baseband");
        int sensorNumber = countSensors(context);
        int userAppNum = countUserApps();
        boolean supportCamera = hasCamera(context);
        boolean supportCameraFlash = hasCameraFlash(context);
        boolean hasLightSensor = hasLightSensor(context);
        boolean supportBluetooth = hasBluetooth(context);
        // The flag is 1 when reading /proc/self/cgroup through the shell gives any output. If exec
        // fails it returns null, which isEmpty treats as empty, so the flag is 0.
        boolean featuresByCgroup = !TextUtils.isEmpty(ShellExecutor.getInstance().exec("cat /proc/self/cgroup"));
        boolean hasSimCard = hasSimCard(context);
        boolean supportCallPhone = canDial(context);

        try {
            jsonObject.put("hardware", hardware);
            jsonObject.put("buildFlavor", flavor);
            jsonObject.put("fingerprint", fingerprint);
            jsonObject.put("model", model);
            jsonObject.put("manufacturer", manufacturer);
            jsonObject.put("productBoard", board);
            jsonObject.put("boardPlatform", platform);
            jsonObject.put("baseband", baseband);
            jsonObject.put("sensorNumber", sensorNumber);
            jsonObject.put("userAppNum", userAppNum);
            jsonObject.put("supportCamera", (supportCamera ? 1 : 0));
            jsonObject.put("supportCameraFlash", (supportCameraFlash ? 1 : 0));
            jsonObject.put("hasLightSensor", (hasLightSensor ? 1 : 0));
            jsonObject.put("supportBluetooth", (supportBluetooth ? 1 : 0));
            jsonObject.put("featuresByCgroup", (featuresByCgroup ? 1 : 0));
            // 1 表示 SIM 卡就绪, 2 表示 SIM 卡未就绪
            jsonObject.put("simState", (hasSimCard ? 1 : 2));
            jsonObject.put("supportCallPhone", (supportCallPhone ? 1 : 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json = jsonObject.toString();

        Logger.logErrorWithTag("EmulatorUtil", "data:" + json);

        if (!TextUtils.isEmpty(json)) {
            try {
                // Base64 output is pure ASCII, so decoding the bytes as UTF-8 reproduces it
                // exactly.
                byte[] bytes = Base64.encode(json.getBytes(), Base64.NO_WRAP);
                return new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // JSONObject.toString gives at least "{}", so this is reached only when the UTF-8 decoding
        // throws.
        return "";
    }

    /**
     * 是否能拨打电话
     */
    private static boolean canDial(Context context) {
        boolean canDial = false;


        // Only checks whether some activity resolves ACTION_DIAL for a tel: URI. No call is
        // started and nothing is shown to the user.
        Intent intent = new Intent();
        intent.setData(Uri.parse("tel:" + "123456"));
        intent.setAction(Intent.ACTION_DIAL);
        ComponentName component = intent.resolveActivity(context.getPackageManager());
        if (component != null) {
            canDial = true;
        } else {
            canDial = false;
        }

        return canDial;
    }

    /**
     * 获取系统属性
     *
     * @return String
     */
    private static String getSystemProperty(String propName) {
        // Returns the lowercased value, or "" when the reflective lookup returns null or an empty
        // string, so callers never get null.
        String property = ShellExecutor.getInstance().getSystemProperty(propName);
        if (TextUtils.isEmpty(property)) {
            return "";
        }
        return property.toLowerCase();
    }

    /**
     * 获取传感器数量
     */
    private static int countSensors(Context context) {
        // Counts every sensor of every type that the SensorManager lists.
        return ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).getSensorList(Sensor.TYPE_ALL).size();
    }

    /**
     * 统计包个数
     */
    private static int countPackageEntries(String packages) {
        if (TextUtils.isEmpty(packages)) {
            return 0;
        }
        // Example: "package:a\npackage:b\n" split with limit -1 gives ["", "a\n", "b\n"], so the
        // length is 3 and the count is 2.
        final String splitFlag = "package:";
        // Counts the "package:" markers, one per listed package. Null or empty output gives 0.
        return packages.split(splitFlag, -1).length - 1;
    }

    /**
     * 用户应用数量
     */
    private static int countUserApps() {
        // The -3 option limits the list to third-party packages. Null output from a failed exec
        // counts as 0.
        String packages = ShellExecutor.getInstance().exec("pm list package -3");
        return countPackageEntries(packages);
    }

    /**
     * 是否有光传感器
     */
    private static boolean hasLightSensor(Context context) {
        return ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_LIGHT) != null;
    }

    /**
     * 判断是否有sim卡
     */
    private static boolean hasSimCard(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // Only SIM_STATE_READY counts. Absent, locked and unknown states all give false, which
        // becomes simState 2.
        return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * 判断是否有蓝牙功能
     */
    private static boolean hasBluetooth(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    /**
     * 判断是否有相机
     */
    private static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * 是否有闪光灯
     */
    private static boolean hasCameraFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
}
