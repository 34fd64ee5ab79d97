// Stand-in for the X5 web view SDK: page-load events of a web view; WebView passes the
// android.webkit events on to it.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

public class WebViewClient {

    /** Return true when the app handles the URL itself and the web view must not load it. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    /** Called for errors of the main page only. */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }
}
