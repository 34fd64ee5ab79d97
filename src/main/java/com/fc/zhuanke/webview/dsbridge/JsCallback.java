package com.fc.zhuanke.webview.dsbridge;

/**
 * The answer channel of an asynchronous bridge call: respond ends the call, onProgress answers
 * and keeps the page's callback alive for more.
 */
public interface JsCallback<T> {
    void respond(T data);

    void onProgress(T data);
}
