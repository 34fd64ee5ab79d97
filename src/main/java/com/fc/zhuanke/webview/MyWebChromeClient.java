/*
 * Adapts the Tencent X5 WebChromeClient callbacks into calls on a ChromeListener, which
 * WebViewWrapper supplies, and logs most events. Console messages are logged and then passed to
 * the default handling. Progress and title events run the default handling first and are then
 * forwarded. The newer multi-file and older single-file chooser callbacks both become
 * onFileChooserRequested, with the other callback argument set to null.
 */
package com.fc.zhuanke.webview;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import d.a.a.log.Logger;

/**
 * Forwards chrome events to ChromeListener. With no listener, geolocation and the file chooser
 * fall back to the default handling, and the other events are only logged.
 */
public class MyWebChromeClient extends WebChromeClient {

    private WebViewWrapper wrapper;
    /**
     * May be null, so every forwarding call checks it first.
     */
    private ChromeListener listener;

    public MyWebChromeClient(WebViewWrapper webViewWrapper, ChromeListener listener) {
        super();
        this.listener = listener;
        this.wrapper = webViewWrapper;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        Logger.logErrorWithTag("WebChromeClient", "onConsoleMessage:" + message.message());

        return super.onConsoleMessage(message);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String location, GeolocationPermissionsCallback callback) {

        if (listener != null) {
            listener.onGeolocationPermissionsShowPrompt(location, callback);
        } else {
            super.onGeolocationPermissionsShowPrompt(location, callback);
        }
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);

        Logger.logErrorWithTag("WebChromeClient", "onProgressChanged：" + newProgress);

        if (listener != null) {
            listener.onProgressUpdated(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        if (this.listener != null) {
            listener.onTitleChanged(title);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {

        StringBuilder acceptTypes = new StringBuilder();
        for (int i = 0, length = fileChooserParams.getAcceptTypes().length; i < length; i++) {
            acceptTypes.append(fileChooserParams.getAcceptTypes()[i]).append(",");
        }
        Logger.logErrorWithTag("WebChromeClient", "onShowFileChooser acceptType2:" + acceptTypes);

        if (listener != null) {
            // Passes the multi-file callback and a null single-file callback, together with the
            // joined accept types.
            listener.onFileChooserRequested(callback, null, acceptTypes.toString());
        }
        // Returning true tells the WebView this client handles the chooser; without a listener
        // the WebView's default handling answers it.
        return listener != null;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {

        Logger.logErrorWithTag("WebChromeClient", "openFileChooser acceptType1:" + acceptType);

        if (this.listener != null) {
            listener.onFileChooserRequested(null, valueCallback, acceptType);
        }
    }

    /**
     * Package-private. WebViewWrapper implements it as an anonymous class.
     */
    interface ChromeListener {

        void onGeolocationPermissionsShowPrompt(String location, GeolocationPermissionsCallback callback);

        void onProgressUpdated(int newProgress);

        void onTitleChanged(String title);

        /**
         * For every call made by MyWebChromeClient, exactly one of the two callbacks is non-null.
         */
        void onFileChooserRequested(ValueCallback<Uri[]> filesCallback,
                                    ValueCallback<Uri> fileCallback, String acceptTypes);
    }
}
