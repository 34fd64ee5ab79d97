package com.fc.zhuanke.webview;

/**
 * What a WebViewWrapper tells its screen about the page it loads.
 */
public interface PageCallback {
    void onPageResult(boolean success, String url);

    void onTitleReceived(String title);
}
