// Stand-in for the one-tap login SDK: the entry point. It behaves as on a device without a carrier
// SIM: no number is pre-fetched, no auth page opens, and a token request fails through its listener.
package com.geetest.onelogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class OneLoginHelper {

    /** The error code given for "no SIM card"; callers treat every code but the back-key ones as a failure. */
    private static final String ERROR_NO_SIM = "-20201";

    private static final OneLoginHelper INSTANCE = new OneLoginHelper();

    private final Map<String, AuthRegisterViewConfig> registerViews = new LinkedHashMap<>();

    private OneLoginHelper() {
    }

    public static OneLoginHelper with() {
        return INSTANCE;
    }

    public OneLoginHelper setLogEnable(boolean enabled) {
        return this;
    }

    public OneLoginHelper init(Context context, String appId) {
        return this;
    }

    public OneLoginHelper setRequestTimeout(int preGetTokenTimeout, int requestTokenTimeout) {
        return this;
    }

    /** Starts the number pre-fetch; without a SIM it yields nothing. */
    public void register(String appId) {
    }

    public boolean isPreGetTokenResultValidate() {
        return false;
    }

    /** "operatorType" is "1" mobile, "2" unicom, "3" telecom, "0" when there is no carrier. */
    public JSONObject getCurrentNetworkInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("operatorType", "0");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return info;
    }

    public void addOneLoginRegisterViewConfig(String id, AuthRegisterViewConfig config) {
        registerViews.put(id, config);
    }

    public boolean isPrivacyChecked() {
        return false;
    }

    /** No auth page is ever open here. */
    public void dismissAuthActivity() {
    }

    /** Answers onResult on the main thread with the failure a device without a SIM gets. */
    public void requestToken(OneLoginThemeConfig themeConfig, AbstractOneLoginListener listener) {
        JSONObject result = new JSONObject();
        try {
            result.put("status", 500);
            result.put("errorCode", ERROR_NO_SIM);
            result.put("msg", "no SIM card");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(result));
    }
}
