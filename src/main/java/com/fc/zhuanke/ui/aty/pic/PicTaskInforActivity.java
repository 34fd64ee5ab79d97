/*
 * Shows a screenshot task's details and walks the user through downloading, installing and opening
 * the task's app, then hands off to picture selection. initData takes appId and taskId from saved
 * state or the intent, bindData posts them to the appTaskDetail endpoint, and showTaskDetail fills
 * the views, copies limits into LoginState and registers the download with AppLoader. After that,
 * the AppLoader listener callbacks, filtered by isOwnTask, switch the labels and button
 * backgrounds as the download moves on. A boolean stored through SpHelper, keyed by task id,
 * package and IDJT, is set when the task app is launched and gates the open button that leads to
 * ChoicePicActivity. closeActivity removes the listeners, stops monitoring and cancels the
 * download.
 */
package com.fc.zhuanke.ui.aty.pic;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.fc.zhuanke.dialog.TwoButtonDialog;
import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.model.tagChoicePicModel;
import com.fc.zhuanke.model.tagPicTaskDetaileInfo;
import com.fc.zhuanke.ui.aty.WebActivity;
import com.fc.zhuanke.ui.aty.task.ChoicePicActivity;
import com.fc.zhuanke.ui.aty.task.ViewPicExample;
import com.fc.zhuanke.ui.aty.taskmonitor.DownloadButtonController;
import com.fc.zhuanke.ui.aty.taskmonitor.TaskListManager;
import com.fc.zhuanke.ui.aty.upload.PicMonitorManager;
import com.fc.zhuanke.ui.view.ViewTitle;
import com.fc.zhuanke.utils.ActivityNavigator;
import com.fc.zhuanke.utils.AppHelper;
import com.google.gson.Gson;

import app.util.JsonUtils;
import app.util.SpHelper;
import app.network.HttpClient2;
import app.network.callback.HttpCallback;
import app.network.request.ApiResponse;
import app.network.request.RequestTask;
import sdk.common.core.image.ImageCache;
import sdk.common.core.image.listener.ImageLoadCallback;
import d.a.a.log.Logger;
import app.message.MessageDispatcher;
import app.message.MessageListener;
import app.toast.ToastHelper;
import sdk.common.core.app.AppUtils;
import sdk.common.core.app.DensityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers itself with both the global download loader and the message dispatcher in initViews.
 * It unregisters in releaseResources and again in closeActivity, so either path leaves no listener
 * behind.
 */
public class PicTaskInforActivity extends ZKBaseActivity implements DownloadListener2, MessageListener {
    private ScrollView rootScrollView;
    private ImageView iconView;
    private TextView nameView;
    private TextView goldView;
    private TextView taskStepView;
    private TextView downStatusView, openButton;
    private TextView openTipView, exampleView;
    private ProgressBar downProgressBar;
    /**
     * Stays null until a valid detail response arrives; the download callbacks, onResume and
     * closeActivity all check it before use.
     */
    private tagPicTaskDetaileInfo taskInfo;
    /**
     * Together with taskId, written in onSaveInstanceState so a recreated screen can fetch the
     * same details again.
     */
    private String appId;
    private String taskId;
    /**
     * Built on the main looper, so the delayed runnable in startTaskProcess and the button
     * controller's posts reach the views on the UI thread.
     */
    private Handler mainHandler;
    private DownloadButtonController taskButtonController;
    /**
     * Created only on the first example click and reused afterwards; onBackPressedAction hides it
     * before closing the screen.
     */
    private ViewPicExample picExampleView;

    @Override
    public void initData(Bundle savedInstanceState) {
        // Saved state takes precedence over the intent. When neither exists, both ids stay null
        // and are still sent as request parameters.
        if (savedInstanceState != null) {
            appId = savedInstanceState.getString("appId");
            taskId = savedInstanceState.getString("taskId");
            Logger.logError("get savedInstanceState PicTaskInforActivity:" + appId);
        } else if (getIntent() != null) {
            appId = getIntent().getStringExtra("appId");
            taskId = getIntent().getStringExtra("taskId");
        }
        mainHandler = new Handler(getMainLooper());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_taskpic_openapp;
    }

    @Override
    public void initViews() {
        // These registrations must be balanced by removeListener in releaseResources or
        // closeActivity, or the global lists keep a reference to this screen.
        MessageDispatcher.getInstance().addListener(this);
        AppLoader.addListener(this);
        ViewTitle viewTitle = findViewById(R.id.title);
        viewTitle.setActivityAndTitle(this, "深度任务详情");
        viewTitle.setTitleBgColor(LoginState.statusBarColor);
        rootScrollView = findViewById(R.id.rootContainer);
        // Hidden until showTaskDetail has data, so a failed or unparseable response leaves the
        // content invisible.
        rootScrollView.setVisibility(View.INVISIBLE);
        iconView = findViewById(R.id.icon);
        nameView = findViewById(R.id.name);

        goldView = findViewById(R.id.rmb);
        taskStepView = findViewById(R.id.taskStep);
        downStatusView = findViewById(R.id.downStatus);
        openButton = findViewById(R.id.open);
        openTipView = findViewById(R.id.openTip);
        // Shown only from onAppReady and hidden again on every onResume once details exist.
        openTipView.setVisibility(View.GONE);
        downProgressBar = findViewById(R.id.downProgress);
        exampleView = findViewById(R.id.example);

        //窄屏时调整内边距
        LinearLayout containerLL = findViewById(R.id.containerLL);
        // Screens 480 wide or less get 25dp side padding and 10dp bottom padding. Wider screens
        // keep the layout's own padding.
        if (LoginState.screenWidth <= 480) {
            int padding = DensityUtil.dp2px(25.0F);
            containerLL.setPadding(padding, 0, padding, DensityUtil.dp2px(10.0F));
        }

        // The controller gets the handler and the two views it updates. The package it watches is
        // set later in showTaskDetail.
        taskButtonController = new DownloadButtonController(4, getApplicationContext(),
                mainHandler, downStatusView, openTipView);
    }

    @Override
    public void releaseResources() {
        // A screen destroyed without closeActivity (recreated, say) stops hearing the global events.
        AppLoader.removeListener(this);
        MessageDispatcher.getInstance().removeListener(this);
    }

    @Override
    public void bindData() {
        // The same key and number are passed to showRetryDialog, so a retry reuses this loading
        // dialog's identity.
        showLoadingDialog("appTaskDetail", 1);

        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        // The task id is sent under the key IDJT, not taskId.
        params.put("IDJT", taskId);
        params.put("type", "4");
        HttpClient2.post(LoginState.apiBaseUrl + "appTaskDetail", params,
                new HttpCallback() {
                    @Override
                    public void onFailure(ApiResponse apiResponse, RequestTask requestTask) {
                        hideLoadingDialog();

                        // Only result code 10000 offers a retry with the original requestTask. Any
                        // other failure just closes the loading dialog and leaves the screen
                        // blank.
                        if (apiResponse.getResultCode() == 10000) {
                            AppHelper.showRetryDialog("appTaskDetail", 1,
                                    PicTaskInforActivity.this, requestTask);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        hideLoadingDialog();
                        tagPicTaskDetaileInfo taskDetaileInfo = JsonUtils.fromJson(result, tagPicTaskDetaileInfo.class);
                        // Both the download URL and the package are required because isOwnTask,
                        // the AppLoader task and the SpHelper key all depend on them. A response
                        // missing either shows a toast and the screen stays hidden.
                        if (taskDetaileInfo == null || TextUtils.isEmpty(taskDetaileInfo.UrlDownload)
                                || TextUtils.isEmpty(taskDetaileInfo.CredentialID)) {
                            ToastHelper.getInstance().showResText(R.string.toast_error_data_analyze, Toast.LENGTH_SHORT);
                        } else {
                            showTaskDetail(taskDetaileInfo);
                        }
                    }
                });
    }

    private void showTaskDetail(tagPicTaskDetaileInfo taskDetaileInfo) {
        // Points the screenshot monitor at this task and resets the shared task list before any
        // download events arrive.
        PicMonitorManager.getInstance().setTask(taskDetaileInfo.IDTask, taskDetaileInfo.AppName, taskDetaileInfo.Logo);
        TaskListManager.getInstance().reset();
        taskInfo = taskDetaileInfo;
        // A demo picture counts as usable only when it has a positive width and height and a
        // source starting with "http". A usable one is wrapped into a one-element DemoPicList,
        // which is later passed to ChoicePicActivity.
        if (taskInfo.DemoPic == null || TextUtils.isEmpty(taskInfo.DemoPic.Src)
                || taskInfo.DemoPic.High <= 0 || taskInfo.DemoPic.Width <= 0
                || !taskInfo.DemoPic.Src.startsWith("http")) {
            exampleView.setVisibility(View.GONE);
        } else {
            taskInfo.DemoPicList = new ArrayList<>();
            taskInfo.DemoPicList.add(taskInfo.DemoPic);
        }

        // These values go into global LoginState fields, so they persist after this screen closes
        // and are overwritten by the next task opened.
        LoginState.taskTimeLimit = taskDetaileInfo.TimeLimit;
        LoginState.screenshotDirs = taskDetaileInfo.ScreenshotsDir;
        LoginState.deviceOnLimitList = AppHelper.matchesDeviceModel(taskDetaileInfo.limitList);
        rootScrollView.setVisibility(View.VISIBLE);
        // The bitmap is set manually on completion. A failed load leaves whatever the layout
        // shows.
        ImageCache.loadImage(taskInfo.Logo, iconView, new ImageLoadCallback() {
            @Override
            public void onLoadFailed(String url, View view, String reason) {
            }

            @Override
            public void onLoadComplete(String url, View view, Bitmap bitmap) {
                iconView.setImageBitmap(bitmap);
            }
        });
        nameView.setText(String.format(getResources().getString(R.string.pictask_taskname), taskInfo.Title));
        goldView.setText(taskInfo.Gold);

        // The task steps arrive as HTML and are rendered as styled text.
        taskStepView.setText(Html.fromHtml(taskInfo.Content));

        // One listener serves all four views and dispatches on the clicked view's id.
        TaskButtonClickListener clickListener = new TaskButtonClickListener();
        openButton.setOnClickListener(clickListener);
        downStatusView.setOnClickListener(clickListener);
        exampleView.setOnClickListener(clickListener);
        findViewById(R.id.help).setOnClickListener(clickListener);
        if (taskInfo.DemoPic == null || TextUtils.isEmpty(taskInfo.DemoPic.Src)
                || taskInfo.DemoPic.High <= 0 || taskInfo.DemoPic.Width <= 0
                || !taskInfo.DemoPic.Src.startsWith("http")) {
            exampleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(taskInfo.NoticeMsg)) {
            showNoticeDialog(taskInfo.NoticeMsg);
        }
        // The controller is told which package to watch; start and stop are later called with this
        // same package.
        taskButtonController.setTargetPackage(taskInfo.CredentialID);
        // Initial state: download enabled and open disabled, until the loader's callbacks report
        // otherwise.
        downStatusView.setText("下载");
        setDownloadButtonEnabled(true);
        setOpenButtonEnabled(false);

        // The task is registered before resumeDownload, so the state reported for this URL drives
        // the buttons. For example, an app that is already installed goes straight to onAppReady.
        AppLoader.addTask(new DownloadTask(taskInfo.UrlDownload)
                .setTaskId(taskInfo.IDTask)
                .setPackageName(taskInfo.CredentialID));

        AppLoader.resumeDownload(taskInfo.UrlDownload);
    }

    /**
     * Enabling sets the red background and makes the view clickable. Disabling only greys the
     * background, so clicks still reach the listener, whose open branch checks status and the
     * stored flag itself.
     */
    private void setOpenButtonEnabled(boolean enable) {
        if (enable) {
            openButton.setBackgroundResource(R.drawable.selector_shape_red);
            openButton.setClickable(true);
        } else {
            openButton.setBackgroundResource(R.drawable.bg_shape_clickunable_gray);
        }
    }

    /**
     * Unlike the open button, this toggles clickability in both directions.
     */
    private void setDownloadButtonEnabled(boolean enable) {
        if (enable) {
            downStatusView.setBackgroundResource(R.drawable.selector_shape_red);
            downStatusView.setClickable(true);
        } else {
            downStatusView.setBackgroundResource(R.drawable.bg_shape_clickunable_gray);
            downStatusView.setClickable(false);
        }
    }

    /**
     * The dialog can be dismissed with back but not by touching outside it. Its single button
     * simply cancels it.
     */
    private void showNoticeDialog(String notice) {
        TwoButtonDialog dialog = new TwoButtonDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setTitle("深度任务提示");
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
     * Saves only the two ids. The details themselves are fetched again by bindData after
     * recreation.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        Logger.logError("onSaveInstanceState,PicTaskInforActivity:" + appId);
        outState.putString("appId", appId);
        outState.putString("taskId", taskId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onMessage(int msgId, int wParam, int lParam, Object result) {
        // Only message id 5 is acted on; it closes the screen through closeActivity with all of
        // its cleanup.
        if (5 == msgId) {
            closeActivity();
        }
    }

    /***********************以下是下载监听，自动更新界面**************************/

    /**
     * AppLoader listeners are global: events of other downloads, and any before the details have
     * loaded, are not this screen's.
     */
    private boolean isOwnTask(DownloadTask task) {
        // Matching is by download URL. UrlDownload cannot be empty here, because showTaskDetail
        // runs only after onSuccess checked it.
        return taskInfo != null && taskInfo.UrlDownload.equals(task.getUrl());
    }

    @Override
    public void onWaiting(DownloadTask task) {
    }

    @Override
    public void onDownloadPaused(DownloadTask task) {

    }

    @Override
    public void onTaskAdded(DownloadTask task) {

    }

    @Override
    public void onDownloadStart(DownloadTask task) {
        if (!isOwnTask(task)) return;
        // Reports a task event for this task id as soon as its own download starts.
        AppHelper.postTaskEvent(3, 1, taskInfo.IDTask);
    }

    @Override
    public void onDownloadComplete(DownloadTask task, boolean shouldReport) {
        if (!isOwnTask(task)) return;
        // The completion event is reported only when the loader asks for it with shouldReport. The
        // button changes happen either way.
        if (taskInfo != null && shouldReport) {
            AppHelper.postTaskEvent(3, 2, taskInfo.IDTask);
        }
        downProgressBar.setVisibility(View.INVISIBLE);
        downStatusView.setText("安装");
        setDownloadButtonEnabled(true);
        setOpenButtonEnabled(false);
    }

    @Override
    public void onDownloadReset(DownloadTask task) {
        if (!isOwnTask(task)) return;
        downStatusView.setText("下载");
        downProgressBar.setVisibility(View.INVISIBLE);
        setDownloadButtonEnabled(true);
        setOpenButtonEnabled(false);
    }

    @Override
    public void onInstalling(DownloadTask task) {
        if (!isOwnTask(task)) return;
        downProgressBar.setVisibility(View.INVISIBLE);
        // The download view is made unclickable but keeps the red background while installation
        // runs.
        downStatusView.setText("安装中");
        downStatusView.setClickable(false);
        downStatusView.setBackgroundResource(R.drawable.selector_shape_red);
        setOpenButtonEnabled(false);
    }

    @Override
    public void onInstalled(DownloadTask task, String savePath) {
        if (!isOwnTask(task)) return;
        // Scrolls and starts the package watch first, then reports the install event and removes
        // the downloaded file.
        onPackageInstalled(task.getPackageName());

        //统计任务，安装完成
        if (taskInfo != null) {
            AppHelper.postTaskEvent(3, 3, taskInfo.IDTask);

            DownloadInfo downloadItem = AppLoader.getDownloadInfo(task);
            if (downloadItem != null) {
                // The apk path is built from the stored file info as directory, separator and file
                // name. Nothing is deleted when the loader has no info for the task.
                AppHelper.deleteApkAfterInstall(taskInfo.AppName, taskInfo.CredentialID,
                        downloadItem.getFileInfo().getDir() + File.separator + downloadItem.getFileInfo().getFileName());
            }
        }
    }

    @Override
    public void onProgress(DownloadTask task, long total, long done) {
        if (!isOwnTask(task)) return;
        // The same done and total values feed both the progress text and the bar, so the two
        // always show one state.
        int permille = AppHelper.calcPermille(done, total);
        downStatusView.setText(AppHelper.buildDownloadProgressText(done, total));
        downProgressBar.setProgress(permille);
    }

    @Override
    public void onError(DownloadTask task, DownloadError error) {
        if (!isOwnTask(task)) return;
        AppHelper.showDownloadError(this, error);
    }

    @Override
    public void onTaskRemoved(DownloadTask task) {

    }

    @Override
    public void onAppReady(DownloadTask task) {
        if (!isOwnTask(task)) return;
        openTipView.setVisibility(View.VISIBLE);
        downProgressBar.setVisibility(View.INVISIBLE);
        downStatusView.setText("打开应用");
        setDownloadButtonEnabled(true);
        // The flag is written by startTaskProcess. The open button turns red here only if the task
        // app was launched from this screen before.
        if (SpHelper.getDefault().getBoolean(taskInfo.IDTask + taskInfo.CredentialID + taskInfo.IDJT, false)) {
            setOpenButtonEnabled(true);
        } else {
            setOpenButtonEnabled(false);
        }
    }

    @Override
    public void onAppLaunched(DownloadTask task) {
        // Stops the controller for whichever package the event names.
        taskButtonController.stop(task.getPackageName());
    }

    private void onPackageInstalled(String packageName) {
        // onInstalled passes only this screen's download (isOwnTask); its package is matched here
        // as well.
        if (packageName.equals(taskInfo.CredentialID)) {
            // Scrolls to the bottom when the content is taller than the viewport. For example,
            // content 1500 high in a 900 high scroll view gives scrollTo(0, 600); content that
            // fits is not scrolled.
            int contentHeight = findViewById(R.id.LL).getHeight();
            int scrollHeight = rootScrollView.getHeight();
            if (contentHeight > scrollHeight) {
                rootScrollView.scrollTo(0, contentHeight - scrollHeight);
            }
            // The watch starts only for the installed package that matches this task.
            taskButtonController.start(this, packageName);
        }
    }

    /**
     * Order matters: the watch stops first, the start event is reported, the app is launched, and
     * the flag is stored at once. The toast and screenshot monitoring follow one second later.
     */
    public void startTaskProcess() {
        taskButtonController.stop(taskInfo.CredentialID);

        //统计任务，开始
        AppHelper.postTaskEvent(3, 4, taskInfo.IDTask);
        AppUtils.launchApp(this, taskInfo.CredentialID);

        //延迟提示截图，并启动截图任务监控
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastHelper.getInstance().showText("请按任务要求截图", Toast.LENGTH_LONG);
                PicMonitorManager.getInstance().startPicTask(taskInfo.IDTask, taskInfo.AppName,
                        taskInfo.CredentialID, getApplicationContext());
            }
        }, 1000L);
        // The key concatenates the three values with no separator; for example IDTask 12, package
        // com.x and IDJT 7 give "12com.x7". onAppReady and the open click read the same key.
        SpHelper.getDefault().putBoolean(taskInfo.IDTask + taskInfo.CredentialID + taskInfo.IDJT, true);
    }

    @Override
    public void closeActivity() {
        // Task-specific cleanup runs only when details were loaded. Listener removal and monitor
        // shutdown run even when they were not.
        if (taskInfo != null) {
            TaskListManager.getInstance().removeTask(taskInfo.IDTask, 3);
        }
        AppLoader.removeListener(this);

        MessageDispatcher.getInstance().removeListener(this);
        // Stops screenshot monitoring and flushes its logs before the screen finishes.
        PicMonitorManager.getInstance().stopPicTask();
        PicMonitorManager.getInstance().flushLogs();
        if (taskInfo != null) {
            AppLoader.cancelDownload(taskInfo.UrlDownload);
        }
        ActivityNavigator.finish(this);
    }

    @Override
    public void onBackPressedAction() {
        // A visible example overlay takes the back press first; only a second press closes the
        // screen.
        if (picExampleView != null && picExampleView.hideIfShowing()) {
            return;
        }
        closeActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen, for example from the installer or the task app, asks the loader
        // about this URL again, so its callbacks bring the buttons up to date. It also hides the
        // tip and stops screenshot monitoring.
        if (taskInfo != null) {
            AppLoader.resumeDownload(taskInfo.UrlDownload);
            openTipView.setVisibility(View.GONE);
            PicMonitorManager.getInstance().stopPicTask();
        }
    }

    class TaskButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.downStatus) {
                // Statuses 5 and 0 start the download and 6 installs it. Status 8 is the only one
                // that launches the task, and it is the same status the open button requires. Any
                // other status ignores the click.
                int status = AppLoader.getStatus(taskInfo.UrlDownload);
                switch (status) {
                    case 5:
                    case 0:
                        AppLoader.startDownload(taskInfo.UrlDownload);
                        // While downloading, the progress bar is shown and the download view loses
                        // both its clickability and its background, until a loader callback
                        // restores them.
                        if (downProgressBar.getVisibility() != View.VISIBLE) {
                            downProgressBar.setVisibility(View.VISIBLE);
                        }
                        downStatusView.setClickable(false);
                        downStatusView.setBackgroundResource(0);
                        break;
                    case 8:
                        startTaskProcess();
                        break;
                    case 6:
                        AppLoader.install(taskInfo.UrlDownload);
                        break;
                    default:
                        break;
                }
            } else if (v.getId() == R.id.open) {
                // Rapid repeat clicks are ignored, as are clicks before the details have loaded.
                if (AppHelper.isRapidClick() || taskInfo == null) {
                    return;
                }

                // Both the loader status and the stored launch flag must hold. Either one alone
                // shows the toast instead.
                if (AppLoader.getStatus(taskInfo.UrlDownload) == 8
                        && SpHelper.getDefault().getBoolean(taskInfo.IDTask + taskInfo.CredentialID + taskInfo.IDJT, false)) {
                    Bundle args = new Bundle();
                    tagChoicePicModel model = new tagChoicePicModel();
                    // The model is built from the task details and handed over as Gson JSON under
                    // "data". JTNum is fixed at 1, and DemoPicList is null unless showTaskDetail
                    // found a usable demo picture.
                    model.from = 1;
                    model.IDTask = taskInfo.IDTask;
                    model.IDJT = taskInfo.IDJT;
                    model.SubmitTip = taskInfo.SubmitTip;
                    model.JTNum = 1;
                    model.DemoPicList = taskInfo.DemoPicList;
                    args.putString("data", new Gson().toJson(model));
                    ChoicePicActivity.start(PicTaskInforActivity.this, args);
                } else {
                    ToastHelper.getInstance().showText("请先下载安装，且按要求完成任务！", Toast.LENGTH_SHORT);
                }
            } else if (v.getId() == R.id.help) {
                // Opens the task's help page in WebActivity with the given title and fixed flag
                // values.
                WebActivity.start(PicTaskInforActivity.this, "如何完成深度任务",
                        taskInfo.HelpUrl,
                        1,
                        1, 0);
            } else if (v.getId() == R.id.example) {
                // The overlay is built once from DemoPic and reused; each click shows it again
                // with the zoom-in animation.
                if (picExampleView == null) {
                    picExampleView = new ViewPicExample(PicTaskInforActivity.this, taskInfo.DemoPic);
                }
                picExampleView.show();
                picExampleView.startAnimation(AnimationUtils.loadAnimation(PicTaskInforActivity.this, R.anim.activity_zoom_in));

            }
        }
    }
}
