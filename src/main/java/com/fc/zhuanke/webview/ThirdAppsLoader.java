package com.fc.zhuanke.webview;

import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.utils.AppHelper;
import com.fc.zhuanke.webview.dsbridge.JsCallback;

import org.json.JSONObject;

/**
 * Answers the page with the user's installed apps: package name to Base64 label, as they are
 * uploaded.
 */
public class ThirdAppsLoader {
    private final ZKBaseActivity activity;
    private final JsCallback<String> callback;

    public ThirdAppsLoader(ZKBaseActivity activity, JsCallback<String> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void loadApps() {
        new Thread(() -> callback.respond(new JSONObject(AppHelper.getUserAppLabels(activity.getApplicationContext())).toString())).start();
    }
}
