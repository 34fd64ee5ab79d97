/*
 * Opens a native task detail screen, chosen from a task bean sent by the web page, and later
 * answers the page with the outcome. One lazily created instance holds the activity, callback,
 * task and result between calls. start resets that state and launches the screen. setResult or
 * setResultWithCplId record the outcome, and notifyPendingResult sends it once as JSON and clears
 * the pending flag.
 */
package com.fc.zhuanke.webview.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.model.WapJumpAppTaskDetailBean;
import com.fc.zhuanke.ui.aty.task.HighPicTaskGalleryAty;
import com.fc.zhuanke.ui.aty.task.HighPicTaskWebGalleryAty;
import com.fc.zhuanke.ui.aty.task.HighPicTaskWebShotAty;
import com.fc.zhuanke.ui.aty.task.HighTaskInforActivity;
import com.fc.zhuanke.ui.aty.task.PlatformCommentJTAty;
import com.fc.zhuanke.ui.aty.task.PlatformDownAty;
import com.fc.zhuanke.ui.aty.task.PlatformDownJTAty;
import com.fc.zhuanke.ui.aty.task.PlayTaskDetailActivity;
import com.fc.zhuanke.ui.aty.task.SignTaskInforActivity;
import com.fc.zhuanke.utils.ActivityNavigator;
import com.fc.zhuanke.webview.dsbridge.JsCallback;

import sdk.common.core.app.NetworkUtils;

import org.json.JSONObject;

// 跳转到各种任务详情
public class TaskJumpHelper {

    /**
     * The holder class creates the single instance on the first call, and the JVM's class
     * initialisation makes this thread-safe.
     */
    public static TaskJumpHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        private static final TaskJumpHelper INSTANCE = new TaskJumpHelper();
    }

    /**
     * Held by the singleton until the next start replaces it.
     */
    private ZKBaseActivity activity;
    private JsCallback<String> callback;
    /**
     * True from a launch until notifyPendingResult sends its answer.
     */
    private boolean pending;

    private WapJumpAppTaskDetailBean taskDetail;

    // 跳转结果
    private int result;

    /**
     * Sent back only when result is 1.
     */
    private String cplIdTask;

    /**
     * pending is set before the screen is chosen, so it stays true even when no screen opens, for
     * example JTType 6, or case 5 with an AppMarketType outside 1 to 3.
     */
    private void launchTaskDetail() {
        pending = true;
        Bundle params = new Bundle();
        params.putString("appId", taskDetail.IDTask);

        // TaskType 1 sets autoDown to "1" only on Wi-Fi, TaskType 3 always sets "0", and any other
        // TaskType is routed by JTType.
        if (taskDetail.TaskType == 1) {
            // 试玩
            if (NetworkUtils.getNetworkType() == NetworkUtils.NetworkType.NETWORK_WIFI) {
                params.putString("autoDown", "1");
            } else {
                params.putString("autoDown", "0");
            }
            ActivityNavigator.open(activity, PlayTaskDetailActivity.class, params);
        } else if (taskDetail.TaskType == 3) {
            params.putString("autoDown", "0");
            ActivityNavigator.open(activity, SignTaskInforActivity.class,
                                   params);
        } else {
            switch (taskDetail.JTType) {
                case 1:
                    if (NetworkUtils.getNetworkType() == NetworkUtils.NetworkType.NETWORK_WIFI) {
                        params.putString("autoDown", "1");
                    } else {
                        params.putString("autoDown", "0");
                    }
                    ActivityNavigator.open(activity, HighTaskInforActivity.class, params);
                    break;
                case 2:
                    ActivityNavigator.open(activity, HighPicTaskGalleryAty.class, params);
                    break;
                case 3:
                    ActivityNavigator.open(activity, HighPicTaskWebShotAty.class, params);
                    break;
                case 4:
                    ActivityNavigator.open(activity, HighPicTaskWebGalleryAty.class, params);
                    break;
                case 5:
                    // AppMarketType 3 picks PlatformDownAty when JTNum is 0 and PlatformDownJTAty
                    // otherwise, while 1 or 2 open PlatformCommentJTAty.
                    if (taskDetail.AppMarketType == 3) {
                        if (taskDetail.JTNum == 0) {
                            ActivityNavigator.open(activity, PlatformDownAty.class, params);
                        } else {
                            ActivityNavigator.open(activity, PlatformDownJTAty.class, params);
                        }
                    } else if ((taskDetail.AppMarketType == 1) || (taskDetail.AppMarketType == 2)) {
                        ActivityNavigator.open(activity, PlatformCommentJTAty.class, params);
                    }
                    break;
            }
        }
    }

    /**
     * Returns false when no jump is waiting; otherwise it answers the callback once and returns
     * true.
     */
    public boolean notifyPendingResult() {
        if (pending) {
            pending = false;
            JSONObject json = new JSONObject();
            try {
                json.put("result", result);
                // The link fields are added only when result is 1 and cplIdTask is non-empty; for
                // example, result 1 with a null cplIdTask sends only {"result":1}.
                if (result == 1) {
                    // result为1时附带cplIDTask
                    if (!TextUtils.isEmpty(cplIdTask)) {
                        json.put("cplIDTask", cplIdTask);
                        json.put("fromTaskId", taskDetail.IDTask);
                        json.put("fromTaskType", taskDetail.TaskType);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Still answers if building the JSON threw, sending whatever fields were added before
            // the error.
            callback.respond(json.toString());
            return true;
        }
        return false;
    }

    /**
     * Leaves cplIdTask as it was.
     */
    public void setResult(int result) {
        this.result = result;
    }

    public void setResultWithCplId(int result, String cplId) {
        cplIdTask = cplId;
        this.result = result;
    }

    /**
     * Resets pending, result and cplIdTask before each launch, so nothing from the previous jump
     * is sent.
     */
    public void start(ZKBaseActivity activity, WapJumpAppTaskDetailBean task,
                      JsCallback<String> callBack) {
        this.activity = activity;
        this.callback = callBack;
        this.taskDetail = task;
        // Clears the previous jump's pending flag, result and task link before launching a new one.
        this.pending = false;
        this.result = 0;
        this.cplIdTask = null;
        launchTaskDetail();
    }

    private TaskJumpHelper() {}
}
