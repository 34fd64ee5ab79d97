/*
 * Counts how long the task of one monitored app has run and reports its award once a required time
 * is reached. setMonitorModel stores the model and starts a MonitorThread that calls tick() every
 * second. tick adds a second, saves the model as JSON in preferences, and posts message 1 to a
 * main-looper handler once enough time has passed. The handler runs reportAward, which marks the
 * model done and sends a MessageDispatcher message, either at once or after a successful
 * appTaskDone request. init must run first to create the handler, and stopMonitor ends the loop
 * and erases the stored model.
 */
package com.fc.zhuanke.ui.aty.taskmonitor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.config.MonitorConstants;
import com.fc.zhuanke.model.AppMonitorModel;
import com.fc.zhuanke.utils.AppHelper;
import com.fc.zhuanke.utils.NotificationHelper;
import com.google.gson.Gson;

import app.message.MessageDispatcher;
import app.network.HttpClient2;
import app.network.request.ApiResponse;
import app.network.request.RequestTask;
import app.network.callback.HttpCallback;
import d.a.a.log.Logger;
import app.util.JsonUtils;
import app.util.LogUtils;
import app.util.SpHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppMonitorManager {

    private static AppMonitorManager instance;
    private AppMonitorModel monitorData;
    private Handler handler;
    private boolean threadStarted = false;
    // The one thread that may loop; an older one ends after its sleep
    private MonitorThread monitorThread;
    private boolean active;

    private AppMonitorManager() {
    }

    /**
     * Only a model with a package name and an awardType above 0 is counted; a model already marked
     * done is only logged.
     */
    private void tick() {
        // A local copy: stopMonitor may clear the field on the main thread meanwhile.
        AppMonitorModel monitorData = this.monitorData;
        if (monitorData == null) return;
        String logContent;
        if (!TextUtils.isEmpty(monitorData.packageName) && monitorData.awardType > 0) {
            if (monitorData.todayHasPlay == 1) {
                logContent = "任务【" + monitorData.appName + "】,已完成";
            } else {
                monitorData.alreadyPlayTime += 1;
                logContent = "任务【" + monitorData.appName + "】,fun1(" + monitorData.alreadyPlayTime + "s),需体验(" + monitorData.mustPlayTime + "s)";
                // Example with mustPlayTime 60: the tick that raises alreadyPlayTime from 59 to 60
                // sends message 1. Before that, AppHelper's foreground seconds can end the wait
                // earlier, but only when strictly above 60.
                if (monitorData.alreadyPlayTime >= monitorData.mustPlayTime) {
                    handler.sendEmptyMessage(1);
                } else {
                    long foregroundSeconds = AppHelper.getForegroundSeconds(monitorData.packageName);
                    logContent = "任务【" + monitorData.appName + "】,fun1(" + monitorData.alreadyPlayTime + ",fun2(" + foregroundSeconds + "s),需体验(" + monitorData.mustPlayTime + "s)";
                    if (foregroundSeconds > monitorData.mustPlayTime) {
                        handler.sendEmptyMessage(1);
                    }
                }
                // Saved on each counted second, so init can restore the progress from preferences.
                saveMonitorData();
            }
            Logger.logErrorWithTag("MonitorManager", logContent);
        }
    }

    private void reportAward() {
        // The reply is for this model, even when stopMonitor or setMonitorModel has run meanwhile.
        final AppMonitorModel monitorData = this.monitorData;
        // A message of a tick that ran while the award was being reported finds it done.
        if (monitorData == null || monitorData.todayHasPlay == 1) return;
        if (monitorData.awardType == 5 || monitorData.awardType == 6) {
            monitorData.todayHasPlay = 1;
            saveMonitorData();
            MessageDispatcher.getInstance().send(2, monitorData.awardType, 0, monitorData.appId);
        } else if (monitorData.awardType != 0) {
            Map<String, String> params = new HashMap<>();
            params.put("appId", monitorData.appId);
            // Integer division by 1000, e.g. a lanucherTime of 1234567 is sent as openTime 1234.
            params.put("openTime", monitorData.lanucherTime / 1000 + "");
            String method = "";
            int type = 0;
            // awardType 1, 2 and 4 map to type 1, 2 and 3 of the same appTaskDone call; any other
            // nonzero type, such as 3, leaves method empty.
            if (monitorData.awardType == 1) {
                method = "appTaskDone";
                type = 1;
            } else if (monitorData.awardType == 2) {
                method = "appTaskDone";
                type = 2;
            } else if (monitorData.awardType == 4) {
                method = "appTaskDone";
                type = 3;
            }
            params.put("type", "" + type);
            // For those other types nothing is posted and todayHasPlay stays unset.
            if (TextUtils.isEmpty(method)) return;
            HttpClient2.post(LoginState.apiBaseUrl + method, params, new HttpCallback() {
                // A failure leaves todayHasPlay unset, so the next tick sends message 1 again and
                // reportAward posts again.
                @Override
                public void onFailure(ApiResponse apiResponse, RequestTask requestTask) {
                }

                @Override
                public void onSuccess(JSONObject response) {
                    monitorData.todayHasPlay = 1;
                    saveMonitorData();
                    // Each branch sends message 2 with the award type first, as the local branch
                    // for types 5 and 6 does.
                    if (monitorData.awardType == 1) {
                        MessageDispatcher.getInstance().send(2, 1, 0, monitorData.appId);
                    } else if (monitorData.awardType == 2) {
                        MessageDispatcher.getInstance().send(2, 2, 0, monitorData.appId);
                    } else if (monitorData.awardType == 4) {
                        MessageDispatcher.getInstance().send(2, 4, 0, monitorData.appId);
                    }
                }
            });
        }
    }

    /**
     * The lock is taken only while the instance is still null, and the second check inside stops a
     * second thread from creating another.
     */
    public static AppMonitorManager getInstance() {
        if (instance == null) {
            synchronized (AppMonitorManager.class) {
                if (instance == null)
                    instance = new AppMonitorManager();
            }
        }
        return instance;
    }

    /**
     * Writes the in-memory model under monitorDataKey as Gson JSON, the key init reads back with
     * JsonUtils; with no model nothing is written.
     */
    private void saveMonitorData() {
        if (monitorData != null) {
            Gson gson = new Gson();
            String value = gson.toJson(monitorData);
            SpHelper.getDefault().putString(MonitorConstants.monitorDataKey, value);
        }
    }

    /**
     * The loop flag is cleared first, so the thread ends after its current sleep. Storing the
     * empty string is what init treats as nothing saved.
     */
    public void stopMonitor() {
        stopThread();
        active = false;
        this.monitorData = null;
        SpHelper.getDefault().putString(MonitorConstants.monitorDataKey, "");
    }

    public AppMonitorModel getMonitorModel() {
        return monitorData;
    }

    public void release() {
        try {
            NotificationHelper.getInstance().cancel();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before setMonitorModel, because tick() posts to this handler. Prefs are read only when
     * nothing is in memory.
     */
    public void init() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reportAward();
            }
        };
        if (monitorData == null) {
            String text = SpHelper.getDefault().getString(MonitorConstants.monitorDataKey, "");
            if (!TextUtils.isEmpty(text)) {
                monitorData = JsonUtils.fromJson(text, AppMonitorModel.class);
            }
            Logger.logErrorWithTag("MonitorManager", "cache monitorAppData1:" + text);
        }
    }

    public void showNotification(String appId, String appName, String iconUrl) {
        try {
            NotificationHelper.getInstance().showNotification(appId, appName, iconUrl);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The model is replaced on every call, but a thread is started only when none is flagged
     * running; a running loop picks up the new model on its next tick, because tick reads the
     * field each time.
     */
    public void setMonitorModel(AppMonitorModel model) {
        monitorData = model;
        active = true;
        if (threadStarted) {
            LogUtils.log("MonitorManager", "MonitorThread already start");
        } else {
            Logger.logErrorWithTag("MonitorManager", "MonitorAppMgr start() 启动监听线程");
            threadStarted = true;
            monitorThread = new MonitorThread();
            monitorThread.start();
        }
    }

    /**
     * Only clears the flag; the thread is not interrupted and exits once its current sleep and
     * tick are over.
     */
    public void stopThread() {
        threadStarted = false;
    }

    private class MonitorThread extends Thread {
        @Override
        public void run() {
            while (threadStarted && monitorThread == this) {
                try {
                    Thread.sleep(1000);
                    tick();
                } catch (InterruptedException e) {
                    // An interrupt is only printed; the loop goes on while both conditions hold.
                    e.printStackTrace();
                }
            }
        }
    }
}
