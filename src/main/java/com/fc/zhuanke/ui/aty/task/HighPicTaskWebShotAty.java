/*
 * Loads one task's details from the server, shows the task's web page in an embedded web view, and
 * lets the user capture the visible window as a JPEG for submission. initData picks the task id,
 * and bindData posts it. A successful response is parsed and passed to showTaskDetail, which
 * stores it in taskInfo and loads its page URL. onClick reads taskInfo for the example and capture
 * buttons, so those actions rely on a successful load first. captureScreen fills the shared
 * screenshot field, which onClick then hands to the success view together with the saved file
 * path.
 */
package com.fc.zhuanke.ui.aty.task;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.dialog.TwoButtonDialog;
import com.fc.zhuanke.ui.dialog.base.DialogCallback;
import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.model.tagHighTaskDetaileInfo;
import com.fc.zhuanke.ui.aty.taskmonitor.ImageFileHelper;
import com.fc.zhuanke.ui.view.ViewTitle;
import com.fc.zhuanke.utils.ActivityNavigator;
import com.fc.zhuanke.utils.AppHelper;
import com.fc.zhuanke.webview.PageCallback;
import com.fc.zhuanke.webview.WebViewWrapper;

import app.network.HttpClient2;
import app.network.callback.HttpCallback;
import app.network.request.ApiResponse;
import app.network.request.RequestTask;
import app.util.JsonUtils;
import d.a.a.log.Logger;
import app.toast.ToastHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HighPicTaskWebShotAty extends ZKBaseActivity implements View.OnClickListener {
    private RelativeLayout containerLayout;
    /**
     * Task id sent to the server as IDTask; it is kept across activity recreation through
     * onSaveInstanceState.
     */
    private String appId;
    private WebViewWrapper webView;
    private Button exampleButton, prePageButton;
    /**
     * Stays null until the detail request succeeds and parses.
     */
    private tagHighTaskDetaileInfo taskInfo;
    private ViewShotSuccess shotSuccessView;
    private ViewPicExample examplePopup;
    /**
     * Cropped capture from the most recent successful captureScreen call, reused by the success
     * view.
     */
    private Bitmap screenshot;

    @Override
    public void initData(Bundle savedInstanceState) {
        // A non-null bundle means the activity is being recreated, so the id saved by
        // onSaveInstanceState is used instead of the intent extra.
        if (savedInstanceState != null) {
            appId = savedInstanceState.getString("appId");
            Logger.logError("get savedInstanceState,HighPicTaskWebShotAty:" + appId);
        } else {
            appId = getIntent().getStringExtra("appId");
        }
    }

    /**
     * 处理返回
     */
    @Override
    public void onBackPressedAction() {
        // Back presses are handled in order: an open example popup is closed first, and
        // hideIfShowing returning true means the press is used up.
        if (examplePopup != null && examplePopup.hideIfShowing()) {
            return;
        }

        // While the success view is showing, back does nothing here at all.
        if (shotSuccessView != null && shotSuccessView.isShowing()) {
            return;
        }

        // Only when no overlay is open is the user asked whether to give up the task.
        showGiveUpDialog(appId);
    }

    @Override
    public void setStatusBar() {
        ActivityNavigator.initStatusBar(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_taskpic_shotweb;
    }

    @Override
    public void initViews() {
        containerLayout = findViewById(R.id.containerRL);
        RelativeLayout refresh = findViewById(R.id.refresh);
        // The content stays hidden until showTaskDetail makes it visible after a successful load.
        containerLayout.setVisibility(View.INVISIBLE);
        ViewTitle title = findViewById(R.id.title);
        title.setActivityAndTitle(this, "应用任务详情");
        title.setTitleBgColor(LoginState.statusBarColor);
        title.setBackText("放弃");
        webView = findViewById(R.id.viewWeb);
        exampleButton = findViewById(R.id.example);
        Button shotButton = findViewById(R.id.shotPic);
        prePageButton = findViewById(R.id.prePage);
        // The previous-page button appears only once the web view has history to go back to.
        prePageButton.setVisibility(View.INVISIBLE);
        exampleButton.setOnClickListener(this);
        shotButton.setOnClickListener(this);
        prePageButton.setOnClickListener(this);
        refresh.setOnClickListener(this);
        exampleButton.setOnClickListener(this);
        webView.setLongClickEnabled(true);
    }

    @Override
    public void afterInitViews() {

    }

    /**
     * 加载任务详情
     */
    @Override
    public void bindData() {
        // The same key "appTaskDetail" and value 1 are passed to the retry dialog, so a retry
        // reuses this request's loading state.
        showLoadingDialog("appTaskDetail", 1);
        Map<String, String> map = new HashMap<>();
        map.put("IDTask", appId);
        map.put("type", "2");
        // The request path is appended to the server address that LoginState.apiBaseUrl holds.
        HttpClient2.post(LoginState.apiBaseUrl + "appTaskDetail", map, new HttpCallback() {

            @Override
            public void onFailure(ApiResponse errorResponse, RequestTask requestTask) {
                hideLoadingDialog();
                // Only result code 10000 offers a retry; any other failure just closes the loading
                // dialog.
                if (errorResponse.getResultCode() == 10000) {
                    AppHelper.showRetryDialog("appTaskDetail", 1, HighPicTaskWebShotAty.this, requestTask);
                }
            }

            @Override
            public void onSuccess(JSONObject data) {
                hideLoadingDialog();
                // A null result means the JSON could not be mapped, and the user only gets a
                // parse-error toast.
                tagHighTaskDetaileInfo details = JsonUtils.fromJson(data, tagHighTaskDetaileInfo.class);
                if (details != null) {
                    showTaskDetail(details);
                } else {
                    ToastHelper.getInstance().showResText(R.string.toast_error_data_analyze, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 显示任务详情
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void showTaskDetail(tagHighTaskDetaileInfo taskInfo) {
        this.taskInfo = taskInfo;
        // The notice dialog is shown only when the server sends a non-empty message.
        if (!TextUtils.isEmpty(this.taskInfo.NoticeMsg)) {
            showNoticeDialog(this.taskInfo.NoticeMsg);
        }
        if (taskInfo.DemoPic == null || TextUtils.isEmpty(taskInfo.DemoPic.Src) || (taskInfo.DemoPic.High <= 0 || taskInfo.DemoPic.Width <= 0 || !taskInfo.DemoPic.Src.startsWith("http"))) {
            exampleButton.setVisibility(View.INVISIBLE);
        }
        containerLayout.setVisibility(View.VISIBLE);
        webView.load(this, this.taskInfo.JTUrl_AD, new PageCallback() {
            @Override
            public void onTitleReceived(String title) {
            }

            @Override
            public void onPageResult(boolean success, String url) {
                // Each page result updates the back button, so it tracks the web view's history
                // after links and redirects.
                if (webView.canGoBack()) {
                    prePageButton.setVisibility(View.VISIBLE);
                } else {
                    prePageButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * 显示通知Dialog
     */
    private void showNoticeDialog(String content) {
        final TwoButtonDialog dialog = new TwoButtonDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setTitle("应用任务提示");
        dialog.setMessageHtml(content);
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

    // 截图进行中，防止重复截图
    private boolean capturing;

    @SuppressLint("NewApi")
    private String captureScreen() {
        // Set for the whole capture so that a second tap on the capture button returns early.
        capturing = true;
        View decorView = getWindow().getDecorView();
        // The decor view's drawing cache supplies a bitmap of the whole window, including the
        // status bar area.
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        String newPath = "";
        Bitmap bitmap = decorView.getDrawingCache();
        if (bitmap != null) {
            Rect rect = new Rect();
            // The top of the visible display frame is used as the status bar height. With a
            // 1080x2340 cache and rect.top 80, the crop starts at y 80 and is 1080x2260.
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int statusBarHeight = rect.top;
            screenshot = Bitmap.createBitmap(bitmap, 0, statusBarHeight, bitmap.getWidth(), bitmap.getHeight() - statusBarHeight);
            decorView.setDrawingCacheEnabled(false);
            if (screenshot != null) {
                int byteCount = screenshot.getByteCount();
                // Size value passed to saveBitmap as its third argument; it is raised to 150 only
                // for large, tall captures.
                int maxSizeKb = 70;
                // Both limits must be passed: taller than 1280 px and more than 1536 KB of pixel
                // data. A 1080x2268 ARGB_8888 bitmap is 9,797,760 bytes, about 9568 KB, so it
                // takes the second size limit.
                if ((screenshot.getHeight() > 1280) && (byteCount / 1024) > (1024 + 512)) {
                    maxSizeKb = 150;
                }
                // An empty path is treated as a failed save, and the caller then skips the success
                // view.
                newPath = ImageFileHelper.saveBitmap("zhuankewebscreenshot.jpg", screenshot, maxSizeKb);
                if (TextUtils.isEmpty(newPath)) {
                    ToastHelper.getInstance().showText("截图保存失败请重试", Toast.LENGTH_SHORT);
                }
            } else {
                ToastHelper.getInstance().showText("截图失败请重试", Toast.LENGTH_SHORT);
            }
            bitmap.recycle();
        } else {
            ToastHelper.getInstance().showText("截图失败请重试", Toast.LENGTH_SHORT);
        }
        // Reset on every path, because the method has no early return.
        capturing = false;
        return newPath;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prePage:
                // goBackIfPossible returning true means a navigation happened, so button
                // visibility is recomputed from the new history state.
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
                    // reload is called with false; the refresh button only re-requests the page,
                    // not the task details.
                    webView.reload(false);
                }
                break;
            case R.id.example:
                // The popup is built once with the first DemoPic and then reused on later taps.
                if (examplePopup == null) {
                    examplePopup = new ViewPicExample(this, taskInfo.DemoPic);
                }
                examplePopup.show();
                examplePopup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_zoom_in));
                break;
            case R.id.shotPic:
                // Two guards: rapid repeated clicks are ignored, and so is a tap while a capture
                // is still running.
                if (!AppHelper.isRapidClick()) {
                    if (capturing) {
                        return;
                    }
                    // An empty JTUrl_Allow lets any page be captured. Otherwise the current URL
                    // must contain it as a substring; for example, "/done" matches "…/done?id=3".
                    if (TextUtils.isEmpty(taskInfo.JTUrl_Allow)) {
                        String newPath = captureScreen();
                        if (!TextUtils.isEmpty(newPath)) {
                            // The success view is created once and refreshed through setData with
                            // each new screenshot and path.
                            if (shotSuccessView == null) {
                                shotSuccessView = new ViewShotSuccess(this, taskInfo.SubmitTip, taskInfo.DemoPic);
                            }
                            shotSuccessView.setData(6, screenshot, newPath, taskInfo.IDTask, taskInfo.IDJT,0);
                        }
                    } else {
                        String curUrl = webView.getUrl();
                        Logger.logErrorWithTag("HighPicTaskWebShotAty", ("web shot cur url==" + curUrl));
                        if (curUrl.contains(taskInfo.JTUrl_Allow)) {
                            String newPath = captureScreen();
                            if (!TextUtils.isEmpty(newPath)) {
                                if (shotSuccessView == null) {
                                    shotSuccessView = new ViewShotSuccess(this, taskInfo.SubmitTip, taskInfo.DemoPic);
                                }
                                shotSuccessView.setData(6, screenshot, newPath, taskInfo.IDTask, taskInfo.IDJT,0);
                            }
                        } else {
                            ToastHelper.getInstance().showText("请按照截图要求进行截图", Toast.LENGTH_SHORT);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        Logger.logError("onSaveInstanceState,HighPicTaskWebShotAty:" + appId);
        // The id is written before super so that a recreated activity can read it back in
        // initData.
        outState.putString("appId", appId);
        super.onSaveInstanceState(outState);
    }
}
