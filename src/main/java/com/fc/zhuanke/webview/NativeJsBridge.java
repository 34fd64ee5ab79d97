/*
 * Exposes native Android features to page JavaScript running in a WebViewWrapper, covering app and
 * permission checks, clipboard, calendar events, app launching, downloads, login, dialogs, sharing
 * and home-screen widgets. Each bridge method takes the page's argument as an Object, usually a
 * JSONObject. It either returns a value at once or replies later through a JsCallback. Work that
 * touches views, activities or dialogs is posted to a main-looper Handler, because bridge methods
 * are invoked off the main thread. State shared with the rest of the app lives in LoginState
 * static fields and SpHelper preference stores such as "zkWebStorage" and "WidgetPrefer".
 */
package com.fc.zhuanke.webview;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.fc.tjlib.apploader.AppLoader;
import com.fc.tjlib.apploader.task.DownloadTask;
import com.fc.tjlib.base.AppContext;
import com.fc.tjlib.base.XStatusBar;
import com.fc.zhuanke.ui.dialog.base.DialogCallback;
import com.fc.zhuanke.dialog.TwoButtonDialog;
import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.model.OneLoginData;
import com.fc.zhuanke.model.ServerDialogBean;
import com.fc.zhuanke.model.WapJumpAppTaskDetailBean;
import com.fc.zhuanke.model.WapJumpPicTaskDetailBean;
import com.fc.zhuanke.model.tagCalendarData;
import com.fc.zhuanke.model.tagGameTaskDetaileInfo;
import com.fc.zhuanke.model.tagLoginInfor;
import com.fc.zhuanke.model.tagSelfWebData;
import com.fc.zhuanke.ui.aty.WebActivity;
import com.fc.zhuanke.ui.browser.SelfWebActivity;
import com.fc.zhuanke.ui.browser.SelfWebActivityH;
import app.util.RomDetector;
import com.fc.zhuanke.ui.widget.WidgetHelper;
import com.fc.zhuanke.utils.AppHelper;
import com.fc.zhuanke.utils.DeviceInfo;
import com.fc.zhuanke.utils.LoginManager;
import com.fc.zhuanke.utils.UidStore;
import com.fc.zhuanke.utils.UpdateManager;
import com.fc.zhuanke.webview.dsbridge.JsCallback;
import com.fc.zhuanke.webview.onelogin.OneLoginManager;
import com.fc.zhuanke.webview.util.CalendarUtil;
import com.fc.zhuanke.webview.util.DownloadCacheHelper;
import com.fc.zhuanke.webview.util.PicTaskJumpManager;
import com.fc.zhuanke.webview.util.TaskJumpHelper;
import com.fc.zhuanke.webview.util.WebDownloadManager;

import sdk.common.core.app.AppUtils;
import sdk.common.core.app.DensityUtil;
import sdk.common.core.app.NetworkUtils;
import app.message.MessageDispatcher;
import app.permission.PermissionHelper;
import app.util.JsonUtils;
import app.util.LogUtils;
import app.util.ScreenUtils;
import app.util.SpHelper;
import app.toast.ToastHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeJsBridge {
    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread in posting
     * order.
     */
    private Handler handler;
    /**
     * Source of the hosting activity and context, and the owner of follow-up work such as
     * permission requests, sharing, downloads and reload.
     */
    private WebViewWrapper webView;

    public NativeJsBridge(WebViewWrapper webView) {
        this.webView = webView;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Alias kept as a separate JavaScript name; it behaves exactly like natApps.
     */
    @JavascriptInterface
    public void natThirdApps(Object obj, JsCallback<String> jsCallback) {
        natApps(obj, jsCallback);
    }

    @JavascriptInterface
    public void natApps(Object obj, final JsCallback<String> jsCallback) {
        try {
            // The loader gets the callback and is responsible for replying; if construction or
            // loading throws, the error is only printed and the page gets no reply.
            ThirdAppsLoader loader = new ThirdAppsLoader(webView.getActivity(), jsCallback);
            loader.loadApps();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //是否拥有全面使用权限
    @JavascriptInterface
    public int natGetUsageStatus(Object obj) {
        try {
            // Returns 1 when usage access is granted and 0 when it is not. It returns -1 only when
            // the check itself throws, so the page can tell "denied" from "unknown".
            return DensityUtil.hasUsageAccess(AppContext.getContext()) ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    //是否拥有日历权限
    @JavascriptInterface
    public int natHasCalendarPermission(Object obj) {
        // Returns 1 only when both write and read calendar permissions are held; the rationale and
        // mark checks below look at WRITE_CALENDAR alone.
        if (PermissionHelper.hasPermission(webView.getActivity(), Manifest.permission.WRITE_CALENDAR) &&
                PermissionHelper.hasPermission(webView.getActivity(), Manifest.permission.READ_CALENDAR)) {
            return 1;
        } else if (webView.getActivity().shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR)) {
            // shouldShowRequestPermissionRationale返回true，表示Never ask again没有勾选
            return -1;
        } else if (PermissionHelper.isPermissionMarked(Manifest.permission.WRITE_CALENDAR)) {
            // -2 is returned only when no rationale would be shown and PermissionHelper has marked
            // the permission; -1 covers both the rationale case and the unmarked case.
            return -2;
        } else {
            return -1;
        }
    }

    //请求日历权限
    @JavascriptInterface
    public void natReqCalendarPermission(Object obj, JsCallback<String> jsCallback) {
        try {
            // The argument is parsed from its text form, so a JSONObject or a JSON string both
            // work; a parse failure is printed and the callback is never invoked.
            JSONObject jo = new JSONObject(obj.toString());
            webView.requestCalendarPermission(jo, jsCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //请求手机权限
    @JavascriptInterface
    public void natReqPhonePermission(Object obj, JsCallback<String> jsCallback) {
        try {
            JSONObject jo = new JSONObject(obj.toString());
            webView.requestPhoneStatePermission(jo, jsCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //检测指定包名的app是否已安装
    @JavascriptInterface
    public int natAppIsInstalled(Object obj) {
        // Returns 0 for a missing argument, a non-JSONObject argument, an empty "package" or an
        // app that is not installed, so 0 alone does not mean "not installed".
        JSONObject jo = toJsonObject(obj);

        if (jo != null) {
            String pkg = jo.optString("package", "");
            if (!TextUtils.isEmpty(pkg)) {
                return AppUtils.isAppInstalled(pkg) ? 1 : 0;
            }
        }
        return 0;
    }

    //批量检测app是否已安装
    @JavascriptInterface
    public void natAppIsInstall(Object obj, JsCallback<String> jsCallback) {
        // Expects a JSON array of objects; each object is echoed back in the same order, with an
        // "installed" field added where "CredentialID" is set.
        if (TextUtils.isEmpty(obj.toString())) {
            return;
        }
        try {
            JSONArray apps = new JSONArray(obj.toString());
            int len = apps.length();
            JSONArray ja = new JSONArray();
            for (int i = 0; i < len; i++) {
                JSONObject jo = apps.getJSONObject(i);
                String credentialId = jo.optString("CredentialID", "");
                if (!TextUtils.isEmpty(credentialId)) {
                    boolean installed = AppUtils.isAppInstalled(credentialId);
                    // Installed maps to 1 and not installed to 2. For example
                    // {"CredentialID":"x.y"} comes back as {"CredentialID":"x.y","installed":2}
                    // when x.y is absent; entries without a CredentialID get no field.
                    jo.put("installed", (installed ? 1 : 2));
                }
                ja.put(jo);
            }
            // Any element that is not an object makes getJSONObject throw; the whole reply is then
            // skipped, not just that entry.
            jsCallback.respond(ja.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取app信息
    @JavascriptInterface
    public String natAppInfo(Object obj) {
        // Built synchronously; if a put throws, the fields added before it are still returned in
        // the partial object.
        AppUtils.AppInfo info = AppUtils.getAppInfo(webView.getActivity().getPackageName());
        JSONObject jo = new JSONObject();
        try {
            jo.put("appName", info.appName);
            jo.put("appPkg", info.packageName);
            jo.put("versionStr", info.versionName);
            jo.put("versionInt", info.versionCode);
            jo.put("appChannel", LoginState.channel);
            // The SDK level is sent as a string while versionInt stays numeric, so the page sees
            // two different JSON types.
            jo.put("sysInt", String.valueOf(Build.VERSION.SDK_INT));
            jo.put("deviceInfo", DeviceInfo.getInstance().getDeviceInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    //获取网络类型
    @JavascriptInterface
    public int natGetNetworkType(Object obj) {
        NetworkUtils.NetworkType type = NetworkUtils.getNetworkType();
        // The page receives the enum's ordinal, so the numbers depend on the declaration order of
        // NetworkUtils.NetworkType; reordering that enum changes what JavaScript sees.
        return type.ordinal();
    }

    @JavascriptInterface
    public void natExitAPP(Object obj) {
        handler.post(() -> exitApp());
    }

    //获取剪贴板内容
    @JavascriptInterface
    public String natGetClipboardText(Object obj) {
        // With no "filters" array, or an empty one, the clipboard text is returned unchanged.
        // Otherwise it is returned only if it contains at least one filter as a substring, and ""
        // is returned if none match.
        String text = DensityUtil.getClipboardText(webView.getContext());
        JSONObject jo = toJsonObject(obj);
        if (jo != null) {
            JSONArray filters = jo.optJSONArray("filters");
            if (filters != null && filters.length() > 0) {
                boolean found = false;
                int len = filters.length();
                for (int i = 0; i < len; i++) {
                    // An empty filter string is contained in every text, so it lets any clipboard
                    // content through. Example: text "code 123" with filters ["abc","123"] matches
                    // on the second entry and is returned.
                    if (text.contains(filters.optString(i))) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    text = "";
                }
            }
        }
        return text;
    }

    //添加日历提醒
    @JavascriptInterface
    public void natAddCalendar(Object obj, JsCallback<String> jsCallback) {
        // The argument is converted before posting, and deserialization happens on the main
        // thread; any failure there replies {"result":0} so the page is not left waiting.
        JSONObject jo = toJsonObject(obj);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    tagCalendarData data = JsonUtils.fromJson(jo, tagCalendarData.class);
                    CalendarUtil.addCalendarEvents(webView.getActivity(), data, jsCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                    jsCallback.respond("{\"result\":0}");
                }
            }
        });
    }

    //检查日历是否存在
    @JavascriptInterface
    public void natCheckCalendar(Object obj, JsCallback<String> jsCallback) {
        JSONObject jo = toJsonObject(obj);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    tagCalendarData.tagCalendarItem item = JsonUtils.fromJson(jo, tagCalendarData.tagCalendarItem.class);
                    CalendarUtil.checkCalendarEvents(webView.getActivity(), item, jsCallback);
                } catch (Exception e) {
                    // Unlike natAddCalendar, the exception is not printed; the page still receives
                    // {"result":0}.
                    jsCallback.respond("{\"result\":0}");
                }
            }
        });
    }

    //删除日历
    @JavascriptInterface
    public void natDeleteCalendar(Object obj, JsCallback<String> jsCallback) {
        JSONObject jo = toJsonObject(obj);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing object, for example a null from toJsonObject, throws here and is
                    // reported as {"result":-5}; "days" defaults to 0.
                    String titleKey = jo.optString("titleKey", "");
                    int days = jo.optInt("days", 0);
                    CalendarUtil.deleteCalendarEvents(webView.getActivity(), titleKey, days, jsCallback);
                } catch (Exception e) {
                    jsCallback.respond("{\"result\":-5}");
                }
            }
        });
    }

    //拷贝字符串到剪贴板
    @JavascriptInterface
    public int natCopyText(Object obj) {
        // Returns 1 only when AppHelper reports a successful copy; a missing argument returns 0
        // without touching the clipboard.
        JSONObject jo = toJsonObject(obj);
        if (jo != null) {
            String text = jo.optString("text", "");
            boolean result = AppHelper.copyToClipboard(text);
            return result ? 1 : 0;
        }
        return 0;
    }

    //保存数据到本地持久存储
    @JavascriptInterface
    public void natSaveDataToNative(Object obj) {
        JSONObject jo = toJsonObject(obj);
        if (jo != null) {
            String key = jo.optString("key", "");
            String value = jo.optString("value", "");
            // An empty key is ignored, while an empty value is stored as "". The store
            // "zkWebStorage" is the same one read by natGetDataFromNative and wiped by
            // natClearNativeData.
            if (!TextUtils.isEmpty(key)) {
                SpHelper.getNamed("zkWebStorage").putString(key, value);
            }
        }
    }

    //从本地持久存储获取数据
    @JavascriptInterface
    public String natGetDataFromNative(Object obj) {
        LogUtils.debug("tag", "natGetDataFromNative,:" + obj.toString());
        JSONObject jo = toJsonObject(obj);
        // getStringOrEmpty accepts the null that toJsonObject returns for bad input, so a missing
        // argument just yields "".
        String key = getStringOrEmpty(jo, "key");
        if (!TextUtils.isEmpty(key)) {
            return SpHelper.getNamed("zkWebStorage").getString(key, "");
        }
        return "";
    }

    //设置状态栏颜色
    @JavascriptInterface
    public void natStatusbarColor(Object obj) {
        // Parsing and colour work run on the main thread; bad input shows the data-error toast
        // from there.
        handler.post(() -> setStatusBarColor(obj));
    }

    //打开指定包名的app
    @JavascriptInterface
    public int natOpenApp(Object obj) {
        JSONObject jo = toJsonObject(obj);

        if (jo != null) {
            String pkg = jo.optString("package", "");
            if (!TextUtils.isEmpty(pkg)) {
                // The install check and return value are synchronous, while the launch is posted,
                // so the page gets 1 before the app actually opens.
                boolean installed = AppUtils.isAppInstalled(pkg);
                if (installed) {
                    handler.post(() -> openApp(pkg));
                }
                return installed ? 1 : 0;
            }
        }
        return 0;
    }

    //打开系统浏览器
    @JavascriptInterface
    public int natOpenBrowser(Object obj) {
        JSONObject jo = toJsonObject(obj);
        String url = getStringOrEmpty(jo, "url");
        if (!TextUtils.isEmpty(url)) {
            try {
                // The intent is only resolved here; a return of 1 means at least one activity can
                // handle ACTION_VIEW for the URL, and the start itself happens later on the main
                // thread.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                PackageManager pm = webView.getActivity().getPackageManager();
                List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
                if (list.size() > 0) {
                    handler.post(() -> openInBrowser(url));
                    return 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A parse or package-manager failure shows a toast and falls through to return 0;
                // an empty URL shows the generic data-error toast instead.
                showToast("无法执行此操作");
            }
        } else {
            showDataError();
        }
        return 0;
    }

    //拉起qq
    @JavascriptInterface
    public int natOpenQQ(Object obj) {
        JSONObject jo = toJsonObject(obj);
        String url = getStringOrEmpty(jo, "url");
        if (!TextUtils.isEmpty(url)) {
            // Returns 1 only when both a non-empty "url" is given and the QQ package is installed;
            // the URL is then opened as an ACTION_VIEW intent.
            boolean installed = AppUtils.isAppInstalled("com.tencent.mobileqq");
            if (installed) {
                handler.post(() -> openQQ(url));
                return 1;
            }
        }
        return 0;
    }

    //拉起微信
    @JavascriptInterface
    public int natOpenWechat(Object obj) {
        // The argument is ignored; the result reflects only whether the WeChat package is
        // installed.
        boolean installed = AppUtils.isAppInstalled("com.tencent.mm");
        if (installed) {
            handler.post(() -> openWechatApp());
        }
        return installed ? 1 : 0;
    }

    //拉起微信扫一扫
    @JavascriptInterface
    public int natOpenWechatScan(Object obj) {
        // Same check as natOpenWechat; the difference is the launch path in openWechatScan.
        boolean installed = AppUtils.isAppInstalled("com.tencent.mm");
        if (installed) {
            handler.post(() -> openWechatScan());
        }
        return installed ? 1 : 0;
    }

    //打开webView页面
    @JavascriptInterface
    public void natOpenWebView(Object obj) {
        // Non-JSONObject input is silently ignored; there is no error toast here.
        JSONObject jo = toJsonObject(obj);
        if (jo != null) {
            handler.post(() -> openWebActivity(jo));
        }
    }

    //app更新接口
    @JavascriptInterface
    public void natAppUpdate(Object obj, JsCallback<String> jsCallback) {
        handler.post(() -> updateApp(obj));
    }

    //自有webview打开url
    @JavascriptInterface
    public void natSelfBrowser(Object obj) {
        // Unlike most methods, this one starts the activity directly from the bridge thread rather
        // than through the handler. The raw JSON text is forwarded, so the started activity parses
        // it again.
        String data = obj.toString();
        tagSelfWebData selfWebData = JsonUtils.fromJson(data, tagSelfWebData.class);
        if (selfWebData == null) {
            ToastHelper.getInstance().showText("数据错误:" + obj.toString(), Toast.LENGTH_LONG);
        } else if (selfWebData.webDirection == 0) {
            SelfWebActivity.start(webView.getActivity(), data);
        } else {
            SelfWebActivityH.start(webView.getActivity(), data);
        }
    }

    //退出webview当前页面
    @JavascriptInterface
    public void natExitWebView(Object obj) {
        handler.post(() -> exitWebView());
    }

    //刷新token：重新登录，保存后把新的token交给页面
    @JavascriptInterface
    public void natRefreshToken(Object obj, JsCallback<String> jsCallback) {
        // A fresh LoginManager is created per request, bound to the current activity.
        handler.post(() -> new LoginManager(webView.getActivity()).login(new LoginManager.LoginCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                // Only onSuccess replies, with the token read from LoginState after login; if
                // login does not succeed, this method sends the page nothing.
                jsCallback.respond(LoginState.getLoginInfo().loginToken);
            }

            @Override
            public void onFinish() {
            }
        }));
    }

    //添加静默下载任务
    @JavascriptInterface
    public void natAddDownloadTask(Object obj) {
        // All parsing and validation happen on the main thread in addDownloadTask.
        handler.post(() -> addDownloadTask(obj));
    }

    //停止静默下载
    @JavascriptInterface
    public void natTaskStop(Object obj) {
        handler.post(() -> stopTask(obj));
    }

    //查询下载状态
    @JavascriptInterface
    public int natGetTaskState(Object obj) {
        // Returns -1 when parsing fails or either "appId" or "apkUrl" is empty; otherwise the
        // value comes straight from WebDownloadManager.
        try {
            JSONObject jo = new JSONObject(obj.toString());
            String appId = jo.optString("appId", "");
            String apkUrl = jo.optString("apkUrl", "");
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(apkUrl)) {
                return WebDownloadManager.getInstance().getTaskState(appId, apkUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    //下载按钮操作 立即下载 暂停 开始
    @JavascriptInterface
    public void natTaskOperate(Object obj) {
        // Both identifiers are required, as in natGetTaskState; WebDownloadManager decides whether
        // this starts, pauses or resumes the task.
        handler.post(() -> {
            try {
                JSONObject jo = new JSONObject(obj.toString());
                String appId = jo.optString("appId", "");
                String apkUrl = jo.optString("apkUrl", "");
                if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(apkUrl)) {
                    WebDownloadManager.getInstance().operateTask(appId, apkUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    //任务详情安装任务
    @JavascriptInterface
    public int natTaskAutoDownload(Object obj) {
        try {
            JSONObject jo = new JSONObject(obj.toString());
            // LoginState.statusBarColor is shared static state; it is reset to null when absent so
            // a colour from an earlier task does not carry over.
            String statusBarColor = jo.optString("statusBarColor", "");
            if(!TextUtils.isEmpty(statusBarColor)){
                LoginState.statusBarColor = statusBarColor;
            }else{
                LoginState.statusBarColor = null;
            }
            String taskId = jo.optString("IDTask", "");
            String downloadUrl = jo.optString("UrlDownload", "");
            String credentialId = jo.optString("CredentialID", "");
            NetworkUtils.NetworkType type = NetworkUtils.getNetworkType();
            boolean auto = SpHelper.getDefault().getBoolean("wifiAutoDown", false);
            // A download is queued only when the "wifiAutoDown" setting is on and the current
            // network is Wi-Fi; otherwise the method returns 0 without queuing anything.
            if (auto && type == NetworkUtils.NetworkType.NETWORK_WIFI) {
                DownloadTask task = new DownloadTask(downloadUrl).setTaskId(taskId).setCredentialId(credentialId);
                AppLoader.addTask(task);
                AppLoader.startDownload(downloadUrl);
                int state = AppLoader.getStatus(downloadUrl);  //判断任务状态
                // Returns 1 for any status except 6 and 8. The status is read right after
                // startDownload, so it reflects the state at that moment.
                return (state != 6 && state != 8) ? 1 : 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    //权限开启
    @JavascriptInterface
    public void natUsagePermission(Object obj, JsCallback<String> jsCallback) {
        // Parsing "showGuide" and choosing between guide and direct request both happen on the
        // main thread in checkUsagePermission.
        handler.post(() -> checkUsagePermission(obj, jsCallback));
    }

    //重载当前的webView页面
    @JavascriptInterface
    public void natWebReload(Object obj) {
        handler.post(() -> reloadWebView());
    }

    //登录成功，保存登录信息
    @JavascriptInterface
    public void natLoginSuccess(Object obj) {
        // Conversion happens on the bridge thread; the saving and dispatch are posted so they run
        // on the main thread.
        JSONObject jsonObject = toJsonObject(obj);
        if (jsonObject != null) {
            handler.post(() -> {
                String uid = jsonObject.optString("uid", "");
                String token = jsonObject.optString("app_token", "");
                String encryptId = jsonObject.optString("encryptId", "");
                // Uid, token and user id are persisted only when encryptId is non-empty.
                // LoginState is still updated with whatever values arrived, including empty ones.
                if (!TextUtils.isEmpty(encryptId)) {
                    UidStore.saveUid(encryptId);
                    SpHelper.getDefault().putString("zk_logintoken", token);
                    SpHelper.getDefault().putString("zk_userid", uid);
                    WidgetHelper.reportNewWidgets(AppContext.getContext());
                }
                LoginState.updateLoginCredentials(uid, encryptId, token);
                // Dispatched after LoginState.updateLoginCredentials, so the credentials are
                // already set when the message is sent.
                MessageDispatcher.getInstance().sendEmpty(50);
            });
        } else {
            showDataError();
        }
    }

    //退出登录
    @JavascriptInterface
    public void natLoginout(Object obj) {
        // Runs directly on the bridge thread and touches only UidStore.
        UidStore.clearUidAll();
    }

    /*****************************************************************************************/
    //应用设置
    @JavascriptInterface
    public void natAppSet(Object obj, JsCallback<String> jsCallback) {
        handler.post(() -> {
            try {
                // "type" and "set" fall back to 0 when absent; the reply is produced by
                // DownloadCacheHelper, not here.
                JSONObject jo = new JSONObject(obj.toString());
                int type = jo.optInt("type");
                int set = jo.optInt("set");
                DownloadCacheHelper.handleDownloadSetting(type, set, jsCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }

        });

    }

    /**
     * Replies synchronously on the bridge thread and ignores the argument.
     */
    @JavascriptInterface
    public void natGetAppSet(Object obj, JsCallback<String> jsCallback) {
        //获取应用设置
        jsCallback.respond(DownloadCacheHelper.getDownloadSettings());
    }

    //显示提示信息框
    @JavascriptInterface
    public void natShowDialog(Object obj, JsCallback<String> jsCallback) {
        // The JSON is mapped to ServerDialogBean and rendered by showDialog; the callback later
        // receives which button closed it.
        JSONObject jo = toJsonObject(obj);
        if (jo != null) {
            handler.post(() -> showServerDialog(jo, jsCallback));
        } else {
            showDataError();
        }
    }

    //保存webview图片
    @JavascriptInterface
    public void natSaveWebPic(Object obj, JsCallback<String> jsCallback) {
        // Only the "pic" value is forwarded; an empty or missing one shows the data-error toast
        // and the callback is never called.
        JSONObject jo = toJsonObject(obj);
        String pic = getStringOrEmpty(jo, "pic");
        if (!TextUtils.isEmpty(pic)) {
            handler.post(() -> saveWebPic(pic, jsCallback));
        } else {
            showDataError();
        }
    }

    //分享webview网页
    @JavascriptInterface
    public void natShare(Object obj, JsCallback<String> jsCallback) {
        // Both share entry points forward the page's JSON unchanged to webView.handleShareRequest;
        // a missing object is ignored without a reply.
        JSONObject jo = toJsonObject(obj);
        if (jo != null) {
            handler.post(() -> shareWeb(jo, jsCallback));
        }
    }

    //分享图片与文字到qq
    @JavascriptInterface
    public void natShareSysQQ(Object obj, JsCallback<String> jsCallback) {
        JSONObject jo = toJsonObject(obj);
        if (jo != null) {
            handler.post(() -> shareSysQQ(jo, jsCallback));
        }
    }

    //显示toast
    @JavascriptInterface
    public void natShowToast(Object obj) {
        // "duration" defaults to 0 and is passed to ToastHelper as is; an empty message shows
        // nothing.
        JSONObject jo = toJsonObject(obj);
        if (jo != null) {
            String msg = jo.optString("msg", "");
            int duration = jo.optInt("duration", 0);
            if (!TextUtils.isEmpty(msg)) {
                handler.post(() -> ToastHelper.getInstance().showText(msg, duration));
            }
        }
    }

    //查询是否添加过桌面小部件
    @JavascriptInterface
    public void natHasAddWidgetList(Object args, JsCallback<String> callback) {
        // Answered synchronously from WidgetHelper's stored widget ids.
        String json = WidgetHelper.buildWidgetIdsJson(AppContext.getContext());
        callback.respond(json);
    }

    //添加桌面小部件
    @JavascriptInterface
    public void natAddNewWidget(Object args, final JsCallback<String> callback) {
        final JSONObject object = toJsonObject(args);
        // The current API base URL is saved to "WidgetPrefer" before any validation, so it is
        // written even when the request is then rejected.
        SpHelper.getNamed("WidgetPrefer").putString("widgetServer", LoginState.apiBaseUrl);
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug("tag", "object:" + object);
                // The request needs a "data" object; without it only the data-error toast is shown
                // and the callback gets no reply.
                if (object == null || object.optJSONObject("data") == null) {
                    showDataError();
                    return;
                }
                // The widget type defaults to 24 when "type" is absent.
                int widgetTypeId = object.optInt("type", 24);
                JSONObject data = object.optJSONObject("data");
                int refreshRate = data.optInt("refreshRate", 0);
                // The order matters: the timer is set from refreshRate and the data is saved
                // before the UI refresh reads it, and pinning comes last with the callback that
                // reports the outcome.
                WidgetHelper.startMinuteTimer(refreshRate);
                WidgetHelper.saveWidgetData(data);
                WidgetHelper.updateWidgetUI(AppContext.getContext());
                WidgetHelper.pinWidget(AppContext.getContext(), widgetTypeId, callback);
            }
        });
    }

    //发送更新微件消息
    @JavascriptInterface
    public void natWidgetUpdateData(Object args) {
        // Same sequence as natAddNewWidget without pinning, and here the argument object itself is
        // the widget data. It runs directly, not through the handler.
        SpHelper.getNamed("WidgetPrefer").putString("widgetServer", LoginState.apiBaseUrl);
        JSONObject object = toJsonObject(args);
        if (object == null) {
            showDataError();
            return;
        }
        int refreshRate = object.optInt("refreshRate", 0);
        WidgetHelper.startMinuteTimer(refreshRate);
        WidgetHelper.saveWidgetData(object);
        WidgetHelper.updateWidgetUI(AppContext.getContext());
    }

    //设备信息
    @JavascriptInterface
    public void natDeviceInfo2(Object args, JsCallback<String> callback) {
        try {
            JSONObject data = new JSONObject(args.toString());
            // Only an "isEncrypt" value of 1 asks DeviceInfo for the encrypted form; any other
            // value, or a missing one, means 0.
            int encrypt = data.optInt("isEncrypt", 0);
            DeviceInfo.getInstance().init(webView.getActivity(), encrypt == 1, new DeviceInfo.DeviceInfoCallback() {
                @Override
                public void onResult(int result, String deviceInfo) {
                    // JSONObject.quote escapes the device string so it stays valid JSON. Example:
                    // result 1 with info a"b becomes {"result":1,"deviceInfo":"a\"b"}.
                    String json = "{\"result\":" + result + ",\"deviceInfo\":" + JSONObject.quote(deviceInfo) + "}";
                    callback.respond(json);
                    LogUtils.info("tag", "device info:" + json);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取桌面微件设备状态
    @JavascriptInterface
    public void natWidgetDeviceInfo(Object args, JsCallback<String> callback) {
        JSONObject object = new JSONObject();
        try {
            // If a put throws, the fields added so far are still sent, since respond is called
            // after the try block.
            object.put("sysVerInt", Build.VERSION.SDK_INT);
            object.put("apiSupport", WidgetHelper.isPinWidgetSupported(AppContext.getContext()) ? 1 : 0);
            object.put("brand", ScreenUtils.getBrand());
            object.put("manufacturer", ScreenUtils.getManufacturer());
            object.put("model", ScreenUtils.getModel());
            // A fixed feature level reported to the page; it is not read from anywhere.
            object.put("desktop_widget_ver", 2);
            RomDetector.RomInfo info = RomDetector.getRomInfo();
            JSONObject jsrom = new JSONObject();
            jsrom.put("name", info.getName());
            jsrom.put("version", info.getVersion());
            object.put("rom", jsrom);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.respond(object.toString());
    }

    //通知权限是否开启
    @JavascriptInterface
    public void natNotificationState(Object args, JsCallback<String> callback) {
        // The check runs on the main thread and always replies {"result":1} or {"result":0} unless
        // it throws.
        handler.post(() -> queryNotificationState(callback));
    }

    //通知权限设置
    @JavascriptInterface
    public void natNotificationSet(Object args, JsCallback<String> callback) {
        // Opens system settings; the callback is handed to the wrapper, which replies later.
        handler.post(() -> setNotification(callback));
    }

    //一键登录
    @JavascriptInterface
    public void natOneLogin(Object data, JsCallback<String> jsCallback) {
        JSONObject jo = toJsonObject(data);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // While the update dialog is showing, login is deferred. The flag records that
                // login is waiting, and the page gets {"status":3,"btnId":0} instead of a login
                // flow.
                if (UpdateManager.getInstance().isDialogShowing()) {
                    LoginState.loginWaitingForUpdate = 1;
                    jsCallback.respond("{\"status\":3,\"btnId\":0}");
                    return;
                }
                OneLoginData data = JsonUtils.fromJson(jo, OneLoginData.class);
                // The WebView height is passed along with the parsed options for the login screen.
                // A null argument reaches JsonUtils as null.
                OneLoginManager.getInstance().startLogin(webView.getHeight(), webView.getActivity(), data, jsCallback);
            }
        });
    }

    @JavascriptInterface
    public void natJumpAppTaskDetail(Object arg, JsCallback<String> jsCallback) {
        // Deserialization and the LoginState colour update happen on the main thread inside
        // jumpAppTaskDetail.
        handler.post(() -> jumpAppTaskDetail(arg, jsCallback));
    }

    @JavascriptInterface
    public void natJumpPicTaskDetail(Object arg, JsCallback<String> jsCallback) {
        handler.post(() -> jumpPicTaskDetail(arg, jsCallback));
    }

    @JavascriptInterface
    public void natAllowLongClickPic(Object arg) {
        JSONObject jo = toJsonObject(arg);
        if (jo != null) {
            // "allow" defaults to 1, so long-press stays enabled unless the page sends a value
            // other than 1.
            int allow = jo.optInt("allow", 1);
            webView.setLongClickEnabled(allow == 1);
        }
    }

    @JavascriptInterface
    public void natUninstallApp(Object obj) {
        JSONObject jo = toJsonObject(obj);

        // A missing or empty "package" does nothing; the uninstall request is made directly from
        // the bridge thread.
        if (jo != null) {
            String pkg = jo.optString("package", "");
            if (!TextUtils.isEmpty(pkg)) {
                AppUtils.uninstallApp(webView.getActivity(), pkg);
            }
        }
    }

    /**
     * Returns the argument only when it already is a JSONObject. Java null, an object whose text
     * is "null", or any other type, which fails the cast, all give null, so callers must check for
     * null.
     */
    private JSONObject toJsonObject(Object obj) {
        if (obj != null && !obj.toString().equals("null")) {
            try {
                return (JSONObject) obj;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Null-tolerant lookup used where the object may have come back null from toJsonObject.
     */
    private String getStringOrEmpty(JSONObject object, String key) {
        if (object != null) {
            return object.optString(key, "");
        }
        return "";
    }

    @JavascriptInterface
    public void natRestartApp(Object obj) {
        // Runs directly and ignores the argument; the restart is handled by whoever receives
        // message 35.
        MessageDispatcher.getInstance().sendEmpty(35);
    }

    @JavascriptInterface
    public void natClearWebCache(Object obj) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Clearing web data touches the WebView, so it is posted to the main thread.
                webView.clearWebData();
            }
        });
    }

    @JavascriptInterface
    public void natClearNativeData(Object obj) {
        // Wipes every key written by natSaveDataToNative, not just one entry.
        SpHelper.getNamed("zkWebStorage").clear();
    }

    @JavascriptInterface
    public void natJumpAppDetail(Object obj) {
        // Opens the system details screen for this app using the application context.
        DensityUtil.openAppDetails(AppContext.getContext());
    }

    ///////////////////////////////////////////////////////////////////////////
    // 私有函数
    ///////////////////////////////////////////////////////////////////////////

    private void showDataError() {
        // Posted so it can be called from the bridge thread or the main thread alike.
        handler.post(() -> ToastHelper.getInstance().showText("数据错误", Toast.LENGTH_SHORT));
    }

    private void showToast(String msg) {
        handler.post(() -> ToastHelper.getInstance().showText(msg, Toast.LENGTH_SHORT));
    }

    private void exitApp() {
        webView.getActivity().exitApp();
    }

    private void exitWebView() {
        webView.getActivity().closeActivity();
    }

    private void reloadWebView() {
        webView.reload(false);
    }

    private void updateApp(Object obj) {
        // A missing or non-object argument is ignored. Otherwise the JSON is mapped to
        // tagLoginInfor.tagUpdate and handed to the activity's update check.
        JSONObject jsonObject = toJsonObject(obj);
        if (jsonObject != null) {
            tagLoginInfor.tagUpdate update = JsonUtils.fromJson(jsonObject, tagLoginInfor.tagUpdate.class);
            webView.getActivity().checkUpdate(update, 3);
        }
    }

    /**
     * Same handler as shareWeb; any difference between the two requests must be carried in the
     * JSON itself.
     */
    private void shareSysQQ(JSONObject jo, JsCallback jsCallback) {
        webView.handleShareRequest(jo, jsCallback);
    }

    private void shareWeb(JSONObject jo, JsCallback jsCallback) {
        webView.handleShareRequest(jo, jsCallback);
    }

    private void saveWebPic(String picUrl, JsCallback jsCallback) {
        // The wrapper performs the download and replies through the callback.
        webView.handleDownloadRequest(picUrl, jsCallback);
    }

    private void showServerDialog(JSONObject jsonObject, JsCallback jsCallback) {
        // A null bean from JsonUtils is tolerated; showDialog returns at once without a reply.
        ServerDialogBean dialogBean = JsonUtils.fromJson(jsonObject, ServerDialogBean.class);
        showDialog(dialogBean, jsCallback);
    }

    private void queryNotificationState(JsCallback callback) {
        try {
            // Uses the application context so the check does not depend on the activity window.
            String state = NotificationManagerCompat.from(webView.getActivity().getApplicationContext()).areNotificationsEnabled() ? "{\"result\":1}" : "{\"result\":0}";
            callback.respond(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setNotification(JsCallback callback) {
        try {
            DensityUtil.openNotificationSettings(AppContext.getContext());
            // The settings screen is opened first and the callback stored second; the reply comes
            // from the wrapper once the user returns.
            webView.setNotificationCallback(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jumpAppTaskDetail(Object object, JsCallback callback) {
        try {
            // Mapped from the raw text; a null result makes the statusBarColor read throw, which
            // is caught and printed, so the callback gets no reply.
            WapJumpAppTaskDetailBean taskDetail = JsonUtils.fromJson(object.toString(), WapJumpAppTaskDetailBean.class);
            // The colour is reset to null when empty so a previous task's colour does not leak
            // into this one.
            if(!TextUtils.isEmpty(taskDetail.statusBarColor)){
                LoginState.statusBarColor = taskDetail.statusBarColor;
            }else{
                LoginState.statusBarColor = null;
            }
            TaskJumpHelper.getInstance().start(webView.getActivity(), taskDetail, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jumpPicTaskDetail(Object object, JsCallback callback) {
        try {
            WapJumpPicTaskDetailBean taskDetail = JsonUtils.fromJson(object.toString(), WapJumpPicTaskDetailBean.class);
            // Same colour handling as jumpAppTaskDetail, routed to PicTaskJumpManager instead.
            if(!TextUtils.isEmpty(taskDetail.statusBarColor)){
                LoginState.statusBarColor = taskDetail.statusBarColor;
            }else{
                LoginState.statusBarColor = null;
            }
            PicTaskJumpManager.getInstance().start(webView.getActivity(), taskDetail, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkUsagePermission(Object obj, JsCallback jsCallback) {
        int isShow;
        try {
            JSONObject jo = new JSONObject(obj.toString());
            // Any parse failure is treated as showGuide 0, which falls back to the direct
            // permission request.
            isShow = jo.optInt("showGuide", 0);
        } catch (Exception e) {
            isShow = 0;
            e.printStackTrace();
        }
        if (isShow == 1) {
            webView.showUsageGuide(jsCallback);
        } else {
            webView.requestUsageAccess(jsCallback);
        }
    }

    private void stopTask(Object obj) {
        try {
            // The foreground service is stopped before parsing, so it stops even when the
            // identifiers are missing or invalid.
            AppHelper.stopFrontService(webView.getActivity());
            JSONObject jo = new JSONObject(obj.toString());
            String appId = jo.optString("appId", "");
            String apkUrl = jo.optString("apkUrl", "");
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(apkUrl)) {
                WebDownloadManager.getInstance().stopTask(appId, apkUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setStatusBarColor(Object obj) {
        JSONObject jsonObject = toJsonObject(obj);
        if (jsonObject != null) {
            // A missing "color" gives "", which Color.parseColor rejects. Example: "#FF3366"
            // parses and is applied, while "red5" throws and ends in the data-error toast.
            String color = jsonObject.optString("color");
            try {
                int colorValue = Color.parseColor(color);
                XStatusBar.setColor(webView.getActivity(), colorValue, 0);
                // The early return skips the error toast on success; every failure path falls
                // through to it.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        showDataError();
    }

    private void addDownloadTask(Object obj) {
        String json = obj.toString();
        tagGameTaskDetaileInfo info = JsonUtils.fromJson(json, tagGameTaskDetaileInfo.class);
        if (info == null) {
            showDataError();
            return;
        }
        // The foreground service starts whenever appName is set, independent of the checks below.
        // So it can run without a task being queued.
        if (!TextUtils.isEmpty(info.appName)) {
            AppHelper.startFrontService(webView.getActivity(), 1, info.appName, info.appIcon);
        }
        // All three of appId, apkUrl and appPackage are required before the download is handed to
        // WebDownloadManager with the wrapper.
        if (!TextUtils.isEmpty(info.appId) && !TextUtils.isEmpty(info.apkUrl) && !TextUtils.isEmpty(info.appPackage)) {
            WebDownloadManager.getInstance().addDownloadTask(webView, info);
        }
    }

    private void showDialog(ServerDialogBean dialogBean, JsCallback<String> callback) {
        if (dialogBean == null) return;
        TwoButtonDialog dialog = new TwoButtonDialog(webView.getActivity());
        if (dialogBean.title != null) {
            // Type 1 renders the text as HTML; any other value shows it as plain text. The content
            // block below follows the same rule.
            if (dialogBean.title.type == 1) {
                dialog.setTitleHtml(dialogBean.title.text);
            } else {
                dialog.setTitle(dialogBean.title.text);
            }
            dialog.setTitleAlignment(dialogBean.title.align);
        }
        if (dialogBean.content != null) {
            if (dialogBean.content.type == 1) {
                dialog.setMessageHtml(dialogBean.content.text);
            } else {
                dialog.setMessage(dialogBean.content.text);
            }
            dialog.setMessageAlignment(dialogBean.content.align);
        }
        // Button count picks the layout: none gives mode 0, exactly one gives mode 1 with a single
        // button, and two or more give mode 2.
        if (dialogBean.btns == null || dialogBean.btns.size() <= 0) {
            dialog.setMode(0);
        } else if (dialogBean.btns.size() == 1) {
            dialog.setMode(1);
            ServerDialogBean.DialogBtn btn = dialogBean.btns.get(0);
            dialog.setSingleText(btn.text);
            dialog.setSingleBgColor(AppHelper.parseColorSafe(btn.bgColor));
            dialog.setSingleTextColor(AppHelper.parseColorSafe(btn.textColor));
        } else {
            dialog.setMode(2);
            for (ServerDialogBean.DialogBtn btn : dialogBean.btns) {
                // In mode 2, buttons are placed by "align". Entries that are neither "left" nor
                // "right" are skipped, and a later entry with the same side overwrites an earlier
                // one.
                if ("left".equals(btn.align)) {
                    dialog.setLeftButtonText(btn.text);
                    dialog.setLeftBgColor(AppHelper.parseColorSafe(btn.bgColor));
                    dialog.setLeftTextColor(AppHelper.parseColorSafe(btn.textColor));
                } else if ("right".equals(btn.align)) {
                    dialog.setRightButtonText(btn.text);
                    dialog.setRightBgColor(AppHelper.parseColorSafe(btn.bgColor));
                    dialog.setRightTextColor(AppHelper.parseColorSafe(btn.textColor));
                }
            }
        }
        dialog.setCanceledOnTouchOutside(false);
        // Touching outside never closes the dialog; the back key does so only when backAction is
        // non-zero.
        dialog.setCancelable(dialogBean.backAction != 0);
        dialog.setListener(new DialogCallback() {
            @Override
            public void onConfirm() {
                dialog.cancel();
                // Each close path replies with exactly one word: "center", "left", "right" or
                // "back", so the page can tell which action ended the dialog.
                callback.respond("center");
            }

            @Override
            public void onLeftClick() {
                dialog.cancel();
                callback.respond("left");
            }

            @Override
            public void onRightClick() {
                dialog.cancel();
                callback.respond("right");
            }

            @Override
            public void onCancel() {
                dialog.cancel();
                callback.respond("back");
            }
        });
        dialog.show();
    }

    private void openInBrowser(String url) {
        // No resolve check is done here; natOpenBrowser only posts this after confirming an
        // activity can handle the URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        webView.getActivity().startActivity(intent);
    }

    private void openQQ(String url) {
        Intent qqIntent = new Intent();
        qqIntent.setAction(Intent.ACTION_VIEW);
        qqIntent.setData(Uri.parse(url));
        // NEW_TASK makes QQ start in its own task rather than on top of this app's stack.
        qqIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        webView.getActivity().startActivity(qqIntent);
    }

    private void openApp(String pkg) {
        AppUtils.launchApp(webView.getActivity(), pkg);
    }

    private void openWechatApp() {
        // Uses the wrapper's context rather than the activity, unlike openApp.
        AppUtils.launchApp(webView.getContext(), "com.tencent.mm");
    }

    private void openWechatScan() {
        try {
            PackageManager pm = webView.getActivity().getPackageManager();
            // The launch intent for WeChat gets an extra before starting; if no intent is
            // returned, the resulting exception is caught and printed.
            Intent intent = pm.getLaunchIntentForPackage("com.tencent.mm");
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            webView.getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openWebActivity(JSONObject obj) {
        try {
            String url = obj.optString("url");
            String title = obj.optString("title");
            // "showNavBar" defaults to 1, "backMode" to 0 and "statusbarColor" to "", and a
            // missing url or title becomes "". The value 0 between backMode and the colour is
            // passed as is.
            int showStatusBar = obj.optInt("showNavBar", 1);
            int backBehavior = obj.optInt("backMode", 0);
            String statusBarColor = obj.optString("statusbarColor", "");
            WebActivity.startWithStatusBar(webView.getActivity(), title, url, showStatusBar, backBehavior, 0, statusBarColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
