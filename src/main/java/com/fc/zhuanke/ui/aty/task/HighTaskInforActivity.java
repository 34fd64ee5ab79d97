/*
 * Shows one high-value app task: bindData fetches the task detail, showTaskDetail fills the views
 * and registers the APK with AppLoader, and the DownloadListener2 callbacks keep the download
 * button, progress bar and open button in step with the download and install. Tapping the download
 * button acts on the current AppLoader status: it starts, installs, or launches the app and starts
 * screenshot monitoring. Launching also stores a per-task started flag in SpHelper. The open
 * button needs that flag and enough screenshots before it opens the picture chooser. Giving up, or
 * message 6, ends in closeActivity, which unregisters this screen and cancels the download.
 */
package com.fc.zhuanke.ui.aty.task;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.model.tagChoicePicModel;
import com.fc.zhuanke.model.tagHighTaskDetaileInfo;
import com.fc.zhuanke.ui.aty.WebActivity;
import com.fc.zhuanke.ui.aty.taskmonitor.DownloadButtonController;
import com.fc.zhuanke.ui.aty.taskmonitor.TaskListManager;
import com.fc.zhuanke.ui.aty.upload.PicMonitorManager;
import com.fc.zhuanke.ui.view.ViewTitle;
import com.fc.zhuanke.utils.ActivityNavigator;
import com.fc.zhuanke.utils.AppHelper;
import com.fc.zhuanke.webview.util.TaskJumpHelper;
import com.fc.zhuanke.ui.dialog.base.DialogCallback;
import com.fc.zhuanke.dialog.TwoButtonDialog;
import com.google.gson.Gson;

import app.network.HttpClient2;
import app.network.callback.HttpCallback;
import app.network.request.ApiResponse;
import app.network.request.RequestTask;
import sdk.common.core.image.ImageCache;
import sdk.common.core.image.listener.ImageLoadCallback;
import d.a.a.log.Logger;
import app.message.MessageDispatcher;
import app.message.MessageListener;
import sdk.common.core.app.AppUtils;
import sdk.common.core.app.DensityUtil;
import app.toast.ToastHelper;
import app.util.JsonUtils;
import app.util.LogUtils;
import app.util.SpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HighTaskInforActivity extends ZKBaseActivity implements MessageListener, DownloadListener2 {
    private TextView awardTextView;
    DownloadButtonController downloadButtonController;
    private TextView exampleView;
    private ScrollView rootScrollView;
    private ImageView iconView;
    private TextView nameView;
    private TextView rmbView;
    private TextView taskStepView;
    private TextView downStatusView;
    private TextView openButton;
    private TextView openTipView;
    private ProgressBar downProgress;
    /**
     * Built lazily on the first tap of the example view and then reused; back presses hide it
     * before any give-up dialog appears.
     */
    private ViewPicExample examplePicView;
    private TwoButtonDialog confirmDialog;
    private String appId;
    /**
     * Stays null until the detail request succeeds, so callbacks that can fire earlier check it
     * first.
     */
    private tagHighTaskDetaileInfo taskInfo;
    private String taskJson;
    /**
     * A value of "1" triggers one automatic download click; it is forced to "0" when the
     * wifiAutoDown preference is off, and reset to "0" once used.
     */
    private String autoDown;
    private Handler handler;
    private RelativeLayout awardLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_hightask_openapp;
    }

    @Override
    public void initViews() {
        // These two registrations are removed in closeActivity, and at destroy in releaseResources.
        MessageDispatcher.getInstance().addListener(this);
        AppLoader.addListener(this);
        ViewTitle viewTitle = findViewById(R.id.title);
        viewTitle.setActivityAndTitle(this, "应用任务详情");
        viewTitle.setBackText("放弃");
        viewTitle.setTitleBgColor(LoginState.statusBarColor);
        rootScrollView = findViewById(R.id.rootContainer);
        // Kept hidden until showTaskDetail has data to show; a failed or unparsable detail request
        // leaves the screen blank.
        rootScrollView.setVisibility(View.INVISIBLE);
        awardLayout = findViewById(R.id.paRL);
        awardTextView = findViewById(R.id.signAward);
        iconView = findViewById(R.id.icon);
        nameView = findViewById(R.id.name);
        rmbView = findViewById(R.id.rmb);
        taskStepView = findViewById(R.id.taskStep);
        downStatusView = findViewById(R.id.downStatus);
        openButton = findViewById(R.id.open);
        openTipView = findViewById(R.id.openTip);
        // Shown in onAppReady and hidden again in onResume after detail has loaded.
        openTipView.setVisibility(View.GONE);
        downProgress = findViewById(R.id.downProgress);
        exampleView = findViewById(R.id.example);
        LinearLayout containerLL = findViewById(R.id.containerLL);
        // On narrow screens (width 480 or less) the content gets 25 dp side padding and 10 dp
        // bottom padding instead of the layout's own.
        if (LoginState.screenWidth <= 480) {
            int horizontal = DensityUtil.dp2px(25.0F);
            int bottom = DensityUtil.dp2px(10.0F);
            containerLL.setPadding(horizontal, 0, horizontal, bottom);
        }
        // handler is created in initData, so that must run before this line or the
        // controller receives null.
        downloadButtonController = new DownloadButtonController(3, getApplicationContext(), handler, downStatusView, openTipView);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Restored state wins over the intent. In both paths the stored wifiAutoDown preference
        // can only turn autoDown off, never on.
        if (savedInstanceState != null) {
            appId = savedInstanceState.getString("appId");
            autoDown = savedInstanceState.getString("autoDown");
            Logger.logError("get savedInstanceState HighTaskInforActivity:" + appId + "_" + autoDown);
            if (!SpHelper.getDefault().getBoolean("wifiAutoDown", false)) {
                autoDown = "0";
            }
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                appId = intent.getStringExtra("appId");
                autoDown = intent.getStringExtra("autoDown");
                if (!SpHelper.getDefault().getBoolean("wifiAutoDown", false)) {
                    autoDown = "0";
                }
            }
        }
        // Uses the main looper, so the delayed runnables posted later touch views on the UI
        // thread.
        handler = new Handler(getMainLooper());
    }

    @Override
    public void onBackPressedAction() {
        // A back press that only closes the example picture stops here and never asks about giving
        // up.
        if (examplePicView != null && examplePicView.hideIfShowing()) {
            return;
        }
        boolean isInstalled = false;
        boolean isDownloading = false;
        if (taskInfo != null) {
            // Installation is checked first; download status is read only for an app not yet
            // installed, so an installed app never gets the pause wording.
            if (AppUtils.isAppInstalled(taskInfo.CredentialID)) {
                isInstalled = true;
            } else {
                int downloadStatus = AppLoader.getStatus(taskInfo.UrlDownload);
                // Status 2 is the only one treated as downloading, and it only changes the left
                // button text to mention pausing.
                if (downloadStatus == 2) {
                    isDownloading = true;
                }
            }
        }
        confirmDialog = new TwoButtonDialog(this);
        confirmDialog.setMode(2);
        // The dialog can't be dismissed by back or outside touch, so the user must choose give up
        // or continue.
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        if (isInstalled) {
            confirmDialog.setTitle("该任务已安装，放弃后将无法再次参与，请勿随意放弃！");
        } else {
            confirmDialog.setTitle("任务份数有限，放弃后可能无法再次参与，请勿随意放弃！");
        }
        if (isDownloading) {
            confirmDialog.setLeftButtonText("放弃并暂停下载");
        } else {
            confirmDialog.setLeftButtonText("放弃");
        }
        confirmDialog.setRightButtonText("继续任务");
        confirmDialog.enableBoldButtons();
        confirmDialog.setRightTextColor(getResources().getColor(R.color.purple_6447b5));
        confirmDialog.setListener(new DialogCallback() {
            @Override
            public void onLeftClick() {
                confirmDialog.cancel();
                giveUpTask();
            }

            @Override
            public void onRightClick() {
                confirmDialog.cancel();
            }
        });
        confirmDialog.show();
    }

    private void giveUpTask() {
        if (taskInfo != null) {
            // The download is cancelled before the request is sent, so it stays stopped even if
            // the give-up request fails.
            AppLoader.cancelDownload(taskInfo.UrlDownload);
        }
        showLoadingDialog("appTaskGiveUp", 1);
        Map<String, String> params = new HashMap<>();
        params.put("id", appId);
        // The give-up call sends this task id with type 3; the detail call in bindData uses type
        // 2.
        params.put("type", "3");
        HttpClient2.post(LoginState.apiBaseUrl + "appTaskGiveUp", params, new HttpCallback() {
            @Override
            public void onFailure(ApiResponse apiResponse, RequestTask requestTask) {
                // Any failure code other than the two handled below only dismisses the loading
                // dialog, and the user stays on this screen.
                dismissLoadingDialog("appTaskGiveUp");
                // 10000 goes to the task dialog. -1, like success, resets the jump result to 0 and
                // leaves the screen.
                if (apiResponse.getResultCode() == 10000) {
                    AppHelper.showRetryDialog("appTaskGiveUp", 1, HighTaskInforActivity.this, requestTask);
                } else if (apiResponse.getResultCode() == -1) {
                    TaskJumpHelper.getInstance().setResult(0);
                    closeActivity();
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                dismissLoadingDialog("appTaskGiveUp");
                TaskJumpHelper.getInstance().setResult(0);
                closeActivity();
            }
        });
    }

    @Override
    public void onMessage(int what, int arg1, int arg2, Object obj) {
        // Message 6 closes the screen with the same cleanup as a completed give-up, but without
        // the server call.
        if (6 == what) {
            closeActivity();
        }
    }

    /**
     * Undoes every registration made in initViews, stops the task's reports (type 4) and stops its
     * download before returning home.
     */
    @Override
    public void closeActivity() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.cancel();
        }
        if (taskInfo != null) {
            TaskListManager.getInstance().removeTask(taskInfo.IDTask, 4);
        }
        AppLoader.removeListener(HighTaskInforActivity.this);
        // Screenshot monitoring is stopped before its logs are flushed, so the flush includes the
        // last entries.
        PicMonitorManager.getInstance().stopPicTask();
        PicMonitorManager.getInstance().flushLogs();
        MessageDispatcher.getInstance().removeListener(this);
        if (taskInfo != null) {
            AppLoader.cancelDownload(taskInfo.UrlDownload);
        }
        ActivityNavigator.finish(this);
    }

    @Override
    public void bindData() {
        // Without an id there is nothing to fetch, so the screen finishes at once without a
        // request or loading dialog.
        if (TextUtils.isEmpty(appId)) {
            ActivityNavigator.finish(HighTaskInforActivity.this);
            return;
        }
        showLoadingDialog("appTaskDetail", 1);
        Map<String, String> params = new HashMap<>();
        params.put("IDTask", appId);
        params.put("type", "2");
        HttpClient2.post(LoginState.apiBaseUrl + "appTaskDetail", params, new HttpCallback() {
            @Override
            public void onFailure(ApiResponse apiResponse, RequestTask requestTask) {
                hideLoadingDialog();
                // Only code 10000 offers a retry; other failures leave the screen invisible with
                // no message.
                if (apiResponse.getResultCode() == 10000) {
                    AppHelper.showRetryDialog("appTaskDetail", 1, HighTaskInforActivity.this, requestTask);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoadingDialog();
                // A null parse result shows a data-error toast and also leaves the screen
                // invisible.
                tagHighTaskDetaileInfo detailResp = JsonUtils.fromJson(response, tagHighTaskDetaileInfo.class);
                if (detailResp != null) {
                    showTaskDetail(detailResp);
                } else {
                    ToastHelper.getInstance().showResText(R.string.toast_error_data_analyze, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void releaseResources() {
        AppLoader.removeListener(this);
        MessageDispatcher.getInstance().removeListener(this);
    }

    /**
     * Turns task reporting on and overwrites shared LoginState fields before any view is filled, so
     * other code reads this task's values from here on.
     */
    private void showTaskDetail(tagHighTaskDetaileInfo detailInfo) {
        PicMonitorManager.getInstance().setTask(detailInfo.IDTask, detailInfo.AppName, detailInfo.Logo);
        TaskListManager.getInstance().reset();
        taskInfo = detailInfo;
        LoginState.taskTimeLimit = detailInfo.TimeLimit;
        LoginState.screenshotDirs = detailInfo.ScreenshotsDir;
        LoginState.deviceOnLimitList = AppHelper.matchesDeviceModel(detailInfo.limitList);
        rootScrollView.setVisibility(View.VISIBLE);
        // 初始化特殊提示
        if (!TextUtils.isEmpty(taskInfo.extraTaskTip)) {
            awardTextView.setText(Html.fromHtml(taskInfo.extraTaskTip));
        } else {
            awardLayout.setVisibility(View.GONE);
        }
        // On failure the icon keeps whatever the layout gave it.
        ImageCache.loadImage(taskInfo.Logo, iconView, new ImageLoadCallback() {
            @Override
            public void onLoadComplete(String imageUri, View view, Bitmap loadedImage) {
                iconView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadFailed(String imageUri, View view, String failReason) {

            }
        });
        nameView.setText(String.format(getResources().getString(R.string.pictask_taskname), taskInfo.Title));
        rmbView.setText(taskInfo.Gold);
        taskStepView.setText(Html.fromHtml(taskInfo.Content));
        ButtonClickListener clickListener = new ButtonClickListener();
        openButton.setOnClickListener(clickListener);
        downStatusView.setOnClickListener(clickListener);
        exampleView.setOnClickListener(clickListener);
        findViewById(R.id.help).setOnClickListener(clickListener);
        if (taskInfo.DemoPic == null || TextUtils.isEmpty(taskInfo.DemoPic.Src) || taskInfo.DemoPic.High <= 0 || taskInfo.DemoPic.Width <= 0 || !taskInfo.DemoPic.Src.startsWith("http")) {
            taskInfo.JTNum = 0;
            exampleView.setVisibility(View.GONE);
        } else {
            // 数量固定为1
            taskInfo.JTNum = 1;
            // The list is rebuilt with just this one picture; the open button later passes it to
            // the picture chooser.
            taskInfo.DemoPicList = new ArrayList<>();
            taskInfo.DemoPicList.add(taskInfo.DemoPic);
        }
        taskJson = new Gson().toJson(taskInfo);
        if (!TextUtils.isEmpty(taskInfo.NoticeMsg)) {
            showNoticeDialog(taskInfo.NoticeMsg);
        }
        // The buttons are set to a plain download state first, and AppLoader callbacks then move
        // them to the real state.
        downloadButtonController.setTargetPackage(taskInfo.CredentialID);
        downStatusView.setText("下载");
        setDownButtonEnabled(true);
        setOpenButtonEnabled(false);
        // The task is registered with auto-install, resumed, then its status is read. Status 0 or
        // 5 is the one where the download button would start a download, so only then may the
        // automatic click run.
        AppLoader.addTask(new DownloadTask(taskInfo.UrlDownload)
                .setTaskId(taskInfo.IDTask)
                .setCredentialId(taskInfo.CredentialID)
                .setAutoInstall(true));
        AppLoader.resumeDownload(taskInfo.UrlDownload);
        int downloadStatus = AppLoader.getStatus(taskInfo.UrlDownload);
        if (downloadStatus == 0 || downloadStatus == 5) {
            autoStartDownload();
        }
    }

    /**
     * Two sources can qualify the task. The stored count under "picmonitor_" plus the package only
     * needs to reach OpenTime, but the count from AppHelper.getPicCount must exceed it. With
     * OpenTime 3, a stored 3 passes; a stored 2 with a picture count of 3 fails, and a count of 4
     * passes.
     */
    private boolean isScreenshotQualified() {
        if (taskInfo == null) {
            return false;
        }
        int count = SpHelper.getDefault().getInt("picmonitor_" + taskInfo.CredentialID, 0);
        if (count >= taskInfo.OpenTime) {
            return true;
        }
        int picCount = AppHelper.getPicCount(taskInfo.CredentialID);
        return picCount > taskInfo.OpenTime;
    }

    private void autoStartDownload() {
        // autoDown is cleared before posting, so a later call can't queue a second click. The
        // click goes through performClick so it takes the same status switch as a user tap.
        if (!TextUtils.isEmpty(autoDown) && autoDown.equals("1")) {
            autoDown = "0";
            handler.postDelayed(() -> clickDownload(), 200);
        }
    }

    private void clickDownload() {
        downStatusView.performClick();
    }

    @Override
    public void onAppLaunched(DownloadTask task) {
        // Launching the app ends the controller's watch on that package.
        downloadButtonController.stop(task.getCredentialId());
    }

    @Override
    public void onDownloadStart(DownloadTask task) {
        // Task events use kind 4 with steps 1 (download start), 2 (successful download), 3
        // (installed) and 4 (task flow started).
        AppHelper.postTaskEvent(4, 1, task.getTaskId());
    }

    @Override
    public void onProgress(DownloadTask item, long totalSize, long completeSize) {
        // The bar gets the value from AppHelper.calcPermille, while the label gets its own text
        // built from the two byte counts.
        int progress = AppHelper.calcPermille(completeSize, totalSize);
        downStatusView.setText(AppHelper.buildDownloadProgressText(completeSize, totalSize));
        downProgress.setProgress(progress);
    }

    @Override
    public void onDownloadComplete(DownloadTask item, boolean success) {
        // The event is sent only for a successful download, but the button switches to install
        // wording either way.
        if (item != null && success) {
            AppHelper.postTaskEvent(4, 2, item.getTaskId());
        }
        downProgress.setVisibility(View.INVISIBLE);
        downStatusView.setText("安装");
        setDownButtonEnabled(true);
        setOpenButtonEnabled(false);
    }

    @Override
    public void onDownloadReset(DownloadTask item) {
        downStatusView.setText("下载");
        downProgress.setVisibility(View.INVISIBLE);
        setDownButtonEnabled(true);
        setOpenButtonEnabled(false);
    }

    @Override
    public void onError(DownloadTask item, DownloadError error) {
        AppHelper.showDownloadError(HighTaskInforActivity.this, error);
    }

    @Override
    public void onWaiting(DownloadTask task) {

    }

    @Override
    public void onInstalling(DownloadTask task) {
        downProgress.setVisibility(View.INVISIBLE);
        downStatusView.setText("安装中");
        // The button keeps the red background but stops taking clicks while installing, so the
        // install can't be started twice.
        downStatusView.setClickable(false);
        downStatusView.setBackgroundResource(R.drawable.selector_shape_red);
        setOpenButtonEnabled(false);
    }

    @Override
    public void onInstalled(DownloadTask task, String packageName) {
        AppHelper.postTaskEvent(4, 3, task.getTaskId());
        // scrollToTask ignores packages other than this task's.
        scrollToTask(task.getCredentialId());
        if (taskInfo != null) {
            DownloadInfo downloadItem = AppLoader.getDownloadInfo(task);
            if (downloadItem != null) {
                // The APK path is the download directory plus the file name; the file is handed to
                // AppHelper for removal now that the app is installed.
                String filePath = downloadItem.getFileInfo().getDir() + File.separator + downloadItem.getFileInfo().getFileName();
                AppHelper.deleteApkAfterInstall(taskInfo.AppName, taskInfo.CredentialID, filePath);
            }
        }
    }

    @Override
    public void onInstallFailed(DownloadTask task) {

    }

    @Override
    public void onAppReady(DownloadTask task) {
        openTipView.setVisibility(View.VISIBLE);
        downProgress.setVisibility(View.INVISIBLE);
        downStatusView.setText("打开应用");
        setDownButtonEnabled(true);
        // The open button is enabled only if the task flow was started earlier for this task,
        // package and IDJT. Otherwise it stays gray even though the app can be opened.
        if (taskInfo != null &&
                SpHelper.getDefault().getBoolean(taskInfo.IDTask + taskInfo.CredentialID + taskInfo.IDJT, false)) {
            setOpenButtonEnabled(true);
        } else {
            setOpenButtonEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.log("tag", "aty onResume");
        // On return to this screen, for example from the launched app, the download resumes, the
        // open tip hides and screenshot monitoring stops. Before the detail loads there is no URL,
        // so nothing is done.
        if (taskInfo != null) {
            AppLoader.resumeDownload(taskInfo.UrlDownload);
            openTipView.setVisibility(View.GONE);
            PicMonitorManager.getInstance().stopPicTask();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        Logger.logError("onSaveInstanceState,HighTaskInforActivity:" + appId + "_" + autoDown);
        // These two keys are what initData reads back on recreation. The rest of the task state is
        // rebuilt by a fresh detail request.
        outState.putString("appId", appId);
        outState.putString("autoDown", autoDown);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDownloadSuccess(final DownloadTask task) {
        // If AppHelper has a hold-install image, the user confirms in a dialog first, and
        // installDownloadedApp re-checks the status. Otherwise the download is installed straight
        // away by its URL.
        Bitmap bitmap = AppHelper.getHoldInstallBitmap();
        if (bitmap != null) {
            AppHelper.showHoldInstallDialog(this, bitmap, new DialogCallback() {
                @Override
                public void onConfirm() {
                    installDownloadedApp();
                }
            });
        } else {
            AppLoader.install(task.getUrl());
        }
    }

    private void setOpenButtonEnabled(boolean enable) {
        // Enabling sets the red background and makes the button clickable. Disabling only changes
        // the background; clicks are still gated by the status and flag checks in
        // ButtonClickListener.
        if (enable) {
            openButton.setBackgroundResource(R.drawable.selector_shape_red);
            openButton.setClickable(true);
        } else {
            openButton.setBackgroundResource(R.drawable.bg_shape_clickunable_gray);
        }
    }

    private void setDownButtonEnabled(boolean enable) {
        if (enable) {
            downStatusView.setBackgroundResource(R.drawable.selector_shape_red);
            downStatusView.setClickable(true);
        } else {
            downStatusView.setBackgroundResource(R.drawable.bg_shape_clickunable_gray);
            downStatusView.setClickable(false);
        }
    }

    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The download button acts on AppLoader status: 0 or 5 starts the download, 6
            // installs, 8 starts the screenshot task, and any other status is ignored. This
            // handler reads taskInfo directly, and listeners are set only in showTaskDetail.
            if (view.getId() == R.id.downStatus) {
                int downloadStatus = AppLoader.getStatus(taskInfo.UrlDownload);
                switch (downloadStatus) {
                    case 0:
                    case 5:
                        AppLoader.startDownload(taskInfo.UrlDownload);
                        if (downProgress.getVisibility() != View.VISIBLE) {
                            downProgress.setVisibility(View.VISIBLE);
                        }
                        // While a download runs, the button loses its background and clicks until
                        // a callback restores them.
                        downStatusView.setClickable(false);
                        downStatusView.setBackgroundResource(0);
                        break;
                    case 6:
                        Bitmap bitmap = AppHelper.getHoldInstallBitmap();
                        if (bitmap != null) {
                            AppHelper.showHoldInstallDialog(HighTaskInforActivity.this, bitmap, new DialogCallback() {
                                @Override
                                public void onConfirm() {
                                    installDownloadedApp();
                                }
                            });
                        } else {
                            AppLoader.install(taskInfo.UrlDownload);
                        }
                        break;
                    case 8:
                        startScreenshotTask();
                        break;
                }
            } else if (view.getId() == R.id.open) {
                // Rapid repeat taps are dropped before any check or toast.
                if (AppHelper.isRapidClick()) {
                    return;
                }
                if (taskInfo == null) {
                    return;
                }
                int status = AppLoader.getStatus(taskInfo.UrlDownload);
                boolean taskStarted = SpHelper.getDefault().getBoolean(taskInfo.IDTask + taskInfo.CredentialID + taskInfo.IDJT, false);
                // Both the status check and the stored flag must pass; a task whose flow was never
                // started can't submit even with the app ready.
                if (status != 8 || !taskStarted) {
                    ToastHelper.getInstance().showText("请先下载安装，且按要求完成任务！", Toast.LENGTH_SHORT);
                    return;
                }
                boolean qualified = isScreenshotQualified();
                if (!qualified) {
                    // Too few screenshots show the server-supplied Toast text instead of the
                    // generic message.
                    ToastHelper.getInstance().showText(taskInfo.Toast, Toast.LENGTH_SHORT);
                    return;
                }
                tagChoicePicModel model = new tagChoicePicModel();
                model.from = 2;
                model.IDTask = taskInfo.IDTask;
                model.IDJT = taskInfo.IDJT;
                model.SubmitTip = taskInfo.SubmitTip;
                // The chooser always gets 1 here, even when JTNum was set to 0 for a missing demo
                // picture.
                model.JTNum = 1;
                model.DemoPicList = taskInfo.DemoPicList;
                String data = new Gson().toJson(model);
                Bundle bundle = new Bundle();
                bundle.putString("data", data);
                // The chooser receives the whole model as one JSON string under the "data" key.
                ChoicePicActivity.start(HighTaskInforActivity.this, bundle);
            } else if (view.getId() == R.id.help) {
                // Opens the task's help page in the in-app web screen under a fixed title.
                WebActivity.start(HighTaskInforActivity.this, "如何完成高额任务", taskInfo.HelpUrl, 1, 1, 0);
            } else if (view.getId() == R.id.example) {
                if (examplePicView == null) {
                    // The first tap fixes the demo picture shown; later taps reuse the same view.
                    examplePicView = new ViewPicExample(HighTaskInforActivity.this, taskInfo.DemoPic);
                }
                examplePicView.show();
                Animation animation = AnimationUtils.loadAnimation(HighTaskInforActivity.this, R.anim.activity_zoom_in);
                examplePicView.startAnimation(animation);
            }
        }
    }

    private void startTaskFlow() {
        // The order matters: stop the package watch, report the step, launch the app, then wait
        // one second so monitoring starts after the app is in front.
        downloadButtonController.stop(taskInfo.CredentialID);
        AppHelper.postTaskEvent(4, 4, taskInfo.IDTask);
        AppUtils.launchApp(HighTaskInforActivity.this, taskInfo.CredentialID);
        handler.postDelayed(() -> startScreenshotCapture(), 1000);
    }

    private void startScreenshotCapture() {
        ToastHelper.getInstance().showText("请按任务要求截图", Toast.LENGTH_LONG);
        // Monitoring is tied to this task and package; onResume and closeActivity stop it.
        PicMonitorManager.getInstance().startPicTask(taskInfo.IDTask, taskInfo.AppName, taskInfo.CredentialID, getApplicationContext());
    }

    private void showNoticeDialog(String notice) {
        final TwoButtonDialog dialog = new TwoButtonDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        // Back dismisses the notice but an outside touch does not; its single button only closes
        // it.
        dialog.setCancelable(true);
        dialog.setTitle("应用任务提示");
        dialog.setMessageHtml(notice);
        dialog.setMode(1);
        dialog.setSingleText("我知道了");
        dialog.setSingleTextColor(getResources().getColor(R.color.purple_6447b5));
        dialog.setListener(new DialogCallback() {
            @Override
            public void onConfirm() {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * The flag is stored after the flow starts; onAppReady and the open button both require it.
     */
    public void startScreenshotTask() {
        startTaskFlow();
        SpHelper.getDefault().putBoolean(taskInfo.IDTask + taskInfo.CredentialID + taskInfo.IDJT, true);
    }

    private void scrollToTask(String packageName) {
        // Acts only for this screen's app, once its detail has loaded (other screens' tasks may have
        // no credential id). Scrolls to the bottom: child 1500 px, viewport 1000 px gives a scroll
        // of 500; no scroll if the content fits.
        if (taskInfo != null && taskInfo.CredentialID.equals(packageName)) {
            LinearLayout contentLayout = findViewById(R.id.ll);
            int childHeight = contentLayout.getHeight();
            int parentHeight = rootScrollView.getHeight();
            if (childHeight > parentHeight) {
                rootScrollView.scrollTo(0, childHeight - parentHeight);
            }
            downloadButtonController.start(this, packageName);
        }
    }

    public void installDownloadedApp() {
        // Re-reads the status so a late dialog confirm installs only while the download is still
        // in status 6, and does nothing once the state has moved on.
        if (taskInfo == null) {
            return;
        }
        int status = AppLoader.getStatus(taskInfo.UrlDownload);
        if (status == 6) {
            AppLoader.install(taskInfo.UrlDownload);
        }
    }

}
