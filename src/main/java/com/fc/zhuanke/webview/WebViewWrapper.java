/*
 * A RelativeLayout hosting a bridge-enabled DWebView, a progress image, a Lottie loader and a
 * WebLoadErrorView, all reached through data binding. init inflates the layout, configures
 * settings, and installs the page client, chrome client, download listener and long-press handler.
 * load stores the activity that all lazily created helpers receive, so the helpers depend on it
 * having been called. Load results go to onLoadFinished, which notifies PageCallback and shows or
 * hides the error panel. onResume asks pending helpers in a fixed order, and the first one that
 * claims the resume ends it; otherwise the page receives "wapAppResume".
 */
package com.fc.zhuanke.webview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.app.NotificationManagerCompat;
import androidx.databinding.DataBindingUtil;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.binding.WebPageBaseBinding;
import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.utils.GeoPermissionHelper;
import com.fc.zhuanke.webview.dsbridge.DWebView;
import com.fc.zhuanke.webview.dsbridge.JsCallback;
import com.fc.zhuanke.webview.util.CalendarPermission;
import com.fc.zhuanke.webview.util.FileChooserHelper;
import com.fc.zhuanke.webview.util.LongClickHandler;
import com.fc.zhuanke.webview.util.PhoneStatePermission;
import com.fc.zhuanke.webview.util.PicTaskJumpManager;
import com.fc.zhuanke.webview.util.ShareHelper;
import com.fc.zhuanke.webview.util.TaskJumpHelper;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

import d.a.a.log.Logger;
import app.network.request.ApiResponse;
import app.util.LogUtils;

public class WebViewWrapper extends RelativeLayout {

    // 加载成功回调
    private PageCallback loadCallback;
    // js回调
    private JsCallback<String> notificationCallback;

    /**
     * Null until load is called. Helpers created later receive whatever value it has at that
     * moment.
     */
    private ZKBaseActivity activity;
    private ShareHelper shareHelper;
    // 屏幕宽度，用于加载页面进度条
    private int screenWidth;
    // 进度条处理方式
    private int loadingType;
    // 地理位置权限处理
    private GeoPermissionHelper geoPermissionHelper;
    // 是否正在显示加载进度
    private boolean progressPending;
    // 是否允许长按
    private boolean longClickEnabled;

    private BrowserWebViewClient webViewClient;
    /**
     * When set, the next onResume clears it and skips the "wapAppResume" call, unless an earlier
     * check has already claimed that resume.
     */
    public boolean skipNextResume;
    // 是否在弹窗中
    private boolean inDialog;
    // 是否在等待通知权限结果
    private boolean awaitingResult;
    private CalendarPermission calendarPermission;
    private PhoneStatePermission phoneStatePermission;
    private UsageGuide usageGuide;
    private NativeJsBridge jsBridge;
    private FileChooserHelper fileChooserHelper;
    private LongClickHandler longClickHandler;
    private WebPageBaseBinding binding;
    private MyWebChromeClient chromeClient;

    public WebViewWrapper(Context context) {
        super(context);
        init(context);
    }

    public WebViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public WebViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        longClickEnabled = false;

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        View view = View.inflate(context, R.layout.view_web, this);
        // The tag has to be set before bind, which uses it to match the inflated root to its
        // generated binding class.
        view.setTag("layout/view_web_0");
        binding = DataBindingUtil.bind(view);

        // All three indicators start hidden. reload and setLoadingType show them later.
        binding.imgProgress.setVisibility(GONE);
        binding.loadingLottie.setVisibility(GONE);
        binding.errorView.hide();

        initWebView();

        try {
            // WebView timers are process-wide, so this resumes them in case another WebView paused
            // them.
            binding.webView.resumeTimers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initWebView() {
        // The bridge object is registered without a namespace.
        jsBridge = new NativeJsBridge(this);
        // Remote debugging of the pages and the bridge only in a debuggable build.
        DWebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        binding.webView.addJavascriptObject(jsBridge, null);
        binding.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        binding.webView.getSettings().setDefaultTextEncodingName("UTF-8");
        binding.webView.getSettings().setSupportZoom(false);
        binding.webView.getSettings().setGeolocationEnabled(true);
        binding.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Appends the SDK level and a marker to the default agent, for example "<default
        // UA>;sdkInt 30;zkapp".
        binding.webView.getSettings().setUserAgentString(binding.webView.getSettings().getUserAgentString() + ";sdkInt " + Build.VERSION.SDK_INT + ";zkapp");
        Logger.log(Log.DEBUG, "UA:" + binding.webView.getSettings().getUserAgentString());

        setupWebViewClient();
        setupChromeClient();
        setupDownloadListener();

        binding.webView.getView().setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long-press is handled only after setLongClickEnabled(true). Returning false
                // leaves the default WebView behaviour.
                if (longClickEnabled) {
                    WebView.HitTestResult result = binding.webView.getHitTestResult();
                    if (null != result) {
                        return handleLongClick(result);
                    }

                }

                return false;
            }
        });
    }

    public boolean isLoadSuccess() {
        return webViewClient.isLoadSuccess();
    }

    public boolean dismissUsageGuide() {
        UsageGuide helper = usageGuide;
        return helper != null ? helper.dismissIfShowing() : false;
    }

    /**
     * This must run before any JS-driven feature, because the helpers are constructed with the
     * activity field.
     */
    public void load(ZKBaseActivity activity, String url, PageCallback pageCallback) {
        this.activity = activity;
        this.loadCallback = pageCallback;
        binding.webView.loadUrl(url);
    }

    public void setNotificationCallback(JsCallback<String> callback) {
        // Arms a one-shot report: the next onResume answers the callback with the notification
        // permission state.
        awaitingResult = true;
        this.notificationCallback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareHelper != null) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }

        if (fileChooserHelper != null) {
            fileChooserHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onResume() {
        // The geolocation helper is told about every resume, before the exclusive checks below.
        if (geoPermissionHelper != null) {
            geoPermissionHelper.onResume();
        }

        // A pending notification result has top priority and ends the resume here.
        if (hasPendingResult()) {
            sendPendingResult();
            return;
        }

        if (TaskJumpHelper.getInstance().notifyPendingResult()) {
            return;
        }

        if (PicTaskJumpManager.getInstance().sendBackResult()) {
            return;
        }

        if (calendarPermission != null && calendarPermission.consumeReturnFlag()) {
            return;
        }

        if (phoneStatePermission != null && phoneStatePermission.consumeReturnFlag()) {
            return;
        }

        // 如果长按
        if (longClickHandler != null && longClickHandler.consumeResume()) {
            return;
        }

        if (shareHelper != null && shareHelper.consumePendingFlag()) {
            shareHelper.onReturnFromShare();
            return;
        }

        // 如果选择文件
        if (fileChooserHelper != null && fileChooserHelper.consumeWaitingState()) {
            return;
        }

        if (usageGuide != null && usageGuide.checkUsageAccessResult()) {
            return;
        }

        // Checked last, so it only suppresses a resume that no helper claimed.
        if (skipNextResume) {
            skipNextResume = false;
            return;
        }

        // The page is told about the resume only when nothing above consumed it.
        callJavaScript("wapAppResume", "{}");
    }

    private boolean hasPendingResult() {
        return awaitingResult && notificationCallback != null;
    }

    public void onBackPressed() {
        callJavaScript("wapBackPressed", "{}");
    }

    public void requestCalendarPermission(JSONObject data, JsCallback<String> callback) {
        if (null == calendarPermission) {
            calendarPermission = new CalendarPermission(activity);
        }

        // "toSet" defaults to true when the page omits it.
        boolean toSetting = data.optBoolean("toSet", true);
        calendarPermission.request(toSetting, callback);
    }

    public void requestPhoneStatePermission(JSONObject data, JsCallback<String> callback) {
        if (null == phoneStatePermission) {
            phoneStatePermission = new PhoneStatePermission(activity);
        }

        boolean toSetting = data.optBoolean("toSet", true);
        phoneStatePermission.request(toSetting, callback);
    }

    public void handleDownloadRequest(String imageUrl, JsCallback<String> callback) {
        if (longClickHandler == null) {
            longClickHandler = new LongClickHandler(activity);
        }
        longClickHandler.downloadImage(imageUrl, callback);
    }

    public boolean handleLongClick(WebView.HitTestResult result) {
        if (longClickHandler == null) {
            longClickHandler = new LongClickHandler(activity);
        }
        return longClickHandler.handleLongClick(result);
    }

    public void showUsageGuide(JsCallback<String> jsCallback) {
        if (null == usageGuide) {
            usageGuide = new UsageGuide(activity);
        }

        usageGuide.showGuide(jsCallback);
    }


    public void requestUsageAccess(JsCallback<String> jsCallback) {
        if (null == usageGuide) {
            usageGuide = new UsageGuide(activity);
        }

        usageGuide.requestUsageAccess(jsCallback);
    }


    private void reloadPage() {
        reload(true);
    }

    public boolean canGoBack() {
        return binding.webView.canGoBack();
    }

    public void handleShareRequest(JSONObject paramsJson, JsCallback<String> callback) {
        if (this.shareHelper == null) {
            this.shareHelper = new ShareHelper(this.activity);
        }

        this.shareHelper.startShare(paramsJson, callback);
    }

    /**
     * The page callback runs first. On failure, a log entry with code 10000 and the client's error
     * message is reported, and then the error panel is shown; its refresh reloads the page.
     */
    private void onLoadFinished(boolean success, String url) {
        // 执行回调
        if (loadCallback != null) {
            loadCallback.onPageResult(success, url);
        }

        if (success) {
            binding.errorView.hide();
        } else {
            // app打点
            ApiResponse response = new ApiResponse();
            response.setUrl(url);
            response.setParam("");
            response.setRawData("webview load error");
            response.setMessage(webViewClient.getErrorMessage());
            activity.reportLog(10000, response);

            binding.errorView.showError(() -> reloadPage(), inDialog);
        }
    }

    /**
     * Shows the indicator for the current loadingType again and sets progressPending so progress
     * updates drive it. The force argument is not read.
     */
    public void reload(boolean force) {
        // 处理进度条
        if (loadingType == 1) {
            progressPending = true;
            binding.imgProgress.setVisibility(VISIBLE);
        } else if (loadingType == 2) {
            progressPending = true;
            binding.loadingLottie.setVisibility(VISIBLE);
        }

        binding.webView.reload();
    }

    public void setLongClickEnabled(boolean enabled) {
        this.longClickEnabled = enabled;
    }

    /**
     * Sends the string to the named page handler as its single argument through the DWebView
     * bridge.
     */
    public void callJavaScript(String action, String result) {
        Logger.logError("call web handlerName:" + action + ",jsonData:" + result);
        binding.webView.callHandler(action, new Object[]{result});
    }

    private void setupDownloadListener() {
        binding.webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {

                // Downloads are handed to an external app through ACTION_VIEW. Failures, such as
                // no app handling the URL, are swallowed.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean goBackIfPossible() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack();
            return true;
        }
        return false;
    }

    private void setupChromeClient() {
        // Created once. A repeated setup reinstalls the same client.
        if (chromeClient == null) {
            chromeClient = new MyWebChromeClient(this, new MyWebChromeClient.ChromeListener() {

                @Override
                public void onTitleChanged(String title) {
                    if (loadCallback != null) {
                        loadCallback.onTitleReceived(title);
                    }
                }

                @Override
                public void onFileChooserRequested(ValueCallback<Uri[]> filesCallback,
                                                   ValueCallback<Uri> fileCallback, String acceptTypes) {

                    if (fileChooserHelper == null) {
                        fileChooserHelper = new FileChooserHelper(activity);
                    }

                    fileChooserHelper.openChooser(filesCallback, fileCallback, acceptTypes);
                }

                @Override
                public void onProgressUpdated(int newProgress) {
                    if (loadingType == 1) {

                        // Type 1: the bar follows progress until it passes 80. Tracking then
                        // stops, and the bar is hidden 300 ms later.
                        if (progressPending) {
                            updateProgressBar(newProgress);
                            if (newProgress > 80) {
                                progressPending = false;
                                binding.webView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgressBar();
                                    }
                                }, 300);
                            }
                        }

                    } else if (loadingType == 2) {

                        if (progressPending) {
                            if (binding.loadingLottie.getVisibility() != View.VISIBLE) {
                                binding.loadingLottie.setVisibility(View.VISIBLE);
                            }

                            // Type 2: the Lottie view is hidden as soon as progress passes 70.
                            if (newProgress > 70) {
                                progressPending = false;
                                binding.loadingLottie.setVisibility(GONE);
                            }
                        }
                    }
                }

                @Override
                public void onGeolocationPermissionsShowPrompt(String location, GeolocationPermissionsCallback callback) {
                    LogUtils.log("tag", "onGeolocationPermissionsShowPrompt location:" + location);

                    if (geoPermissionHelper == null) {
                        geoPermissionHelper = new GeoPermissionHelper();
                    }

                    // The origin's permission is granted or denied with retain set to false, so
                    // the decision is not remembered for later prompts.
                    geoPermissionHelper.requestLocationPermission(activity, location, new GeoPermissionHelper.GeoPermissionCallback() {

                        @Override
                        public void onSuccess() {
                            LogUtils.log("tag", "onGeolocationPermissionsShowPrompt 1");
                            callback.invoke(location, true, false);
                        }

                        @Override
                        public void onError(int errorType) {
                            LogUtils.log("tag", "onGeolocationPermissionsShowPrompt type:" + errorType);
                            callback.invoke(location, false, false);
                        }
                    });
                }
            });
        }

        binding.webView.setWebChromeClient(chromeClient);
    }

    private void setupWebViewClient() {
        if (webViewClient == null) {
            webViewClient = new BrowserWebViewClient(this, new BrowserWebViewClient.WebViewListener() {
                @Override
                public void onResult(boolean success, String url) {
                    onLoadFinished(success, url);
                }
            });
        }
        binding.webView.setWebViewClient(webViewClient);
    }

    /**
     * Runs only when it is armed and a callback is set, which is the same condition as
     * hasPendingResult.
     */
    private void sendPendingResult() {
        if (awaitingResult && notificationCallback != null) {
            // The flag is cleared before reporting, so each setNotificationCallback yields one report:
            // {"result":1} if notifications are enabled, else {"result":0}.
            awaitingResult = false;
            final boolean hasPermission = NotificationManagerCompat.from(activity.getApplicationContext()).areNotificationsEnabled();
            this.notificationCallback.respond(hasPermission ? "{\"result\":1}" : "{\"result\":0}");
        }
    }

    private void updateProgressBar(int newProgress) {
        if (binding.imgProgress.getVisibility() != View.VISIBLE) {
            binding.imgProgress.setVisibility(View.VISIBLE);
        }

        ViewGroup.LayoutParams layoutParams = binding.imgProgress.getLayoutParams();
        // Width is proportional to progress. For example, a 1080 px screen at 85 gives 918 px.
        layoutParams.width = (int) (screenWidth * newProgress * 1.0 / 100);
        binding.imgProgress.setLayoutParams(layoutParams);
    }

    private void hideProgressBar() {
        binding.imgProgress.setVisibility(View.GONE);
    }

    public boolean hasHistory() {
        return binding.webView.canGoBack();
    }

    public void setIsInDialog() {
        this.inDialog = true;
    }


    public void setLoadingType(int loadingType) {
        this.loadingType = loadingType;
        // Types 1 and 2 set progressPending so the first load shows its indicator. Other values
        // leave progressPending as it was.
        if (loadingType == 1 || loadingType == 2) {
            progressPending = true;
        }
    }

    public void clearWebData() {
        binding.webView.clearFormData();
        binding.webView.clearHistory();

        // Passing true also deletes the disk cache files.
        binding.webView.clearCache(true);

        // Clears all web storage through the WebStorage singleton, not only this view's data.
        WebStorage.getInstance().deleteAllData();
    }


    public void destroyWebView() {

        try {
            // Exceptions from destroy are logged and swallowed, so callers continue normally.
            binding.webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ZKBaseActivity getActivity() {
        return activity;
    }

    public String getUrl() {
        return binding.webView.getUrl();
    }

    public boolean isLoadFinished() {
        if (binding != null) {
            // Reads the load-finished flag kept by DWebView. It is false when there is no binding.
            return binding.webView.loadFinished;
        }

        return false;
    }
}
