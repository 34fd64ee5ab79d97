/*
 * Carries one JavaScript request to a native picture-task page and sends its outcome back to the
 * page as JSON. start stores the activity, callback and task bean, clears the previous result and
 * opens the page chosen by the task type. setResult records the outcome at any time before
 * sendBackResult, which responds once per launch. All of this state lives in one process-wide
 * instance, so a new start replaces the pending callback.
 */
package com.fc.zhuanke.webview.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.model.WapJumpPicTaskDetailBean;
import com.fc.zhuanke.ui.aty.pic.PicTaskGalleryAty;
import com.fc.zhuanke.ui.aty.pic.PicTaskInforActivity;
import com.fc.zhuanke.ui.aty.pic.PicTaskWebShotAty;
import com.fc.zhuanke.utils.ActivityNavigator;
import com.fc.zhuanke.webview.dsbridge.JsCallback;

import org.json.JSONObject;

import app.util.LogUtils;

public class PicTaskJumpManager {

    private ZKBaseActivity activity;
    private JsCallback<String> callback;
    private boolean waitingForBack;
    private WapJumpPicTaskDetailBean detailBean;
    /**
     * Sent as "result"; 0 after start until setResult is called.
     */
    private int resultState;
    private String toastText;

    public static PicTaskJumpManager getInstance() {
        return PicTaskJumpManager.SingletonHolder.INSTANCE;
    }

    /**
     * The flag is set before the switch, so a JTType other than 1, 2 or 3 opens no page, but
     * sendBackResult still responds once.
     */
    private void launchPicTaskPage() {
        waitingForBack = true;

        Bundle bundle = new Bundle();
        // The bean's IDTask goes under "appId" and IDJT under "taskId".
        bundle.putString("appId", detailBean.IDTask);
        bundle.putString("taskId", detailBean.IDJT);

        switch (detailBean.JTType) {
            case 1:
                ActivityNavigator.open(activity, PicTaskInforActivity.class, bundle);
                break;
            case 2:
                ActivityNavigator.open(activity, PicTaskGalleryAty.class, bundle);
                break;
            case 3:
                ActivityNavigator.open(activity, PicTaskWebShotAty.class, bundle);
                break;
        }
    }

    /**
     * Returns true only on the first call after a launch. E.g. state 1 with tip "done" sends
     * {"result":1,"toast":"done"}, while an empty tip is left out and gives {"result":1}.
     */
    public boolean sendBackResult() {
        if (waitingForBack) {
            waitingForBack = false;

            JSONObject json = new JSONObject();
            try {
                json.put("result", resultState);
                if (!TextUtils.isEmpty(toastText)) {
                    json.put("toast", toastText);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            LogUtils.debug("tag", "back 11111111111111");

            callback.respond(json.toString());
            return true;
        }
        return false;
    }

    /**
     * Not tied to the waiting state; the last values set before sendBackResult win.
     */
    public void setResult(int state, String tipsStr) {
        resultState = state;
        toastText = tipsStr;
    }

    public void start(ZKBaseActivity activity, WapJumpPicTaskDetailBean item, JsCallback<String> callback) {
        this.activity = activity;
        this.callback = callback;
        // Cleared here and set again by launchPicTaskPage, so each start needs exactly one send.
        waitingForBack = false;
        detailBean = item;
        // The result and tip are cleared so an earlier launch's outcome is not sent again.
        resultState = 0;
        toastText = "";
        launchPicTaskPage();
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and the JVM's
     * class initialization keeps that creation single.
     */
    public static final class SingletonHolder {
        private static final PicTaskJumpManager INSTANCE = new PicTaskJumpManager();
    }

    private PicTaskJumpManager() {

    }

}
