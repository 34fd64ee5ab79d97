/*
 * Loads the same task detail as HighPicTaskGalleryAty but shows the task page JTUrl_AD in a web
 * view, and sends the user to ChoicePicActivity to pick screenshots. bindData posts IDTask and
 * type 2 to appTaskDetail with loading code 1. showTaskInfo stores the result, copies limits into
 * LoginState, builds the list of usable demo pictures for PicViewer and loads the page. The
 * previous-page button follows the web view's back history after each page result and each back
 * step. Message 6 closes the screen and message 22222 starts the front service.
 */
package com.fc.zhuanke.ui.aty.task;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.tjlib.picViewer.PicInfo;
import com.fc.tjlib.picViewer.PicViewer;
import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.ui.dialog.base.DialogCallback;
import com.fc.zhuanke.dialog.TwoButtonDialog;
import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.model.tagChoicePicModel;
import com.fc.zhuanke.model.tagHighTaskDetaileInfo;
import com.fc.zhuanke.model.tagPic;
import com.fc.zhuanke.ui.view.ViewTitle;
import com.fc.zhuanke.utils.ActivityNavigator;
import com.fc.zhuanke.utils.AppHelper;
import com.fc.zhuanke.webview.WebViewWrapper;
import com.fc.zhuanke.webview.PageCallback;
import com.fc.zhuanke.webview.util.TaskJumpHelper;
import com.google.gson.Gson;

import app.network.HttpClient2;
import app.network.callback.HttpCallback;
import app.network.request.ApiResponse;
import app.network.request.RequestTask;
import d.a.a.log.Logger;
import app.message.MessageDispatcher;
import app.message.MessageListener;
import app.toast.ToastHelper;
import app.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HighPicTaskWebGalleryAty extends ZKBaseActivity implements View.OnClickListener, MessageListener {
    private String appId;
    private Button exampleButton;
    private RelativeLayout containerLayout;
    private WebViewWrapper webView;
    private tagHighTaskDetaileInfo taskInfo;
    private PicViewer picViewer;
    /**
     * Rebuilt by each showTaskInfo call; it holds only entries with an http source and positive
     * size.
     */
    private List<PicInfo> picList;
    private boolean frontServiceStarted;
    private Button prePageButton;


    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void showTaskInfo(tagHighTaskDetaileInfo taskInfo) {
        this.taskInfo = taskInfo;

        // The notice dialog opens before the page starts loading.
        if (!TextUtils.isEmpty(taskInfo.NoticeMsg)){
            showNoticeDialog(taskInfo.NoticeMsg);
        }
        LoginState.taskTimeLimit = taskInfo.TimeLimit;
        LoginState.screenshotDirs = taskInfo.ScreenshotsDir;
        // These static LoginState fields are shared with other screens, and every detail loaded
        // overwrites them.
        LoginState.deviceOnLimitList = AppHelper.matchesDeviceModel(taskInfo.limitList);
        picList = new ArrayList<>();
        boolean hasValidPic = false;

        // For example, given a null entry, one with Width 0 and one valid http picture, only the
        // last is added, and hasValidPic makes the example button visible.
        if (taskInfo.DemoPicList != null && taskInfo.DemoPicList.size() > 0) {
            int originSize = taskInfo.DemoPicList.size();
            for (int i = 0; i < originSize; i++) {
                tagPic tagPicInfo = taskInfo.DemoPicList.get(i);
                if (tagPicInfo != null && !TextUtils.isEmpty(tagPicInfo.Src) &&
                        tagPicInfo.High > 0 && tagPicInfo.Width > 0 && tagPicInfo.Src.startsWith("http")) {
                    PicInfo picInfo = new PicInfo();
                    picInfo.url = tagPicInfo.Src;
                    picInfo.height = tagPicInfo.High;
                    picInfo.width = tagPicInfo.Width;
                    picList.add(picInfo);
                    hasValidPic = true;
                }
            }
        }
        if (hasValidPic) {
            exampleButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space in the layout, whereas the gallery screen uses
            // GONE.
            exampleButton.setVisibility(View.INVISIBLE);
        }
        containerLayout.setVisibility(View.VISIBLE);

        // Each page result checks canGoBack again, so the previous-page button appears after the
        // first navigation and hides again on the first page.
        webView.load(this, taskInfo.JTUrl_AD, new PageCallback() {

            @Override
            public void onPageResult(boolean success, String url) {
                if (webView.canGoBack()) {
                    prePageButton.setVisibility(View.VISIBLE);
                } else {
                    prePageButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTitleReceived(String title) {
            }
        });
    }


    private void showNoticeDialog(String noticeMsg){
        TwoButtonDialog dialog = new TwoButtonDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setTitle("应用任务提示");
        dialog.setMessageHtml(noticeMsg);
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


    @Override
    public void initData(Bundle savedInstanceState) {
        // Saved state takes precedence over the intent, so a recreated screen keeps its appId.
        if (savedInstanceState != null) {
            appId = savedInstanceState.getString("appId");
            Logger.log(Log.DEBUG, "get savedInstanceState,HighPicTaskWebGalleryAty:" + appId);
        } else {
            appId = getIntent().getStringExtra("appId");
        }
    }

    @Override
    public void releaseResources() {
        // The null check covers a release before initViews has found the web view; the listener
        // removal and the service stop always run.
        if (webView != null) {
            webView.destroyWebView();
        }
        MessageDispatcher.getInstance().removeListener(this);
        AppHelper.stopFrontService(this);
    }

    @Override
    public void onBackPressedAction() {
        // Back first closes a picture viewer that is shown; otherwise the give-up dialog appears.
        if (picViewer != null) {
            if (picViewer.hideIfShown()) {
                return;
            }

        }
        showGiveUpDialog(appId);
    }

    @Override
    public void closeActivity() {
        ActivityNavigator.finish(HighPicTaskWebGalleryAty.this);
    }

    @Override
    public void bindData() {
        showLoadingDialog("appTaskDetail", 1);
        Map<String, String> params = new HashMap<String, String>();
        params.put("IDTask", appId);
        params.put("type", 2 + "");
        HttpClient2.post(LoginState.apiBaseUrl + "appTaskDetail", params, new HttpCallback() {
            @Override
            public void onFailure(ApiResponse response, RequestTask task) {
                hideLoadingDialog();
                // Result code 10000 offers a retry dialog for the same RequestTask. Any other
                // failure records result 0 and closes the screen.
                if (response.getResultCode() == 10000) {
                    AppHelper.showRetryDialog("appTaskDetail", 1, HighPicTaskWebGalleryAty.this, task);
                } else {
                    TaskJumpHelper.getInstance().setResult(0);
                    closeActivity();
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                hideLoadingDialog();
                tagHighTaskDetaileInfo info = JsonUtils.fromJson(result, tagHighTaskDetaileInfo.class);
                if (info != null) {
                    showTaskInfo(info);
                } else {
                    ToastHelper.getInstance().showResText(R.string.toast_error_data_analyze, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void onMessage(int what, int arg1, int arg2, Object obj) {
        // Message 6 closes the screen. Message 22222 starts the front service once, after task
        // info with an app name has loaded, as in the gallery screen.
        if (what == 6) {
            closeActivity();
        } else if (what == 22222) {

            if (frontServiceStarted) {
                return;
            }
            if (taskInfo == null || TextUtils.isEmpty(taskInfo.AppName)) {
                return;
            }
            frontServiceStarted = true;
            AppHelper.startFrontService(this, 1, taskInfo.AppName, taskInfo.Logo);

        }
    }


    @Override
    public void onClick(View v) {
        int itemId = v.getId();
        switch (itemId) {
            case R.id.example:
                // The viewer is created once with picList as it was at that moment. Later clicks
                // only call showPage(0) and do not pass a newer picList.
                if (picViewer == null) {
                    picViewer = new PicViewer(this, picList, 0, LoginState.screenWidth, LoginState.screenHeight);
                } else {
                    picViewer.showPage(0);
                }
                break;
            case R.id.shotPic:
                // Taps that AppHelper.isRapidClick flags are ignored.
                if (!AppHelper.isRapidClick()) {
                    Bundle bundle = new Bundle();
                    tagChoicePicModel data = new tagChoicePicModel();
                    data.from = 3;
                    data.IDTask = taskInfo.IDTask;
                    data.IDJT = taskInfo.IDJT;
                    data.SubmitTip = taskInfo.SubmitTip;
                    data.JTNum = taskInfo.JTNum;
                    data.DemoPicList = taskInfo.DemoPicList;
                    data.OtherInfo = taskInfo.OtherInfo;

                    // The task fields copied above travel to ChoicePicActivity as one Gson JSON
                    // string under the key data.
                    String json = new Gson().toJson(data);
                    bundle.putString("data", json);
                    ChoicePicActivity.start(this, bundle);

                }
                break;

            case R.id.prePage:
                // Visibility is updated only when goBackIfPossible reports that it moved back.
                if (webView.goBackIfPossible()) {
                    if (webView.canGoBack()) {
                        prePageButton.setVisibility(View.VISIBLE);
                    } else {
                        prePageButton.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case R.id.refresh:
                if (webView != null) {
                    // Reloads the current page; the false argument goes to WebViewWrapper.reload
                    // unchanged.
                    webView.reload(false);
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        Logger.log(Log.DEBUG, "onSaveInstanceState,HighPicTaskWebGalleryAty:" + appId);
        outState.putString("appId", appId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initViews() {
        // Registered here and removed again in releaseResources.
        MessageDispatcher.getInstance().addListener(this);

        containerLayout = findViewById(R.id.containerRL);
        RelativeLayout refreshLayout = findViewById(R.id.refresh);

        // Kept hidden until showTaskInfo has data to show.
        containerLayout.setVisibility(View.INVISIBLE);
        ViewTitle titleBar = findViewById(R.id.title);
        titleBar.setActivityAndTitle(this, "应用任务详情");
        titleBar.setBackText("放弃");
        titleBar.setTitleBgColor(LoginState.statusBarColor);
        webView = findViewById(R.id.viewWeb);
        exampleButton = findViewById(R.id.example);
        Button shotPicButton = findViewById(R.id.shotPic);
        shotPicButton.setText("选择截图");
        prePageButton = findViewById(R.id.prePage);
        // Hidden until the web view has history, which the page callback in showTaskInfo reports.
        prePageButton.setVisibility(View.INVISIBLE);

        exampleButton.setOnClickListener(this);
        shotPicButton.setOnClickListener(this);
        prePageButton.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);

        exampleButton.setOnClickListener(this);

        webView.setLongClickEnabled(true);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_taskpic_shotweb;
    }
}
