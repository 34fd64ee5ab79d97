package com.fc.zhuanke.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.fc.zhuanke.webview.dsbridge.DWebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Tells the wrapper whether each page loaded; web links stay in the view, other schemes go to the
 * app that handles them.
 */
public class BrowserWebViewClient extends WebViewClient {

    public interface WebViewListener {
        void onResult(boolean success, String url);
    }

    private final WebViewWrapper wrapper;
    private final WebViewListener listener;
    private boolean loadSuccess = true;
    private String errorMessage = "";

    public BrowserWebViewClient(WebViewWrapper wrapper, WebViewListener listener) {
        this.wrapper = wrapper;
        this.listener = listener;
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // Returning false lets the web view load http(s) pages itself.
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets startActivity work even if the wrapper's context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            wrapper.getContext().startActivity(intent);
        } catch (Exception e) {
            // For example when no app handles the scheme; the URL is still reported as handled, so
            // the view does not try to load it.
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Reset for each load so an earlier failure does not carry over.
        loadSuccess = true;
        errorMessage = "";
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        loadSuccess = false;
        // Kept as "<code>:<description>"; the listener only gets the flag and reads this text
        // through getErrorMessage.
        errorMessage = errorCode + ":" + description;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (view instanceof DWebView) {
            ((DWebView) view).loadFinished = true;
        }
        // onPageFinished also follows a failed load, so the listener then gets false.
        listener.onResult(loadSuccess, url);
    }
}
