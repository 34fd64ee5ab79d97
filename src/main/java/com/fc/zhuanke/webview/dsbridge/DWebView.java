/*
 * A JS-to-Java bridge on the web view: one interface object, "_dsbridge", takes every page call.
 * dispatch splits "ns.name" into a registered target and a method name, then reflection picks an
 * async (Object, JsCallback) or sync (Object) method marked @JavascriptInterface. Sync calls
 * return {"code":0,"data":ret}; async ones return at once and later run the page's named callback.
 * Any failure returns {"code":-1}. All script evaluation goes through evaluate, which moves it to
 * the main looper, because bridge calls may arrive on another thread.
 */
package com.fc.zhuanke.webview.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * A web view whose page calls Java through the object "_dsbridge": call(name, {"data":arg,
 * "_dscbstub":callbackName}) finds the @JavascriptInterface method name(Object) (answered at once
 * as {"code":0,"data":ret}) or name(Object, JsCallback) (answered later through the page's
 * callback). A "ns.name" picks the object registered under ns. Java calls the page with
 * callHandler.
 */
public class DWebView extends WebView {
    /** Set when the page has finished loading. */
    public boolean loadFinished;
    /**
     * Keyed by namespace, with "" as the default; "_dsb" holds the bridge's own InnerApi.
     */
    private final Map<String, Object> javaScriptNamespaces = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Incremented before use, so the first native-to-page call gets id 1.
     */
    private int callbackId;

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Registered at construction, so the page script can query the bridge itself before any
        // app object is added.
        javaScriptNamespaces.put("_dsb", new InnerApi());
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String call(String methodName, String argStr) {
                return dispatch(methodName, argStr);
            }
        }, "_dsbridge");
    }

    /** Registers obj's @JavascriptInterface methods under namespace; null is the default one. */
    public void addJavascriptObject(Object obj, String namespace) {
        // A later registration under the same namespace replaces the earlier object.
        javaScriptNamespaces.put(namespace == null ? "" : namespace, obj);
    }

    /** Calls the handler the page registered under method. */
    public void callHandler(String method, Object[] args) {
        try {
            JSONObject message = new JSONObject();
            message.put("method", method);
            message.put("callbackId", ++callbackId);
            // The args array travels as a JSON string, e.g. {"a", 1} becomes "[\"a\",1]".
            message.put("data", new JSONArray(args).toString());
            evaluate("window._handleMessageFromNative(" + message + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void evaluate(String script) {
        // evaluateJavascript is run only on the main thread; from other threads the script is
        // posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            mainHandler.post(() -> evaluateJavascript(script, null));
        }
    }

    private static String answer(Object data) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", 0);
            // With org.json, putting null removes the key, so answer(null) gives {"code":0} and
            // the page's .data reads undefined.
            ret.put("data", data);
        } catch (Exception ignored) {
        }
        return ret.toString();
    }

    /** The object registered for a "ns.name" (or plain "name") call, or null. */
    private Object targetOf(String fullName) {
        // Splits at the last dot: "a.b.c" gives namespace "a.b" and name "c"; no dot, or a dot at
        // index 0 as in ".c", falls back to the "" namespace.
        int dot = fullName.lastIndexOf('.');
        return javaScriptNamespaces.get(dot > 0 ? fullName.substring(0, dot) : "");
    }

    private static String nameOf(String fullName) {
        return fullName.substring(fullName.lastIndexOf('.') + 1);
    }

    private String dispatch(String fullName, String argStr) {
        Object target = targetOf(fullName);
        String methodName = nameOf(fullName);
        try {
            JSONObject args = new JSONObject(argStr);
            // a missing argument arrives as JSONObject.NULL, never as null
            Object arg = args.has("data") ? args.get("data") : JSONObject.NULL;
            // Null when the page sent no callback name, which steers the call to the sync path.
            String cb = args.optString("_dscbstub", null);
            if (target == null) {
                return "{\"code\":-1}";
            }
            Method async = findMethod(target, methodName, true);
            // The async form is used only when a callback name came with the call; otherwise only
            // the sync form is tried, and an async-only method then answers -1.
            if (async != null && cb != null) {
                async.invoke(target, arg, new JsCallback<Object>() {
                    @Override
                    public void respond(Object data) {
                        // respond deletes the page's global callback after calling it, while
                        // onProgress leaves it in place for more answers.
                        evaluate(cb + "(" + answer(data) + ".data);delete window." + cb);
                    }

                    @Override
                    public void onProgress(Object data) {
                        evaluate(cb + "(" + answer(data) + ".data);");
                    }
                });
                // This only acknowledges the call; the real result comes later through the
                // callback.
                return answer(null);
            }
            Method sync = findMethod(target, methodName, false);
            if (sync == null) {
                return "{\"code\":-1}";
            }
            // invoke gives null for a void method, so the answer is {"code":0}.
            return answer(sync.invoke(target, arg));
        } catch (Exception e) {
            e.printStackTrace();
            // Covers malformed argStr JSON and exceptions thrown inside the invoked method.
            return "{\"code\":-1}";
        }
    }

    private static Method findMethod(Object target, String name, boolean async) {
        try {
            Method method = async ? target.getClass().getMethod(name, Object.class, JsCallback.class)
                    : target.getClass().getMethod(name, Object.class);
            // getMethod only finds public methods, inherited ones included; the annotation check
            // keeps every method without @JavascriptInterface out of reach.
            return method.isAnnotationPresent(JavascriptInterface.class) ? method : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /** What the page's bridge script asks of the bridge itself. */
    private class InnerApi {
        @JavascriptInterface
        public boolean hasNativeMethod(Object args) {
            // Any non-object argument becomes an empty object; the name is then "", and the lookup
            // in the default namespace finds nothing, so the answer is false.
            JSONObject json = args instanceof JSONObject ? (JSONObject) args : new JSONObject();
            Object target = targetOf(json.optString("name"));
            String name = nameOf(json.optString("name"));
            if (target == null) {
                return false;
            }
            // "asyn" checks only the async form, "syn" only the sync form, and any other value
            // (default "all") accepts either.
            String type = json.optString("type", "all");
            return (!"asyn".equals(type) && findMethod(target, name, false) != null)
                    || (!"syn".equals(type) && findMethod(target, name, true) != null);
        }

        /**
         * Empty bodies, so these calls from the page's script get {"code":0} instead of -1.
         */
        @JavascriptInterface
        public void dsinit(Object args) {
        }

        @JavascriptInterface
        public void returnValue(Object args) {
        }
    }
}
