package com.fc.zhuanke;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.webview.dsbridge.DWebView;
import com.tencent.smtt.sdk.WebChromeClient;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the tests that drive the app's web pages share: the page's web view and bridge, the wait on the main looper, FileProvider's roots. */
public final class WebPages {
    private WebPages() {
    }

    /** The first DWebView in the view tree under root (depth first), or null. */
    public static DWebView findWebView(View root) {
        if (root instanceof DWebView) {
            return (DWebView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            DWebView found = findWebView(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The android.webkit.WebView inside the screen's DWebView, which Robolectric's shadow reports on. */
    public static WebView engine(Activity screen) {
        return (WebView) findWebView(screen.getWindow().getDecorView()).getView();
    }

    /** What the page's bridge script does: _dsbridge.call(method, json); returns the bridge's answer. */
    public static String call(WebView engine, String method, String json) throws Exception {
        Object bridge = shadowOf(engine).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        return (String) call.invoke(bridge, method, json);
    }

    /** The page's callback cb got its answer (the last script run on engine): the data string of that answer. */
    public static String answer(WebView engine, String cb) throws Exception {
        String js = shadowOf(engine).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith(cb + "(") && js.endsWith(".data);delete window." + cb));
        return new JSONObject(js.substring(cb.length() + 1, js.indexOf(".data);"))).getString("data");
    }

    /** The page's chrome client (the X5 one, behind the adapter that the stand-in gives the engine), as the engine calls it for a file input. */
    public static WebChromeClient chromeClient(WebView engine) throws Exception {
        Object adapter = shadowOf(engine).getWebChromeClient();
        Field client = adapter.getClass().getDeclaredField("client");
        client.setAccessible(true);
        return (WebChromeClient) client.get(adapter);
    }

    /** The text of the latest toast, in the app's own toast layout. */
    public static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.fc_toast_default_text)).getText().toString();
    }

    /** Idles the main looper every 10 ms until done holds (300 rounds at most), idles once more and asserts done. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Clears FileProvider's static cache of roots, which keeps those of the first context it served (maybe an earlier test's). */
    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
