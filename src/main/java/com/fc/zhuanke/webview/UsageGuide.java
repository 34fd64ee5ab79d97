package com.fc.zhuanke.webview;

import android.content.Intent;
import android.provider.Settings;

import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.dialog.TwoButtonDialog;
import com.fc.zhuanke.ui.dialog.base.DialogCallback;
import com.fc.zhuanke.webview.dsbridge.JsCallback;

import sdk.common.core.app.DensityUtil;

/**
 * Leads the user to the usage-access settings and, back from there, tells the page whether access
 * was given: {"result":1} or {"result":0}.
 */
public class UsageGuide {
    private final ZKBaseActivity activity;
    private TwoButtonDialog guideDialog;
    private JsCallback<String> callback;
    private boolean waitingResult;

    public UsageGuide(ZKBaseActivity activity) {
        this.activity = activity;
    }

    /** Explains why, then opens the settings. */
    public void showGuide(JsCallback<String> callback) {
        guideDialog = new TwoButtonDialog(activity);
        guideDialog.setMode(1);
        guideDialog.setTitle("开启使用情况访问权限");
        guideDialog.setMessage("请在接下来的设置页面中找到本应用，并允许访问使用情况，以便记录试玩时长");
        guideDialog.setSingleText("去开启");
        guideDialog.setListener(new DialogCallback() {
            @Override
            public void onConfirm() {
                guideDialog.cancel();
                requestUsageAccess(callback);
            }
        });
        guideDialog.show();
    }

    public void requestUsageAccess(JsCallback<String> callback) {
        this.callback = callback;
        waitingResult = true;
        activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    /** On resume after the settings: answers the page and returns true; otherwise false. */
    public boolean checkUsageAccessResult() {
        if (!waitingResult) {
            return false;
        }
        waitingResult = false;
        callback.respond(DensityUtil.hasUsageAccess(activity) ? "{\"result\":1}" : "{\"result\":0}");
        return true;
    }

    /** True when a showing guide was closed. */
    public boolean dismissIfShowing() {
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.cancel();
            return true;
        }
        return false;
    }
}
