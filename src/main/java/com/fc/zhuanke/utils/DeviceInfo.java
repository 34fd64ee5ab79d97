/*
 * Collects device, app and environment attributes into a JSON object and hands it to a caller's
 * callback, either as plain JSON or Base64-encoded and passed through PayloadCodec. init stores
 * the activity, encrypt flag and callback on the shared instance, then picks a path by API level:
 * on Android 10 and above it fetches advertising IDs through OaidProvider, and below that it
 * checks or requests the phone-state permission. Each completed path ends in reportDeviceInfo with
 * a status code. getParams and getDeviceInfo are separate synchronous builders of smaller field
 * sets, and getDeviceInfo always encodes its result.
 */
package com.fc.zhuanke.utils;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import sdk.common.core.app.AppUtils;
import sdk.common.core.app.DensityUtil;
import app.network.request.PayloadCodec;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.util.LogUtils;
import app.util.ScreenUtils;
import app.util.SettingStore;

import com.fc.tjlib.base.AppContext;
import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.utils.emulator.EmulatorDetector;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    /**
     * Read only by reportDeviceInfo and set by init, so init decides whether the asynchronous
     * report is encoded.
     */
    private boolean encrypt;
    private Activity activity;

    private DeviceInfoCallback callback;

    /**
     * Filled by the OAID callbacks in init and read by reportDeviceInfo on Android 10 and above;
     * on error only oaid is reset to empty, so vaid and aaid keep any earlier value or stay null.
     */
    private String oaid;
    private String vaid;
    private String aaid;
    /**
     * 1 after a successful fetch, 0 after an error.
     */
    private int oaidSupported;
    /**
     * Source value from OaidProvider: 2 when OaidFetcher answered, otherwise the helper library's
     * result code.
     */
    private int oaidFrom;
    /**
     * 1 on success, otherwise the negated error code from the provider.
     */
    private int oaidStatus;

    /**
     * Replaced with a new map on every getParams call.
     */
    private HashMap<String, String> params;

    private static DeviceInfo instance;

    private DeviceInfo() {

    }

    /**
     * Builds the full report and delivers it; idState is both written under "id_state" and passed
     * to the callback, so the receiver sees it even when the payload is encoded.
     */
    private void reportDeviceInfo(int idState) {
        JSONObject deviceInfo = new JSONObject();
        // A JSONException stops adding fields, but the partly filled object is still logged and
        // reported.
        try {
            deviceInfo.put("encryptId", UidStore.getUid());
            // The two branches never both run: Android 10 and above sends the OAID fields, older
            // versions send hardware and SIM identifiers instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                deviceInfo.put("oaid", oaid);
                deviceInfo.put("vaid", vaid);
                deviceInfo.put("aaid", aaid);
                // Numeric OAID fields are stored as strings, so 1 becomes "1".
                deviceInfo.put("oaidSupport", String.valueOf(oaidSupported));
                deviceInfo.put("oaidFrom", String.valueOf(oaidFrom));
                deviceInfo.put("oaidStatus", String.valueOf(oaidStatus));
            } else {
                deviceInfo.put("serialNumber", ScreenUtils.getSerialNumber());
                // One device id value is sent under both "imei" and "deviceId".
                String imei = ScreenUtils.getDeviceId();
                deviceInfo.put("imei", imei);
                deviceInfo.put("getIMEI", ScreenUtils.getImei());
                deviceInfo.put("imsi", ScreenUtils.getImsi());
                deviceInfo.put("deviceId", imei);
                // Slots 0 and 1 cover the first two SIM slots only.
                deviceInfo.put("imei1", ScreenUtils.getImeiForSlot(AppContext.getContext(), 0));
                deviceInfo.put("imei2", ScreenUtils.getImeiForSlot(AppContext.getContext(), 1));
            }
            deviceInfo.put("notification", ScreenUtils.isNotificationEnabled());
            deviceInfo.put("token", ScreenUtils.getDeviceToken());
            deviceInfo.put("versionName", AppUtils.getPackageInfo(AppContext.getContext().getPackageName()).versionName);
            deviceInfo.put("versionCode", "" + AppUtils.getPackageInfo(AppContext.getContext().getPackageName()).versionCode);
            deviceInfo.put("model", ScreenUtils.getModel());
            deviceInfo.put("channel", LoginState.channel);
            deviceInfo.put("android_id", ScreenUtils.getAndroidId());
            deviceInfo.put("sys_ver", ScreenUtils.getSystemVersion());
            deviceInfo.put("sys_ver_int", "" + Build.VERSION.SDK_INT);
            deviceInfo.put("screen_size", ScreenUtils.getScreenInches(AppContext.getContext(), LoginState.screenWidth, LoginState.screenHeight));
            // Height comes first: a height of 2340 and a width of 1080 give "2340x1080".
            deviceInfo.put("screen_resolution", LoginState.screenHeight + "x" + LoginState.screenWidth);
            deviceInfo.put("sign", AppHelper.getAppSignatureHash());
            deviceInfo.put("battery", "" + ScreenUtils.getBatteryLevel(AppContext.getContext()));
            deviceInfo.put("manufacturer", ScreenUtils.getManufacturer());
            deviceInfo.put("brand", ScreenUtils.getBrand());
            deviceInfo.put("modelName", ScreenUtils.getModelName());
            // Two package names map to short platform codes; any other package sends its own
            // package name.
            if(AppContext.getContext().getPackageName().equals("com.mianfei6.liuliang")) {
                deviceInfo.put("platform", "llwzk");
            } else if(AppContext.getContext().getPackageName().equals("com.keyrun.taojin91")){
                deviceInfo.put("platform", "tjzk");
            } else {
                deviceInfo.put("platform", AppContext.getContext().getPackageName());
            }

            String clipboardText = DensityUtil.getClipboardText(AppContext.getContext());
            // The clipboard text is sent only when it is non-empty and contains "shifuID";
            // otherwise the key is absent.
            if (!TextUtils.isEmpty(clipboardText) && clipboardText.contains("shifuID")) {
                deviceInfo.put("clipboardInfo", clipboardText);
            }
            deviceInfo.put("ui_sys", DensityUtil.getSystemProperty("ro.miui.ui.version.name"));
            deviceInfo.put("Emulator", EmulatorDetector.collectEncodedInfo(AppContext.getContext()));
            deviceInfo.put("id_state", idState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.log("tag", "device info:" + deviceInfo.toString());

        // When encrypt is set, the JSON becomes Base64 without line breaks and that text goes
        // through PayloadCodec; when it is not, the raw JSON is delivered.
        String result = deviceInfo.toString();
        if (encrypt) {
            byte[] encoded = Base64.encode(result.getBytes(), Base64.NO_WRAP);
            result = PayloadCodec.encode(new String(encoded, StandardCharsets.UTF_8));
        }

        // With no callback the built report is discarded.
        if (callback != null) {
            callback.onResult(idState, result);
        }
    }

    /**
     * Lazily creates the shared instance; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static DeviceInfo getInstance() {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null)
                    instance = new DeviceInfo();
            }
        }
        return instance;
    }

    /**
     * Overwrites activity, encrypt and callback on every call, and the report arrives later
     * through the callback unless the permission is already held.
     */
    public void init(Activity activity, boolean encrypt, DeviceInfoCallback callback) {
        this.activity = activity;
        this.encrypt = encrypt;
        this.callback = callback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // "oaidGetSdkType" selects the OaidProvider mode; the default 1 uses OaidFetcher, and
            // any other value uses the helper library.
            int sdk = SettingStore.getInstance().getInt("oaidGetSdkType", 1);
            OaidProvider oaidProvider = new OaidProvider(AppContext.getContext(), sdk);
            oaidProvider.fetch(new OaidProvider.OaidProviderCallback() {
                @Override
                public void onSuccess(String oaid, String vaid, String aaid, int sdk) {
                    DeviceInfo.this.oaid = oaid;
                    DeviceInfo.this.vaid = vaid;
                    DeviceInfo.this.aaid = aaid;
                    DeviceInfo.this.oaidFrom = sdk;
                    DeviceInfo.this.oaidSupported = 1;
                    DeviceInfo.this.oaidStatus = 1;
                    // Android 10 and above reports only from the OAID callbacks, so nothing is
                    // reported until the provider answers.
                    reportDeviceInfo(oaidStatus);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    DeviceInfo.this.oaid = "";
                    DeviceInfo.this.oaidSupported = 0;
                    // Negating the provider code makes failures distinct from success: a timeout
                    // code 3 becomes -3, while unsupported code 0 stays 0.
                    DeviceInfo.this.oaidStatus = 0 - errCode;
                    reportDeviceInfo(oaidStatus);
                }
            });

        } else {
            // Below Android 10 the status is about the phone-state permission: 1 when granted,
            // either already or after the request.
            if (PermissionHelper.hasPermission(activity.getApplication(), Manifest.permission.READ_PHONE_STATE)) {
                reportDeviceInfo(1);
            } else {
                PermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE},
                        new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                reportDeviceInfo(1);
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions, boolean never) {
                                // A denial reports -8 when the system would still show a rationale
                                // and -9 otherwise; on versions below M this callback reports
                                // nothing.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                                        reportDeviceInfo(-8);
                                    } else {
                                        reportDeviceInfo(-9);
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Builds a lightweight parameter map synchronously with no device identifiers; an empty or
     * null uid is sent as "".
     */
    public HashMap<String, String> getParams() {
        params = new HashMap<>();
        String uid = UidStore.getUid();
        params.put("encryptId", TextUtils.isEmpty(uid) ? "" : uid);
        params.put("channel", LoginState.channel);
        params.put("versionName", AppUtils.getPackageInfo(AppContext.getContext().getPackageName()).versionName);
        params.put("versionCode", "" + AppUtils.getPackageInfo(AppContext.getContext().getPackageName()).versionCode);
        if(AppContext.getContext().getPackageName().equals("com.mianfei6.liuliang")) {
            params.put("platform", "llwzk");
        } else if(AppContext.getContext().getPackageName().equals("com.keyrun.taojin91")){
            params.put("platform", "tjzk");
        } else {
            params.put("platform", AppContext.getContext().getPackageName());
        }
        params.put("manufacturer", ScreenUtils.getManufacturer());
        params.put("brand", ScreenUtils.getBrand());
        params.put("modelName", ScreenUtils.getModelName());
        return params;
    }

    /**
     * Builds a smaller report without hardware identifiers, OAID fields, clipboard or id_state,
     * sends the raw package name as platform, and always encodes it whatever the encrypt flag is.
     */
    public String getDeviceInfo() {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("token", ScreenUtils.getDeviceToken());
            deviceInfo.put("versionName", AppUtils.getPackageInfo(AppContext.getContext().getPackageName()).versionName);
            deviceInfo.put("versionCode", "" + AppUtils.getPackageInfo(AppContext.getContext().getPackageName()).versionCode);
            deviceInfo.put("model", ScreenUtils.getModel());
            deviceInfo.put("channel", LoginState.channel);
            deviceInfo.put("sys_ver", ScreenUtils.getSystemVersion());
            deviceInfo.put("sys_ver_int", "" + Build.VERSION.SDK_INT);
            deviceInfo.put("screen_size", ScreenUtils.getScreenInches(AppContext.getContext(), LoginState.screenWidth, LoginState.screenHeight));
            deviceInfo.put("screen_resolution", LoginState.screenHeight + "x" + LoginState.screenWidth);
            deviceInfo.put("sign", AppHelper.getAppSignatureHash());
            deviceInfo.put("battery", "" + ScreenUtils.getBatteryLevel(AppContext.getContext()));
            deviceInfo.put("manufacturer", ScreenUtils.getManufacturer());
            deviceInfo.put("brand", ScreenUtils.getBrand());
            deviceInfo.put("modelName", ScreenUtils.getModelName());
            deviceInfo.put("platform", AppContext.getContext().getPackageName());
            deviceInfo.put("ui_sys", DensityUtil.getSystemProperty("ro.miui.ui.version.name"));
            deviceInfo.put("Emulator", EmulatorDetector.collectEncodedInfo(AppContext.getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.log("tag", "device info:" + deviceInfo.toString());
        byte[] encoded = Base64.encode(deviceInfo.toString().getBytes(), Base64.NO_WRAP);
        return PayloadCodec.encode(new String(encoded, StandardCharsets.UTF_8));
    }

    public interface DeviceInfoCallback {
        /**
         * @param idStatus 如果是android 10及以上，idStatus为oaid的获取结果，否则为读取手机状态权限的结果
         *                 第二个参数是设备信息，encrypt为true时为加密后的内容
         */
        void onResult(int idStatus, String encryptDeviceInfo);
    }
}
