/*
 * Fetches a screenshot task's details from the server, shows them, and lets the user pick an image
 * whose decoded, rotated and compressed copy is handed to a ViewShotSuccess view. initData
 * restores appId and taskId from saved state or the intent, initViews keeps the content hidden,
 * and bindData posts the appTaskDetail request, whose success calls bindTaskDetail to fill the
 * views and attach the click listeners. Choosing a picture opens PicTaskFilterActivity with
 * request code 2, and onActivityResult turns its result into a saved file. A result that arrives
 * before the details are loaded is parked in pendingPick and replayed by bindTaskDetail.
 */
package com.fc.zhuanke.ui.aty.pic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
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
import com.fc.zhuanke.model.tagPic;
import com.fc.zhuanke.model.tagPicTaskDetaileInfo;
import com.fc.zhuanke.ui.aty.WebActivity;
import com.fc.zhuanke.ui.aty.taskmonitor.ImageFileHelper;
import com.fc.zhuanke.ui.aty.task.ViewPicExample;
import com.fc.zhuanke.ui.aty.task.ViewShotSuccess;
import com.fc.zhuanke.ui.view.ViewTitle;
import com.fc.zhuanke.utils.ActivityNavigator;
import com.fc.zhuanke.utils.AppHelper;

import sdk.common.core.app.DensityUtil;
import sdk.common.core.image.ImageCache;
import sdk.common.core.image.listener.ImageLoadCallback;
import d.a.a.log.Logger;
import app.network.HttpClient2;
import app.network.callback.HttpCallback;
import app.network.request.ApiResponse;
import app.network.request.RequestTask;
import app.toast.ToastHelper;
import sdk.common.core.util.BitmapUtils;
import app.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 说明 深度（截图）任务 选择相册图片 截图
 */
public class PicTaskGalleryAty extends ZKBaseActivity implements
        View.OnClickListener {

    /**
     * The most recently decoded pick; onActivityResult replaces it on each pick, and
     * saveScreenshot compresses whatever it holds, so it must be set before that call.
     */
    private Bitmap screenshot;
    /**
     * Stays null until a successful appTaskDetail response, and onActivityResult uses that null to
     * decide whether to defer a picker result.
     */
    private tagPicTaskDetaileInfo taskDetail;
    // A picker result that came before the details (the screen was recreated meanwhile)
    private Intent pendingPick;
    private String appId;
    private String taskId;
    private ViewShotSuccess shotSuccess;
    private TextView taskStepText;
    private ImageView iconView;
    private TextView rmbText;
    private TextView nameText;
    private ViewPicExample picExample;
    private TextView helpText;
    private TextView exampleText;
    private Button chooseButton;
    private ScrollView rootContainer;

    /**
     * Large screens (height over 1280) go through decodeFileSampled with 2, and others decode the
     * file directly. Rotation is applied only when decoding succeeded and rotation is positive, so
     * a 0 or negative angle returns the bitmap as decoded, and a failed decode returns null for
     * the caller to report.
     */
    private Bitmap decodeScreenshot(String path, int rotation) {
        Bitmap bitmap;
        if (LoginState.screenHeight > 1280) {// 大屏手机
            bitmap = BitmapUtils.decodeFileSampled(path, 2);
        } else {
            bitmap = BitmapUtils.decodeFile(path);
        }
        if (bitmap != null && rotation > 0) {
            bitmap = ImageFileHelper.rotateBitmap(rotation, bitmap);
        }
        return bitmap;
    }

    // 初始化数据
    private void bindTaskDetail(tagPicTaskDetaileInfo detail) {
        // Click listeners are attached only further down in this method, so taskDetail is always
        // set before onClick can use it; a picker result that came earlier is handled at the end.
        this.taskDetail = detail;
        // Copies the time limit, screenshot directories and the device-model match result into
        // LoginState's static fields, overwriting whatever an earlier task left there.
        LoginState.taskTimeLimit = detail.TimeLimit;
        LoginState.screenshotDirs = detail.ScreenshotsDir;
        LoginState.deviceOnLimitList = AppHelper.matchesDeviceModel(detail.limitList);
        // Reveals the content that initViews made invisible, so the user never sees empty views
        // before data arrives.
        rootContainer.setVisibility(View.VISIBLE);
        // 图标
        ImageCache.loadImage(taskDetail.Logo, iconView,
                new ImageLoadCallback() {

                    @Override
                    public void onLoadComplete(String url, View view, Bitmap bitmap) {

                        // The callback sets the bitmap itself; a failed load leaves the icon as
                        // the layout defines it.
                        iconView.setImageBitmap(bitmap);

                    }

                    @Override
                    public void onLoadFailed(String url, View view, String reason) {

                    }
                });

        // 任务名称
        nameText.setText(String.format(getResources().getString(
				R.string.pictask_taskname), taskDetail.Title));
        // 任务金币
        rmbText.setText(taskDetail.Gold);
        // 任务规则
        taskStepText.setText(Html.fromHtml(taskDetail.Content));

        chooseButton.setOnClickListener(this);
        helpText.setOnClickListener(this);
        exampleText.setOnClickListener(this);

        // 示例图片无效时不显示示例按钮
        if (taskDetail.DemoPic == null
                || TextUtils.isEmpty(taskDetail.DemoPic.Src)
                || taskDetail.DemoPic.High <= 0
                || taskDetail.DemoPic.Width <= 0
                || !taskDetail.DemoPic.Src.startsWith("http")) {
            // The example link is hidden when DemoPic is missing, its Src is empty or does not
            // start with "http", or either size is not positive; for example Width 0 with a valid
            // URL still hides it.
            exampleText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(detail.NoticeMsg)) {// 提示
            showNoticeDialog(detail.NoticeMsg);
        }

        // Replays the deferred result as a successful request-2 result; taskDetail is now set, so
        // the replay takes the normal path instead of deferring again, and the field is cleared
        // afterwards so it runs once.
        if (pendingPick != null) {
            onActivityResult(2, RESULT_OK, pendingPick);
            pendingPick = null;
        }
    }

    /**
     * A single-button dialog that outside touches cannot dismiss, though back still can; its only
     * button just cancels it.
     */
    private void showNoticeDialog(String msg) {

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

    /**
     * 读取传参
     */
    @Override
    public void initData(Bundle savedInstanceState) {

        // Saved state takes precedence over the launching intent; if neither supplies the ids they
        // stay null and are posted that way by bindData.
        if (savedInstanceState != null) {
            appId = savedInstanceState.getString("appId");
            taskId = savedInstanceState.getString("taskId");
            Logger.logError("get savedInstanceState PicTaskGalleryAty:"
                    + appId);
        } else if (getIntent() != null) {
            appId = getIntent().getStringExtra("appId");
            taskId = getIntent().getStringExtra("taskId");
        }

    }

    /**
     * 保存截屏
     */
    public String saveScreenshot() {

        // The size cap is 100 KB, raised to 200 KB on screens taller than 1280. The result is the
        // saved path, and the caller treats an empty value as a failed save.
        String filePath = ImageFileHelper.createTempFileName();
        int maxKb = 100;
        if (LoginState.screenHeight > 1280) {
            maxKb = 200;
        }
        return ImageFileHelper.saveBitmap(filePath, screenshot, maxKb);

    }

    @Override
    public void onBackPressedAction() {

        // Back first closes an open example view. While the shot-success view is showing, back is
        // consumed and the activity stays open.
        if (picExample != null && picExample.hideIfShowing()) {
            return;
        }
        if (shotSuccess != null && shotSuccess.isShowing()) {
            return;
        }
        closeActivity();
    }

    @Override
    public void closeActivity() {
        ActivityNavigator.finish(PicTaskGalleryAty.this);
    }

    /**
     * 访问网络
     */

    @Override
    public void bindData() {

        // The tag "appTaskDetail" with 2 is the same pair passed to the retry dialog on failure.
        showLoadingDialog("appTaskDetail",2);
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", appId);
        params.put("IDJT", taskId);
        params.put("type", "4");
        HttpClient2.post(LoginState.apiBaseUrl
                + "appTaskDetail", params,
				new HttpCallback() {

                    @Override
                    public void onFailure(ApiResponse response, RequestTask task) {
                        hideLoadingDialog();
                        // Only result code 10000 offers a retry. Any other failure just removes
                        // the spinner and leaves the content invisible.
                        if (response.getResultCode() == 10000) {
                            AppHelper.showRetryDialog(
                                    "appTaskDetail",2,
                                    PicTaskGalleryAty.this, task);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        hideLoadingDialog();
                        tagPicTaskDetaileInfo detail = JsonUtils.fromJson(
                                json, tagPicTaskDetaileInfo.class);
                        // A response that cannot be parsed shows a toast, and the screen stays
                        // hidden because bindTaskDetail never runs.
                        if (detail != null) {
                            bindTaskDetail(detail);
                        } else {
                            ToastHelper.getInstance().showResText(
                                    R.string.toast_error_data_analyze, Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results for request code 2, the picker started from onClick, are
        // handled; cancelled picks are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                // This happens when the activity was recreated and the picker result is delivered
                // before the new detail request completes; the intent is kept and processed later
                // by bindTaskDetail.
                if (taskDetail == null) {
                    pendingPick = data;
                    return;
                }
                String imagePath = data.getExtras().getString("path");
                // The literal string "null" in the path extra means no image was chosen, and the
                // result is then dropped without a message.
                if (!imagePath.equals("null")) {
                    int rotation = data.getExtras().getInt("rotate");
                    screenshot = decodeScreenshot(imagePath, rotation);
                    if (screenshot != null) { // 解析图片成功
                        // 压缩保存图片
                        final String savePath = saveScreenshot();
                        // A failed save keeps the decoded bitmap in screenshot but shows nothing
                        // beyond the toast.
                        if (TextUtils.isEmpty(savePath)) {
                            ToastHelper.getInstance().showText(
                                    "保存图片失败，请重新截图", Toast.LENGTH_SHORT);
                        } else {
                            // The success view is built once with the first detail's SubmitTip and
                            // DemoPic and then reused; each new pick only updates it through
                            // setData.
                            if (shotSuccess == null) {
                                shotSuccess = new ViewShotSuccess(this,
                                        taskDetail.SubmitTip,
										taskDetail.DemoPic);
                            }
                            shotSuccess.setData(3, screenshot, savePath,
                                    taskDetail.IDTask, taskDetail.IDJT, 0);
                        }
                    } else {
                        ToastHelper.getInstance().showResText(
                                R.string.get_picresource_fail, Toast.LENGTH_SHORT);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.choosePic:
                // Clears LoginState.freshProcess before leaving for the picker.
                LoginState.freshProcess = false;
                // 到相册挑选照片
                new PermissionChecker(this).check(
                        new PermissionChecker.PermissionCallback() {

                            @Override
                            public void onSuccess() {
                                // Request code 2 here must match the check in onActivityResult, or
                                // the picked image would never be processed.
                                ActivityNavigator.startForResult(PicTaskGalleryAty.this,
                                        PicTaskFilterActivity.class,
                                        2, null);
                            }

                            @Override
                            public void onDenied() {
                            }

                            @Override
                            public void onCancel() {

                            }
                        });

                break;
            case R.id.help:
                // Opens the task's HelpUrl in WebActivity under a fixed title.
                WebActivity.start(this, "如何完成深度任务", taskDetail.HelpUrl,
                        1, 1, 0);

                break;
            case R.id.example:
                // Built lazily on first tap and reused, so later taps only show it again with the
                // zoom-in animation.
                if (picExample == null) {
                    picExample = new ViewPicExample(this,
							taskDetail.DemoPic);
                }
                picExample.show();// 接下去显示图片
                picExample.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.activity_zoom_in));
                break;
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_taskpic_gallery;
    }

    /**
     * 保存当前瞬时信息
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // These two ids are all that is saved; the loaded details, the picked bitmap and any
        // parked picker result are rebuilt or lost after recreation.
        Logger.logError("onSaveInstanceState,PicTaskGalleryAty:" + appId);
        // These two ids are all that is kept; initData reads them back under the same
        // keys.
        outState.putString("appId", appId);
        outState.putString("taskId", taskId);
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化控件
     */
    @Override
    public void initViews() {
        ViewTitle title = findViewById(R.id.title);
        title.setActivityAndTitle(this, "深度任务详情");
        title.setTitleBgColor(LoginState.statusBarColor);
        rootContainer = findViewById(R.id.rootContainer);
        // Kept invisible rather than gone, so the layout keeps its space until bindTaskDetail
        // shows it.
        rootContainer.setVisibility(View.INVISIBLE);
        iconView = findViewById(R.id.icon);
        helpText = findViewById(R.id.help);
        nameText = findViewById(R.id.name);
        rmbText = findViewById(R.id.rmb);
        taskStepText = findViewById(R.id.taskStep);
        exampleText = findViewById(R.id.example);
        chooseButton = findViewById(R.id.choosePic);
        LinearLayout containerLL = findViewById(R.id.containerLL);
        // The 25dp side padding is added only when LoginState.screenWidth is at most 480.
        if (LoginState.screenWidth <= 480) {
            // The 25dp value is converted to pixels for the current density before being applied
            // to both sides.
            int padding = DensityUtil.dp2px(25.0F);
            containerLL.setPadding(padding, 0, padding, 0);
        }
    }

    @Override
    public void releaseResources() {

    }

}
