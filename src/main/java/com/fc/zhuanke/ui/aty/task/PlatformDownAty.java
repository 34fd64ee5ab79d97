/*
 * Shows an app task's detail, fetched from the server by appId, and walks the user through its
 * steps. The user copies a search keyword, downloads and installs the target through AppLoader,
 * then opens the market app to do the task. The activity listens to AppLoader download callbacks
 * and to MessageDispatcher messages, and mirrors each callback in the start button and the
 * progress bar. taskInfo is set once the detail request succeeds and is the state most methods
 * read. The click listeners are attached only after it is set, and the message and install
 * handlers return early without it. Giving up, or confirming the award dialog, ends in
 * closeActivity, which stops monitoring, removes the task and cancels its download.
 */
package com.fc.zhuanke.ui.aty.task;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.tjlib.apploader.AppLoader;
import com.fc.tjlib.apploader.listener.DownloadError;
import com.fc.tjlib.apploader.listener.DownloadListener2;
import com.fc.tjlib.apploader.task.DownloadTask;
import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.dialog.FinishTaskDialog;
import com.fc.zhuanke.dialog.TwoButtonDialog;
import com.fc.zhuanke.ui.dialog.base.DialogCallback;
import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.model.AppMonitorModel;
import com.fc.zhuanke.model.tagHighTaskDetaileInfo;
import com.fc.zhuanke.ui.aty.taskmonitor.AppMonitorManager;
import com.fc.zhuanke.ui.aty.taskmonitor.TaskListManager;
import com.fc.zhuanke.ui.view.ViewTitle;
import com.fc.zhuanke.utils.ActivityNavigator;
import com.fc.zhuanke.utils.AppHelper;
import com.fc.zhuanke.webview.util.TaskJumpHelper;

import sdk.common.core.app.AppUtils;
import sdk.common.core.image.ImageCache;
import sdk.common.core.image.listener.ImageLoadCallback;
import app.message.MessageDispatcher;
import app.message.MessageListener;
import app.network.HttpClient2;
import app.network.callback.HttpCallback;
import app.network.request.ApiResponse;
import app.network.request.RequestTask;
import d.a.a.log.Logger;
import app.util.JsonUtils;
import app.util.LogUtils;
import app.util.SpHelper;
import app.toast.ToastHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 平台类应用下载任务
 */
public class PlatformDownAty extends ZKBaseActivity implements MessageListener, DownloadListener2 {

    /**
     * Task id sent with the appTaskDetail and appTaskGiveUp requests and written out again in
     * onSaveInstanceState; an empty value makes checkTaskAward do nothing.
     */
    private String appId;
    private ScrollView rootScroll;
    private ImageView iconView;
    private TextView nameText, goldText, tipText, stepText;
    private ImageView lineView;
    private TextView copyKeywordsView, startButton;
    private ImageView arrowView, arrow2View;
    private ProgressBar downloadProgress;
    /**
     * Detail parsed in bindData's success callback and null until then; MarketInfo.DownloadUrl
     * keys every AppLoader call, MarketInfo.PackageName is the market app and CredentialID is the
     * target package.
     */
    private tagHighTaskDetaileInfo taskInfo;
    /**
     * Bound to the main looper, so the delayed screenshot toast in openMarketApp runs on the UI
     * thread.
     */
    private Handler handler;
    /**
     * One animation shared by both arrows: arrow1 plays it until the keyword is copied, then
     * arrow2 takes it over.
     */
    private TranslateAnimation arrowAnimation;
    private TwoButtonDialog giveUpDialog;
    private boolean frontServiceStarted;

    /**
     * 记录要监控的APP
     */
    private void recordAppMonitor() {
        // Play time carries over only when the current model is for this same task id with award
        // type 4. For example, a stored model with appId equal to IDTask, awardType 4 and
        // alreadyPlayTime 120 gives a new model with 120; a model for another task or type starts
        // again from 0.
        int playTime = 0;

        AppMonitorModel appMonitorModel = AppMonitorManager.getInstance().getMonitorModel();
        if (appMonitorModel != null && appMonitorModel.appId.equals(taskInfo.IDTask) && appMonitorModel.awardType == 4) {
            playTime = appMonitorModel.alreadyPlayTime;
        }

        // The new model replaces the old one outright. todayHasPlay starts at 0, and
        // checkTaskAward shows the award only once it reads 1.
        appMonitorModel = new AppMonitorModel();
        appMonitorModel.appId = taskInfo.IDTask;
        appMonitorModel.alreadyPlayTime = playTime;
        appMonitorModel.appName = taskInfo.AppName;
        appMonitorModel.award = taskInfo.Gold;
        appMonitorModel.score = taskInfo.DoneScore;
        appMonitorModel.awardType = 4;
        appMonitorModel.lanucherTime = System.currentTimeMillis();
        appMonitorModel.mustPlayTime = taskInfo.OpenTime;
        appMonitorModel.packageName = taskInfo.CredentialID;
        appMonitorModel.todayHasPlay = 0;
        appMonitorModel.platformPkg = taskInfo.MarketInfo.PackageName;
        AppMonitorManager.getInstance().setMonitorModel(appMonitorModel);
    }


    /**
     * Set on the first tap of the start button and never cleared; until then, pause, progress and
     * restart leave the button text alone.
     */
    private boolean startClicked;

    /**
     * Limits the award dialog to one showing; checkTaskAward sets it right after showing the
     * dialog.
     */
    private boolean awardDialogShown;

    /**
     * Called on every onRestart. A monitor model with todayHasPlay 1 brings up the award dialog,
     * any other model brings a toast asking the user to continue, and no model shows nothing. The
     * lock makes the check and the set of awardDialogShown one step.
     */
    private synchronized void checkTaskAward() {
        if (awardDialogShown) {
            return;
        }

        if (TextUtils.isEmpty(appId)) {
            return;
        }
        AppMonitorModel appMonitorModel = AppMonitorManager.getInstance().getMonitorModel();
        if (appMonitorModel != null) {
            if (appMonitorModel.todayHasPlay == 1) {
                showAwardDialog(appMonitorModel);
                awardDialogShown = true;
            } else {
                LogUtils.debug("tag", "show toast");
                ToastHelper.getInstance().showText("任务正在进行中，请点击【继续任务】", Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_platform_down;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // A non-null savedInstanceState means the activity was recreated. appId then comes from
        // onSaveInstanceState rather than the intent.
        if (savedInstanceState != null) {
            appId = savedInstanceState.getString("appId");
            Logger.logError("get savedInstanceState,PlatformDownAty:" + appId);
        } else {
            appId = getIntent().getStringExtra("appId");
        }
        handler = new Handler(getMainLooper());
    }

    @Override
    public void initViews() {
        // Both registrations are undone in closeActivity, and at destroy in releaseResources.
        MessageDispatcher.getInstance().addListener(this);
        AppLoader.addListener(this);

        ViewTitle viewTitle = this.findViewById(R.id.title);
        viewTitle.setActivityAndTitle(this, "应用任务详情");
        viewTitle.setBackText("放弃");
        viewTitle.setTitleBgColor(LoginState.statusBarColor);

        rootScroll = findViewById(R.id.rootContainer);
        // Kept hidden until showTaskDetail fills it, so a failed or pending load shows no
        // half-empty page.
        rootScroll.setVisibility(View.INVISIBLE);
        iconView = this.findViewById(R.id.icon);
        nameText = this.findViewById(R.id.name);
        goldText = this.findViewById(R.id.rmb);
        tipText = this.findViewById(R.id.taskTip);
        lineView = this.findViewById(R.id.line);
        stepText = this.findViewById(R.id.taskStep);
        copyKeywordsView = this.findViewById(R.id.copyKeywords);
        startButton = this.findViewById(R.id.taskStart);

        arrowView = this.findViewById(R.id.arrow1);
        arrow2View = findViewById(R.id.arrow2);
        // Hidden until the keyword is copied, when it starts pointing at the start button.
        arrow2View.setVisibility(View.INVISIBLE);

        downloadProgress = this.findViewById(R.id.downProgress);

        // The cast holds only while the translateh resource is a translate animation.
        arrowAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.translateh);
    }

    @Override
    public void bindData() {
        // The loading dialog is hidden in both callbacks. Type "2" goes with the detail request
        // and "3" with the give-up request.
        showLoadingDialog("appTaskDetail", 1);
        final Map params = new HashMap();
        params.put("IDTask", appId);
        params.put("type", "2");
        HttpClient2.post(LoginState.apiBaseUrl + "appTaskDetail", params, new HttpCallback() {

            @Override
            public void onFailure(ApiResponse apiResponse, RequestTask requestTask) {
                hideLoadingDialog();
                // Only result code 10000 offers a retry with the same request; any other failure
                // just hides the loading dialog and the page stays hidden.
                if (apiResponse.getResultCode() == 10000)
                    AppHelper.showRetryDialog("appTaskDetail", 1, PlatformDownAty.this, requestTask);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                hideLoadingDialog();
                // A null parse result shows a data-error toast, and the detail stays hidden.
                tagHighTaskDetaileInfo detail = JsonUtils.fromJson(jsonObject, tagHighTaskDetaileInfo.class);
                if (detail != null)
                    showTaskDetail(detail);
                else
                    ToastHelper.getInstance().showResText(R.string.toast_error_data_analyze, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onBackPressedAction() {
        // A new dialog is built on every back press. The field lets closeActivity close whichever one
        // is showing.
        giveUpDialog = new TwoButtonDialog(this);
        giveUpDialog.setMode(2);
        // Not cancelable, so the user must pick: the left button gives up, the right one closes
        // the dialog and stays on the task.
        giveUpDialog.setCancelable(false);
        giveUpDialog.setCanceledOnTouchOutside(false);
        giveUpDialog.setTitle("任务份数有限，放弃后可能无法再次参与，请勿随意放弃！");
        giveUpDialog.setLeftButtonText("放弃");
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

    /**
     * 放弃任务
     */
    private void giveUpTask() {
        // Without a loaded detail there is no download to cancel, but the give-up request is still
        // sent for appId.
        if (taskInfo != null)
            AppLoader.cancelDownload(taskInfo.MarketInfo.DownloadUrl);
        showLoadingDialog("appTaskGiveUp", 1);
        Map params = new HashMap();
        params.put("id", appId);
        params.put("type", "3");
        HttpClient2.post(LoginState.apiBaseUrl + "appTaskGiveUp", params, new HttpCallback() {

            @Override
            public void onFailure(ApiResponse apiResponse, RequestTask requestTask) {
                dismissLoadingDialog("appTaskGiveUp");
                // A 10000 failure offers a retry and keeps the page open; any other failure is
                // handled like success, with result 0 and the activity closed.
                if (apiResponse.getResultCode() == 10000)
                    AppHelper.showRetryDialog("appTaskGiveUp", 1, PlatformDownAty.this, requestTask);
                else {
                    TaskJumpHelper.getInstance().setResult(0);
                    closeActivity();
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                dismissLoadingDialog("appTaskGiveUp");
                TaskJumpHelper.getInstance().setResult(0);
                closeActivity();
            }
        });
    }

    @Override
    public void closeActivity() {
        // Runs in this order: close a showing give-up dialog, drop the message listener, stop
        // monitoring, remove the task under type 6, drop the download listener, cancel the
        // download, then finish.
        if (giveUpDialog != null && giveUpDialog.isShowing())
            giveUpDialog.cancel();
        MessageDispatcher.getInstance().removeListener(this);
        AppMonitorManager.getInstance().stopMonitor();
        if (taskInfo != null) {
            TaskListManager.getInstance().removeTask(taskInfo.IDTask, 6);
        }
        AppLoader.removeListener(this);
        if (taskInfo != null) AppLoader.cancelDownload(taskInfo.MarketInfo.DownloadUrl);
        ActivityNavigator.finish(this);
    }

    @Override
    public void releaseResources() {
        // Unlike closeActivity, this neither stops monitoring nor cancels the download.
        MessageDispatcher.getInstance().removeListener(this);
        AppLoader.removeListener(this);
    }

    /**
     * One instance serves both the copy-keyword view and the start button, branching on the
     * clicked view's id.
     */
    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.copyKeywords) {
                // Copying is what unlocks the start button. arrow1 stops, the button becomes
                // clickable whether or not the copy succeeded, and arrow2 starts.
                arrowView.clearAnimation();
                arrowView.setVisibility(View.INVISIBLE);
                if (AppHelper.copyToClipboard(taskInfo.SearchKey))
                    ToastHelper.getInstance().showText("复制关键字成功，点击【开始任务】", Toast.LENGTH_SHORT);
                else
                    ToastHelper.getInstance().showText("复制失败", Toast.LENGTH_SHORT);
                setStartButtonEnabled(true);
                arrow2View.setVisibility(View.VISIBLE);
                arrow2View.startAnimation(arrowAnimation);
            } else if (v.getId() == R.id.taskStart) {
                startClicked = true;
                if (AppUtils.isAppInstalled(taskInfo.CredentialID)) {
                    // An installed target counts as this task's install only when its
                    // first-install time equals the one stored under "firstTime_" plus
                    // CredentialID by handlePackageInstalled. For example, an app present before
                    // the task has nothing stored, so the default 0 is compared, and unless
                    // getFirstInstallTime also returns 0 the uninstall dialog shows.
                    if (SpHelper.getDefault().getLong("firstTime_" + taskInfo.CredentialID, 0L) == AppHelper.getFirstInstallTime(getApplicationContext(), taskInfo.CredentialID))
                        handleDownloadState();
                    else
                        showUninstallOldVersionDialog();
                } else
                    handleDownloadState();
            }
        }

    }

    /**
     * Enabled means the red selector and clickable, disabled means the gray shape and not
     * clickable. handleDownloadState, onProgress and onInstalling set clickable directly instead.
     */
    private void setStartButtonEnabled(boolean enabled) {
        if (enabled) {
            startButton.setBackgroundResource(R.drawable.selector_shape_red);
            startButton.setClickable(true);
        } else {
            startButton.setBackgroundResource(R.drawable.bg_shape_clickunable_gray);
            startButton.setClickable(false);
        }
    }


    private void showTaskDetail(tagHighTaskDetaileInfo detail) {
        // Each successful detail load starts the monitor and task-list managers afresh. It then
        // writes the screenshot directories, and whether this device matches limitList, into the
        // shared LoginState fields.
        AppMonitorManager.getInstance().init();
        TaskListManager.getInstance().reset();
        taskInfo = detail;
        LoginState.screenshotDirs = taskInfo.ScreenshotsDir;
        LoginState.deviceOnLimitList = AppHelper.matchesDeviceModel(taskInfo.limitList);
        rootScroll.setVisibility(View.VISIBLE);
        ImageCache.loadImage(taskInfo.Logo, iconView, new ImageLoadCallback() {
            @Override
            public void onLoadFailed(String imageUri, View view, String failReason) {

            }

            @Override
            public void onLoadComplete(String imageUri, View view, Bitmap loadedImage) {
                // The callback sets the bitmap itself; a failed load leaves the view's current
                // image.
                iconView.setImageBitmap(loadedImage);
            }
        });
        nameText.setText(String.format(getResources().getString(R.string.pictask_taskname), taskInfo.Title));
        goldText.setText(taskInfo.Gold);
        // With no tips, both the tip text and its divider line are hidden.
        if (!TextUtils.isEmpty(taskInfo.Tips))
            tipText.setText(taskInfo.Tips);
        else {
            tipText.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
        stepText.setText(Html.fromHtml(taskInfo.Content));
        copyKeywordsView.setText(String.format("复制关键字：%s", taskInfo.SearchKey));

        // The progress bar stays hidden until handleDownloadState starts a download.
        startButton.setText("开始任务");
        downloadProgress.setProgress(0);
        downloadProgress.setVisibility(View.INVISIBLE);

        // Registers the download with AppLoader. DownloadUrl is the key used later by getStatus,
        // startDownload, install, resumeDownload and cancelDownload.
        AppLoader.addTask(new DownloadTask(taskInfo.MarketInfo.DownloadUrl).setPackageName(taskInfo.MarketInfo.PackageName).setCredentialId(taskInfo.CredentialID).setTaskId(taskInfo.IDTask).setAutoInstall(true));

        // Listeners are attached only here, so no tap can reach code that reads taskInfo before
        // the detail has loaded.
        ButtonClickListener buttonClickListener = new ButtonClickListener();
        copyKeywordsView.setOnClickListener(buttonClickListener);
        startButton.setOnClickListener(buttonClickListener);
        arrowView.startAnimation(arrowAnimation);
        // Start stays disabled until the keyword has been copied.
        setStartButtonEnabled(false);
    }

    private void showAwardDialog(AppMonitorModel appMonitorModel) {
        // It cannot be dismissed without confirming. Confirm sets result 1, where giving up sets
        // 0, and closes the activity.
        FinishTaskDialog dialog = new FinishTaskDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setTaskInfo("应用", appMonitorModel.appName, appMonitorModel.award, appMonitorModel.score, null);
        dialog.setListener(new DialogCallback() {
            @Override
            public void onConfirm() {
                TaskJumpHelper.getInstance().setResult(1);
                closeActivity();
            }
        });
        dialog.show();
    }

    private void showUninstallOldVersionDialog() {
        final TwoButtonDialog dialog = new TwoButtonDialog(this);
        dialog.setMode(2);
        dialog.setTitle("任务提示");
        dialog.setMessage("请先卸载已安装的旧版本应用，才能开始任务。");
        dialog.setLeftButtonText("取消");
        dialog.setRightButtonText("立即卸载");
        dialog.setRightTextColor(getResources().getColor(R.color.purple_6447b5));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setListener(new DialogCallback() {
            @Override
            public void onLeftClick() {
                dialog.cancel();
            }

            @Override
            public void onRightClick() {
                dialog.cancel();
                // Only starts the uninstall. Once the old version is gone, the next start tap
                // finds the target not installed and goes straight to handleDownloadState.
                AppUtils.uninstallApp(PlatformDownAty.this, taskInfo.CredentialID);
            }
        });
        dialog.show();
    }

    private void handleDownloadState() {
        // Acts on AppLoader's state for the task URL. State 0 or 5 starts the download, shows the
        // bar and locks the button. State 6 installs, behind the hold-install dialog when that
        // bitmap exists. State 8 opens the market app, and any other state does nothing.
        int state = AppLoader.getStatus(taskInfo.MarketInfo.DownloadUrl);
        LogUtils.debug("tag", "state===" + state);
        switch (state) {
            case 0:
            case 5:
                AppLoader.startDownload(taskInfo.MarketInfo.DownloadUrl);
                if (downloadProgress.getVisibility() == View.INVISIBLE)
                    downloadProgress.setVisibility(View.VISIBLE);
                startButton.setClickable(false);
                // Resource 0 clears the button background during the download; onProgress keeps it
                // unclickable, and the complete, paused and reset callbacks enable it again.
                startButton.setBackgroundResource(0);
                break;
            case 6:
                Bitmap bitmap = AppHelper.getHoldInstallBitmap();
                if (bitmap != null) {
                    // The install waits for the dialog's confirm, and installIfDownloaded reads
                    // the state again at that point instead of trusting the value read here.
                    AppHelper.showHoldInstallDialog(this, bitmap, new DialogCallback() {
                        @Override
                        public void onConfirm() {
                            installIfDownloaded();
                        }
                    });
                } else
                    AppLoader.install(taskInfo.MarketInfo.DownloadUrl);
                break;
            case 8:
                openMarketApp();
                break;
            default:
                break;
        }
    }

    // 打开应用市场进行任务
    private void openMarketApp() {
        // Posts the event and records the monitor model before leaving for the market, so the
        // model is in place for checkTaskAward when the user returns.
        AppHelper.postTaskEvent(6, 4, taskInfo.IDTask);
        recordAppMonitor();
        // When JumpDetail is 0, the short-circuit skips openAppMarket and launches the market
        // package directly; otherwise the launch happens only if openAppMarket returns false.
        if (taskInfo.MarketInfo.JumpDetail == 0 || !AppHelper.openAppMarket(PlatformDownAty.this, taskInfo.MarketInfo.PackageName, taskInfo.CredentialID)) {
            AppUtils.launchApp(PlatformDownAty.this, taskInfo.MarketInfo.PackageName);
        }
        // The screenshot reminder is posted one second after the market has been started.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastHelper.getInstance().showText("请按任务要求截图", Toast.LENGTH_LONG);
            }
        }, 1000);
    }

    /**
     * Used by the hold-install dialogs' confirm. It does nothing before the detail loads or when
     * the state is no longer 6.
     */
    public void installIfDownloaded() {
        if (taskInfo == null)
            return;
        int state = AppLoader.getStatus(taskInfo.MarketInfo.DownloadUrl);
        if (state == 6) {
            AppLoader.install(taskInfo.MarketInfo.DownloadUrl);
        }
    }

    @Override
    public void onMessage(int what, int arg1, int arg2, Object obj) {
        switch (what) {
            case 22222:
                // The front service starts only once per activity, and only after task details have
                // loaded.
                if (frontServiceStarted) {
                    return;
                }
                if (taskInfo == null || TextUtils.isEmpty(taskInfo.AppName))
                    return;
                frontServiceStarted = true;
                AppHelper.startFrontService(this, 1, taskInfo.AppName, taskInfo.Logo);
                break;
        }
    }

    @Override
    public void onInstallFailed(DownloadTask task) {

    }

    @Override
    public void onDownloadStart(DownloadTask task) {
        // Task events all use category 6, with sub-codes: 1 on download start, 2 on successful
        // completion, 3 when the target installs and 4 when the market opens.
        AppHelper.postTaskEvent(6, 1, task.getTaskId());
    }

    @Override
    public void onDownloadComplete(DownloadTask task, boolean success) {
        // Runs on success and failure alike, hiding the bar and re-enabling the button; only a
        // success with a non-null task posts the event.
        downloadProgress.setVisibility(View.INVISIBLE);
        setStartButtonEnabled(true);
        if (task != null && success) {
            AppHelper.postTaskEvent(6, 2, task.getTaskId());
        }
    }

    @Override
    public void onWaiting(DownloadTask task) {

    }

    @Override
    public void onTaskRemoved(DownloadTask task) {

    }

    @Override
    public void onConnecting(DownloadTask task) {

    }

    @Override
    public void onDownloadPaused(DownloadTask task) {
        // Before start has been tapped, only the button is re-enabled, and its text stays "开始任务".
        if (startClicked) {
            startButton.setText("继续任务");
            downloadProgress.setVisibility(View.INVISIBLE);
        }
        setStartButtonEnabled(true);
    }

    @Override
    public void onProgress(DownloadTask task, long total, long current) {
        // Clickable is cleared on every progress tick, so the button stays locked for the whole
        // download even after another callback enabled it.
        startButton.setClickable(false);
        // The bar gets calcPermille(current, total); the button shows buildDownloadProgressText
        // only after start was tapped.
        int currentProgress = AppHelper.calcPermille(current, total);
        if (startClicked)
            startButton.setText(AppHelper.buildDownloadProgressText(current, total));
        downloadProgress.setProgress(currentProgress);
    }

    @Override
    public void onDownloadReset(DownloadTask task) {
        // Same end state as a failed completion: bar hidden, button usable, and no event posted.
        downloadProgress.setVisibility(View.INVISIBLE);
        setStartButtonEnabled(true);
    }

    @Override
    public void onDownloadSuccess(DownloadTask task) {
        // Same hold-install branch as state 6 in handleDownloadState, but the install goes
        // straight to the task's own URL.
        Bitmap bitmap = AppHelper.getHoldInstallBitmap();
        if (bitmap != null) {
            AppHelper.showHoldInstallDialog(this, bitmap, new DialogCallback() {
                @Override
                public void onConfirm() {
                    installIfDownloaded();
                }
            });
        } else
            AppLoader.install(task.getUrl());
    }

    @Override
    public void onError(DownloadTask task, DownloadError error) {
        // Errors are only shown; the button and bar keep whatever the last callback set.
        AppHelper.showDownloadError(this, error);
    }

    @Override
    public void onUninstalled(DownloadTask task) {

    }

    private void handlePackageInstalled(String packageName) {
        // Installing the market package goes straight on to open it. Installing the target records
        // its first-install time, which the start button's version check compares against. Before
        // the detail has loaded there is no task to go on with.
        if (taskInfo == null)
            return;
        if (packageName.equals(taskInfo.MarketInfo.PackageName)) {
            openMarketApp();
        } else if (packageName.equals(taskInfo.CredentialID)) {
            SpHelper.getDefault().putLong("firstTime_" + taskInfo.CredentialID, AppHelper.getFirstInstallTime(getApplicationContext(), packageName));
            AppHelper.postTaskEvent(6, 3, taskInfo.IDTask);
        }
    }

    @Override
    public void onInstalled(DownloadTask task, String packageName) {
        handlePackageInstalled(packageName);
    }

    @Override
    public void onInstalling(DownloadTask task) {
        // The button keeps the red background but is not clickable while installing; a later
        // complete, paused or reset callback makes it usable again.
        downloadProgress.setVisibility(View.INVISIBLE);
        startButton.setText("安装中");
        startButton.setBackgroundResource(R.drawable.selector_shape_red);
        startButton.setClickable(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After start has been tapped, coming back sets the button to "继续任务", makes it clickable
        // and asks AppLoader to resume the download. checkTaskAward runs on every restart, tapped
        // or not.
        if (startClicked) {
            startButton.setText("继续任务");
            startButton.setClickable(true);
            if (taskInfo != null && taskInfo.MarketInfo != null)
                AppLoader.resumeDownload(taskInfo.MarketInfo.DownloadUrl);
        }
        checkTaskAward();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once the detail has loaded, coming to the foreground stops the monitor manager's thread.
        if (taskInfo != null)
            AppMonitorManager.getInstance().stopThread();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        Logger.logError("onSaveInstanceState,PlatformDownAty:" + appId);
        // Only appId is saved, so taskInfo is null after recreation until a new detail arrives.
        outState.putString("appId", appId);
        super.onSaveInstanceState(outState);
    }
}
