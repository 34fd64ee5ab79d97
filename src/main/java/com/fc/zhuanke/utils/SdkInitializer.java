package com.fc.zhuanke.utils;

import android.app.Application;

import com.fc.zhuanke.config.LoginState;

import app.message.MessageDispatcher;
import app.network.HttpClient2;
import app.network.request.RequestConfig;
import d.a.a.log.LogConfig;
import sdk.common.core.app.DensityUtil;

/**
 * Sets up, on the main thread of the main process, the parts that nothing else starts.
 */
public class SdkInitializer {

    public static void init(Application app) {
        // the API prefix and the log prefix: one server base from the manifest, ending in "/"
        LoginState.lastUserId = LoginState.lastToken = DensityUtil.getConfigValue("ZK_SERVER_URL");
        // the token is left out of requests whose URL ends with loginNew
        HttpClient2.init(new RequestConfig.Builder(app).setSuffix("loginNew").build());
        // binds the dispatcher's handler to the main thread
        MessageDispatcher.getInstance();
        LogConfig.setEnabled(true);
    }
}
