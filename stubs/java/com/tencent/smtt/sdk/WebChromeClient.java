// Stand-in for the X5 web view SDK: browser-UI events of a web view (progress, title, console,
// geolocation prompt, file chooser); WebView passes the android.webkit events on to it.
package com.tencent.smtt.sdk;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

public class WebChromeClient {

    public WebChromeClient() {
    }

    public boolean onConsoleMessage(ConsoleMessage message) {
        return false;
    }

    /** Without an override the request stays unanswered, as in android.webkit. */
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    /** Return true when the client will answer through callback. */
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        return false;
    }

    /** The single-file chooser of older pages; android.webkit never asks for it. */
    public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
    }

    public abstract static class FileChooserParams {

        public abstract String[] getAcceptTypes();
    }
}
