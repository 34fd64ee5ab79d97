// Stand-in for the QQ open SDK: sharing to QQ and Qzone. There is no QQ app to hand the share to,
// so each share answers onError on the main thread, as the SDK does when QQ is absent. No network.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

    private static final int ERROR_APP_ABSENT = -1;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        reportAppAbsent(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        reportAppAbsent(listener);
    }

    /** No share activity was started, so no result belongs to the SDK. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private void reportAppAbsent(IUiListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(
                new UiError(ERROR_APP_ABSENT, "QQ is not installed", "appId " + appId)));
    }
}
