/*
 * Shows one download task's detail screen and guides the user through three steps: copy the
 * keyword, start the task, then choose pictures. bindData loads the detail for appId;
 * showTaskDetail fills the views, registers the download with AppLoader and attaches the click
 * listener. From then on, AppLoader download callbacks and MessageDispatcher messages drive the
 * start button, progress bar, arrows and picture step. After install, the market app or target is
 * opened and a monitor model is saved. taskInfo stays null until the detail loads, so callbacks
 * that can arrive earlier check it first.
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
import com.fc.tjlib.picViewer.PicInfo;
import com.fc.tjlib.picViewer.PicViewer;
import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.model.AppMonitorModel;
import com.fc.zhuanke.model.tagChoicePicModel;
import com.fc.zhuanke.model.tagHighTaskDetaileInfo;
import com.fc.zhuanke.model.tagPic;
import com.fc.zhuanke.ui.aty.taskmonitor.AppMonitorManager;
import com.fc.zhuanke.ui.aty.taskmonitor.TaskListManager;
import com.fc.zhuanke.ui.view.ViewTitle;
import com.fc.zhuanke.utils.ActivityNavigator;
import com.fc.zhuanke.utils.AppHelper;
import com.fc.zhuanke.webview.util.TaskJumpHelper;
import com.fc.zhuanke.ui.dialog.base.DialogCallback;
import com.fc.zhuanke.dialog.TwoButtonDialog;
import com.google.gson.Gson;

import sdk.common.core.app.AppUtils;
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
import app.util.SpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements both listener interfaces so AppLoader download events and dispatcher messages arrive
 * here; initViews registers the screen with each, and releaseResources or closeActivity
 * unregisters it.
 */
public class PlatformDownJTAty extends ZKBaseActivity implements DownloadListener2, MessageListener {

    /**
     * Passed both to the give-up loading dialog and to its retry dialog, so a retried request
     * reuses the same dialog mode.
     */
    private static final int GIVE_UP_LOADING_MODE = 1;//放弃任务

    /**
     * Bound to the main looper in initData; used only to delay the screenshot toast in
     * openTargetApp.
     */
    private Handler mainHandler;
    /**
     * Created lazily on the first tap of the example text and reused afterwards; a back press
     * hides it before anything else happens.
     */
    private PicViewer picViewer;
    /**
     * Rebuilt on every detail load from the DemoPicList entries that pass the checks in
     * showTaskDetail.
     */
    private List<PicInfo> picList;
    /**
     * Once true, copying the keyword no longer shows arrow2, because arrow3 on the picture step
     * has taken over.
     */
    private boolean picStepReady;//选图步骤是否已开启
    private boolean frontServiceStarted;//前台服务是否已启动过，只启动1次
    /**
     * Gates the byte-count text in onProgress, the "继续任务" label in onDownloadPaused, and the
     * resume in onRestart.
     */
    private boolean startClicked;//用户是否点击过 开始任务 按钮

    private TwoButtonDialog giveUpDialog;
    private ScrollView rootScroll;
    private ImageView iconImage;
    private TextView nameText;
    private TextView rmbText;
    private TextView tipText;
    private ImageView lineImage;
    private TextView stepText;
    private TextView exampleText;
    private TextView copyKeywordsText;
    private TextView startText;
    private TextView choicePicText;
    private ImageView arrow1Image;
    private ImageView arrow2Image;
    private ImageView arrow3Image;
    private ProgressBar downProgressBar;

    /**
     * One animation instance is shared by all three arrows; showPicStep clears arrow1 and arrow2
     * before starting it on arrow3.
     */
    private TranslateAnimation translateAnimation;

    /**
     * Sent as IDTask in the detail request and as id in the give-up request.
     */
    private String appId;
    /**
     * Null until the detail request succeeds; download callbacks, messages and onResume can run
     * before then and check for null.
     */
    private tagHighTaskDetaileInfo taskInfo;
    private String infoJson;

    @Override
    public int getLayoutId() {
        return R.layout.activity_platform_down_jt;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // A non-null bundle means the activity is being recreated, and its appId takes precedence
        // over the intent extra.
        if (savedInstanceState != null) {
            appId = savedInstanceState.getString("appId");
            Logger.logError("get savedInstanceState,PlatformDownJTAty:" + appId);
        } else {
            appId = getIntent().getStringExtra("appId");
        }

        mainHandler = new Handler(getMainLooper());
    }

    @Override
    public void initViews() {
        // Both listeners are registered before the detail request, so download events for an
        // already known URL can arrive while taskInfo is still null.
        AppLoader.addListener(this);
        MessageDispatcher.getInstance().addListener(this);

        ViewTitle title = findViewById(R.id.title);
        title.setActivityAndTitle(this, "应用任务详情");
        title.setBackText("放弃");
        title.setTitleBgColor(LoginState.statusBarColor);

        rootScroll = findViewById(R.id.rootContainer);
        // Stays hidden until showTaskDetail succeeds, so a failed or unparseable load leaves an
        // empty screen rather than unfilled views.
        rootScroll.setVisibility(View.INVISIBLE);
        iconImage = findViewById(R.id.icon);
        nameText = findViewById(R.id.name);
        rmbText = findViewById(R.id.rmb);
        tipText = findViewById(R.id.taskTip);
        lineImage = findViewById(R.id.line);
        stepText = findViewById(R.id.taskStep);
        exampleText = findViewById(R.id.example);
        copyKeywordsText = findViewById(R.id.copyKeywords);
        startText = findViewById(R.id.taskStart);
        choicePicText = findViewById(R.id.choicePic);
        arrow1Image = findViewById(R.id.arrow1);
        arrow2Image = findViewById(R.id.arrow2);
        arrow3Image = findViewById(R.id.arrow3);
        downProgressBar = findViewById(R.id.downProgress);

        // The cast holds only while the animation resource's root is a translate element.
        translateAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.translateh);
    }

    @Override
    public void bindData() {
        // Key "appTaskDetail" and mode 1 are reused by the retry dialog, so a retry shows the same
        // loading dialog.
        showLoadingDialog("appTaskDetail", 1);

        final Map map=new HashMap();
        map.put("IDTask",appId);
        map.put("type","2");
        HttpClient2.post(LoginState.apiBaseUrl + "appTaskDetail", map, new HttpCallback() {
            @Override
            public void onFailure(final ApiResponse response, final RequestTask task) {
                hideLoadingDialog();
                // Only result code 10000 offers a retry; any other failure just hides the dialog
                // and leaves the content hidden.
                if (response.getResultCode() == 10000) {
                    AppHelper.showRetryDialog("appTaskDetail", 1, PlatformDownJTAty.this, task);
                }
            }

            @Override
            public void onSuccess(final JSONObject response) {
                hideLoadingDialog();
                // A null result means the JSON could not be mapped; a toast is shown and the
                // screen stays hidden.
                final tagHighTaskDetaileInfo detail = JsonUtils.fromJson(response, tagHighTaskDetaileInfo.class);
                if (detail != null) {
                    PlatformDownJTAty.this.infoJson = response.toString();
                    showTaskDetail(detail);
                } else {
                    ToastHelper.getInstance().showResText(R.string.toast_error_data_analyze, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void onDownloadReset(final DownloadTask task) {
        // Together with copying the keyword, this is one of two paths that enable the start
        // button.
        downProgressBar.setVisibility(View.INVISIBLE);
        setStartEnabled(true);
    }

    @Override
    public void onDownloadStart(final DownloadTask task) {
        // Uses the id carried by the download task itself, so it works even before taskInfo is
        // set.
        AppHelper.postTaskEvent(6, 1, task.getTaskId());
    }

    @Override
    public void onWaiting(final DownloadTask task) {
    }

    @Override
    public void onProgress(final DownloadTask task, final long totalBytes, final long bytesReceived) {
        // Start is made unclickable on every progress tick, so it cannot be tapped mid-download
        // even after onRestart made it clickable.
        startText.setClickable(false);
        // The bar always advances, while the text below changes only after the user has tapped
        // start.
        int progress = AppHelper.calcPermille(bytesReceived, totalBytes);
        if (startClicked) {//文字显示下载进度，点击下载时采显示
            startText.setText(AppHelper.buildDownloadProgressText(bytesReceived, totalBytes));
        }
        downProgressBar.setProgress(progress);
    }

    @Override
    public void onError(final DownloadTask task, final DownloadError error) {
        // Button state is left as is here; a later reset, pause or completion callback re-enables
        // it.
        AppHelper.showDownloadError(this, error);
    }

    @Override
    public void releaseResources() {
        // Stops the front service that message 22222 may have started, and drops both listeners.
        AppHelper.stopFrontService(this);
        AppLoader.removeListener(this);
        MessageDispatcher.getInstance().removeListener(this);
    }

    @Override
    public void onDownloadComplete(final DownloadTask task, final boolean success) {
        downProgressBar.setVisibility(View.INVISIBLE);
        // Start is re-enabled whether or not the download succeeded; event (6, 2) is posted only
        // on success with the detail loaded.
        setStartEnabled(true);
        if (taskInfo != null && success) {
            AppHelper.postTaskEvent(6, 2, taskInfo.IDTask);
        }
    }

    @Override
    public void onInstalling(final DownloadTask task) {
        downProgressBar.setVisibility(View.INVISIBLE);
        // The red background stays while the button is unclickable, so it looks active while
        // installing.
        startText.setText("安装中");
        startText.setBackgroundResource(R.drawable.selector_shape_red);
        startText.setClickable(false);
    }

    @Override
    public void onInstalled(final DownloadTask task, final String packageName) {
        handleInstalledPackage(packageName);
    }

    @Override
    public void onDownloadSuccess(final DownloadTask task) {
        // With a hold image, installing waits for the user to confirm the dialog; without one, the
        // downloaded file at the task's URL installs at once.
        final Bitmap holdImage = AppHelper.getHoldInstallBitmap();
        if (holdImage != null) {
            AppHelper.showHoldInstallDialog(this, holdImage, new DialogCallback() {
                @Override
                public void onConfirm() {
                    installDownloadedApk();
                }
            });
        } else {
            AppLoader.install(task.getUrl());
        }
    }

    /**
     * Re-reads the status before installing, so confirming the hold dialog after the status has
     * left 6 installs nothing.
     */
    public void installDownloadedApk() {
        if (taskInfo != null) {
            final int state = AppLoader.getStatus(taskInfo.MarketInfo.DownloadUrl);
            if (state == 6) {
                AppLoader.install(taskInfo.MarketInfo.DownloadUrl);
            }
        }
    }

    @Override
    public void onDownloadPaused(final DownloadTask task) {
        // The label and progress bar change only for a download the user started here; start is
        // re-enabled in every case.
        if (startClicked) {
            startText.setText("继续任务");
            downProgressBar.setVisibility(View.INVISIBLE);
        }
        setStartEnabled(true);
    }

    @Override
    protected void onSaveInstanceState(@NonNull final Bundle outState) {
        Logger.logError("onSaveInstanceState,PlatformDownJTAty:" + appId);
        // The appId is saved so initData can reload the task after recreation.
        outState.putString("appId", appId);
        super.onSaveInstanceState(outState);
    }

    /**
     * The download is cancelled before the request, so it stops even if the request fails.
     */
    private void giveUpTask() {
        if (taskInfo != null) {
            AppLoader.cancelDownload(taskInfo.MarketInfo.DownloadUrl);
        }

        showLoadingDialog("appTaskGiveUp", GIVE_UP_LOADING_MODE);
        final Map map = new HashMap();
        map.put("id", appId);
        map.put("type", "3");
        HttpClient2.post(LoginState.apiBaseUrl + "appTaskGiveUp", map, new HttpCallback() {
            @Override
            public void onFailure(final ApiResponse response, final RequestTask task) {
                dismissLoadingDialog("appTaskGiveUp");
                // Code 10000 offers a retry; any other failure is still treated as a give-up, so
                // result 0 is set and the screen closes as it does on success.
                if (response.getResultCode() == 10000) {
                    AppHelper.showRetryDialog("appTaskGiveUp", GIVE_UP_LOADING_MODE, PlatformDownJTAty.this, task);
                } else {
                    TaskJumpHelper.getInstance().setResult(0);
                    PlatformDownJTAty.this.closeActivity();
                }
            }

            @Override
            public void onSuccess(final JSONObject response) {
                dismissLoadingDialog("appTaskGiveUp");
                TaskJumpHelper.getInstance().setResult(0);
                PlatformDownJTAty.this.closeActivity();
            }
        });
    }

    /**
     * Reached from message 6 and from both give-up outcomes; the listener removal matches
     * releaseResources, so no further callback updates a finishing screen.
     */
    @Override
    public void closeActivity() {
        // Order: the back dialog is closed first, then the monitor model is cleared, the task
        // reports (type 6) are stopped, and both listeners are removed. Only then is the download cancelled
        // and the screen left.
        if (giveUpDialog != null && giveUpDialog.isShowing()) {
            giveUpDialog.cancel();
        }

        AppMonitorManager.getInstance().stopMonitor();
        if (taskInfo != null) {
            TaskListManager.getInstance().removeTask(taskInfo.IDTask, 6);
        }

        AppLoader.removeListener(this);
        MessageDispatcher.getInstance().removeListener(this);
        //关闭详情时把当前应用取消下载
        if (taskInfo != null) {
            AppLoader.cancelDownload(taskInfo.MarketInfo.DownloadUrl);
        }

        ActivityNavigator.finish(this);
    }

    @Override
    public void onMessage(final int what, int arg1, int arg2, Object obj) {
        switch (what) {
            // Starts the front service at most once per screen, and only once the detail has an
            // AppName; an earlier 22222 leaves the flag false so a later one can still start it.
            case 22222: {
                if (frontServiceStarted) {
                    return;
                }

                if (taskInfo != null && !TextUtils.isEmpty(taskInfo.AppName)) {
                    frontServiceStarted = true;
                    AppHelper.startFrontService(this, 1,
                            taskInfo.AppName, taskInfo.Logo);
                }
                break;
            }
            case 6: {
                closeActivity();
                break;
            }
            case 2: {
                // Only arg1 5 opens the picture step; any other arg1 for message 2 is ignored, as
                // are all message codes other than 22222, 6 and 2.
                if (arg1 == 5) {
                    showPicStep();
                }
                break;
            }
        }
    }

    /**
     * Returning to this screen after tapping start relabels the button, makes it clickable and
     * resumes the download for the task's URL.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (startClicked) {
            startText.setText("继续任务");
            startText.setClickable(true);

            if (taskInfo != null
                    && taskInfo.MarketInfo != null) {
                AppLoader.resumeDownload(taskInfo.MarketInfo.DownloadUrl);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on each resume once the detail has loaded, including the resume that follows
        // returning from the market or target app.
        if (taskInfo != null) {
            AppMonitorManager.getInstance().stopThread();
        }
    }

    @Override
    public void onBackPressedAction() {
        // An open picture viewer consumes the back press; only otherwise is the give-up dialog
        // shown.
        if (picViewer != null && picViewer.hideIfShown()) {
            return;
        }

        // A new dialog is built on each back press; the field keeps the latest so closeActivity
        // can cancel it if it is still showing.
        giveUpDialog = new TwoButtonDialog(this);
        giveUpDialog.setMode(2);
        giveUpDialog.setCancelable(false);
        giveUpDialog.setCanceledOnTouchOutside(false);
        giveUpDialog.setTitle("任务份数有限，放弃后可能无法再次参与，请勿随意放弃！");
        giveUpDialog.setLeftButtonText("放弃");
        giveUpDialog.setRightButtonText("继续任务");
        giveUpDialog.enableBoldButtons();
        giveUpDialog.setRightTextColor(this.getResources().getColor(R.color.purple_6447b5));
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
     * Expects taskInfo to be set; it is reached only from the start click, whose listener is
     * attached after taskInfo is assigned.
     */
    private void startTaskDownload() {
        int status = AppLoader.getStatus(taskInfo.MarketInfo.DownloadUrl);
        LogUtils.debug("tag","state==="+status);
        // Status 8 opens the target, 6 installs the finished file, and 0 or 5 starts the download;
        // any other status does nothing, so the tap has no effect.
        switch (status) {
            case 8:
                openTargetApp();
                break;
            case 6:
                // Same hold-install flow as onDownloadSuccess, but with the URL from taskInfo.
                Bitmap holdImage = AppHelper.getHoldInstallBitmap();
                if (holdImage != null) {
                    AppHelper.showHoldInstallDialog(PlatformDownJTAty.this, holdImage, new DialogCallback() {
                        @Override
                        public void onConfirm() {
                            installDownloadedApk();
                        }
                    });
                } else {
                    AppLoader.install(taskInfo.MarketInfo.DownloadUrl);
                }
                break;
            case 0:
            case 5:
                AppLoader.startDownload(taskInfo.MarketInfo.DownloadUrl);
                if (downProgressBar.getVisibility() == View.INVISIBLE) {
                    downProgressBar.setVisibility(View.VISIBLE);
                }
                startText.setClickable(false);
                // Resource 0 removes the background while downloading; a later reset, pause or
                // completion restores the red one through setStartEnabled.
                startText.setBackgroundResource(0);
                break;
        }
    }

    /**
     * 切换开始任务按钮的可用状态
     *
     * @param enabled
     */
    private void setStartEnabled(boolean enabled) {
        // Background and clickability always change together here; onProgress and onInstalling
        // change clickability alone.
        if (enabled) {//可用状态
            startText.setBackgroundResource(R.drawable.selector_shape_red);
            startText.setClickable(true);
        } else {
            startText.setBackgroundResource(R.drawable.bg_shape_clickunable_gray);
            startText.setClickable(false);
        }
    }

    private void showTaskDetail(tagHighTaskDetaileInfo taskInfo) {
        AppMonitorManager.getInstance().init();
        TaskListManager.getInstance().reset();

        // The parameter hides the field, and after this line taskInfo and this.taskInfo below name
        // the same object.
        this.taskInfo = taskInfo;
        rootScroll.setVisibility(View.VISIBLE);

        ImageCache.loadImage(taskInfo.Logo, iconImage, new ImageLoadCallback() {
            @Override
            public void onLoadComplete(String url, View image, Bitmap loadedBitmap) {
                // A failed load leaves the icon as the layout set it.
                iconImage.setImageBitmap(loadedBitmap);
            }

            @Override
            public void onLoadFailed(String imageUri, View view, String reason) {
            }
        });

        nameText.setText(String.format(getResources().getString(R.string.pictask_taskname), taskInfo.Title));
        rmbText.setText(this.taskInfo.Gold);
        // Null or empty Tips hides both the tip text and its divider line.
        if (!TextUtils.isEmpty(this.taskInfo.Tips)) {
            tipText.setText(this.taskInfo.Tips);
        } else {
            tipText.setVisibility(View.GONE);
            lineImage.setVisibility(View.GONE);
        }
        stepText.setText(Html.fromHtml(this.taskInfo.Content));

        boolean havePic = false;
        picList = new ArrayList<>();
        if (this.taskInfo.DemoPicList != null && this.taskInfo.DemoPicList.size() > 0) {
            int size = this.taskInfo.DemoPicList.size();
            for (int i = 0; i < size; i++) {
                tagPic pic = this.taskInfo.DemoPicList.get(i);
                // Keeps an entry only if it is non-null, its Src is non-empty and starts with
                // "http", and both sizes are positive; for example, an entry with Width 0 is
                // dropped, and if none pass, the example text is hidden.
                if (pic != null
                        && !TextUtils.isEmpty(pic.Src) && pic.High > 0
                        && pic.Width > 0 && pic.Src.startsWith("http")
                ) {
                    havePic = true;
                    PicInfo picInfo = new PicInfo();
                    picInfo.url = pic.Src;
                    picInfo.height = pic.High;
                    picInfo.width = pic.Width;
                    picList.add(picInfo);
                }
            }
        }
        if (havePic) {
            exampleText.setVisibility(View.VISIBLE);
        } else {
            exampleText.setVisibility(View.GONE);
        }

        copyKeywordsText.setText(String.format("复制关键字：%s", this.taskInfo.SearchKey));
        startText.setText("开始任务");

        downProgressBar.setProgress(0);
        downProgressBar.setVisibility(View.INVISIBLE);
        // The download is registered under the market package and task id, and asks for the install
        // when done. It does not start until the start button reaches state 0 or 5.
        AppLoader.addTask(new DownloadTask(this.taskInfo.MarketInfo.DownloadUrl)
                .setPackageName(this.taskInfo.MarketInfo.PackageName).setTaskId(this.taskInfo.IDTask).setAutoInstall(true));

        // One listener serves all four views; because listeners are attached only here, every
        // click path runs with taskInfo set.
        TaskClickListener clickListener = new TaskClickListener();
        exampleText.setOnClickListener(clickListener);
        copyKeywordsText.setOnClickListener(clickListener);
        startText.setOnClickListener(clickListener);
        choicePicText.setOnClickListener(clickListener);

        // Time limit, screenshot dirs and device-limit match are written to LoginState globals on
        // each load, for other screens to read.
        LoginState.taskTimeLimit = this.taskInfo.TimeLimit;
        // The notice dialog appears only when NoticeMsg is non-empty, and it does not block the
        // steps set up below.
        if (!TextUtils.isEmpty(this.taskInfo.NoticeMsg)) {
            showNoticeDialog(this.taskInfo.NoticeMsg);
        }
        LoginState.screenshotDirs = this.taskInfo.ScreenshotsDir;
        LoginState.deviceOnLimitList = AppHelper.matchesDeviceModel(this.taskInfo.limitList);

        arrow2Image.setVisibility(View.INVISIBLE);
        arrow3Image.setVisibility(View.INVISIBLE);
        // If the task was already played today, the picture step opens at once and start is
        // enabled. Otherwise start stays disabled and arrow1 points at the copy step. Copying the
        // keyword, or onDownloadReset, enables start.
        if (hasPlayedToday()) {
            picStepReady = true;
            startText.setBackgroundResource(R.drawable.selector_shape_red);
            startText.setClickable(true);

            showPicStep();
        } else {
            arrow1Image.startAnimation(translateAnimation);
            setStartEnabled(false);

            choicePicText.setBackgroundResource(R.drawable.bg_shape_clickunable_gray);
            choicePicText.setClickable(false);
        }
    }

    /**
     * Single-button dialog that closes on back but not on an outside touch; the message is
     * rendered as HTML.
     */
    private void showNoticeDialog(final String htmlMessage) {
        TwoButtonDialog dialog = new TwoButtonDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setTitle("应用任务提示");
        dialog.setMessageHtml(htmlMessage);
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
     * Entered either directly from showTaskDetail or from message (2, 5); repeated calls leave the
     * same end state.
     */
    private synchronized void showPicStep() {
        picStepReady = true;

        arrow2Image.clearAnimation();
        arrow2Image.setVisibility(View.INVISIBLE);
        arrow1Image.clearAnimation();
        arrow1Image.setVisibility(View.INVISIBLE);
        arrow3Image.setVisibility(View.VISIBLE);
        arrow3Image.startAnimation(translateAnimation);

        // From here the picture button stays enabled; nothing in this screen disables it again.
        choicePicText.setBackgroundResource(R.drawable.selector_shape_red);
        choicePicText.setClickable(true);
    }

    private void saveMonitorModel() {
        AppMonitorModel curModel = AppMonitorManager.getInstance().getMonitorModel();
        // Played time carries over only from a model for the same task with award type 5. For
        // example, a model for this task holding 30 keeps 30, while a model for another task gives
        // 0.
        int playedTime = curModel != null && curModel.appId.equals(taskInfo.IDTask) && curModel.awardType == 5
                ? curModel.alreadyPlayTime : 0;
        AppMonitorModel model = new AppMonitorModel();
        model.appId = taskInfo.IDTask;
        model.alreadyPlayTime = playedTime;
        model.appName = taskInfo.AppName;
        model.award = taskInfo.Gold;
        model.awardType = 5;
        model.lanucherTime = System.currentTimeMillis();
        model.mustPlayTime = taskInfo.OpenTime;
        // packageName holds CredentialID, and platformPkg holds the market package that
        // handleInstalledPackage matches.
        model.packageName = taskInfo.CredentialID;
        // Written as 0, so a model saved here reads as not played in hasPlayedToday.
        model.todayHasPlay = 0;
        model.platformPkg = taskInfo.MarketInfo.PackageName;
        AppMonitorManager.getInstance().setMonitorModel(model);
    }

    private void openTargetApp() {
        AppHelper.postTaskEvent(6, 4, taskInfo.IDTask);

        // The model is saved before leaving the screen, so it is in place while the other app
        // runs.
        saveMonitorModel();

        // JumpDetail 0 skips the market detail; a failed market open also falls back to launching
        // the market package directly.
        if (taskInfo.MarketInfo.JumpDetail == 0 ||
                !AppHelper.openAppMarket(this,
                        taskInfo.MarketInfo.PackageName, taskInfo.CredentialID)) {
            AppUtils.launchApp(this, taskInfo.MarketInfo.PackageName);
        }

        // The toast appears 1000 ms later, after the other app has had time to come forward.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastHelper.getInstance().showText("请按任务要求截图", Toast.LENGTH_LONG);
            }
        }, 1000L);
    }

    /**
     * Only two packages matter here. The market package (MarketInfo.PackageName) opens the target
     * at once. The CredentialID package gets its first-install time saved for the start-button
     * check and posts event 3. Any other package is ignored, and so is every package before the
     * detail has loaded.
     */
    private void handleInstalledPackage(final String packageName) {
        if (taskInfo == null) {
            return;
        }
        if (packageName.equals(taskInfo.MarketInfo.PackageName)) {
            openTargetApp();
        } else if (packageName.equals(taskInfo.CredentialID)) {
            // The key combines both ids, for example "firstTime_<CredentialID>_<IDTask>", so the
            // start click can compare against this task's own record.
            SpHelper.getDefault().putLong("firstTime_" + taskInfo.CredentialID + "_" + taskInfo.IDTask, AppHelper.getFirstInstallTime(getApplicationContext(), packageName));//记录安装时间
            AppHelper.postTaskEvent(6, 3, taskInfo.IDTask);
        }
    }

    private boolean hasPlayedToday() {
        final AppMonitorModel curModel = AppMonitorManager.getInstance().getMonitorModel();
        // A null model reads as not played, so the first load normally starts at the copy step.
        return curModel != null && curModel.todayHasPlay == 1;
    }

    class TaskClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            // Each branch is picked by view id, and the four ids match the views given this
            // listener in showTaskDetail.
            if (v.getId() == R.id.copyKeywords) {
                //复制关键字到系统剪贴板
                arrow1Image.clearAnimation();
                arrow1Image.setVisibility(View.INVISIBLE);

                // Start is enabled whether the copy succeeds or fails; only the toast differs.
                if (AppHelper.copyToClipboard(taskInfo.SearchKey)) {
                    ToastHelper.getInstance().showText("复制关键字成功，点击【开始任务】", Toast.LENGTH_SHORT);
                } else {
                    ToastHelper.getInstance().showText("复制失败", Toast.LENGTH_SHORT);
                }
                setStartEnabled(true);
                // arrow2 points at start only while the picture step is still closed.
                if (!picStepReady) {
                    arrow2Image.setVisibility(View.VISIBLE);
                    arrow2Image.startAnimation(translateAnimation);
                }
            } else if (v.getId() == R.id.example) {
                //查看示例图片
                if (picViewer == null) {
                    // Later taps reuse the same viewer and open it at the first picture with
                    // showPage(0).
                    picViewer = new PicViewer(PlatformDownJTAty.this, picList, 0, LoginState.screenWidth, LoginState.screenHeight);
                } else {
                    picViewer.showPage(0);
                }
            } else if (v.getId() == R.id.taskStart) {
                //开始任务
                startClicked = true;
                if (AppUtils.isAppInstalled(taskInfo.CredentialID)) {
                    long firstTime = SpHelper.getDefault().getLong("firstTime_" + taskInfo.CredentialID + "_" + taskInfo.IDTask, 0L);
                    //首次安装时间一致则继续任务，否则提示卸载旧版本
                    if (firstTime == AppHelper.getFirstInstallTime(getApplicationContext(), taskInfo.CredentialID)) {
                        startTaskDownload();
                    } else {
                        showUninstallOldDialog();
                    }
                } else {
                    //目标应用未安装
                    startTaskDownload();
                }
            } else if (v.getId() == R.id.choicePic) {
                // 加防连点；
                if (!AppHelper.isRapidClick()) {
                    //选取图片
                    tagChoicePicModel model = new tagChoicePicModel();
                    // The model is serialized with Gson and passed as the "data" string to the
                    // chooser; from is fixed at 5 for this screen.
                    model.from = 5;
                    model.IDTask = taskInfo.IDTask;
                    model.IDJT = taskInfo.IDJT;
                    model.SubmitTip = taskInfo.SubmitTip;
                    model.JTNum = taskInfo.JTNum;
                    model.DemoPicList = taskInfo.DemoPicList;
                    model.OtherInfo = taskInfo.OtherInfo;
                    String json = new Gson().toJson(model);

                    Bundle bundle = new Bundle();
                    bundle.putString("data", json);
                    ChoicePicActivity.start(PlatformDownJTAty.this,bundle);
                }
            }
        }
    }

    /**
     * Cannot be dismissed by back or an outside touch. After an uninstall, the next start tap
     * takes the not-installed branch and downloads.
     */
    private void showUninstallOldDialog() {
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
                // Uninstalls the CredentialID package, the same package whose install time the
                // start check compares.
                AppUtils.uninstallApp(PlatformDownJTAty.this, taskInfo.CredentialID);
            }
        });
        dialog.show();
    }
}
