/*
 * Shows a task's web page in a WebView and lets the user screenshot it for submission. initData
 * takes appId and taskId from the saved state or the intent. bindData posts them to appTaskDetail
 * and hands the parsed tagPicTaskDetaileInfo to loadData, which shows the notice dialog, decides
 * whether the example button stays visible and loads JTUrl_AD. The shot button captures the window
 * into bitmap and a saved JPEG and passes both to a ViewShotSuccess overlay. The shot and example
 * handlers read taskInfo, which is set only once loadData has run.
 */
package com.fc.zhuanke.ui.aty.pic;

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
import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.ui.dialog.base.DialogCallback;
import com.fc.zhuanke.dialog.TwoButtonDialog;
import com.fc.zhuanke.model.tagPicTaskDetaileInfo;
import com.fc.zhuanke.ui.aty.taskmonitor.ImageFileHelper;
import com.fc.zhuanke.ui.aty.task.ViewPicExample;
import com.fc.zhuanke.ui.aty.task.ViewShotSuccess;
import com.fc.zhuanke.ui.view.ViewTitle;
import com.fc.zhuanke.utils.ActivityNavigator;
import com.fc.zhuanke.utils.AppHelper;
import com.fc.zhuanke.webview.PageCallback;
import com.fc.zhuanke.webview.WebViewWrapper;

import app.network.HttpClient2;
import app.network.callback.HttpCallback;
import app.network.request.ApiResponse;
import app.network.request.RequestTask;
import d.a.a.log.Logger;
import app.toast.ToastHelper;
import app.util.JsonUtils;
import app.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PicTaskWebShotAty extends ZKBaseActivity implements View.OnClickListener {
    private WebViewWrapper webViewWrapper;
    private Button exampleBtn;
    private Button prePageBtn;//上一页按钮

    private String appId;
    private String taskId;
    /**
     * True only while captureScreen runs. onClick ignores the shot button while it is set, so a second
     * capture cannot start during the first.
     */
    private boolean capturing=false;
    private ViewPicExample viewPicExample;
    private ViewShotSuccess viewShotSuccess;

    /**
     * Holds the last capture, cropped below the status bar, so the shot branch of onClick can pass
     * it to ViewShotSuccess together with the saved file name.
     */
    private Bitmap bitmap;
    /**
     * 获取屏幕内容并保存为图片
     * @return 成功-返回保存的图片路径
     */
    @SuppressLint({"NewApi"})
    private String captureScreen() {
        capturing=true;
        //1.构建Bitmap
        View view = getWindow().getDecorView();
        // Renders the decor view into its drawing cache. When getDrawingCache returns null, the
        // outer else shows the failure toast and an empty name is returned.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap drawingCache = view.getDrawingCache();
        String fileName="";
        if (drawingCache != null) {
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;
            // The visible frame's top is the status bar height. The copy starts at that row and
            // keeps the full width, so a 1080x2340 cache with a 72-pixel bar gives a 1080x2268
            // bitmap.
            bitmap = Bitmap.createBitmap(drawingCache, 0, statusBarHeight, drawingCache.getWidth(), drawingCache.getHeight() - statusBarHeight);
            view.setDrawingCacheEnabled(false);

            if (bitmap != null) {
                int byteCount = bitmap.getByteCount();
                // Default maxKb passed to saveBitmap. It changes only for captures taller than
                // 1280 rows whose pixel data exceeds 1536 KB. Example: 1080x2268 at 4 bytes per
                // pixel is 9,797,760 bytes, or 9568 KB.
                int maxKb=70;
                if(bitmap.getHeight()>1280){
                    int kb=byteCount/1024;
                    // Continuing the example, 9568 KB is over 1536, so maxKb becomes 150. A
                    // 720x1280 capture is not taller than 1280, so it keeps 70.
                    if(kb>1536){
                        maxKb=150;
                    }
                }
                fileName = ImageFileHelper.saveBitmap("zhuankewebscreenshot.jpg", bitmap, maxKb);
                // An empty name is treated as a failed save. The toast shows here, and onClick
                // then skips the overlay because it gets the same empty name.
                if (TextUtils.isEmpty(fileName)) {
                    ToastHelper.getInstance().showText("截图保存失败请重试", Toast.LENGTH_SHORT);
                }
            } else {
                ToastHelper.getInstance().showText("截图失败请重试", Toast.LENGTH_SHORT);
            }
            drawingCache.recycle();
        } else {
            ToastHelper.getInstance().showText("截图失败请重试", Toast.LENGTH_SHORT);
        }
        // Reached on every path through the method, including the failure toasts, so the shot
        // button responds again afterwards.
        capturing=false;
        return fileName;

    }

    private RelativeLayout containerRL;
    /**
     * Detail of the current task. It stays null until bindData parses a response successfully and
     * calls loadData.
     */
    private tagPicTaskDetaileInfo taskInfo;
    /**
     * Applies a parsed task detail to the page. Only after this runs does the container become
     * visible and the web page start loading.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void loadData(tagPicTaskDetaileInfo taskInfo){
        this.taskInfo=taskInfo;
        //提示信息弹窗
        if(!TextUtils.isEmpty(this.taskInfo.NoticeMsg)){
            showNoticeMsg(this.taskInfo.NoticeMsg);
        }
        //参考样例按钮
        if(taskInfo.DemoPic!=null&&!TextUtils.isEmpty(taskInfo.DemoPic.Src)&&taskInfo.DemoPic.High>0&&taskInfo.DemoPic.Width>0){
            // Reaching here means DemoPic has a source and a positive width and height. The source
            // must also start with http, or the button is hidden. INVISIBLE keeps the button's
            // layout space.
            if(!taskInfo.DemoPic.Src.startsWith("http")){
                exampleBtn.setVisibility(View.INVISIBLE);
            }
        } else {
            exampleBtn.setVisibility(View.INVISIBLE);
        }
        containerRL.setVisibility(View.VISIBLE);
        // The callback runs after each page result. It shows the previous-page button only while
        // the WebView has history to go back to.
        webViewWrapper.load(this, taskInfo.JTUrl_AD, new PageCallback() {
            @Override
            public void onPageResult(boolean isSuccess, String url) {
                if(webViewWrapper.canGoBack()){
                    prePageBtn.setVisibility(View.VISIBLE);
                } else {
                    prePageBtn.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void onTitleReceived(String data) {

            }
        });
    }

    /**
     * 展示提示信息弹窗
     */
    private void showNoticeMsg(String msg){
        // The dialog closes on back but not on an outside tap. Its only handled action, onConfirm,
        // cancels it.
        final TwoButtonDialog dialog = new TwoButtonDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setTitle("深度任务提示");
        dialog.setMessageHtml(msg);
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
    public void afterInitViews() {

    }

    @Override
    public void onBackPressedAction() {
        // Back first closes an open example overlay and is ignored while the shot-success overlay
        // shows. The page itself closes only when neither was showing.
        if (viewPicExample != null) {
            if (viewPicExample.hideIfShowing()) {
                return;
            }
        }
        if(viewShotSuccess!=null){
            if (viewShotSuccess.isShowing()) {
                return;
            }
        }
        closeActivity();
    }

    @Override
    public void closeActivity() {
        ActivityNavigator.finish(this);
    }

    @Override
    public void bindData() {
        //获取深度任务详细数据
        showLoadingDialog("appTaskDetail", 1);
        Map params = new HashMap<>();
        params.put("appId", appId);
        params.put("IDJT", taskId);
        params.put("type", "4");
        // On failure, only result code 10000 offers a retry dialog, which receives the request
        // task for a repeat. Other codes just dismiss the loading dialog.
        HttpClient2.post(LoginState.apiBaseUrl + "appTaskDetail", params, new HttpCallback() {
            @Override
            public void onFailure(ApiResponse apiResponse, RequestTask requestTask) {
                hideLoadingDialog();
                int code = apiResponse.getResultCode();
                if (code == 10000) {
                    AppHelper.showRetryDialog("appTaskDetail", 1, PicTaskWebShotAty.this, requestTask);
                }
            }

            @Override
            public void onSuccess(final JSONObject jsonObject) {
                hideLoadingDialog();
                tagPicTaskDetaileInfo taskInfo = JsonUtils.fromJson(jsonObject, tagPicTaskDetaileInfo.class);
                if (taskInfo != null) {
                    loadData(taskInfo);
                } else {
                    ToastHelper.getInstance().showResText(R.string.toast_error_data_analyze, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_taskpic_shotweb;
    }

    @Override
    public void initViews() {
        containerRL=findViewById(R.id.containerRL);
        RelativeLayout refresh=findViewById(R.id.refresh);
        // Hidden until bindData succeeds and loadData shows it.
        containerRL.setVisibility(View.INVISIBLE);
        ViewTitle title = findViewById(R.id.title);
        title.setActivityAndTitle(this, "深度任务详情");
        title.setTitleBgColor(LoginState.statusBarColor);
        webViewWrapper = findViewById(R.id.viewWeb);//整体webview
        exampleBtn = findViewById(R.id.example);//参考样例按钮
        Button shotBtn = findViewById(R.id.shotPic);//截图按钮
        prePageBtn = findViewById(R.id.prePage);//上一页按钮
        prePageBtn.setVisibility(View.INVISIBLE);
        exampleBtn.setOnClickListener(this);
        shotBtn.setOnClickListener(this);
        prePageBtn.setOnClickListener(this);
        refresh.setOnClickListener(this);

        webViewWrapper.setLoadingType(1);
    }
    @Override
    public void initData(Bundle savedInstanceState) {
        // A saved state takes priority over the intent, so a recreated page keeps the same task.
        // With neither, appId and taskId stay null and bindData still posts them.
        if(savedInstanceState!=null){
            appId=savedInstanceState.getString("appId");
            taskId=savedInstanceState.getString("taskId");
            Logger.logError("get savedInstanceState PicTaskWebShotAty:"+appId);
        } else {
            if (getIntent() != null) {
                appId = getIntent().getStringExtra("appId");
                taskId = getIntent().getStringExtra("taskId");
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh:
                if(webViewWrapper!=null) webViewWrapper.reload(false);
                break;
            case R.id.prePage:
                // goBackIfPossible returns true only when the WebView actually went back. The button is
                // then re-checked against the remaining history.
                if(webViewWrapper.goBackIfPossible()){
                    if(webViewWrapper.canGoBack()){
                        prePageBtn.setVisibility(View.VISIBLE);
                    } else {
                        prePageBtn.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case R.id.shotPic:
                // Rapid taps are dropped first, then any tap that arrives while a capture is
                // running.
                if (AppHelper.isRapidClick()) {
                    return;
                }
                if(capturing) return ;
                String fileName;
                // Without JTUrl_Allow, any page can be captured. With it, the current URL must
                // contain that text, otherwise a toast asks the user to follow the screenshot
                // rules.
                if(TextUtils.isEmpty(taskInfo.JTUrl_Allow)){
                    fileName = captureScreen();
                    if (!TextUtils.isEmpty(fileName)) {
                        // The overlay is built once from the task's SubmitTip and DemoPic and then
                        // reused. Each later capture only passes the new bitmap and file name
                        // through setData.
                        if(viewShotSuccess==null) {
                            viewShotSuccess = new ViewShotSuccess(this, taskInfo.SubmitTip, taskInfo.DemoPic);
                        }
                        viewShotSuccess.setData(2,bitmap,fileName,taskInfo.IDTask,
                                taskInfo.IDJT,0);
                    }
                } else {
                    String curUrl = webViewWrapper.getUrl();
                    LogUtils.debug("tag","web shot cur url=="+curUrl);
                    if(curUrl.contains(taskInfo.JTUrl_Allow)){
                        fileName = captureScreen();
                        if (!TextUtils.isEmpty(fileName)) {
                            if(viewShotSuccess==null) {
                                viewShotSuccess = new ViewShotSuccess(this, taskInfo.SubmitTip, taskInfo.DemoPic);
                            }
                            viewShotSuccess.setData(2,bitmap,fileName,taskInfo.IDTask,
                                    taskInfo.IDJT,0);
                        }
                    } else {
                        ToastHelper.getInstance().showText("请按照截图要求进行截图",Toast.LENGTH_SHORT);
                    }
                }

                break;
            case R.id.example:
                // Built once from DemoPic and reused. Each tap shows it again with the zoom-in
                // animation.
                if(viewPicExample==null){
                    viewPicExample=new ViewPicExample(this,taskInfo.DemoPic);
                }
                viewPicExample.show();
                viewPicExample.startAnimation(AnimationUtils.loadAnimation(PicTaskWebShotAty.this, R.anim.activity_zoom_in));
                break;
        }
    }
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the two ids are saved, which initData reads back on recreation. The task detail
        // itself is not stored.
        Logger.logError("onSaveInstanceState,PicTaskWebShotAty:"+appId);
        outState.putString("appId", appId);
        outState.putString("taskId", taskId);
        super.onSaveInstanceState(outState);
    }
}
