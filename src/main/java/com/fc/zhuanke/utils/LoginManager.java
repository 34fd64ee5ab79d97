/*
 * Runs the login request for an activity. login stores the callback, calls onStart, and posts the
 * device parameters to "loginNew". Either outcome calls onFinish first; failures then go to the
 * activity's handleResponse, while successes are parsed into tagLoginInfor. An update of type 0 in
 * that response sends the user to the activity's update check instead of completing login.
 * Otherwise the uid, token and login info are saved, the notification settings are applied, and
 * onSuccess is called.
 */
package com.fc.zhuanke.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.model.tagLoginInfor;

import app.network.HttpClient2;
import app.network.callback.HttpCallback;
import app.network.request.ApiResponse;
import app.network.request.RequestTask;
import app.util.JsonUtils;
import app.util.SpHelper;
import app.toast.ToastHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 统一处理登录逻辑
 */
public class LoginManager {
    private final ZKBaseActivity activity;
    /**
     * Read when the asynchronous response arrives, so calling login again before that replaces the
     * callback the pending response will notify.
     */
    private LoginCallback callback;//登录回调

    public LoginManager(ZKBaseActivity activity) {
        this.activity = activity;
    }

    private void requestLogin(HashMap<String, String> params){
        HttpClient2.post(LoginState.apiBaseUrl + "loginNew", params, new HttpCallback() {
            @Override
            public void onFailure(ApiResponse response, RequestTask task) {
                if (callback != null){
                    callback.onFinish();
                }
                activity.handleResponse(response,task);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (callback != null){
                    callback.onFinish();
                }
                handleLoginResponse(jsonObject);
            }
        });
    }

    public void login(LoginCallback callback){
        this.callback = callback;
        if (callback != null){
            callback.onStart();
        }
        HashMap<String, String> params = DeviceInfo.getInstance().getParams();
        requestLogin(params);
    }

    public void handleLoginResponse(JSONObject response){
        tagLoginInfor loginInfo = JsonUtils.fromJson(response, tagLoginInfor.class);
        if (loginInfo != null) {
            tagLoginInfor.tagUpdate update = loginInfo.updateInfo;
            // Only updateType 0 stops login here; any other update type still saves the login and
            // calls onSuccess.
            if (update != null && update.updateType == 0) {
                activity.checkUpdate(update,1);
            } else {
                // The uid and token are saved only when encryptId is non-empty, but the login info
                // below is saved in both cases.
                if (!TextUtils.isEmpty(loginInfo.encryptId)) {
                    UidStore.saveUid(loginInfo.encryptId);
                    SpHelper.getDefault().putString("zk_logintoken",loginInfo.loginToken);//最新加密token
                }
                LoginState.saveLoginInfo(loginInfo, response.toString());
                if (loginInfo.noticeBar == 1){//通知栏配置处理
                    NotificationHelper.getInstance().setEnabled(true);
                    // statusBar is checked only when noticeBar is 1, so an ongoing notification
                    // needs both flags set to 1.
                    if (loginInfo.statusBar == 1){
                        NotificationHelper.getInstance().setOngoing(true);
                    }
                }
                if (callback !=  null){
                    callback.onSuccess();
                }
            }
        }else {
            // When the response cannot be parsed, a short toast is shown and no callback method
            // runs beyond the onFinish already sent.
            ToastHelper.getInstance().showText("\u6570\u636e\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT);
        }
    }

    public interface LoginCallback {
        void onStart();
        void onSuccess();
        void onFinish();
    }

}
