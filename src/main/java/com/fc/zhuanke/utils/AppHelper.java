/*
 * Static helpers that the app's screens and services call for download and install housekeeping,
 * toasts and dialogs, bitmap decoding and scaling, device and package queries, and task-status
 * reporting. The helpers share little state: a static click timestamp, preference keys
 * ("deleteApk", "game_report_<appId>", "picmonitor_<pkg>"), and the HoldInstall part of
 * LoginState's login info. That login info feeds preloadHoldPic, getHoldInstallBitmap and
 * showHoldInstallDialog. getHoldInstallBitmap returns null while the picture is not in ImageCache
 * and starts its download, so a later call may get the bitmap. Most helpers catch their own
 * exceptions and return 0, false or null instead of throwing.
 */
package com.fc.zhuanke.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.tjlib.apploader.listener.DownloadError;
import com.fc.tjlib.base.BaseActivity;
import com.fc.tjlib.base.BaseApplication;
import com.fc.tjlib.base.AppContext;
import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.model.tagPicTaskDetaileInfo;
import com.fc.zhuanke.ui.aty.task.FrontService;
import com.fc.zhuanke.ui.aty.taskmonitor.TaskListManager;
import com.fc.zhuanke.ui.dialog.base.DialogCallback;
import com.fc.zhuanke.dialog.InstallTipDialog;
import com.fc.zhuanke.dialog.NetworkTimeoutDialog;
import com.fc.zhuanke.dialog.TwoButtonDialog;

import app.network.HttpClient2;
import app.network.callback.HttpCallback;
import app.network.request.ApiResponse;
import app.network.request.RequestTask;
import sdk.common.core.image.ImageCache;
import app.util.SignatureUtils;
import app.util.SpHelper;
import app.toast.ToastHelper;
import sdk.common.core.app.AppUtils;
import sdk.common.core.app.CipherUtils;
import sdk.common.core.app.DensityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * app util
 */

public class AppHelper {
    /**
     * Time in milliseconds of the last click that isRapidClick accepted. It is static, so every
     * caller in the process shares one debounce window.
     */
    private static long lastClickTime;

    /**
     * 停止常驻后台服务
     */
    public static void stopFrontService(BaseActivity activity){
        // The intent names the same FrontService component that startFrontService starts, so this
        // stops that service whatever extras it was started with.
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(activity.getApplicationContext(), FrontService.class);
        activity.stopService(serviceIntent);
    }
    public static boolean copyToClipboard(String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) AppContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip is labelled "url" whatever the text holds. Any exception, such as a missing
            // clipboard service, makes this return false instead of throwing.
            ClipData clipData = ClipData.newPlainText("url", text);
            clipboard.setPrimaryClip(clipData);
            return true;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Builds a map from package name to the Base64 of the app's trimmed label. Only packages
     * without FLAG_SYSTEM reach the put, because the inner check requires that whatever the
     * launch-intent test gives.
     */
    public static HashMap<String, String> getUserAppLabels(Context context) {
        HashMap<String, String> appLabels = new HashMap<>();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pkgs = pm.getInstalledPackages(0);
        for (int index = 0; index < pkgs.size(); index++) {
            PackageInfo info = pkgs.get(index);
            // 过滤后台应用
            if ((pm.getLaunchIntentForPackage(info.applicationInfo.packageName) != null)
                    || ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    String name = (info.applicationInfo.loadLabel(pm)).toString().trim();
                    byte[] buf;
                    String base64Name = "";
                    if (!TextUtils.isEmpty(name)) {
                        try {
                            // getBytes() uses the platform default charset, and NO_WRAP keeps the
                            // Base64 on one line. An empty label stays as "" in the map.
                            buf = Base64.encode(name.getBytes(), Base64.NO_WRAP);
                            base64Name = new String (buf, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    appLabels.put(info.applicationInfo.packageName, base64Name);
                }
            }
        }
        return appLabels;
    }

    /**
     * show download error
     * @param activity
     * @param downloadError 下载出错信息
     */
    public static void showDownloadError(ZKBaseActivity activity, DownloadError downloadError) {
        // 错误类型8不提示
        if (downloadError != null && downloadError.getErrorType() != 8) {
            // Types 9 and 4 get the blocking dialog. Type 3 and any type not listed get a toast
            // that ends with "_type_detail". Type 2 toasts only for details 22 and 23; any other
            // detail shows nothing. A null error or type 8 also shows nothing.
            if (downloadError.getErrorType() == 9
                    || downloadError.getErrorType() == 4) {
                showDownloadFailedDialog(activity);
            }
            // 下载地址不可用
            else if (downloadError.getErrorType() == 3) {
                String message = "下载地址不可用";
                message += ("_" + downloadError.getErrorType() + "_" + downloadError.getErrorDetail());
                ToastHelper.getInstance().showText(message, Toast.LENGTH_SHORT);
            } else if (downloadError.getErrorType() == 2) {
                if (downloadError.getErrorDetail() == 22) {
                    //存储空间不足
                    ToastHelper.getInstance().showText("存储空间不足", Toast.LENGTH_SHORT);
                } else if (downloadError.getErrorDetail() == 23) {
                    // 没有读写权限
                    ToastHelper.getInstance().showText("无读写存储权限", Toast.LENGTH_SHORT);
                }
            } else {
                ToastHelper.getInstance().showText("下载失败，错误码：" + downloadError.getErrorType() + "_" + downloadError.getErrorDetail(), Toast.LENGTH_SHORT);
            }
        }
    }
    /**
     * Returns 0 (fully transparent black) for an empty or unparsable string, so callers can't tell
     * a bad value from an explicit "#00000000".
     */
    public static int parseColorSafe(String colorStr) {
        int color = 0;
        try {
            if (!TextUtils.isEmpty(colorStr)) {
                color = Color.parseColor(colorStr);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return color;
    }

    /**
     * A valid colorStr wins; an empty or invalid one falls through to parsing fallbackColor, which
     * is outside the try.
     */
    public static int parseColorWithFallback(String colorStr, String fallbackColor) {
        try {
            if (!TextUtils.isEmpty(colorStr)) {
                return Color.parseColor(colorStr);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return Color.parseColor(fallbackColor);
    }

    /**
     * Deletes the APK at savePath only when the package is now installed and the "deleteApk"
     * preference is on, which it is by default.
     */
    public static void deleteApkAfterInstall(String appName, String packageName, String savePath) {
        if (!TextUtils.isEmpty(packageName)
                && AppUtils.isAppInstalled(packageName)
                && SpHelper.getDefault().getBoolean("deleteApk", true)) {
            File file = new File(savePath);
            if (file.exists()) {
                // The size is read before the delete, since it can't be measured afterwards. For
                // example 5,242,880 bytes gives "5.0" in the toast.
                String savedSize = String.format(Locale.getDefault(), "%.1f", getFileSize(file) / 1024f / 1024f);
                file.delete();
                String message = "已删除《" + appName + "》APK安装包，";
                message += ("节省 " + savedSize + " M空间");
                ToastHelper.getInstance().showText(message, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 接口没带过来资源,则自己去点图片
     */
    public static void preloadHoldPic() {
        // Downloads the HoldInstall picture only when login info carries a non-empty Pic URL that
        // ImageCache doesn't already hold, so repeated calls don't refetch it.
        if (LoginState.getLoginInfo() != null
                && LoginState.getLoginInfo().HoldInstall != null
                && !TextUtils.isEmpty(LoginState.getLoginInfo().HoldInstall.Pic)
                && !ImageCache.exists(LoginState.getLoginInfo().HoldInstall.Pic)) {
            ImageCache.download(LoginState.getLoginInfo().HoldInstall.Pic);
        }
    }

    /**
     * 获取第一次安装的时间戳
     * @param context
     * @param packageName
     * @return
     */
    @SuppressLint("NewApi")
    public static long getFirstInstallTime(Context context,
                                           String packageName) {
        // Returns 0 when the package isn't installed, because getPackageInfo then throws
        // NameNotFoundException.
        try {
            android.content.pm.PackageInfo packageInfo = context
                    .getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo.firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Decodes in two passes. The first pass has inJustDecodeBounds set, so it reads only the size
     * and returns no pixels. The second pass decodes with the chosen sample size.
     */
    public static Bitmap decodeSampledBitmap(Uri uri, int reqWidth) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            ContentResolver resolver = BaseApplication.getInstance().getContentResolver();
            InputStream inputStream = resolver.openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            int width = options.outWidth;

            if(width > reqWidth && reqWidth > 0) // 如果当前值大于期望值，则采样
            {
                // Integer division: width 3000 and reqWidth 1080 give inSampleSize 2. A reqWidth
                // of 0 or less, or an image no wider than it, decodes at full size.
                options.inSampleSize = width / reqWidth;
            }
            options.inJustDecodeBounds = false; // 计算好压缩比例后，这次可以去加载原图了
            options.inPreferredConfig = Bitmap.Config.RGB_565; // 降低图片从ARGB888到RGB565
            options.inPurgeable = true; // 同时设置才会有效
            options.inInputShareable = true; // 当系统内存不够时候图片自动被回收
            //关闭重新打开流
            inputStream.close();
            // The first decode consumed the stream, so the URI is opened again for the real
            // decode. try-with-resources closes this second stream.
            try (InputStream sampled = resolver.openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(sampled, null, options);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    /**
     * Reports the size through FileInputStream.available(), which for a local file is the
     * remaining bytes, as an int. Returns 0 if the file can't be opened.
     */
    public static int getFileSize(File file) {
        int size = 0;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            size = fis.available();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    /**
     * Returns the cached HoldInstall picture. If it isn't cached, this starts the download and
     * returns null, so a later call can get the bitmap.
     */
    public static Bitmap getHoldInstallBitmap() {
        if (LoginState.getLoginInfo() != null
                && LoginState.getLoginInfo().HoldInstall != null
                && !TextUtils.isEmpty(LoginState.getLoginInfo().HoldInstall.Pic)) {
            // 内存已缓存
            Bitmap bitmap = ImageCache.load(LoginState.getLoginInfo().HoldInstall.Pic);
            if (bitmap != null) {
                return bitmap;
            } else {
                preloadHoldPic();
            }
        }
        return null;
    }

    /**
     * 下载进度文字
     * @param hasRead 已读取大小
     * @param total 总大小
     * @return 如 下载中 2.5MB/10.2MB
     */
    public static String buildDownloadProgressText(long hasRead, long total) {
        String str;
        if (total > 0) {
            // hasRead 2,621,440 and total 10,695,475 give "2.5MB/10.2MB". String.format without a
            // Locale uses the device's decimal separator.
            str = "下载中 " + String.format("%.1f", hasRead / 1024f / 1024f) + "MB/"
                    + String.format("%.1f", total / 1024f / 1024f) + "MB";
        } else {
            // A total of 0 or less means the size is unknown, so only the downloaded amount is
            // shown.
            str = "下载中 " + "已下载" + String.format("%.1f", hasRead / 1024f / 1024f) + "MB";
        }
        return str;
    }

    /**
     * 等比例压缩图片
     * @param image
     * @param maxSize
     * @return
     */
    public static Bitmap scaleBitmap(Bitmap image, long maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        long targetWidth = maxSize;
        // Height keeps the aspect ratio in long arithmetic: 2000x1500 with maxSize 1000 gives 750,
        // so both scale factors are 0.5.
        long targetHeight = (height * targetWidth / width);

        // Images no wider than maxSize are returned unchanged as the same instance. Otherwise a
        // scaled copy is made without filtering.
        if (width > maxSize) {
            Matrix matrix = new Matrix();
            matrix.postScale((float) targetWidth / width, (float) targetHeight / height);
            image = Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
        }
        return image;
    }
    /**
     * 获取app签名SHA256字符串并加密
     * @return 加密后的签名字符串
     */
    public static String getAppSignatureHash(){
        String sign;
        // The main package hashes its own signing signature through SignatureUtils. Every other
        // package name uses the fixed fingerprint string below. Both paths pass the result to
        // CipherUtils.encrypt before returning it.
        if (isMainApp()) {
            sign = SignatureUtils.getSha256Hash(AppContext.getContext().getPackageName());
        } else {
            sign = "E6:11:C2:18:0C:6B:D6:8D:FC:F6:2A:C6:20:C3:35:E1:FC:74:61:58:AE:9C:23:38:4F:3A:C5:86:F8:E5:76:87";
        }

        String res = CipherUtils.encrypt(sign);
        return res;
    }

    /**
     * 获取app前台使用时间，单位：s
     * @param packageName 获取指定进程的前台使用时间
     * @return 时间
     */
    public static long getForegroundSeconds(String packageName) {
        long foregroundTime = 0;
        try {
            // Both API 21 and usage-access permission are required. Without either, or on any
            // exception, the result stays 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DensityUtil.hasUsageAccess(AppContext.getContext())) {
                UsageStatsManager usageStatsManager = (UsageStatsManager)AppContext.getContext().getSystemService("usagestats");
                long endTime = System.currentTimeMillis();
                long beginTime = endTime - 1000 * 60 * 6; //  取最近6分钟的使用数据
                // Asks for daily buckets over the window from six minutes ago to now. The first
                // entry whose package matches is used, and its milliseconds are truncated to whole
                // seconds.
                List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, beginTime, endTime);
                if (stats != null) {
                    for (UsageStats usageStats : stats) {
                        if (usageStats.getPackageName().equals(packageName)) {
                            // 返回该包的总前台运行时间
                            foregroundTime = usageStats.getTotalTimeInForeground() / 1000;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return foregroundTime;
    }


    /**
     * 判断手机型号+系统版本是否符合符合要求
     * 手机品牌和型号，如：Honor-ALN-AL00
     * 手机系统版本号，如：7.0
     * 大小写不严格要求
     *
     * @param tagModelVersionList 所有允许的手机型号+系统版本的集合
     */
    public static boolean matchesDeviceModel(List<tagPicTaskDetaileInfo.TagModelVersion> tagModelVersionList) {
        // An empty or null list never matches.
        boolean matchesOK = false;
        if (tagModelVersionList != null && tagModelVersionList.size() > 0) {
            // 设备型号
            for (tagPicTaskDetaileInfo.TagModelVersion modelVersion : tagModelVersionList) {
                String model = Build.MODEL.toLowerCase(Locale.getDefault());
                String releaseVersion = Build.VERSION.RELEASE;
                // Both checks are prefix matches. The model comparison ignores case; the version
                // does not. For example, an entry with version "7" matches release "7.0" and
                // "7.1.2".
                if(model.startsWith(modelVersion.model.toLowerCase(Locale.getDefault()))
                        && releaseVersion.startsWith(modelVersion.version)) {
                    matchesOK = true;
                    break;
                }
            }
        }
        return matchesOK;
    }
    /**
     * Returns true for a call within 1000 ms of the last accepted click, without updating the
     * timestamp, so the window runs from that accepted click. An elapsed time of 0 or less counts
     * as a new click and resets the timestamp.
     */
    public static boolean isRapidClick() {
        long time = System.currentTimeMillis();
        long elapsed = time - lastClickTime;
        if ( 0 < elapsed && elapsed < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static boolean isMainApp(){
        // Compares the running package name exactly, so other build variants with a different
        // package name return false.
        return AppContext.getContext().getPackageName().equals("cn.zhuanke.zhuankeAPP");
    }

    /**
     * 跳转到浏览器
     */
    public static void openInBrowser(String url) {
        if (TextUtils.isEmpty(url)) {
            ToastHelper.getInstance().showText("网页地址不能为空", Toast.LENGTH_LONG);
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            // The activity is started from the application context, which has no task of its own,
            // so NEW_TASK is required. A URL no app can open throws ActivityNotFoundException and
            // leads to the failure toast.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.getInstance().showText("跳转浏览器失败", Toast.LENGTH_LONG);
        }

    }


    /**
     * 打开应用市场的应用详情页
     * @return true-成功打开应用市场，false-未打开
     */
    public static boolean openAppMarket(Activity activity, String installerPackageName, String packageName) {
        // Returns false when either name is empty, or when startActivity throws, for example
        // because installerPackageName isn't installed or can't handle market URIs.
        boolean result = false;
        try {
            if (!TextUtils.isEmpty(installerPackageName) && !TextUtils.isEmpty(packageName)) {
                Uri uri = Uri.parse("market://details?id=" + packageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // 设置包名
                intent.setPackage(installerPackageName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Note the argument order: ReportData receives pkgName, type, reason, while this method takes
     * type, reason, pkgName.
     */
    public static void postTaskEvent(int type, int reason, String pkgName) {

        // 添加事件监测
        TaskListManager.ReportData event = new TaskListManager.ReportData(pkgName, type, reason);
        TaskListManager.getInstance().addEvent(event);

    }

    public static void reportGameStatus(final int status, final String appId) {
        // The preference holds the concatenated statuses already reported for this appId, such as
        // "13" after statuses 1 and 3 succeed. A status found in that string is skipped. Status 4
        // is always sent and never recorded.
        if (status != 4) {
            String key = "game_report_" + appId;
            String reported = SpHelper.getDefault().getString(key, "");
            if (reported.contains(String.valueOf(status)))  return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("status", String.valueOf(status));
        params.put("appId", appId);

        HttpClient2.post(LoginState.apiBaseUrl + "cplIng", params, new HttpCallback() {
            @Override
            public void onFailure(ApiResponse response, RequestTask requestTask) {
                // Only result code 10000 is retried, by running the same RequestTask again while
                // its retry count is below 2. Other failures are dropped and the status stays
                // unrecorded, so a later call can send it again.
                if (response.getResultCode() == 10000 && requestTask.getRetryCount() < 2) {
                    HttpClient2.execute(requestTask);
                }
            }

            @Override
            public void onSuccess(JSONObject data) {
                // The stored value is read again here rather than taken from the check before the
                // request, so statuses recorded in the meantime are kept when this one is
                // appended.
                if (status != 4) {
                    String key = "game_report_" + appId;
                    String reported = SpHelper.getDefault().getString(key, "");
                    SpHelper.getDefault().putString("game_report_" + appId, reported + status);
                }
            }
        });
    }


    /**
     * The number of screenshots PicMonitorManager has counted while the task app of pkg ran.
     */
    public static int getPicCount(String pkg) {
        // Returns 0 when no count has been stored for the package.
        return SpHelper.getDefault().getInt("picmonitor_" + pkg, 0);
    }

    /**
     * 下载失败提示框
     */
    public static void showDownloadFailedDialog(ZKBaseActivity activity) {
        // Mode 1 is used with a single button. Back and outside touches are both disabled, so the
        // only way out is the "OK" button, which cancels the dialog.
        final TwoButtonDialog dialog = new TwoButtonDialog(activity);
        dialog.setMode(1);
        dialog.setTitle("任务下载失败");
        dialog.setMessage("请检查您的网络，如网络没有问题，请通过“在线客服”反馈该问题！");
        dialog.setSingleText("好的");
        dialog.setSingleTextColor(activity.getResources().getColor(R.color.purple_6447b5));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setListener(new DialogCallback() {
            @Override
            public void onConfirm() {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Precondition: LoginState.getLoginInfo() and its HoldInstall must be non-null, because their
     * Content is read without a check. The caller's callback goes straight to the dialog.
     */
    public static void showHoldInstallDialog(final ZKBaseActivity activity, Bitmap holdPic, DialogCallback callback) {
        InstallTipDialog dialog = new InstallTipDialog(activity);
        dialog.setContent(holdPic, LoginState.getLoginInfo().HoldInstall.Content, callback);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void showRetryDialog(final String requestTag, final int loadingMode, final ZKBaseActivity activity, final RequestTask task) {
        // Back can close this dialog but outside touches can't, so the user must either retry or
        // give up explicitly.
        NetworkTimeoutDialog dialog = new NetworkTimeoutDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setListener(new DialogCallback() {
            @Override
            public void onConfirm() {
                // The loading dialog is shown only for loading modes below 4. The request is
                // re-executed on confirm, and dismissing with back sends nothing.
                if (loadingMode < 4) {
                    activity.showLoadingDialog(requestTag, loadingMode);
                }
                HttpClient2.execute(task);
            }
        });
        dialog.show();
    }
    /**
     * 启动常驻后台的Service
     */
    public static void startFrontService(BaseActivity activity, int from, String appName, String appIcon) {
        // The extras "from", "appName" and "appIcon" are what FrontService receives in its start
        // intent.
        Intent serviceIntent = new Intent();
        serviceIntent.putExtra("from", from);
        serviceIntent.putExtra("appName", appName);
        serviceIntent.putExtra("appIcon", appIcon);
        serviceIntent.setClass(activity.getApplicationContext(), FrontService.class);
        // On API 26 and above a background start must use startForegroundService, and the service
        // must then call startForeground soon or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(serviceIntent);
        } else {
            activity.startService(serviceIntent);
        }
    }

    /**
     * 0-1000的值
     * @param current 当前值
     * @param total 总值
     * @return
     */
    public static int calcPermille(long current, long total) {
        int permille = 0;
        if (total > 0) {
            // Computed in double and truncated: 1 of 3 gives 333. A total of 0 or less gives 0,
            // and the result isn't clamped, so current greater than total exceeds 1000.
            permille = (int)(1.0 * current / total * 1000);
        }
        return permille;
    }

}
