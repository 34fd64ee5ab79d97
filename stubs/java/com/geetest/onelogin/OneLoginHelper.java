// Stand-in for the one-tap login SDK: the entry point. It behaves as on a device without a carrier
// SIM: no number is pre-fetched, no auth page opens, and a token request fails through its listener.
// Marked "test use only" at the end: a test may hand the next request another answer (or none, as
// while the auth page is open) and read the views the app registered for the auth page.
package com.geetest.onelogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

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
        if (answerSetForTest) {
            JSONObject answer = answerForTest;
            answerSetForTest = false;
            answerForTest = null;
            if (answer != null) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onResult(answer));
            }
            return;
        }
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

    // ---- Test use only (not SDK API): a test plays the carrier and the auth page this device lacks ----

    private boolean answerSetForTest;
    private JSONObject answerForTest;

    /** Test use only: the next requestToken answers result instead; null: no answer, the auth page stays open. */
    public void answerNextRequestForTest(JSONObject result) {
        answerSetForTest = true;
        answerForTest = result;
    }

    /** Test use only: the view the app registered under id, as the auth page would show it, or null. */
    public View registeredViewForTest(String id) {
        AuthRegisterViewConfig config = registerViews.get(id);
        return config == null ? null : config.getViewForTest();
    }
}
