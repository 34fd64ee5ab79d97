/*
 * Shows one app trial task loaded from the server, runs its download, install and launch through
 * AppLoader, and tracks whether the required play time was reached. bindData posts the task id,
 * and on success bindTaskDetail fills the views, registers the download and may start it at once.
 * From then on, TaskDownloadListener callbacks and DownStatusClickListener taps move the single
 * button through download, install and play, both keyed on AppLoader.getStatus for the task's
 * download URL. startPlayApp stores an AppMonitorModel with AppMonitorManager before launching the
 * app, and onRestart reads it back to show the award dialog or a keep-playing toast. Every exit
 * goes through closeActivity.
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
import com.fc.zhuanke.model.tagDownTaskDetailInfo;
import com.fc.zhuanke.ui.aty.taskmonitor.AppMonitorManager;
import com.fc.zhuanke.ui.aty.taskmonitor.DownloadButtonController;
import com.fc.zhuanke.ui.aty.taskmonitor.TaskListManager;
import com.fc.zhuanke.ui.view.ViewTitle;
import com.fc.zhuanke.utils.ActivityNavigator;
import com.fc.zhuanke.utils.AppHelper;
import com.fc.zhuanke.webview.util.TaskJumpHelper;

import sdk.common.core.app.AppUtils;
import sdk.common.core.app.DensityUtil;
import sdk.common.core.image.ImageCache;
import sdk.common.core.image.listener.ImageLoadCallback;
import app.network.request.ApiResponse;
import app.network.request.RequestTask;
import app.network.callback.HttpCallback;
import app.network.HttpClient2;
import app.util.JsonUtils;
import app.util.LogUtils;
import app.util.SpHelper;
import app.toast.ToastHelper;
import d.a.a.log.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * DownloadButtonController is built in initViews from the handler field, so it gets null there
 * unless initData has already created the Handler.
 */
public class PlayTaskDetailActivity extends ZKBaseActivity {

    private RelativeLayout tipLayout;
    private ScrollView scrollView;
    private TextView awardTipView;
    private ImageView iconView;
    private TextView appNameView;
    private TextView goldView;
    private TextView stepView;
    private TextView downStatusView;
    private ProgressBar downProgressBar;
    /**
     * Null until the detail request succeeds and bindTaskDetail stores it, so lifecycle hooks and
     * download callbacks check it first; the click listener is attached only in bindTaskDetail,
     * after the field is set.
     */
    private tagDownTaskDetailInfo taskInfo;

    private TaskDownloadListener downloadListener;
    /**
     * Taken from the intent or saved state; it is sent as IDTask to load the detail and as id when
     * giving up, and checkAppPlayState does nothing while it is empty.
     */
    private String appId;

    /**
     * Kept in a field so closeActivity can cancel it if it is still showing.
     */
    private TwoButtonDialog giveUpDialog;

    // 为“1”时自动开始下载
    private String autoDown;

    private Handler handler;
    /**
     * Set only after the award dialog has been shown and never cleared, so later checks from
     * onRestart cannot open a second dialog.
     */
    private boolean awardDialogShown;
    private TextView openTipView;

    private DownloadButtonController downloadButtonController;

    /**
     * Replaces the stored monitor model with a new one for this task, with launch time now and
     * todayHasPlay 0. Play time already counted carries over only when the previous model has the
     * same task id, award type 1 and todayHasPlay 0. For example, a stored model for this task
     * with alreadyPlayTime 40 and todayHasPlay 0 keeps 40, while one with todayHasPlay 1 or
     * another id starts again at 0. taskInfo must already be set.
     */
    private void saveMonitorModel() {
        int alreadyPlayTime = 0;
        final AppMonitorModel preModel = AppMonitorManager.getInstance().getMonitorModel();
        if (preModel != null && preModel.appId.equals(taskInfo.IDTask)
                && preModel.awardType == 1
                && preModel.todayHasPlay == 0) {
            alreadyPlayTime = preModel.alreadyPlayTime;
        }

        final AppMonitorModel model = new AppMonitorModel();
        model.appId = taskInfo.IDTask;
        model.alreadyPlayTime = alreadyPlayTime;
        model.appName = taskInfo.AppName;
        model.award = taskInfo.Gold;
        model.score = taskInfo.DoneScore;
        model.awardType = 1;
        model.lanucherTime = System.currentTimeMillis();
        model.mustPlayTime = taskInfo.RequestTime;
        model.packageName = taskInfo.CredentialID;
        model.todayHasPlay = 0;

        AppMonitorManager.getInstance().setMonitorModel(model);
    }

    /**
     * 检查试玩状态：已满足试玩时间则弹出提示框，否则提示继续试玩
     */
    private synchronized void checkAppPlayState(boolean showTextTip) {
        // Once the award dialog has been shown, the check stops here.
        if (awardDialogShown) return;

        if (!TextUtils.isEmpty(appId)) {
            AppMonitorModel monitor = AppMonitorManager.getInstance().getMonitorModel();
            if (monitor != null) {
                if (monitor.todayHasPlay == 1) {
                    // 满足试玩时间
                    showPlayTipDialog(monitor);
                    awardDialogShown = true;
                } else {
                    // 未满足试玩时间
                    LogUtils.debug("tag", "show toast");
                    ToastHelper.getInstance().showText("任务正在进行中，请点击“试玩应用”继续完成！", Toast.LENGTH_LONG);
                }
            } else if (showTextTip) {
                ToastHelper.getInstance().showText("任务正在进行中，请点击“试玩应用”继续完成！", Toast.LENGTH_LONG);

                saveMonitorModel();
            }
        }

    }

    // 如果安装的是本页面正在下载的应用，滚动到最底部
    private void onAppInstalled(String packageName) {
        // Installs seen before the detail has loaded, or for a task without a package name, are
        // ignored.
        if (taskInfo == null || TextUtils.isEmpty(taskInfo.CredentialID)) return;

        LogUtils.debug("tag", "packageName===" + packageName + ",data.CredentialID==" + taskInfo.CredentialID);

        if (taskInfo.CredentialID.equals(packageName)) {
            // 自动滚动到底部
            final LinearLayout contentLayout = findViewById(R.id.ll);
            int contentHeight = contentLayout.getHeight();

            int scrollViewHeight = scrollView.getHeight();

            // Scrolls so the content's bottom meets the view's bottom. For example, content 1600
            // px tall in a 1000 px ScrollView scrolls to y 600, while content that already fits
            // stays where it is.
            if (contentHeight > scrollViewHeight) {
                scrollView.scrollTo(0, contentHeight - scrollViewHeight);
            }
            // Hands the installed package to the button controller, which startPlayApp and
            // onAppLaunched later stop.
            downloadButtonController.start(this, packageName);
        }
    }

    /**
     * Cancels any local download first, then reports the give-up to the server. Result code 10000
     * offers a retry of the same request through AppHelper; success and every other failure close
     * the page with result 0.
     */
    private void giveUpTask() {
        // 删除正在加载的数据
        if (taskInfo != null) {
            AppLoader.cancelDownload(taskInfo.UrlDownload);
        }

        // The tag matches the one dismissed in both callbacks.
        showLoadingDialog("appTaskGiveUp", 1);

        Map<String, String> map = new HashMap<>();
        map.put("id", appId);
        map.put("type", "1");

        HttpClient2.post(LoginState.apiBaseUrl + "appTaskGiveUp", map, new HttpCallback() {
            @Override
            public void onFailure(ApiResponse response, RequestTask task) {
                dismissLoadingDialog("appTaskGiveUp");

                if (response.getResultCode() == 10000) {
                    AppHelper.showRetryDialog("appTaskGiveUp", 1, PlayTaskDetailActivity.this, task);
                } else {
                    TaskJumpHelper.getInstance().setResult(0);
                    closeActivity();
                }
            }

            @Override
            public void onSuccess(JSONObject object) {
                dismissLoadingDialog("appTaskGiveUp");

                TaskJumpHelper.getInstance().setResult(0);
                closeActivity();
            }
        });
    }

    /**
     * The flag is set to "0" before posting, so a later bind, or state saved after this point,
     * cannot trigger a second click. The tap is simulated 200 ms later on the main-looper handler,
     * so it takes the same path through DownStatusClickListener as a real tap.
     */
    private void autoClickDownload() {
        if (!TextUtils.isEmpty(autoDown) && autoDown.equals("1")) {
            autoDown = "0";

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    downStatusView.performClick();
                }
            }, 200);
        }
    }

    /**
     * Runs with the parsed detail. It resets the monitor and task-list singletons, posts the
     * notification, fills the views and registers the download. The click listener is attached
     * only after the field is set, because the listener reads taskInfo without a check.
     */
    private void bindTaskDetail(tagDownTaskDetailInfo taskInfo) {
        AppMonitorManager.getInstance().init();
        AppMonitorManager.getInstance().showNotification(taskInfo.IDTask, taskInfo.AppName, taskInfo.Logo);

        TaskListManager.getInstance().reset();

        // The parameter shadows the field, so the field is assigned through the class name.
        PlayTaskDetailActivity.this.taskInfo = taskInfo;
        scrollView.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(this.taskInfo.extraTaskTip)) {
            awardTipView.setText(Html.fromHtml(this.taskInfo.extraTaskTip));
        } else {
            // With no extra tip, the whole tip area is hidden rather than left empty.
            tipLayout.setVisibility(View.GONE);
        }

        ImageCache.loadImage(taskInfo.Logo, iconView, new ImageLoadCallback() {
            @Override
            public void onLoadFailed(String uri, View view, String message) {
            }

            @Override
            public void onLoadComplete(String uri, View view, Bitmap loadedImage) {
                iconView.setImageBitmap(loadedImage);
            }
        });

        appNameView.setText(String.format(getResources().getString(R.string.downtask_appname), taskInfo.AppName));
        goldView.setText(taskInfo.Gold);
        stepView.setText(Html.fromHtml(taskInfo.stepTips));
        downStatusView.setText("下载");

        setDownButtonEnabled(true);

        // Registers the download with its task id and package name and with auto-install on;
        // resumeDownload is then called for the same URL, as onResume also does.
        AppLoader.addTask(new DownloadTask(taskInfo.UrlDownload)
                .setTaskId(taskInfo.IDTask)
                .setPackageName(taskInfo.CredentialID)
                .setAutoInstall(true)
        );

        AppLoader.resumeDownload(taskInfo.UrlDownload);

        DownStatusClickListener downStatusClickListener = new DownStatusClickListener();
        downStatusView.setOnClickListener(downStatusClickListener);

        // Auto-download is tried only for statuses 0 and 5, the same ones the click listener
        // treats as a start.
        int status = AppLoader.getStatus(taskInfo.UrlDownload);
        if (status == 0 || status == 5) {
            // 未下载或已暂停时尝试自动下载
            autoClickDownload();
        }

        downloadButtonController.setTargetPackage(taskInfo.CredentialID);
    }

    /**
     * Background and clickability always change together: red selector and clickable, or grey and
     * not clickable.
     */
    private void setDownButtonEnabled(boolean enable) {
        if (enable) {
            downStatusView.setBackgroundResource(R.drawable.selector_shape_red);
            downStatusView.setClickable(true);
        } else {
            downStatusView.setBackgroundResource(R.drawable.bg_shape_clickunable_gray);
            downStatusView.setClickable(false);
        }
    }

    // 试玩时间已满足时弹出奖励提示
    private void showPlayTipDialog(AppMonitorModel model) {
        // The dialog cannot be closed by back or by an outside touch, so confirming is the only
        // way out, and confirming always closes the page with result 1.
        FinishTaskDialog dialog = new FinishTaskDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        int awardType = model.awardType;
        // Awardtype 1 gives 应用, 2 gives 签到, and any other value gives an empty label; models saved
        // by this page always use 1.
        String typeName = awardType == 1 ? "应用" : awardType == 2 ? "签到" : "";

        if (taskInfo != null && taskInfo.Relation != null) {
            dialog.setTaskInfo(typeName, model.appName, model.award, model.score, taskInfo.Relation.Tips);
        } else {
            dialog.setTaskInfo(typeName, model.appName, model.award, model.score, null);
        }

        dialog.setListener(new DialogCallback() {
            @Override
            public void onConfirm() {
                if (taskInfo != null && taskInfo.Relation != null) {
                    // When the task has a related follow-up, its CplIDTask is passed along with
                    // the result.
                    TaskJumpHelper.getInstance().setResultWithCplId(1, taskInfo.Relation.CplIDTask);
                } else {
                    TaskJumpHelper.getInstance().setResult(1);
                }
                closeActivity();
            }
        });

        dialog.show();
    }

    /**
     * Registered in initViews and removed in closeActivity or at destroy. Each callback redraws the
     * single download button and its progress bar.
     */
    private class TaskDownloadListener implements DownloadListener2 {

        @Override
        public void onWaiting(DownloadTask task) {
        }

        @Override
        public void onInstalling(DownloadTask task) {
            // Hides the progress and locks the button but keeps the red background, unlike
            // setDownButtonEnabled(false), which turns it grey.
            downProgressBar.setVisibility(View.INVISIBLE);
            downStatusView.setText("安装中");
            downStatusView.setClickable(false);
            downStatusView.setBackgroundResource(R.drawable.selector_shape_red);
        }

        @Override
        public void onError(DownloadTask task, DownloadError error) {
            AppHelper.showDownloadError(PlayTaskDetailActivity.this, error);
        }

        @Override
        public void onDownloadReset(DownloadTask task) {
            downProgressBar.setVisibility(View.INVISIBLE);
            downStatusView.setText("下载");

            setDownButtonEnabled(true);
        }

        @Override
        public void onDownloadStart(DownloadTask task) {
            // Step 1 of the task events; steps 2, 3 and 4 follow on completion, install and
            // launch.
            AppHelper.postTaskEvent(1, 1, task.getTaskId());
        }

        @Override
        public void onProgress(DownloadTask task, long totalSize, long currentSize) {
            int progress = AppHelper.calcPermille(currentSize, totalSize);

            downStatusView.setText(AppHelper.buildDownloadProgressText(currentSize, totalSize));
            downProgressBar.setProgress(progress);
        }

        @Override
        public void onDownloadComplete(DownloadTask task, boolean success) {
            // Step 2 is reported only when success is true and the task detail has been loaded.
            if (taskInfo != null && success) {
                AppHelper.postTaskEvent(1, 2, taskInfo.IDTask);
            }

            // The button reads 安装 and is enabled again whether or not the download succeeded.
            downProgressBar.setVisibility(View.INVISIBLE);
            downStatusView.setText("安装");

            setDownButtonEnabled(true);
        }

        @Override
        public void onConnecting(DownloadTask task) {
        }


        @Override
        public void onDownloadSuccess(DownloadTask task) {

            // When AppHelper supplies a hold-install image, installing waits for the user to
            // confirm the dialog; otherwise it starts at once from the task's URL.
            final Bitmap holdPic = AppHelper.getHoldInstallBitmap();

            if (holdPic != null) {
                AppHelper.showHoldInstallDialog(PlayTaskDetailActivity.this, holdPic, new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        // installDownloadedApk checks again that the status is still 6, so a late
                        // confirm does nothing once the status has moved on.
                        installDownloadedApk();
                    }
                });
            } else {
                AppLoader.install(task.getUrl());
            }
        }

        @Override
        public void onDownloadPaused(DownloadTask task) {
        }

        @Override
        public void onAppReady(DownloadTask task) {
            // Shows the open tip (onResume hides it again) and turns the button into 试玩应用.
            openTipView.setVisibility(View.VISIBLE);

            downProgressBar.setVisibility(View.INVISIBLE);
            downStatusView.setText("试玩应用");

            setDownButtonEnabled(true);
        }

        @Override
        public void onInstalled(DownloadTask task, String packageName) {
            // Reports step 3. It then passes the APK path, built from the download info's
            // directory and file name, to AppHelper for deletion, and finishes in onAppInstalled
            // to scroll and start the button controller.
            AppHelper.postTaskEvent(1, 3, task.getTaskId());

            DownloadInfo downloadInfo = AppLoader.getDownloadInfo(task);

            if (downloadInfo != null && taskInfo != null) {
                AppHelper.deleteApkAfterInstall(taskInfo.AppName,
                                taskInfo.CredentialID, downloadInfo.getFileInfo().getDir() + File.separator
                        + downloadInfo.getFileInfo().getFileName());
            }

            onAppInstalled(task.getPackageName());
        }

        @Override
        public void onUninstalled(DownloadTask task) {
        }

        @Override
        public void onAppLaunched(DownloadTask task) {
            // Stops the controller for the launched package, as startPlayApp does before
            // launching.
            downloadButtonController.stop(task.getPackageName());
        }

        @Override
        public void onTaskRemoved(DownloadTask downloadTask) {

        }
    }

    /**
     * Acts on the AppLoader status at the moment of the tap: 0 or 5 start the download, 8 runs
     * startPlayApp, and 6 installs, behind the hold dialog when an image exists. Any other status
     * is ignored.
     */
    class DownStatusClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.downStatus) {
                int status = AppLoader.getStatus(taskInfo.UrlDownload);

                LogUtils.debug("tag", "status:" + status);

                switch (status) {
                    case 0:
                    case 5:
                        LogUtils.debug("tag", "start click");

                        // The progress bar appears only once a download is started from here.
                        if (downProgressBar.getVisibility() == View.INVISIBLE) {
                            downProgressBar.setVisibility(View.VISIBLE);
                        }

                        // The button is disabled and its background cleared so repeated taps
                        // cannot restart the download. onDownloadReset, onDownloadComplete and
                        // onAppReady re-enable it.
                        downStatusView.setClickable(false);
                        downStatusView.setBackgroundResource(0);

                        AppLoader.startDownload(taskInfo.UrlDownload);

                        break;

                    case 8:
                        startPlayApp();

                        break;

                    case 6:
                        Bitmap holdPic = AppHelper.getHoldInstallBitmap();

                        if (holdPic != null) {
                            AppHelper.showHoldInstallDialog(PlayTaskDetailActivity.this, holdPic, new DialogCallback() {
                                @Override
                                public void onConfirm() {
                                    installDownloadedApk();
                                }
                            });
                        } else {
                            AppLoader.install(taskInfo.UrlDownload);
                        }

                        break;
                }
            }
        }
    }

    /**
     * appId and autoDown come from saved state when the activity is recreated, and otherwise from
     * the intent extras. Either way, auto-download is turned off unless the wifiAutoDown
     * preference is true.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            appId = savedInstanceState.getString("appId");
            autoDown = savedInstanceState.getString("autoDown");

            Logger.logError("get savedInstanceState PlayTaskDetailActivity:" + appId + "_" + autoDown);

            if (!SpHelper.getDefault().getBoolean("wifiAutoDown", false)) {
                autoDown = "0";
            }

        } else {
            if (getIntent() != null) {
                appId = getIntent().getStringExtra("appId");
                autoDown = getIntent().getStringExtra("autoDown");

                if (!SpHelper.getDefault().getBoolean("wifiAutoDown", false)) {
                    autoDown = "0";
                }
            }
        }

        // This Handler is used by autoClickDownload, startPlayApp and DownloadButtonController.
        handler = new Handler(getMainLooper());
    }

    /**
     * Stops the button controller and reports step 4. It stores the monitor model before
     * launching, so counting begins with this launch, and one second later it toasts the task's
     * Content text.
     */
    public void startPlayApp() {
        downloadButtonController.stop(taskInfo.CredentialID);

        AppHelper.postTaskEvent(1, 4, taskInfo.IDTask);

        saveMonitorModel();

        AppUtils.launchApp(PlayTaskDetailActivity.this, taskInfo.CredentialID);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastHelper.getInstance().showText(taskInfo.Content, Toast.LENGTH_LONG);
            }
        }, 1000);
    }

    /**
     * Installs only when a task is loaded and its download is still at status 6.
     */
    public void installDownloadedApk() {
        if (taskInfo != null) {
            int status = AppLoader.getStatus(taskInfo.UrlDownload);
            if (status == 6) {
                AppLoader.install(taskInfo.UrlDownload);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Only appId and autoDown are saved; taskInfo stays null in a recreated activity until the
        // detail request succeeds again.
        Logger.logError("onSaveInstanceState,PlayTaskDetailActivity:" + appId + "_" + autoDown);

        outState.putString("appId", appId);
        outState.putString("autoDown", autoDown);

        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_task_app;
    }

    @Override
    public void initViews() {
        // The listener is kept in a field so closeActivity and releaseResources can remove this same
        // instance.
        AppLoader.addListener(downloadListener = new TaskDownloadListener());

        ViewTitle title = findViewById(R.id.title);
        title.setActivityAndTitle(PlayTaskDetailActivity.this, "应用任务详情");
        title.setBackText("放弃");
        title.setTitleBgColor(LoginState.statusBarColor);

        scrollView = findViewById(R.id.sc);
        // Content stays hidden until bindTaskDetail has data to show.
        scrollView.setVisibility(View.INVISIBLE);

        tipLayout = findViewById(R.id.paRL);

        awardTipView = findViewById(R.id.picAward);

        iconView = findViewById(R.id.icon);
        appNameView = findViewById(R.id.name);
        goldView = findViewById(R.id.rmb);
        stepView = findViewById(R.id.taskStep);
        downStatusView = findViewById(R.id.downStatus);
        openTipView = findViewById(R.id.openTip);
        openTipView.setVisibility(View.GONE);

        downProgressBar = findViewById(R.id.downProgress);


        final LinearLayout containerLL = findViewById(R.id.containerLL);
        // When LoginState.screenWidth is 480 or less, the container gets 25 dp horizontal and 10 dp
        // bottom padding.
        if (LoginState.screenWidth <= 480) {
            // Padding is converted from dp to pixels, so the amount on screen depends on density.
            int horizontal = DensityUtil.dp2px(25);
            int bottom = DensityUtil.dp2px(10);
            containerLL.setPadding(horizontal, 0, horizontal, bottom);
        }


        // The controller gets type 1, the application context, the handler field, and the button
        // and tip views it updates.
        downloadButtonController = new DownloadButtonController(1, getApplicationContext(), handler, downStatusView, openTipView);
    }

    @Override
    public void afterInitViews() {

    }

    /**
     * Back acts as 放弃, and a new confirm dialog is built on each press. When the app is already
     * installed, the title warns that the task cannot be joined again. When it is not installed
     * and the status is 2, the left button says the download will also be paused. Left gives up
     * through giveUpTask; right only closes the dialog.
     */
    @Override
    public void onBackPressedAction() {
        boolean isInstalled = false;
        boolean isDownloading = false;
        if (taskInfo != null) {
            isInstalled = AppUtils.isAppInstalled(taskInfo.CredentialID);
            if (!isInstalled && AppLoader.getStatus(taskInfo.UrlDownload) == 2) {
                isDownloading = true;
            }
        }

        giveUpDialog = new TwoButtonDialog(this);

        giveUpDialog.setMode(2);
        giveUpDialog.setCancelable(false);
        giveUpDialog.setCanceledOnTouchOutside(false);

        if (isInstalled) {
            giveUpDialog.setTitle("该任务已安装，放弃后将无法再次参与，请勿随意放弃！");
        } else {
            giveUpDialog.setTitle("任务份数有限，放弃后可能无法再次参与，请勿随意放弃！");
        }

        if (isDownloading) {
            giveUpDialog.setLeftButtonText("放弃并暂停下载");
        } else {
            giveUpDialog.setLeftButtonText("放弃");
        }

        giveUpDialog.setRightButtonText("继续任务");

        giveUpDialog.enableBoldButtons();
        giveUpDialog.setRightTextColor(getResources().getColor(R.color.purple_6447b5));
        giveUpDialog.setListener(new DialogCallback() {
            @Override
            public void onLeftClick() {
                giveUpDialog.cancel();

                giveUpTask();
            }

            @Override
            public void onRightClick() {
                giveUpDialog.cancel();
            }
        });

        giveUpDialog.show();
    }

    @Override
    public void closeActivity() {
        // Cancels the give-up dialog if it is still showing, since this runs from the server
        // callbacks as well as from the dialog.
        if (giveUpDialog != null && giveUpDialog.isShowing()) {
            giveUpDialog.cancel();
        }

        // 直接销毁此页面，就不进行检测了
        AppMonitorManager.getInstance().stopMonitor();
        // 脱离列表
        if (taskInfo != null) {
            TaskListManager.getInstance().removeTask(taskInfo.IDTask, 1);
        }

        // The listener is removed before the download is cancelled; AppMonitorManager is released
        // after the task leaves TaskListManager, and the page finishes through ActivityNavigator.
        AppLoader.removeListener(downloadListener);

        if (taskInfo != null) {
            // 删除正在加载的数据
            AppLoader.cancelDownload(taskInfo.UrlDownload);
        }

        AppMonitorManager.getInstance().release();

        ActivityNavigator.finish(PlayTaskDetailActivity.this);
    }

    @Override
    public void releaseResources() {
        // Removes the same instance registered in initViews; closeActivity also removes it.
        AppLoader.removeListener(downloadListener);
    }

    @Override
    public void bindData() {
        // The loading dialog is shown under the tag "appTaskDetail", while both callbacks close it
        // through hideLoadingDialog.
        showLoadingDialog("appTaskDetail", 1);

        Map<String, String> map = new HashMap<>();
        map.put("IDTask", appId);
        map.put("type", "1");

        HttpClient2.post(LoginState.apiBaseUrl + "appTaskDetail", map, new HttpCallback() {
            @Override
            public void onFailure(ApiResponse response, RequestTask task) {
                hideLoadingDialog();

                // Result code 10000 offers a retry of this request; any other failure shows the
                // server message and closes with result 0.
                if (response.getResultCode() == 10000) {
                    AppHelper.showRetryDialog("appTaskDetail", 1, PlayTaskDetailActivity.this, task);
                } else {
                    TaskJumpHelper.getInstance().setResult(0);

                    ToastHelper.getInstance().showText(response.getMessage(), Toast.LENGTH_LONG);
                    closeActivity();
                }
            }

            @Override
            public void onSuccess(JSONObject object) {
                hideLoadingDialog();

                // A body that JsonUtils cannot map leaves the page open with a parse-error toast
                // and the content still hidden.
                tagDownTaskDetailInfo taskInfo = JsonUtils.fromJson(object, tagDownTaskDetailInfo.class);
                if (taskInfo != null) {
                    bindTaskDetail(taskInfo);
                } else {
                    ToastHelper.getInstance().showResText(R.string.toast_error_data_analyze, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        LogUtils.debug("tag", "PlayTaskDetailActivity onRestart()");

        // 从后台到前台，重新检测试玩状态
        checkAppPlayState(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtils.debug("tag", "PlayTaskDetailActivity onResume()");

        if (taskInfo != null) {
            // Runs only once a task is loaded. Each return resumes its download, hides the open
            // tip and stops AppMonitorManager's thread.
            AppLoader.resumeDownload(taskInfo.UrlDownload);

            openTipView.setVisibility(View.GONE);
            AppMonitorManager.getInstance().stopThread();
        }
    }
}
