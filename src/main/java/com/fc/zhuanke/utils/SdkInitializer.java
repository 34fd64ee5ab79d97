package com.fc.zhuanke.utils;

import android.app.Application;

import com.fc.tjlib.apploader.AppLoader;
import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.ui.widget.WidgetHelper;
import com.fc.zhuanke.webview.onelogin.OneLoginManager;

import app.message.MessageDispatcher;
import app.network.HttpClient2;
import app.network.request.RequestConfig;
import app.util.SpHelper;
import d.a.a.log.LogConfig;
import sdk.common.core.app.DensityUtil;

/**
 * Sets up, on the main thread of the main process, the parts that nothing else starts.
 */
public class SdkInitializer {

    public static void init(Application app) {
        // the API prefix and the log prefix: one server base from the manifest, ending in "/"
        LoginState.apiBaseUrl = LoginState.logBaseUrl = DensityUtil.getConfigValue("ZK_SERVER_URL");
        // the token is left out of requests whose URL ends with loginNew
        HttpClient2.init(new RequestConfig.Builder(app).setSuffix("loginNew").build());
        // binds the dispatcher's handler to the main thread
        MessageDispatcher.getInstance();
        // downloads: saved records, installed-package tracking, and the Wi-Fi-only setting (on
        // unless the user turned "nonWifiDown" off)
        AppLoader.init(app);
        AppLoader.setNonWifiDownload(!SpHelper.getDefault().getBoolean("nonWifiDown", true));
        LogConfig.setEnabled(true);
        OneLoginManager.getInstance().init(app);
        WidgetHelper.initWidgetsIfEmpty(app);
    }
}
