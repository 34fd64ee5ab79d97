/*
 * Shows the detail of a screenshot task and lets the user pick a screenshot and submit it.
 * bindData posts IDTask and type 2 to appTaskDetail; on success showTaskInfo fills the views,
 * copies limits into LoginState and attaches the click handlers. The choose button opens
 * PicTaskFilterActivity with request code 2. onActivityResult then decodes and rotates the picked
 * file, saves a size-limited copy and passes both to a ViewShotSuccess popup. appId survives
 * recreation through saved state, and message 22222 starts the front service through AppHelper
 * once the app name is known.
 */
package com.fc.zhuanke.ui.aty.task;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.common.dialog.PermissionChecker;
import com.fc.zhuanke.ui.dialog.base.DialogCallback;
import com.fc.zhuanke.dialog.TwoButtonDialog;
import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.model.tagHighTaskDetaileInfo;
import com.fc.zhuanke.ui.aty.WebActivity;
import com.fc.zhuanke.ui.aty.taskmonitor.ImageFileHelper;
import com.fc.zhuanke.ui.aty.pic.PicTaskFilterActivity;
import com.fc.zhuanke.ui.view.ViewTitle;
import com.fc.zhuanke.utils.ActivityNavigator;
import com.fc.zhuanke.utils.AppHelper;
import com.fc.zhuanke.webview.util.TaskJumpHelper;

import sdk.common.core.app.DensityUtil;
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
import sdk.common.core.util.BitmapUtils;
import app.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HighPicTaskGalleryAty extends ZKBaseActivity implements View.OnClickListener, MessageListener {
    private String appId;
    private TextView exampleView;
    private TextView stepView;
    private TextView rmbView;
    private TextView nameView;
    private ImageView iconView;
    private TextView helpView;
    private Button choosePicButton;
    private ViewTitle titleBar;
    private ScrollView scrollRoot;
    private LinearLayout containerLayout;
    /**
     * Null until the detail request succeeds; onActivityResult and onMessage check it before they
     * use it.
     */
    private tagHighTaskDetaileInfo taskInfo;
    private ViewPicExample examplePopup;



    /**
     * Path of the size-limited copy written by saveShotPicture. It is kept so that showTaskInfo
     * can build the popup when the picture arrived before the detail.
     */
    private String savedPicPath;
    private ViewShotSuccess successPopup;
    /**
     * The decoded picture, possibly downsampled and rotated, that saveShotPicture writes out and
     * the popup receives.
     */
    private Bitmap shotBitmap;
    private boolean frontServiceStarted;

    private void showTaskInfo(tagHighTaskDetaileInfo taskInfo){
        this.taskInfo = taskInfo;

        // These static LoginState fields are shared, and every detail shown overwrites them, so
        // they hold the values of the last task loaded.
        LoginState.taskTimeLimit = taskInfo.TimeLimit;
        LoginState.screenshotDirs = taskInfo.ScreenshotsDir;
        LoginState.deviceOnLimitList = AppHelper.matchesDeviceModel(taskInfo.limitList);

        // initViews left the content invisible; it is shown here, once there is data to put in it.
        scrollRoot.setVisibility(View.VISIBLE);
        ImageCache.loadImage(this.taskInfo.Logo, iconView, new ImageLoadCallback() {
            @Override
            public void onLoadComplete(String imagePath, View container, Bitmap loadedBitmap) {
                iconView.setImageBitmap(loadedBitmap);
            }

            @Override
            public void onLoadFailed(String imagePath, View container, String error) {

            }
        });
        nameView.setText(String.format(getResources().getString(R.string.pictask_taskname), this.taskInfo.Title));
        rmbView.setText(this.taskInfo.Gold);
        stepView.setText(Html.fromHtml(this.taskInfo.Content));
        // Click handlers are attached only here, so a help, example or choose click always finds
        // taskInfo set.
        choosePicButton.setOnClickListener(this);
        helpView.setOnClickListener(this);
        exampleView.setOnClickListener(this);

        // The example link stays visible only for a demo picture with an http source and positive
        // height and width; for example, a Width of 0 or a source that does not start with http
        // hides it.
        if (taskInfo.DemoPic == null || TextUtils.isEmpty(taskInfo.DemoPic.Src) ||
                taskInfo.DemoPic.High <= 0 || taskInfo.DemoPic.Width <= 0 || !taskInfo.DemoPic.Src.startsWith("http") ) {
            exampleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(taskInfo.NoticeMsg)){
            showNoticeDialog(taskInfo.NoticeMsg);
        }

        // A picture picked while the detail was loading (after a recreation) is shown now.
        if (successPopup == null && !TextUtils.isEmpty(savedPicPath)){
            successPopup = new ViewShotSuccess(this, taskInfo.SubmitTip,taskInfo.DemoPic);
            successPopup.setData(5, shotBitmap, savedPicPath,taskInfo.IDTask, taskInfo.IDJT,0);
        }
    }

    private void showNoticeDialog(String noticeMsg){
        TwoButtonDialog dialog = new TwoButtonDialog(this);
        // Touching outside does not close the dialog, but the back key does.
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

    /**
     * Above a screenHeight of 1280 the file is decoded with a sample factor of 2. Rotation is
     * skipped when decoding returned null or rotate is 0 or less.
     */
    private Bitmap loadShotBitmap(String path,int rotate){
        Bitmap bitmap;
        if (LoginState.screenHeight > 1280) {
            bitmap = BitmapUtils.decodeFileSampled(path, 2);
        } else {
            bitmap = BitmapUtils.decodeFile(path);
        }

        if (bitmap != null && rotate > 0){
            bitmap = ImageFileHelper.rotateBitmap(rotate, bitmap);
        }
        return bitmap;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Saved state takes precedence over the intent, so a recreated activity keeps the appId it
        // had before.
        if (savedInstanceState != null){
            appId = savedInstanceState.getString("appId");
            Logger.log(Log.DEBUG, "get savedInstanceState HighPicTaskGalleryAty:" + appId);
        } else if (getIntent() != null){
            appId = getIntent().getStringExtra("appId");
        }
    }

    /**
     * Uses the same screenHeight threshold as loadShotBitmap to pick the KB limit passed to saveBitmap.
     * The caller treats an empty or null result as a failed save.
     */
    public String saveShotPicture(){
        String path = ImageFileHelper.createTempFileName();
        // For example, a screenHeight of 1920 raises the limit to 200, while exactly 1280 keeps
        // 100.
        int maxSizeKb = 100;
        if (LoginState.screenHeight > 1280) {
            maxSizeKb = 200;
        }
        return ImageFileHelper.saveBitmap(path, shotBitmap, maxSizeKb);
    }

    @Override
    public void releaseResources() {

        // Undoes the addListener call in initViews and stops the service that onMessage may have
        // started.
        MessageDispatcher.getInstance().removeListener(this);
        AppHelper.stopFrontService(this);
    }

    @Override
    public void onBackPressedAction() {
        // Back first closes an open example popup. While the success popup is showing, back does
        // nothing. Only in the remaining case does the give-up dialog appear.
        if (examplePopup != null && examplePopup.hideIfShowing()){
            return;
        }

        if (successPopup != null && successPopup.isShowing()){
            return;
        }

        showGiveUpDialog(appId);
    }

    @Override
    public void closeActivity() {
        ActivityNavigator.finish(HighPicTaskGalleryAty.this);
    }

    @Override
    public void bindData() {
        // The tag and code 2 here match those passed to the retry dialog on failure.
        showLoadingDialog("appTaskDetail", 2);
        Map<String, String> params = new HashMap<String,String>();
        params.put("IDTask",appId);
        params.put("type",2 + "");
        HttpClient2.post(LoginState.apiBaseUrl + "appTaskDetail", params, new HttpCallback() {
            @Override
            public void onFailure(ApiResponse response, RequestTask task) {
                hideLoadingDialog();
                // Result code 10000 offers a retry dialog that receives the same RequestTask. Any
                // other failure records result 0 with TaskJumpHelper and closes the screen.
                if (response.getResultCode() == 10000) {
                    AppHelper.showRetryDialog("appTaskDetail", 2, HighPicTaskGalleryAty.this, task);
                } else {
                    TaskJumpHelper.getInstance().setResult(0);
                    closeActivity();
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                hideLoadingDialog();
                tagHighTaskDetaileInfo info = JsonUtils.fromJson(result, tagHighTaskDetaileInfo.class);
                // When parsing fails, only a toast is shown and the content stays invisible.
                if (info != null){
                    showTaskInfo(info);
                }else{
                    ToastHelper.getInstance().showResText(R.string.toast_error_data_analyze, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void onMessage(int what, int arg1, int arg2, Object obj) {
        // Starts the front service at most once per activity, and only after task info with an app
        // name has loaded. Earlier messages return before frontServiceStarted is set, so a later one can
        // still start it.
        if (what == 22222){
            if (frontServiceStarted){
                return;
            }
            if (taskInfo == null || TextUtils.isEmpty(taskInfo.AppName)){
                return;
            }
            frontServiceStarted = true;
            AppHelper.startFrontService(this, 1, taskInfo.AppName, taskInfo.Logo);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 is handled, the one the choose button uses; cancelled results are
        // ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    Bundle bundle = data.getExtras();
                    String path = bundle.getString("path");
                    // getInt returns 0 when the extra is missing, and loadShotBitmap then skips
                    // rotation.
                    int rotateAngle = bundle.getInt("rotate");
                    // The literal string "null" as path marks a result without a picture, and
                    // nothing is done for it.
                    if (!path.equals("null")) {
                        // Decoding, rotating and saving all run here, in this callback on the main
                        // thread, before the popup is updated.
                        shotBitmap = loadShotBitmap(path, rotateAngle);
                        if (shotBitmap == null){
                            ToastHelper.getInstance().showResText(R.string.get_picresource_fail, Toast.LENGTH_SHORT);
                            return;
                        }

                        // The copy is saved before the taskInfo check, so the path is ready for
                        // showTaskInfo if the detail arrives later.
                        savedPicPath = saveShotPicture();
                        if (TextUtils.isEmpty(savedPicPath)){
                            ToastHelper.getInstance().showText("保存图片失败，请重新截图", Toast.LENGTH_SHORT);
                            return;

                        }

                        // After a recreation the detail may still be loading; showTaskInfo shows
                        // the picture once it is back.
                        if (taskInfo == null){
                            return;
                        }
                        // The popup is built once with the first SubmitTip and DemoPic and then
                        // reused. Only setData receives the new bitmap and path.
                        if (successPopup == null){
                            successPopup = new ViewShotSuccess(this, taskInfo.SubmitTip,taskInfo.DemoPic);
                        }
                        successPopup.setData(5, shotBitmap, savedPicPath,taskInfo.IDTask, taskInfo.IDJT,0);
                    }
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        int itemId = v.getId();
        switch (itemId){
            case R.id.help:
                WebActivity.start(HighPicTaskGalleryAty.this, "如何完成应用任务", taskInfo.HelpUrl, 1, 1,0);
                break;
            case R.id.example:
                // Built on the first click from the current DemoPic and reused on every later
                // click.
                if (examplePopup == null){
                    examplePopup = new ViewPicExample(this,  taskInfo.DemoPic);
                }
                examplePopup.show();
                examplePopup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_zoom_in));
                break;
            case R.id.choosePic:
                // Cleared before the permission check, whatever its outcome.
                LoginState.freshProcess = false;
                new PermissionChecker(this).check(new PermissionChecker.PermissionCallback() {
                            @Override
                            public void onSuccess() {
                                // Request code 2 is the one onActivityResult handles; denial or
                                // cancel does nothing.
                                ActivityNavigator.startForResult(HighPicTaskGalleryAty.this, PicTaskFilterActivity.class, 2, null);
                            }

                            @Override
                            public void onDenied() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        Logger.log(Log.DEBUG, "onSaveInstanceState,HighPicTaskGalleryAty:" + appId);
        // Lets initData restore appId when the activity is recreated.
        outState.putString("appId", appId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initViews() {
        // Registered here and removed in releaseResources.
        MessageDispatcher.getInstance().addListener(this);
        // The title bar's back text reads as giving up, which matches what onBackPressedAction
        // offers.
        titleBar = findViewById(R.id.title);
        titleBar.setActivityAndTitle(this, "应用任务详情");
        titleBar.setBackText("放弃");
        titleBar.setTitleBgColor(LoginState.statusBarColor);


        scrollRoot = findViewById(R.id.rootContainer);
        // Stays hidden until showTaskInfo has data, so a failed parse leaves it hidden.
        scrollRoot.setVisibility(View.INVISIBLE);

        iconView = findViewById(R.id.icon);
        helpView = findViewById(R.id.help);
        nameView = findViewById(R.id.name);
        rmbView = findViewById(R.id.rmb);
        stepView = findViewById(R.id.taskStep);
        exampleView = findViewById(R.id.example);
        choosePicButton = findViewById(R.id.choosePic);

        containerLayout = findViewById(R.id.containerLL);

        // At a screenWidth of 480 or below, 25dp of horizontal padding is added.
        if (LoginState.screenWidth <= 480) {
            int padding = DensityUtil.dp2px(25.0F);
            containerLayout.setPadding(padding, 0, padding, 0);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_taskpic_gallery;
    }
}
