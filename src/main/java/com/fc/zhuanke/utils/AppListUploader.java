/*
 * Uploads the user's installed app labels after a delay, and skips the request when the list has
 * not changed. A one-shot Timer thread builds the label map and its MD5 hash, then posts both as
 * message 1 to a main-looper Handler. The handler compares that hash with the one saved under the
 * current user id and posts the map to "userApps" only when they differ. The new hash is stored
 * only after a successful response, so a failed upload is tried again on the next scheduled run.
 */
package com.fc.zhuanke.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.fc.tjlib.base.AppContext;
import com.fc.zhuanke.config.LoginState;

import sdk.common.core.app.CipherUtils;
import app.network.HttpClient2;
import app.network.callback.HttpCallback;
import app.network.request.ApiResponse;
import app.network.request.RequestTask;
import app.util.SpHelper;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 应用列表上传
 */
public class AppListUploader {
    /**
     * Bound to the main looper, so the hash comparison and the start of the HTTP call happen on
     * the main thread rather than on the timer thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this::handleUploadMessage);

    private boolean handleUploadMessage(Message msg){
        if (msg.what == 1){
            HashMap<String, String> apps = (HashMap<String, String>) msg.obj;
            // The hash travels inside the same map under "md5" and is removed here, so it is not
            // uploaded as an app entry.
            String md5 = apps.remove("md5");//当前列表的md5
            String cacheMd5 = SpHelper.getDefault().getString("appList_md5_" + LoginState.getUserId(), "");
            // An empty cached hash, as on a first run or for a user id with no saved hash, always
            // triggers an upload.
            if (TextUtils.isEmpty(cacheMd5) || !cacheMd5.equals(md5)) {//与上次上传的列表不一样，上传新的列表
                HashMap params = new HashMap<>();
                params.put("apps", apps);
                HttpClient2.post(LoginState.apiBaseUrl + "userApps", params, new HttpCallback() {
                    @Override
                    public void onFailure(ApiResponse apiResponse, RequestTask requestTask) {
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        SpHelper.getDefault().putString("appList_md5_" + LoginState.getUserId(), md5);
                    }
                });
            }
            return true;
        }
        // Returning false leaves messages with any other what value to the Handler's normal
        // handling.
        return false;
    }

    /**
     * 定时上传
     */
    public void scheduleUpload(long delay) {
        // Each call creates its own Timer for a single run after delay milliseconds; the run
        // cancels it, which ends its thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                HashMap<String, String> apps = AppHelper.getUserAppLabels(AppContext.getContext());
                // The hash covers the map's toString before "md5" is added, which matches the map
                // the handler holds after removing that key.
                String md5 = CipherUtils.md5(apps.toString());
                apps.put("md5", md5);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = apps;
                handler.sendMessage(msg);
                timer.cancel();
            }
        }, delay);
    }
}
