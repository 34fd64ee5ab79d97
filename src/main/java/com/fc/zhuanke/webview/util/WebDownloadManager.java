/*
 * Bridges AppLoader downloads to a web page. addDownloadTask records the page's task under its APK
 * URL, remembers the page and starts the download. The singleton, registered as AppLoader's
 * listener when it is built, turns each callback into a JSON push to the remembered page. Only
 * URLs still in tasks are pushed, so stopTask silences a download by removing it. Every push goes
 * to the page of the latest addDownloadTask call.
 */
package com.fc.zhuanke.webview.util;

import com.fc.tjlib.apploader.AppLoader;
import com.fc.tjlib.apploader.listener.DownloadListener2;
import com.fc.tjlib.apploader.task.DownloadTask;
import com.fc.zhuanke.model.tagGameTaskDetaileInfo;
import com.fc.zhuanke.webview.WebViewWrapper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import sdk.common.core.app.AppUtils;

/**
 * The downloads a web page started: the page's button drives them, and each change of state or
 * progress goes back to the page as "wapTaskState" {appId, apkUrl, state, progress (permille)}.
 */
public class WebDownloadManager implements DownloadListener2 {
    /**
     * Built eagerly, so the listener is registered as soon as the class is initialized.
     */
    private static final WebDownloadManager INSTANCE = new WebDownloadManager();
    // apkUrl -> the page's task
    private final Map<String, tagGameTaskDetaileInfo> tasks = new HashMap<>();
    /**
     * Set only by addDownloadTask. push and the launch branch use it only after finding a task,
     * which that same call stored, so it is set whenever they reach it.
     */
    private WebViewWrapper webView;

    public static WebDownloadManager getInstance() {
        return INSTANCE;
    }

    private WebDownloadManager() {
        AppLoader.addListener(this);
    }

    public int getTaskState(String appId, String apkUrl) {
        return AppLoader.getStatus(apkUrl);
    }

    /** The page's download button: start, pause, continue, install or open, by state. */
    public void operateTask(String appId, String apkUrl) {
        // The URL's AppLoader status picks the action. Any status not listed, such as the 0 or 5
        // that the callbacks below report, starts the download.
        switch (AppLoader.getStatus(apkUrl)) {
            case 2:
                AppLoader.pauseDownload(apkUrl);
                break;
            case 6:
            case 7:
                AppLoader.install(apkUrl);
                break;
            case 8:
                tagGameTaskDetaileInfo info = tasks.get(apkUrl);
                if (info != null) {
                    AppUtils.launchApp(webView.getContext(), info.appPackage);
                }
                break;
            default:
                AppLoader.startDownload(apkUrl);
                break;
        }
    }

    public void stopTask(String appId, String apkUrl) {
        AppLoader.cancelDownload(apkUrl);
        tasks.remove(apkUrl);
    }

    public void addDownloadTask(WebViewWrapper webView, tagGameTaskDetaileInfo info) {
        this.webView = webView;
        tasks.put(info.apkUrl, info);
        AppLoader.addTask(new DownloadTask(info.apkUrl).setTaskId(info.appId).setPackageName(info.appPackage));
        AppLoader.startDownload(info.apkUrl);
    }

    /** Back on screen: the page hears every task's state again. */
    public void refresh() {
        for (String url : tasks.keySet()) {
            AppLoader.resumeDownload(url);
        }
    }

    private void push(DownloadTask task, int state, long permille) {
        tagGameTaskDetaileInfo info = tasks.get(task.getUrl());
        if (info == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("appId", info.appId);
            json.put("apkUrl", task.getUrl());
            json.put("state", state);
            json.put("progress", permille);
            webView.callJavaScript("wapTaskState", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgress(DownloadTask task, long total, long current) {
        // Permille by integer division: 500,000 of 2,000,000 bytes gives 250. A total of 0 or less
        // gives 0 rather than dividing by zero.
        push(task, 2, total > 0 ? current * 1000 / total : 0);
    }

    @Override
    public void onDownloadComplete(DownloadTask task, boolean success) {
        // The state is re-read from AppLoader rather than taken from success, so the page gets
        // whatever status the finished task now has.
        push(task, AppLoader.getStatus(task.getUrl()), 1000);
    }

    @Override
    public void onDownloadPaused(DownloadTask task) {
        push(task, 5, 0);
    }

    @Override
    public void onDownloadReset(DownloadTask task) {
        push(task, 0, 0);
    }

    @Override
    public void onAppReady(DownloadTask task) {
        push(task, 8, 1000);
    }
}
