/*
 * Shows one sign-in task and drives it from download through install and launch to the award.
 * bindData fetches the task detail for appId, and showTaskDetail fills the views, registers the
 * download with AppLoader and wires the single status button. TaskDownloadListener callbacks and
 * DownloadClickListener move that button through its states, each keyed on AppLoader's status for
 * taskInfo.UrlDownload. Launching the app stores an AppMonitorModel with awardType 2 in
 * AppMonitorManager. checkTaskProgress, run on onRestart and on dispatcher message (2, 2), reads
 * that model back and shows the award dialog once todayHasPlay is 1. Giving up and confirming the
 * award both end in closeActivity.
 */
package com.fc.zhuanke.ui.aty.task;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.tjlib.apploader.AppLoader;
import com.fc.tjlib.apploader.info.DownloadInfo;
import com.fc.tjlib.apploader.listener.DownloadError;
import com.fc.tjlib.apploader.listener.DownloadListener2;
import com.fc.tjlib.apploader.task.DownloadTask;
import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.ui.dialog.base.DialogCallback;
import com.fc.zhuanke.dialog.FinishTaskDialog;
import com.fc.zhuanke.dialog.TwoButtonDialog;
import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.model.AppMonitorModel;
import com.fc.zhuanke.model.tagSignTaskDetailInfo;
import com.fc.zhuanke.ui.aty.taskmonitor.AppMonitorManager;
import com.fc.zhuanke.ui.aty.taskmonitor.DownloadButtonController;
import com.fc.zhuanke.ui.aty.taskmonitor.TaskListManager;
import com.fc.zhuanke.ui.view.ViewTitle;
import com.fc.zhuanke.utils.ActivityNavigator;
import com.fc.zhuanke.utils.AppHelper;
import com.fc.zhuanke.webview.util.TaskJumpHelper;

import app.network.HttpClient2;
import app.network.request.ApiResponse;
import app.network.request.RequestTask;
import app.network.callback.HttpCallback;
import sdk.common.core.image.ImageCache;
import sdk.common.core.image.listener.ImageLoadCallback;
import d.a.a.log.Logger;
import app.message.MessageDispatcher;
import app.message.MessageListener;
import app.toast.ToastHelper;
import app.util.JsonUtils;
import app.util.LogUtils;
import sdk.common.core.app.AppUtils;
import sdk.common.core.app.DensityUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 签到任务详情页面
 */
public class SignTaskInforActivity extends ZKBaseActivity implements MessageListener {
    /**
     * Main-looper handler created in initData; shared with taskController and used for the delayed
     * toast in startDeepExperience.
     */
    private Handler handler;
    private TwoButtonDialog giveUpDialog;

    /**
     * Task id, from saved state or the intent extra "appId"; sent as "IDTask" in the detail
     * request and as "id" in the give-up request.
     */
    private String appId;
    private String autoDown;
    /**
     * Stays null until appTaskDetail succeeds with a non-empty UrlDownload, so methods reached
     * before that must check it or must only be reachable afterwards.
     */
    private tagSignTaskDetailInfo taskInfo;
    private TaskDownloadListener downloadListener;

    private ScrollView rootContainer;
    private ImageView iconView;
    private TextView nameView;
    private TextView rmbView;
    private TextView taskStepView;
    private TextView downStatusView;
    private ProgressBar downProgress;
    private LinearLayout signList;
    private RelativeLayout expandLayout;
    /**
     * Set in showTaskDetail to the last index whose State is 1; stays 0 when no day has that
     * state.
     */
    private int currentSignIndex;//当前正在签到的天数索引(从0开始计数)
    private TextView openTipView;
    private DownloadButtonController taskController;
    /**
     * Once the award dialog has been shown, later restarts and messages leave checkTaskProgress as
     * a no-op for this activity instance.
     */
    private boolean awardDialogShown;

    /**
     * 记录任务状态
     */
    private void recordAppMonitor() {
        // Play time already collected carries over only when the stored model is for this same
        // task, is a sign task (awardType 2) and today's play is not done. Example: a stored model
        // for this IDTask with alreadyPlayTime 40 and todayHasPlay 0 gives the new model 40; any
        // other stored model gives 0.
        int alreadyPlayTime = 0;
        AppMonitorModel model = AppMonitorManager.getInstance().getMonitorModel();
        if (model != null && model.appId.equals(taskInfo.IDTask) && model.awardType == 2 && model.todayHasPlay == 0) {
            alreadyPlayTime = model.alreadyPlayTime;
        }
        // A new model always replaces the stored one, with the launch time set to now and
        // todayHasPlay reset to 0. Reads taskInfo directly, so it needs the detail loaded.
        model = new AppMonitorModel();
        model.appId = taskInfo.IDTask;
        model.alreadyPlayTime = alreadyPlayTime;
        model.appName = taskInfo.AppName;
        model.award = taskInfo.Gold;
        model.score = taskInfo.DoneScore;
        model.awardType = 2;
        model.lanucherTime = System.currentTimeMillis();
        model.mustPlayTime = taskInfo.RequestTime;
        model.packageName = taskInfo.CredentialID;
        model.todayHasPlay = 0;
        AppMonitorManager.getInstance().setMonitorModel(model);
    }

    /**
     * 检测监测状态
     */
    private synchronized void checkTaskProgress(boolean showTipToastIfNoMonitor) {
        // synchronized because it is reached both from lifecycle callbacks and from
        // MessageDispatcher, and awardDialogShown is set only after the dialog is built.
        if (awardDialogShown) {
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        AppMonitorModel model = AppMonitorManager.getInstance().getMonitorModel();
        if (model != null) {
            // todayHasPlay 1 means the monitor counted the required play for today; any other
            // value leaves the task running and only shows a toast.
            if (model.todayHasPlay == 1) { //中奖
                showSignDialog(model);
                awardDialogShown = true;
            } else { //继续体验
                ToastHelper.getInstance().showText("任务正在进行中，请点击“签到应用”继续完成！", Toast.LENGTH_LONG);
            }
        } else { //没有模型
            // With no model, the toast is shown and a fresh model recorded only when the caller
            // asks for it.
            if (showTipToastIfNoMonitor) {
                ToastHelper.getInstance().showText("任务正在进行中，请点击“签到应用”继续完成！", Toast.LENGTH_LONG);
                recordAppMonitor();
            }
        }
    }

    private void expandSignList() {
        expandLayout.setVisibility(View.GONE);
        // showTaskDetail starts the list at currentSignIndex - 1, so the hidden days are 0 to
        // currentSignIndex - 2. Inserting at position i keeps them in order ahead of the shown
        // ones. Example: with currentSignIndex 4, days 0, 1 and 2 go in at positions 0, 1 and 2.
        // The expand row is hidden first, so this runs once.
        int count = currentSignIndex - 1;
        for (int i = 0; i < count; i++) {
            ViewSignItem itemView = new ViewSignItem(getApplicationContext());
            itemView.setData(taskInfo.SignDetail.get(i), false);
            signList.addView(itemView, i); //插到列表前部
        }
    }

    /**
     * 应用已经安装,打开可以签到
     */
    private void openInstalledApp(String packageName) {
        // Nothing is launched before the detail arrives or when it names no package.
        if (taskInfo == null || TextUtils.isEmpty(taskInfo.CredentialID)) {
            return;
        }
        LogUtils.log("tag", "packageName===" + packageName + ",data.CredentialID==" + taskInfo.CredentialID);
        // Installs of other packages also reach this point, some with no package name. Only the
        // package that matches the task's CredentialID is opened.
        if (taskInfo.CredentialID.equals(packageName)) {
            taskController.start(this, packageName);
        }
    }

    /**
     * 任务放弃
     */
    private void giveUpTask() {
        // The local download is cancelled before the request, so it stops whatever the server
        // answers.
        if (taskInfo != null) {
            AppLoader.cancelDownload(taskInfo.UrlDownload);
        }
        String url = "appTaskGiveUp";
        // The loading dialog is keyed by the request name and dismissed with that same key in both
        // callbacks.
        showLoadingDialog(url, 1);
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", appId);
        params.put("type", "2");
        HttpClient2.post(LoginState.apiBaseUrl + url, params, new HttpCallback() {
            @Override
            public void onFailure(ApiResponse apiResponse, RequestTask requestTask) {
                SignTaskInforActivity.this.dismissLoadingDialog("appTaskGiveUp");
                int code = apiResponse.getResultCode();
                // Code 10000 goes to the retry dialog and the page stays open. Any other failure
                // still ends the task on this side and closes the page, just as a success does.
                if (code == 10000) {
                    AppHelper.showRetryDialog("appTaskGiveUp", 1, SignTaskInforActivity.this, requestTask);
                } else {
                    TaskJumpHelper.getInstance().setResult(0);
                    closeActivity();
                }
            }

            @Override
            public void onSuccess(JSONObject resultRoot) {
                SignTaskInforActivity.this.dismissLoadingDialog("appTaskGiveUp");
                TaskJumpHelper.getInstance().setResult(0);
                closeActivity();
            }
        });
    }

    private void showTaskDetail(tagSignTaskDetailInfo data) {
        // The monitor is re-initialised, the notification shown and the task list reset before the
        // views are filled.
        AppMonitorManager.getInstance().init();
        AppMonitorManager.getInstance().showNotification(data.IDTask, data.AppName, data.Logo);
        TaskListManager.getInstance().reset();

        taskInfo = data;
        // The content stays INVISIBLE (set in initViews) until this point, so a failed or empty
        // detail never shows stale fields.
        rootContainer.setVisibility(View.VISIBLE);
        //Logo
        ImageCache.loadImage(taskInfo.Logo, iconView, new ImageLoadCallback() {
            @Override
            public void onLoadComplete(String url, View view, Bitmap bitmap) {
                iconView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(String url, View view, String message) {

            }
        });
        //应用名称
        nameView.setText(String.format(getResources().getString(R.string.signtask_appname), taskInfo.AppName));
        //每次可赚:
        rmbView.setText(taskInfo.Gold);
        //完成步骤:
        if (TextUtils.isEmpty(taskInfo.finishStep)) {
            taskStepView.setText("数据错误");
        } else {
            taskStepView.setText(Html.fromHtml(taskInfo.finishStep));
        }

        //init task
        AppLoader.addTask(new DownloadTask(taskInfo.UrlDownload).setTaskId(taskInfo.IDTask).setPackageName(taskInfo.CredentialID).setAutoInstall(true));
        // The click listener is attached only here, so the status button does nothing before a
        // valid detail arrives.
        AppLoader.resumeDownload(taskInfo.UrlDownload);
        DownloadClickListener listener = new DownloadClickListener();
        downStatusView.setOnClickListener(listener);
        //签到列表
        signList.removeAllViews();
        // A null or empty SignDetail hides the list entirely, and currentSignIndex keeps its
        // previous value.
        if (taskInfo.SignDetail != null && taskInfo.SignDetail.size() > 0) {
            int count = taskInfo.SignDetail.size();
            for (int i = 0; i < count; i++) {
                if (taskInfo.SignDetail.get(i).State == 1) {//当前正在签到
                    currentSignIndex = i;
                }
            }

            // When two or more days precede the current one, the list is collapsed to start one
            // day before it, and the expand row reveals the rest. Example: 5 days with current
            // index 3 shows days 2, 3 and 4, and only day 4 gets true as the last item.
            if (currentSignIndex >= 2) {
                expandLayout.setVisibility(View.VISIBLE);
                expandLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        expandSignList();
                    }
                });
                int start = currentSignIndex - 1;
                for (int i = start; i < count; i++) {
                    ViewSignItem itemView = new ViewSignItem(getApplicationContext());
                    if (count == (i + 1)) {//是否最后一项
                        itemView.setData(taskInfo.SignDetail.get(i), true);
                    } else {
                        itemView.setData(taskInfo.SignDetail.get(i), false);
                    }
                    signList.addView(itemView);
                }

            } else {
                // Otherwise every day is shown, and only the final one is passed true.
                for (int i = 0; i < count; i++) {
                    ViewSignItem itemView = new ViewSignItem(getApplicationContext());
                    if (count == (i + 1)) {//是否最后一项
                        itemView.setData(taskInfo.SignDetail.get(i), true);
                    } else {
                        itemView.setData(taskInfo.SignDetail.get(i), false);
                    }
                    signList.addView(itemView);
                }
            }
        } else {
            signList.setVisibility(View.GONE);
        }
        // Hands the controller the package it must watch for this task.
        taskController.setTargetPackage(taskInfo.CredentialID);
    }

    /**
     * Enabled and disabled differ in both background and clickability, so the two always change
     * together.
     */
    private void setDownButtonEnabled(boolean enabled) {
        if (enabled) {
            downStatusView.setBackgroundResource(R.drawable.selector_shape_red);
            downStatusView.setClickable(true);
        } else {
            downStatusView.setBackgroundResource(R.drawable.bg_shape_clickunable_gray);
            downStatusView.setClickable(false);
        }
    }

    private void showSignDialog(AppMonitorModel data) {
        // The dialog cannot be cancelled or dismissed by an outside touch, so onConfirm, which
        // closes the page, is its only exit.
        FinishTaskDialog dialog = new FinishTaskDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        String taskTitle = "";
        // awardType 1 gives the try-play title and 2 the sign-in title; any other value leaves it
        // empty.
        if (data.awardType == 1) {
            taskTitle = "试玩";
        } else if (data.awardType == 2) {
            taskTitle = "签到";
        }
        // Relation tips are passed when the detail has a Relation, and null otherwise.
        if (taskInfo != null && taskInfo.Relation != null) {
            dialog.setTaskInfo(taskTitle, data.appName, data.award, data.score, taskInfo.Relation.Tips);
        } else {
            dialog.setTaskInfo(taskTitle, data.appName, data.award, data.score, null);
        }
        dialog.setListener(new DialogCallback() {
            @Override
            public void onConfirm() {
                // When a related task exists, its CplIDTask goes with the result. Otherwise
                // only the result is set.
                if (taskInfo != null && taskInfo.Relation != null) {
                    TaskJumpHelper.getInstance().setResultWithCplId(1, taskInfo.Relation.CplIDTask);
                } else {
                    TaskJumpHelper.getInstance().setResult(1);
                }
                closeActivity();
            }
        });
        dialog.show();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Saved state takes priority over the intent, so a recreated page keeps the task it had.
        if (savedInstanceState != null) {//页面数据恢复
            appId = savedInstanceState.getString("appId");
            autoDown = savedInstanceState.getString("autoDown");
            Logger.logError("get savedInstanceState PlayTaskDetailActivity:" + appId + "_" + autoDown);
        } else if (getIntent() != null) {
            appId = getIntent().getStringExtra("appId");
            autoDown = getIntent().getStringExtra("autoDown");
        }
        handler = new Handler(getMainLooper());
    }

    @Override
    public void initViews() {
        // Both listeners are registered before any request is made, and both are removed again in
        // closeActivity and releaseResources.
        AppLoader.addListener(downloadListener = new TaskDownloadListener());
        MessageDispatcher.getInstance().addListener(this);
        ViewTitle title = findViewById(R.id.title);
        title.setActivityAndTitle(this, "签到任务详情");
        title.setBackText("放弃");
        title.setTitleBgColor(LoginState.statusBarColor);
        rootContainer = findViewById(R.id.rootContainer);
        rootContainer.setVisibility(View.INVISIBLE);
        iconView = findViewById(R.id.icon);
        nameView = findViewById(R.id.name);
        rmbView = findViewById(R.id.rmb);
        taskStepView = findViewById(R.id.taskStep);
        downStatusView = findViewById(R.id.downStatus);
        downProgress = findViewById(R.id.downProgress);
        signList = findViewById(R.id.signList);
        LinearLayout containerLL = findViewById(R.id.containerLL);
        // Screens 480 px wide or narrower get 25 dp side padding on the container.
        if (LoginState.screenWidth <= 480) {
            int containerPadding = DensityUtil.dp2px(25.0F);
            containerLL.setPadding(containerPadding, 0, containerPadding, 0);
        }
        expandLayout = findViewById(R.id.expandRL);
        expandLayout.setVisibility(View.GONE);
        openTipView = findViewById(R.id.openTip);
        openTipView.setVisibility(View.GONE);
        // The controller shares the handler, the status button and the tip view with this activity
        // and updates them itself.
        taskController = new DownloadButtonController(2, getApplicationContext(), handler, downStatusView, openTipView);

        // Initial download state, shown until a download callback or a click changes it.
        downProgress.setVisibility(View.VISIBLE);
        downStatusView.setText("下载");
        setDownButtonEnabled(true);
    }

    @Override
    public void afterInitViews() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tasksigninfor;
    }

    @Override
    public void onBackPressedAction() {
        // A new dialog is built on each back press. AppLoader status 2 selects the taskpro
        // message, while any other status or a missing detail selects tasknotpro.
        giveUpDialog = new TwoButtonDialog(this);
        giveUpDialog.setMode(2);
        giveUpDialog.setCancelable(false);
        giveUpDialog.setCanceledOnTouchOutside(false);
        if (taskInfo != null) {
            if (AppLoader.getStatus(taskInfo.UrlDownload) == 2) {
                giveUpDialog.setTitle(getResources().getString(R.string.dialog_content_giveup_taskpro));
            } else {
                giveUpDialog.setTitle(getResources().getString(R.string.dialog_content_giveup_tasknotpro));
            }
        } else {
            giveUpDialog.setTitle(getResources().getString(R.string.dialog_content_giveup_tasknotpro));
        }
        giveUpDialog.setLeftButtonText("放弃");
        giveUpDialog.setRightButtonText("继续完成");
        giveUpDialog.enableBoldButtons();
        giveUpDialog.setRightTextColor(getResources().getColor(R.color.purple_6447b5));
        giveUpDialog.setListener(new DialogCallback() {
            @Override
            public void onRightClick() {
                giveUpDialog.cancel();
            }

            @Override
            public void onLeftClick() {
                // The dialog is closed before giveUpTask shows its loading dialog.
                giveUpDialog.cancel();
                giveUpTask();
            }
        });
        giveUpDialog.show();
    }

    @Override
    public void closeActivity() {
        // Teardown order: close any open give-up dialog, stop the monitor, drop the task from
        // TaskListManager, detach both listeners, cancel the download, release the monitor, then
        // finish.
        if (giveUpDialog != null && giveUpDialog.isShowing()) {
            giveUpDialog.cancel();
        }
        AppMonitorManager.getInstance().stopMonitor();
        if (taskInfo != null) {
            TaskListManager.getInstance().removeTask(taskInfo.IDTask, 2);
        }
        AppLoader.removeListener(downloadListener);
        MessageDispatcher.getInstance().removeListener(this);
        if (taskInfo != null) {
            AppLoader.cancelDownload(taskInfo.UrlDownload);//如果下载中的话,放弃
        }
        AppMonitorManager.getInstance().release();

        ActivityNavigator.finish(this);
    }

    @Override
    public void releaseResources() {
        // Detaches the same listeners as closeActivity; that method does it too, so both ways out
        // of the page remove them.
        AppLoader.removeListener(downloadListener);
        MessageDispatcher.getInstance().removeListener(this);
    }

    @Override
    public void bindData() {
        String url = "appTaskDetail";
        showLoadingDialog(url, 1);
        Map<String, String> params = new HashMap<String, String>();
        params.put("IDTask", appId);
        // Failure code 10000 offers a retry and keeps the page; any other failure shows the server
        // message and closes.
        params.put("type", "3");
        HttpClient2.post(LoginState.apiBaseUrl + url, params, new HttpCallback() {
            @Override
            public void onFailure(ApiResponse apiResponse, RequestTask requestTask) {
                SignTaskInforActivity.this.hideLoadingDialog();
                int code = apiResponse.getResultCode();
                if (code == 10000) {
                    AppHelper.showRetryDialog("appTaskDetail", 1, SignTaskInforActivity.this, requestTask);
                } else {
                    ToastHelper.getInstance().showText(apiResponse.getMessage(), Toast.LENGTH_LONG);
                    closeActivity();
                }
            }

            @Override
            public void onSuccess(JSONObject resultRoot) {
                SignTaskInforActivity.this.hideLoadingDialog();
                tagSignTaskDetailInfo data = JsonUtils.fromJson(resultRoot, tagSignTaskDetailInfo.class);
                // A detail without UrlDownload is treated as unusable; the page stays open with
                // its content invisible and only a toast is shown.
                if (data != null && !TextUtils.isEmpty(data.UrlDownload)) {
                    showTaskDetail(data);
                } else {
                    ToastHelper.getInstance().showResText(R.string.toast_error_data_analyze, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 下载监听
     */
    class TaskDownloadListener implements DownloadListener2 {
        @Override
        public void onInstalled(DownloadTask downloadTask, String packageName) {
            // Reports the install event for the task id carried by the download, then deletes the
            // apk at the download's directory plus file name, if AppLoader still has its info.
            AppHelper.postTaskEvent(2, 3, downloadTask.getTaskId());
            if (taskInfo != null) {
                DownloadInfo downloadInfo = AppLoader.getDownloadInfo(downloadTask);
                if (downloadInfo != null) {
                    AppHelper.deleteApkAfterInstall(taskInfo.AppName, taskInfo.CredentialID, downloadInfo.getFileInfo().getDir() + File.separator + downloadInfo.getFileInfo().getFileName());
                }
            }
            openInstalledApp(downloadTask.getPackageName());
        }

        @Override
        public void onAppReady(DownloadTask downloadTask) {
            // Once the app is ready, the tip appears and the button becomes the enabled launch
            // button.
            openTipView.setVisibility(View.VISIBLE);
            downProgress.setVisibility(View.INVISIBLE);
            downStatusView.setText("签到应用");
            setDownButtonEnabled(true);
        }

        @Override
        public void onDownloadStart(DownloadTask downloadTask) {
            AppHelper.postTaskEvent(2, 1, downloadTask.getTaskId());
        }

        @Override
        public void onDownloadPaused(DownloadTask downloadTask) {
        }

        @Override
        public void onDownloadComplete(DownloadTask downloadTask, boolean success) {
            // The completion event is reported only on success, but the button moves to the
            // install state either way.
            if (taskInfo != null && success) {
                AppHelper.postTaskEvent(2, 2, taskInfo.IDTask);
            }
            downProgress.setVisibility(View.INVISIBLE);
            downStatusView.setText("安装");
            setDownButtonEnabled(true);
        }

        @Override
        public void onTaskRemoved(DownloadTask downloadTask) {
        }

        @Override
        public void onInstalling(DownloadTask downloadTask) {
            downProgress.setVisibility(View.INVISIBLE);
            downStatusView.setText("安装中");
            downStatusView.setClickable(false);
            downStatusView.setBackgroundResource(R.drawable.selector_shape_red);
        }

        @Override
        public void onProgress(DownloadTask downloadTask, long totalSize, long downloadedSize) {
            // Progress is computed per mille from downloaded and total bytes, and the label shows
            // the sizes built from the same two values.
            int progress = AppHelper.calcPermille(downloadedSize, totalSize);
            downStatusView.setText(AppHelper.buildDownloadProgressText(downloadedSize, totalSize));
            downProgress.setProgress(progress);
        }

        @Override
        public void onDownloadReset(DownloadTask downloadTask) {
            downStatusView.setText("下载");
            setDownButtonEnabled(true);
            downProgress.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onDownloadSuccess(DownloadTask downloadTask) {
            // With a hold-install image, the user confirms first, and installDownloadedApp checks
            // the status again; without one, install starts at once.
            Bitmap holdPic = AppHelper.getHoldInstallBitmap();
            if (holdPic != null) {
                AppHelper.showHoldInstallDialog(SignTaskInforActivity.this, holdPic, new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        installDownloadedApp();
                    }
                });
            } else {
                AppLoader.install(downloadTask.getUrl());
            }
        }

        @Override
        public void onError(DownloadTask downloadTask, DownloadError error) {
            AppHelper.showDownloadError(SignTaskInforActivity.this, error);
        }

        @Override
        public void onWaiting(DownloadTask downloadTask) {
        }

        @Override
        public void onAppLaunched(DownloadTask downloadTask) {
            // A launch seen by AppLoader stops the controller for that package.
            taskController.stop(downloadTask.getPackageName());
        }

        @Override
        public void onInstallFailed(DownloadTask downloadTask) {
        }

        @Override
        public void onTaskAdded(DownloadTask downloadTask) {
        }
    }

    /**
     * 下载应用
     */
    class DownloadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Status 0 or 5 starts the download, 6 installs, 8 launches, and any other status (for
            // example, while downloading) is ignored.
            if (view.getId() == R.id.downStatus) {
                int state = AppLoader.getStatus(taskInfo.UrlDownload);
                switch (state) {
                    case 0://开始下载
                    case 5: //重新开始下载
                        AppLoader.startDownload(taskInfo.UrlDownload);
                        if (downProgress.getVisibility() != View.VISIBLE) {
                            downProgress.setVisibility(View.VISIBLE);
                        }
                        // The button is disabled and bare until a download callback restores it.
                        downStatusView.setClickable(false);
                        downStatusView.setBackgroundResource(0);
                        break;
                    case 6: //已下载完成，开始安装
                        Bitmap holdPic = AppHelper.getHoldInstallBitmap();
                        if (holdPic != null) {
                            AppHelper.showHoldInstallDialog(SignTaskInforActivity.this, holdPic, new DialogCallback() {
                                @Override
                                public void onConfirm() {
                                    installDownloadedApp();
                                }
                            });
                        } else {
                            AppLoader.install(taskInfo.UrlDownload);
                        }
                        break;
                    case 8: //app已安装
                        startDeepExperience();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 深度体验
     */
    public void startDeepExperience() {
        // The monitor record is written before the launch, so its launch time matches the start of
        // play; the toast giving RequestTime seconds follows one second later.
        taskController.stop(taskInfo.CredentialID);
        AppHelper.postTaskEvent(2, 4, taskInfo.IDTask);
        //启动体验
        recordAppMonitor();
        AppUtils.launchApp(this, taskInfo.CredentialID);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastHelper.getInstance().showText("请深度体验任务" + taskInfo.RequestTime + "秒！", Toast.LENGTH_LONG);
            }
        }, 1000);
    }

    /**
     * 安装已下载应用
     */
    public void installDownloadedApp() {
        // Installs only while the status is still 6, because it may have changed while the
        // hold-install dialog was open.
        if (taskInfo != null && AppLoader.getStatus(taskInfo.UrlDownload) == 6) {
            AppLoader.install(taskInfo.UrlDownload);
        }
    }

    @Override
    public void onMessage(int what, int arg1, int arg2, Object obj) {
        if (what == 2 && arg1 == 2) {
            // Skipped once the page is finishing, so no award dialog opens over a closing
            // activity.
            if (!isFinishing()) checkTaskProgress(false);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.log("tag", "SignTaskInforActivity onRestart()");
        checkTaskProgress(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the page resumes the download, hides the tip and stops the monitor
        // thread.
        if (taskInfo != null) {
            AppLoader.resumeDownload(taskInfo.UrlDownload);
            openTipView.setVisibility(View.GONE);
            AppMonitorManager.getInstance().stopThread();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        Logger.logError("onSaveInstanceState,PlayTaskDetailActivity:" + appId + "_" + autoDown);
        // Both extras are saved under the same keys initData reads back.
        outState.putString("appId", appId);
        outState.putString("autoDown", autoDown);
        super.onSaveInstanceState(outState);
    }
}
