/*
 * Runs one app-store comment task from loading to hand-off. It fetches the task detail by id,
 * fills the screen, registers a download for the task's app, and guides the user through these
 * steps: copy the comment, download and install the app, open the store, then choose screenshots.
 * AppLoader listener callbacks move the start button and progress bar through download and
 * install. A dispatched message reveals the screenshot step. taskInfo stays null until the detail
 * request succeeds, and several handlers check it before acting. Leaving goes through a give-up
 * dialog and server call. closeActivity unregisters both listeners and cancels the download.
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
import com.fc.zhuanke.ui.dialog.base.DialogCallback;
import com.fc.zhuanke.dialog.TwoButtonDialog;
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
import com.google.gson.Gson;

import sdk.common.core.app.AppUtils;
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
import app.util.JsonUtils;
import app.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//应用商店截图任务
public class PlatformCommentJTAty extends ZKBaseActivity implements MessageListener, DownloadListener2 {
    /**
     * Task id. It is sent as IDTask in the detail request and as id in the give-up request. On
     * recreation it is read back from the saved state, otherwise from the launching intent's
     * "appId" extra.
     */
    private String appId;
    /**
     * Parsed task detail. It is null until bindData's request succeeds and parses, which is why
     * onRestart, onResume, giveUpTask, closeActivity, onPackageInstalled and onMessage check it
     * first.
     */
    private tagHighTaskDetaileInfo taskInfo;
    private boolean started;//已点击开始任务，之后按钮显示为“继续任务”
    private TwoButtonDialog giveUpDialog;
    /**
     * Full response text of the last detail that parsed. It is assigned only in bindData's success
     * branch.
     */
    private String rawTaskJson;
    private ScrollView rootScrollView;
    private ImageView lineView;
    private TextView taskStartView;
    private TextView choicePicView;
    private ImageView iconView;
    private TextView nameView;
    private TextView rmbView;
    private TextView taskTipView;
    private ProgressBar downProgressBar;
    private TextView taskStepView;
    private List<PicInfo> picList;
    private PicViewer picViewer;
    private TextView copyCommentsView;
    private ImageView arrow1View;
    private ImageView arrow2View;
    private ImageView arrow3View;
    private TextView exampleView;//示例截图按钮
    /**
     * Makes the front service start at most once per activity instance. It becomes true only when
     * taskInfo has a non-empty AppName.
     */
    private boolean frontServiceStarted;
    /**
     * Set from the monitor model in bindTaskInfo and set again by showPicStep. Once true, the copy
     * step no longer points arrow 2 at the start button.
     */
    private boolean taskPlayed;//今日已打开过应用，可直接选择截图
    /**
     * Loaded once and shared by whichever arrow is pointing at the next step.
     */
    private TranslateAnimation slideAnimation;
    /**
     * Created in initData on the main looper. It delays the screenshot toast so the toast appears
     * after the store or app has been opened.
     */
    private Handler mainHandler;

    @Override
    public int getLayoutId() {
        return R.layout.activity_platform_commentjt;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The saved state wins over the intent, so a recreated activity reloads the same task.
        // onSaveInstanceState writes the same "appId" key.
        if (savedInstanceState != null) {
            appId = savedInstanceState.getString("appId");
            Logger.logError("get savedInstanceState,PlatformCommentJTAty:" + appId);
        } else {
            appId = getIntent().getStringExtra("appId");
        }
        // Bound to the main looper, so runnables posted later can touch UI.
        mainHandler = new Handler(getMainLooper());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only after the user has pressed start: restore the "continue" label and re-enable the
        // button, which onProgress and handleDownloadClick leave unclickable. Then ask AppLoader
        // to resume the task URL's download.
        if (started) {
            taskStartView.setText("继续任务");
            taskStartView.setClickable(true);
            if (taskInfo != null) {
                tagHighTaskDetaileInfo.TagPlatformInfo info = taskInfo.MarketInfo;
                if (info != null) {
                    AppLoader.resumeDownload(info.DownloadUrl);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stops the monitor thread on every return to the foreground, but only once the detail has
        // loaded.
        if (taskInfo != null) {
            AppMonitorManager.getInstance().stopThread();
        }
    }

    @Override
    public void initViews() {
        // Both registrations happen before any data loads, so callbacks can arrive while taskInfo
        // is still null. releaseResources and closeActivity remove both.
        AppLoader.addListener(this);
        MessageDispatcher.getInstance().addListener(this);
        ViewTitle title = findViewById(R.id.title);
        title.setActivityAndTitle(this, "应用任务详情");
        title.setBackText("放弃");
        title.setTitleBgColor(LoginState.statusBarColor);
        rootScrollView = findViewById(R.id.rootContainer);
        // Hidden until bindTaskInfo has data. A failed or unparsable detail request leaves it
        // hidden.
        rootScrollView.setVisibility(View.INVISIBLE);
        iconView = findViewById(R.id.icon);
        nameView = findViewById(R.id.name);
        rmbView = findViewById(R.id.rmb);
        taskTipView = findViewById(R.id.taskTip);
        lineView = findViewById(R.id.line);
        taskStepView = findViewById(R.id.taskStep);
        exampleView = findViewById(R.id.example);
        copyCommentsView = findViewById(R.id.copyComments);
        taskStartView = findViewById(R.id.taskStart);
        choicePicView = findViewById(R.id.choicePic);
        arrow1View = findViewById(R.id.arrow1);
        arrow2View = findViewById(R.id.arrow2);
        arrow3View = findViewById(R.id.arrow3);
        downProgressBar = findViewById(R.id.downProgress);
        // The cast requires R.anim.translateh to define a translate animation.
        slideAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translateh);
    }

    /**
     * One instance serves all four buttons and dispatches on view id. It is attached only at the
     * end of bindTaskInfo, so taskInfo is already set whenever onClick runs.
     */
    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Copy step: stop and hide arrow 1, then put GoodContent on the clipboard. The start
            // button is enabled even when copying fails. Arrow 2 points at start only if the app
            // has not been played today.
            if (v.getId()== R.id.copyComments) {
                arrow1View.clearAnimation();
                arrow1View.setVisibility(View.GONE);
                if (AppHelper.copyToClipboard(taskInfo.GoodContent)) {
                    ToastHelper.getInstance().showText("复制评论成功，点击【开始任务】", Toast.LENGTH_SHORT);
                } else {
                    ToastHelper.getInstance().showText("复制失败", Toast.LENGTH_SHORT);
                }
                setStartButtonEnabled(true);
                if (!taskPlayed) {
                    arrow2View.setVisibility(View.VISIBLE);
                    arrow2View.startAnimation(slideAnimation);
                }
            } else if (v.getId() == R.id.taskStart){
                // Set before the click is handled so that progress text, onRestart and
                // onDownloadPaused show the "continue task" state.
                started = true;
                handleDownloadClick();
            } else if (v.getId() == R.id.choicePic){
                // Taps that AppHelper judges to be rapid repeats are dropped. The model carries
                // from = 4 and the task's screenshot fields, and is serialized with Gson into the
                // "data" extra for ChoicePicActivity.
                if (!AppHelper.isRapidClick()) {
                    tagChoicePicModel model = new tagChoicePicModel();
                    model.from = 4;
                    model.IDTask = taskInfo.IDTask;
                    model.IDJT = taskInfo.IDJT;
                    model.SubmitTip = taskInfo.SubmitTip;
                    model.JTNum = taskInfo.JTNum;
                    model.DemoPicList = taskInfo.DemoPicList;
                    model.OtherInfo = taskInfo.OtherInfo;
                    String json = new Gson().toJson(model);
                    Bundle bundle = new Bundle();
                    bundle.putString("data", json);
                    ChoicePicActivity.start(PlatformCommentJTAty.this, bundle);
                }
            } else if (v.getId() == R.id.example) {
                // The viewer is built on the first tap from the filtered picList and screen size
                // in LoginState. Later taps reuse it and jump back to page 0. The button is only
                // visible when picList has at least one entry.
                if (picViewer == null) {
                    picViewer = new PicViewer(PlatformCommentJTAty.this, picList, 0, LoginState.screenWidth, LoginState.screenHeight);
                } else {
                    picViewer.showPage(0);
                }
            }
        }
    }

    @Override
    public void bindData() {
        // The loading dialog tag "appTaskDetail" matches the retry dialog tag. type "2" is sent
        // with the task id.
        showLoadingDialog("appTaskDetail", 1);
        Map<String, String> params = new HashMap<>();
        params.put("IDTask", appId);
        params.put("type", "2");
        HttpClient2.post(LoginState.apiBaseUrl + "appTaskDetail", params, new HttpCallback() {
            @Override
            public void onFailure(ApiResponse rsp, RequestTask httpTask) {
                hideLoadingDialog();
                // Only result code 10000 offers a retry of the same httpTask. Any other failure
                // just hides the loading dialog and leaves the screen invisible.
                if (rsp.getResultCode() == 10000) {
                    AppHelper.showRetryDialog("appTaskDetail", 1, PlatformCommentJTAty.this, httpTask);
                }
            }

            @Override
            public void onSuccess(JSONObject json) {
                hideLoadingDialog();
                // rawTaskJson is kept only when parsing succeeds.
                tagHighTaskDetaileInfo detail = JsonUtils.fromJson(json, tagHighTaskDetaileInfo.class);
                // A null parse shows the data-analysis error toast. taskInfo stays null and
                // nothing is bound.
                if (detail != null) {
                    rawTaskJson = json.toString();
                    bindTaskInfo(detail);
                } else {
                    ToastHelper.getInstance().showResText(R.string.toast_error_data_analyze, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Resets the shared task list and monitor first, because later steps read the monitor model.
     * It then fills the views, builds the demo picture list, registers the download, wires the
     * buttons, publishes limits into LoginState, and chooses which arrow and buttons are active.
     */
    private void bindTaskInfo(tagHighTaskDetaileInfo info) {
        TaskListManager.getInstance().reset();
        AppMonitorManager.getInstance().init();
        taskInfo = info;
        rootScrollView.setVisibility(View.VISIBLE);
        // The failure callback is empty, so the icon keeps whatever the layout shows.
        ImageCache.loadImage(taskInfo.Logo, iconView, new ImageLoadCallback() {
            @Override
            public void onLoadFailed(String url, View view, String msg) {
            }

            @Override
            public void onLoadComplete(String url, View view, Bitmap bitmap) {
                iconView.setImageBitmap(bitmap);
            }
        });
        nameView.setText(String.format(getResources().getString(R.string.pictask_taskname), taskInfo.Title));
        rmbView.setText(taskInfo.Gold);
        // An empty tip hides both the tip text and its divider line.
        if (!TextUtils.isEmpty(taskInfo.Tips)) {
            taskTipView.setText(taskInfo.Tips);
        } else {
            taskTipView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
        taskStepView.setText(Html.fromHtml(taskInfo.Content));
        picList = new ArrayList<PicInfo>();
        boolean hasImg = false;
        // A picture is kept only if it is non-null, its Src starts with "http", and both High and
        // Width are positive. For example, three demo entries where one has High 0 give a two-page
        // viewer; if none pass, the example button is hidden.
        if (taskInfo.DemoPicList != null && taskInfo.DemoPicList.size() > 0) {
            int size = taskInfo.DemoPicList.size();
            for (int i = 0; i < size; i++) {
                tagPic pic = taskInfo.DemoPicList.get(i);
                if (pic != null && !TextUtils.isEmpty(pic.Src) && pic.High > 0 && pic.Width > 0 && pic.Src.startsWith("http")) {
                    PicInfo picInfo = new PicInfo();
                    picInfo.url = pic.Src;
                    picInfo.height = pic.High;
                    picInfo.width = pic.Width;
                    picList.add(picInfo);
                    hasImg = true;
                }
            }
        }
        if (hasImg) {
            exampleView.setVisibility(View.VISIBLE);
        } else {
            exampleView.setVisibility(View.GONE);
        }

        copyCommentsView.setText("复制评论");
        taskStartView.setText("开始任务");
        downProgressBar.setProgress(0);
        downProgressBar.setVisibility(View.INVISIBLE);
        // The download task is keyed by MarketInfo.DownloadUrl. Every later AppLoader call here
        // (status, start, install, resume, cancel) uses this same URL. Auto install is requested,
        // and the credential and task id travel with it.
        AppLoader.addTask(new DownloadTask(taskInfo.MarketInfo.DownloadUrl)
                .setPackageName(taskInfo.MarketInfo.PackageName)
                .setCredentialId(taskInfo.CredentialID)
                .setTaskId(taskInfo.IDTask)
                .setAutoInstall(true));
        ButtonClickListener listener = new ButtonClickListener();
        exampleView.setOnClickListener(listener);
        copyCommentsView.setOnClickListener(listener);
        taskStartView.setOnClickListener(listener);
        choicePicView.setOnClickListener(listener);
        if (!TextUtils.isEmpty(taskInfo.NoticeMsg)) {
            showNoticeDialog(taskInfo.NoticeMsg);
        }
        // Copies the time limit, screenshot folders and the device-model match into shared static
        // LoginState fields.
        LoginState.taskTimeLimit = taskInfo.TimeLimit;
        LoginState.screenshotDirs = taskInfo.ScreenshotsDir;
        LoginState.deviceOnLimitList = AppHelper.matchesDeviceModel(taskInfo.limitList);
        // hasPlayedToday is read only here. taskPlayed is never reset to false once set.
        if (hasPlayedToday()) {
            taskPlayed = true;
        }
        // Four starting layouts. Without a comment to copy, start is enabled; if played today,
        // arrow 3 points at an enabled choose button, otherwise arrow 2 points at start and choose
        // stays grey. With a comment and played today, start and choose are both enabled. With a
        // comment and not played, arrow 1 animates toward copy and start stays disabled until copy
        // is tapped.
        if (TextUtils.isEmpty(taskInfo.GoodContent)) {
            copyCommentsView.setVisibility(View.GONE);
            arrow1View.setVisibility(View.GONE);
            setStartButtonEnabled(true);
            if (taskPlayed) {
                arrow2View.setVisibility(View.INVISIBLE);
                arrow3View.setVisibility(View.VISIBLE);
                arrow3View.startAnimation(slideAnimation);
                choicePicView.setBackgroundResource(R.drawable.selector_shape_red);
                choicePicView.setClickable(true);
            } else {
                arrow2View.setVisibility(View.VISIBLE);
                arrow2View.startAnimation(slideAnimation);
                arrow3View.setVisibility(View.INVISIBLE);
                choicePicView.setBackgroundResource(R.drawable.bg_shape_clickunable_gray);
                choicePicView.setClickable(false);
            }
        } else {
            if (taskPlayed) {
                arrow1View.setVisibility(View.INVISIBLE);
                arrow2View.setVisibility(View.INVISIBLE);
                setStartButtonEnabled(true);
                arrow3View.setVisibility(View.VISIBLE);
                arrow3View.startAnimation(slideAnimation);
                choicePicView.setBackgroundResource(R.drawable.selector_shape_red);
                choicePicView.setClickable(true);
            } else {
                arrow1View.startAnimation(slideAnimation);
                setStartButtonEnabled(false);
                arrow2View.setVisibility(View.INVISIBLE);
                arrow3View.setVisibility(View.INVISIBLE);
                choicePicView.setBackgroundResource(R.drawable.bg_shape_clickunable_gray);
                choicePicView.setClickable(false);
            }
        }
    }

    /**
     * One-button dialog with an HTML message. Back can cancel it but an outside touch cannot, and
     * confirm simply cancels it.
     */
    private void showNoticeDialog(String text) {
        final TwoButtonDialog dialog = new TwoButtonDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setTitle("应用任务提示");
        dialog.setMessageHtml(text);
        dialog.setMode(1);//单个按钮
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
     * Background and clickability always change together; the label text is left as it is.
     */
    private void setStartButtonEnabled(boolean isEnabled) {
        if (isEnabled) {
            taskStartView.setBackgroundResource(R.drawable.selector_shape_red);
            taskStartView.setClickable(true);
        } else {
            taskStartView.setBackgroundResource(R.drawable.bg_shape_clickunable_gray);
            taskStartView.setClickable(false);
        }
    }

    /**
     * Branches on AppLoader's status for the task URL. Status 0 or 5 starts the download, shows
     * the bar and leaves start unclickable with no background until a callback re-enables it.
     * Status 6 installs, through the hold-install dialog when AppHelper returns a bitmap. Status 8
     * goes to the store step. Any other status does nothing.
     */
    private void handleDownloadClick() {
        int state = AppLoader.getStatus(taskInfo.MarketInfo.DownloadUrl);
        LogUtils.debug("tag", "state===" + state);
        if (state == 0 || state == 5) {
            //开始下载
            AppLoader.startDownload(taskInfo.MarketInfo.DownloadUrl);
            if (downProgressBar.getVisibility() == View.INVISIBLE) {
                downProgressBar.setVisibility(View.VISIBLE);
            }
            taskStartView.setClickable(false);
            taskStartView.setBackgroundResource(0);
        } else if (state == 6) {
            //安装
            Bitmap bitmap = AppHelper.getHoldInstallBitmap();
            if (bitmap != null) {
                AppHelper.showHoldInstallDialog(this, bitmap, new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        installDownloadedApk();
                    }
                });
            } else {
                AppLoader.install(taskInfo.MarketInfo.DownloadUrl);
            }
        } else if (state == 8) {
            openMarketForComment();
        }
    }

    /**
     * The download is cancelled before the request, whatever its outcome.
     */
    private void giveUpTask() {
        if (taskInfo != null) {
            AppLoader.cancelDownload(taskInfo.MarketInfo.DownloadUrl);
        }
        showLoadingDialog("appTaskGiveUp", 1);
        Map<String, String> params = new HashMap<>();
        params.put("id", appId);
        params.put("type", "3");
        HttpClient2.post(LoginState.apiBaseUrl + "appTaskGiveUp", params, new HttpCallback() {
            // Result code 10000 offers a retry. Code -1 is treated like success: result 0 and
            // close. Any other code only dismisses the dialog and the user stays on the screen.
            @Override
            public void onFailure(ApiResponse rsp, RequestTask httpTask) {
                dismissLoadingDialog("appTaskGiveUp");
                if (rsp.getResultCode() == 10000) {
                    AppHelper.showRetryDialog("appTaskGiveUp", 1, PlatformCommentJTAty.this, httpTask);
                } else {
                    if (rsp.getResultCode() == -1) {
                        TaskJumpHelper.getInstance().setResult(0);
                        closeActivity();
                    }
                }
            }

            @Override
            public void onSuccess(JSONObject json) {
                dismissLoadingDialog("appTaskGiveUp");
                TaskJumpHelper.getInstance().setResult(0);
                closeActivity();
            }
        });
    }

    @Override
    public void releaseResources() {
        AppHelper.stopFrontService(this);
        AppLoader.removeListener(this);
        MessageDispatcher.getInstance().removeListener(this);
    }

    @Override
    public void onTaskAdded(DownloadTask downloadTask) {

    }

    @Override
    public void onDownloadStart(DownloadTask downloadTask) {
        // Event 6 is reported at four steps: 1 on download start, 2 on a successful download, 3
        // when the task's package is installed, and 4 when the store step opens.
        AppHelper.postTaskEvent(6, 1, downloadTask.getTaskId());
    }

    @Override
    public void onDownloadComplete(DownloadTask downloadTask, boolean success) {
        // The bar is hidden and start re-enabled whether or not the download succeeded. The event
        // is posted only on success with a non-null task.
        downProgressBar.setVisibility(View.INVISIBLE);
        setStartButtonEnabled(true);
        if (downloadTask != null && success) {
            AppHelper.postTaskEvent(6, 2, downloadTask.getTaskId());
        }
    }

    @Override
    public void onProgress(DownloadTask downloadTask, long total, long currentPos) {
        // Every progress tick keeps start unclickable. calcPermille scales the position to
        // thousandths for the bar, and the label shows progress text only after start was pressed.
        taskStartView.setClickable(false);
        int progress = AppHelper.calcPermille(currentPos, total);
        if (started) {
            taskStartView.setText(AppHelper.buildDownloadProgressText(currentPos, total));
        }
        downProgressBar.setProgress(progress);
    }

    @Override
    public void onTaskRemoved(DownloadTask downloadTask) {

    }

    @Override
    public void onInstalling(DownloadTask downloadTask) {
        downProgressBar.setVisibility(View.INVISIBLE);
        taskStartView.setText("安装中");
        taskStartView.setBackgroundResource(R.drawable.selector_shape_red);
        taskStartView.setClickable(false);
    }

    @Override
    public void onDownloadSuccess(DownloadTask downloadTask) {//下载完成后安装
        // Same install choice as status 6 in handleDownloadClick. Without a bitmap it installs by
        // the callback task's own URL. The dialog route goes through installDownloadedApk, which
        // checks the status again.
        Bitmap bitmap = AppHelper.getHoldInstallBitmap();
        if (bitmap != null) {
            AppHelper.showHoldInstallDialog(this, bitmap, new DialogCallback() {
                @Override
                public void onConfirm() {
                    installDownloadedApk();
                }
            });
        } else {
            AppLoader.install(downloadTask.getUrl());
        }
    }

    /**
     * Installs only if the task URL's status is still 6 when the dialog is confirmed; otherwise,
     * or before the detail loads, it does nothing.
     */
    public void installDownloadedApk() {
        if (taskInfo != null) {
            int state = AppLoader.getStatus(taskInfo.MarketInfo.DownloadUrl);
            if (state == 6) {
                AppLoader.install(taskInfo.MarketInfo.DownloadUrl);
            }
        }
    }

    @Override
    public void onDownloadReset(DownloadTask downloadTask) {
        // Hides the bar and re-enables start but leaves the label unchanged.
        downProgressBar.setVisibility(View.INVISIBLE);
        setStartButtonEnabled(true);
    }

    @Override
    public void onDownloadPaused(DownloadTask downloadTask) {
        // The "continue" label and hidden bar apply only after start was pressed; start is
        // re-enabled either way.
        if (started) {
            taskStartView.setText("继续任务");
            downProgressBar.setVisibility(View.INVISIBLE);
        }
        setStartButtonEnabled(true);
    }

    @Override
    public void onError(DownloadTask downloadTask, DownloadError error) {
        AppHelper.showDownloadError(this, error);
    }

    @Override
    public void onInstallFailed(DownloadTask downloadTask) {

    }

    @Override
    public void onInstalled(DownloadTask downloadTask, String packageName) {
        onPackageInstalled(packageName);
    }

    @Override
    public void onUninstalled(DownloadTask downloadTask) {

    }

    private void onPackageInstalled(final String packageName) {
        // Installs of other packages are ignored; only the task's own package moves the task on to
        // the store step, once the detail has loaded.
        if (taskInfo != null && packageName.equals(taskInfo.MarketInfo.PackageName)) {
            AppHelper.postTaskEvent(6, 3, taskInfo.IDTask);
            openMarketForComment();
        }
    }

    @Override
    public void onWaiting(DownloadTask downloadTask) {

    }

    /**
     * Reached only from onMessage with what 2 and arg1 6. It switches the guidance from the
     * earlier arrows to arrow 3 and enables the choose button. It sets taskPlayed so later copy
     * taps no longer point at start.
     */
    private synchronized void showPicStep() {
        taskPlayed = true;
        arrow1View.clearAnimation();
        arrow1View.setVisibility(View.GONE);
        arrow2View.clearAnimation();
        arrow2View.setVisibility(View.INVISIBLE);
        arrow3View.setVisibility(View.VISIBLE);
        arrow3View.startAnimation(slideAnimation);
        choicePicView.setBackgroundResource(R.drawable.selector_shape_red);
        choicePicView.setClickable(true);
    }

    /**
     * Reports step 4 and saves the monitor model before leaving the app, so the monitor has the
     * task's package and time limit. It then opens the store, or launches the app directly when
     * JumpDetail is 0 or the store fails to open.
     */
    private void openMarketForComment() {
        AppHelper.postTaskEvent(6, 4, taskInfo.IDTask);
        saveMonitorModel();
        tagHighTaskDetaileInfo.TagPlatformInfo marketInfo = taskInfo.MarketInfo;
        //无需跳转详情或打开应用市场失败时，直接启动应用
        if (marketInfo.JumpDetail == 0 || !AppHelper.openAppMarket(PlatformCommentJTAty.this, marketInfo.PackageName, taskInfo.CredentialID)) {
            AppUtils.launchApp(this, taskInfo.MarketInfo.PackageName);
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastHelper.getInstance().showText("请按任务要求截图", Toast.LENGTH_LONG);
            }
        }, 1 * 1000);
    }

    /**
     * Keeps the time already played only if the current model is for the same task id with award
     * type 6. For example, a model for this task with alreadyPlayTime 120 gives a new model
     * starting at 120; a model for another task gives 0. The launch time is now, and todayHasPlay
     * is reset to 0.
     */
    private void saveMonitorModel() {
        AppMonitorModel monitorModel = AppMonitorManager.getInstance().getMonitorModel();
        int playedSecondsAlready = 0;
        if (monitorModel != null && monitorModel.appId.equals(taskInfo.IDTask) && monitorModel.awardType == 6) {
            playedSecondsAlready = monitorModel.alreadyPlayTime;
        }
        AppMonitorModel model = new AppMonitorModel();
        model.appId = taskInfo.IDTask;
        model.alreadyPlayTime = playedSecondsAlready;
        model.appName = taskInfo.AppName;
        model.award = taskInfo.Gold;
        model.awardType = 6;
        model.lanucherTime = System.currentTimeMillis();
        model.mustPlayTime = taskInfo.OpenTime;
        model.packageName = taskInfo.MarketInfo.PackageName;
        model.todayHasPlay = 0;
        AppMonitorManager.getInstance().setMonitorModel(model);

    }

    /**
     * Returns true only when a monitor model exists and its todayHasPlay is exactly 1. A null
     * model, or any other value, gives false.
     */
    private boolean hasPlayedToday() {
        AppMonitorModel monitorModel = AppMonitorManager.getInstance().getMonitorModel();
        if (monitorModel != null) {
            if (monitorModel.todayHasPlay == 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onMessage(int what, int arg1, int arg2, Object obj) {
        if (what == 2) {
            if (arg1 == 6) {
                showPicStep();
            }
        } else if (what == 6) {
            closeActivity();
        } else if (what == 22222) {
            if (frontServiceStarted) {
                return;
            }
            if (taskInfo != null && !TextUtils.isEmpty(taskInfo.AppName)) {
                frontServiceStarted = true;
                AppHelper.startFrontService(this, 1, taskInfo.AppName, taskInfo.Logo);
            }
        }
    }

    @Override
    public void onBackPressedAction() {
        // Back first closes an open picture viewer. Otherwise it builds a fresh non-cancelable
        // give-up dialog, so the user must pick a button: left cancels it and runs giveUpTask,
        // right only dismisses it.
        if (picViewer != null && picViewer.hideIfShown()) {//先关闭图片预览
            return;
        }
        giveUpDialog = new TwoButtonDialog(PlatformCommentJTAty.this);
        giveUpDialog.setMode(2);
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

    @Override
    public void closeActivity() {
        if (giveUpDialog != null && giveUpDialog.isShowing()) {
            giveUpDialog.cancel();
        }
        AppMonitorManager.getInstance().stopMonitor();
        if (taskInfo != null) {
            TaskListManager.getInstance().removeTask(taskInfo.IDTask, 6);
        }
        AppLoader.removeListener(this);
        MessageDispatcher.getInstance().removeListener(this);
        if (taskInfo != null) {//取消下载
            AppLoader.cancelDownload(taskInfo.MarketInfo.DownloadUrl);
        }
        ActivityNavigator.finish(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Only appId is saved. taskInfo, started, taskPlayed and the other fields are not kept in
        // the bundle.
        Logger.logError("onSaveInstanceState,PlatformCommentJTAty:" + appId);
        outState.putString("appId", appId);
        super.onSaveInstanceState(outState);
    }
}
