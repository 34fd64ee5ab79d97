/*
 * Shows the app-update dialog and drives the download behind it, as a single shared instance.
 * setUpdateInfo must be called before checkUpdate, which stores the activity and text metrics and
 * then decides, from the update source, the update type and the cancel history, whether to show
 * the dialog. Showing the dialog reports status 1 and starts the download at once, and the
 * listener passes progress, pause, reset, completion and errors to the dialog. Confirming reports
 * status 2 and either installs a finished package or restarts the download. Cancels of type-1
 * updates from source 2 are saved so the prompt is limited per version and per day.
 */
package com.fc.zhuanke.utils;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.tjlib.apploader.AppLoader;
import com.fc.tjlib.apploader.task.DownloadTask;
import com.fc.tjlib.apploader.listener.DownloadError;
import com.fc.tjlib.apploader.listener.DownloadListener2;
import com.fc.tjlib.base.AppContext;
import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.ui.dialog.base.DialogCallback;
import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.dialog.AppUpdateDialog;
import com.fc.zhuanke.dialog.TwoButtonDialog;
import com.fc.zhuanke.model.tagCancelData;
import com.fc.zhuanke.model.tagLoginInfor;
import com.fc.zhuanke.webview.onelogin.OneLoginManager;
import com.google.gson.Gson;

import app.message.MessageDispatcher;
import app.network.HttpClient2;
import app.util.JsonUtils;
import app.util.LogUtils;
import app.util.SpHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

//检查新版本，下载新版本，显示升级弹层
public class UpdateManager {
    /**
     * Replaced on each checkUpdate call; the dialogs and the browser intent use whichever activity
     * was passed last.
     */
    private ZKBaseActivity activity;
    private AppUpdateDialog updateDialog;
    /**
     * Created once and then reused, so addListener and removeListener on AppLoader always receive
     * the same object.
     */
    private UpdateDownloadListener downloadListener;
    /**
     * A value of 2 selects the gated path in checkUpdate and the cancel recording in the dialog;
     * other values show the dialog whenever an apkUrl is present.
     */
    private int updateSource;//升级来源
    private tagLoginInfor.tagUpdate updateInfo;//升级信息
    private static UpdateManager instance;//单例
    private int lineCount;//更新说明的行数
    private int lineHeight;//更新说明的行高
    /**
     * The listener is registered before addTask and resumeDownload, so events raised from those
     * calls can reach the dialog.
     */
    private void startDownload(){
        // apkUrl has already been checked as non-empty by checkUpdate before the dialog could
        // reach this point.
        DownloadTask task = new DownloadTask(updateInfo.apkUrl);
        task.setPackageName(activity.getPackageName());
        task.setVerify(true);//开启校验下载
        AppLoader.addListener(downloadListener);
        AppLoader.addTask(task);
        AppLoader.resumeDownload(updateInfo.apkUrl);
    }

    //是否显示更新 版本号一致时，已取消次数小于提醒次数且今天未取消过才显示
    private boolean shouldShowUpdate(String newVersion, int tipNum) {
        // With no version name there is nothing to match against the saved record, so the prompt
        // is shown.
        if (TextUtils.isEmpty(newVersion)) {
            return true;
        }
        String configStr = SpHelper.getDefault().getString("cancelNewVersion", "");
        if (!TextUtils.isEmpty(configStr)) {
            tagCancelData data = JsonUtils.fromJson(configStr, tagCancelData.class);
            if (data != null) {
                // For the saved version, hasCancelTimes 1 with TipNum 3 shows the prompt only if
                // the last cancel was on an earlier day; once hasCancelTimes reaches 3, the prompt
                // no longer shows for that version.
                if (newVersion.equals(data.recordVersion)) {
                    if (data.hasCancelTimes >= tipNum) {
                        return false;
                    }
                    String recordDate = TimeUtil.format(data.recordTime,"yyyy-MM-dd");
                    long nowTime = System.currentTimeMillis() / 1000;
                    String nowTimeStr = TimeUtil.format(nowTime,"yyyy-MM-dd");
                    return !nowTimeStr.equals(recordDate);
                }
                // A record for a different version is cleared, so counting starts again for the
                // new one.
                SpHelper.getDefault().putString("cancelNewVersion", "");//删除
            }else{
                // A record that cannot be parsed is cleared as well, and the prompt is shown.
                SpHelper.getDefault().putString("cancelNewVersion", "");//删除
            }
        }
        return true;
    }

    /**
     * 加入单例
     */
    private UpdateManager(){

    }

    /**
     * 单例
     */
    public static UpdateManager getInstance() {
       // The lock is taken only while the instance is still null, so later calls return without
       // synchronizing.
       if (instance == null) {
           synchronized (UpdateManager.class){
               if (instance == null) {
                   instance = new UpdateManager();
               }
           }
       }
       return instance;
    }

    private void dismissDialog(){
        // The listener is removed first, so download events stop reaching the dialog once it is
        // cancelled.
        AppLoader.removeListener(downloadListener);
        if (updateDialog != null){
            updateDialog.cancel();
        }
    }

    private class UpdateDownloadListener implements DownloadListener2 {
        @Override
        public void onDownloadStart(DownloadTask task) {
            // Start and connecting report fixed values of 5 and 10, and onProgress only reports
            // above 10, so the shown progress does not drop back after connecting.
            updateProgress(5,"5%");
        }

        @Override
        public void onConnecting(DownloadTask task) {
            updateProgress(10,"10%");
        }

        @Override
        public void onDownloadReset(DownloadTask task) {
            if (updateDialog != null){
                updateDialog.onDownloadCancelled(task);
            }
        }

        @Override
        public void onDownloadComplete(DownloadTask task, boolean success) {
            if (updateDialog != null){
                updateDialog.onDownloadComplete(task);
            }
        }

        @Override
        public void onProgress(DownloadTask task, long totalSize, long currentSize) {
            float percent = currentSize * 100f / totalSize;
            int percentInt = (int) percent;
            // For example, 3 of 20 bytes gives 15.0, shown as "15.0%" with integer progress 15; 1
            // of 20 gives 5 and is not reported.
            if (percentInt > 10){
                String percentText = String.format(Locale.getDefault(), "%.1f", percent);
                LogUtils.log("tag","percent=="+percentText);
                updateProgress(percentInt,percentText+"%");
            }
        }

        @Override
        public void onError(DownloadTask task, DownloadError error) {
            // An error cancels the update dialog and unregisters the listener before the failure
            // dialog offers a download through the browser.
            dismissDialog();
            //显示升级失败弹窗
            showUpgradeFailDialog();
        }

        @Override
        public void onInstalling(DownloadTask task) {
            Toast.makeText(AppContext.getContext(),"\u5e94\u7528\u5df2\u901a\u8fc7\u5b89\u5168\u68c0\u6d4b\uff0c\u8bf7\u653e\u5fc3\u5b89\u88c5",Toast.LENGTH_LONG).show();
            // For updateType 0 the dialog stays open during installation; for any other type it is
            // dismissed.
            if (updateInfo.updateType != 0) {
                dismissDialog();
            }
        }

        @Override
        public void onDownloadPaused(DownloadTask task) {
            if (updateDialog != null){
                updateDialog.onDownloadPaused(task);
            }
        }
    }

    //升级失败，显示弹窗
    private void showUpgradeFailDialog() {
        TwoButtonDialog dialog = new TwoButtonDialog(activity);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("\u5347\u7ea7\u5931\u8d25");
        dialog.setMessage("\u76d1\u6d4b\u60a8\u5f53\u524d\u7f51\u7edc\u65e0\u6cd5\u81ea\u52a8\u5347\u7ea7\uff0c\u5efa\u8bae\u60a8\u624b\u52a8\u4e0b\u8f7d\u5b89\u88c5\u6700\u65b0\u7248\u672c");
        dialog.setMode(1);
        dialog.setSingleText("\u597d\u7684");
        dialog.setSingleTextColor(activity.getResources().getColor(R.color.purple_6447b5));
        dialog.setListener(new DialogCallback() {
            @Override
            public void onCancel() {
                dialog.cancel();
            }

            @Override
            public void onConfirm() {
               // Confirming opens apkUrl in whichever app handles ACTION_VIEW for that URI.
               dialog.cancel();
               //跳转浏览器下载最新版本应用
               Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.apkUrl));
               activity.startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Cancelling the saved version again on a later day increments hasCancelTimes and moves
     * recordTime to now; a second cancel on the same day changes nothing.
     */
    private void saveCancelledVersion(String versionName){//保存取消新版本
        if (TextUtils.isEmpty(versionName)){
            return;
        }
        String configStr = SpHelper.getDefault().getString("cancelNewVersion", "");
        tagCancelData cancelData = null;
        if (!TextUtils.isEmpty(configStr)) {
            cancelData = JsonUtils.fromJson(configStr, tagCancelData.class);
            if (cancelData != null) {
                if (versionName.equals(cancelData.recordVersion)) {
                    String recordDate = TimeUtil.format(cancelData.recordTime, "yyyy-MM-dd");
                    long nowTime = System.currentTimeMillis() / 1000;
                    String nowTimeStr = TimeUtil.format(nowTime, "yyyy-MM-dd");
                    if (nowTimeStr.equals(recordDate)) {
                        return;
                    }
                    cancelData.hasCancelTimes++;
                    cancelData.recordTime = System.currentTimeMillis() / 1000;
                }
            }
        }
        // A fresh record with count 1 is created only when nothing was stored or the stored text
        // could not be parsed.
        if (cancelData == null) {
            cancelData = new tagCancelData();
            cancelData.recordVersion = versionName;
            cancelData.recordTime = System.currentTimeMillis() / 1000;
            cancelData.hasCancelTimes = 1;
        }
        Gson gson = new Gson();
        String cancelDataStr = gson.toJson(cancelData);
        SpHelper.getDefault().putString("cancelNewVersion", cancelDataStr);
    }

    private void showUpdateDialog(){
        // Each showing of the dialog is reported with status 1 before the dialog is built.
        reportUpdateStatus(updateInfo.updateType,1);//记录弹出次数
        updateDialog = new AppUpdateDialog(activity);
        updateDialog.setCanceledOnTouchOutside(false);
        // Back presses and outside touches cannot close it, so it closes only through its
        // listener's confirm and cancel handling.
        updateDialog.setCancelable(false);
        updateDialog.setUpdateInfo(updateInfo,lineCount,lineHeight);
        updateDialog.setListener(new DialogCallback() {
            @Override
            public void onConfirm() {
                startUpdate();
            }

            @Override
            public void onCancel() {
                dismissDialog();
                // Only a cancelled type-1 update from source 2 is recorded for shouldShowUpdate.
                // Resetting loginWaitingForUpdate from 1 to 0 sends message 20 once.
                if (updateInfo.updateType == 1 && updateSource == 2) {
                    saveCancelledVersion(updateInfo.versionName);
                    if (LoginState.loginWaitingForUpdate == 1){
                        LoginState.loginWaitingForUpdate = 0;
                        MessageDispatcher.getInstance().sendEmpty(20);
                    }
                }
            }
        });
        updateDialog.show();
        // The download starts as soon as the dialog is shown, before the user confirms;
        // startDownload registers the listener before adding the task.
        startDownload();
    }

    /**
     * 点击升级后续处理
     */
    private void startUpdate() {
        reportUpdateStatus(updateInfo.updateType,2);//记录确认升级次数
        int state = AppLoader.getStatus(updateInfo.apkUrl);
        // Status 6 or 7 leads to install; any other status from AppLoader starts the download.
        if (state == 6 || state == 7){
            AppLoader.install(updateInfo.apkUrl);
        }else {
            AppLoader.startDownload(updateInfo.apkUrl);
        }
    }

    public void checkUpdate(ZKBaseActivity activity,int lineCount,int lineHeight){
        // The listener is created first, so it exists before any dialog starts a download or
        // registers it.
        ensureDownloadListener();
        this.activity = activity;
        this.lineCount = lineCount;
        this.lineHeight = lineHeight;
        // Without updateInfo or an apkUrl nothing is shown, although the activity and metrics are
        // still stored.
        if (updateInfo != null && !TextUtils.isEmpty(updateInfo.apkUrl)) {
            if (updateSource == 2) {
                // From source 2, only updateType 1 prompts, and only when shouldShowUpdate allows
                // it; the one-login page is closed first if it is alive.
                if (updateInfo.updateType == 1 && shouldShowUpdate(updateInfo.versionName, updateInfo.TipNum)) {
                    if (OneLoginManager.getInstance().isAuthActivityAlive()) {
                        OneLoginManager.getInstance().dismissAll();//关闭一键登录页面
                    }
                    showUpdateDialog();
                }
            } else {
                // Any other source shows the dialog without checking the type or the cancel
                // history.
                showUpdateDialog();
            }
        }
    }

    private void ensureDownloadListener() {
        if (downloadListener == null){
            downloadListener = new UpdateDownloadListener();
        }
    }

    public  boolean isDialogShowing(){
        return updateDialog != null && updateDialog.isShowing();
    }

    public void reportUpdateStatus(int type, int status) {
        Map params = new HashMap<>();
        params.put("Type",""+type);
        params.put("Status",""+status);
        // A null callback is passed, so the response to this report is ignored.
        HttpClient2.post(LoginState.apiBaseUrl + "verUpdateCount",params,null);
    }

    /**
     * 设置升级信息
     */
    public void setUpdateInfo(tagLoginInfor.tagUpdate updateInfo,int updateSource) {
        this.updateInfo = updateInfo;
        this.updateSource = updateSource;
    }

    /**
     * 更新下载进度
     */
    public void updateProgress(int progressInt,String progress){
        // Progress is dropped when no dialog has been created yet.
        if (updateDialog != null){
            updateDialog.onDownloadProgress(progressInt,progress);
        }
    }
}
