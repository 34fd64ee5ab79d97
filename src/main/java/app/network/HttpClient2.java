/*
 * Static entry points that forward network work to the RequestManager singleton. init must run
 * before request, execute or post. Each of those checks this first and throws
 * IllegalStateException when no config has been stored.
 */
package app.network;

import app.network.callback.HttpCallback;
import app.network.request.RequestConfig;
import app.network.request.RequestManager;
import app.network.request.RequestTask;

import java.util.Map;

public class HttpClient2 {

    private static void checkInitialized() {
        if (!RequestManager.getInstance().isInitialized()) {
            throw new IllegalStateException("please init TJHttpClient first");
        }
    }

    public static void init(RequestConfig config) {
        RequestManager.getInstance().init(config);
    }

    public static void request(String url, int code, Map<?, ?> params, HttpCallback callback) {
        checkInitialized();
        RequestManager.getInstance().submitRequest(url, code, params, callback);
    }

    /**
     * A task built by the caller goes through the same duplicate-URL check as post.
     */
    public static void execute(RequestTask task) {
        checkInitialized();
        RequestManager.getInstance().enqueueTask(task);
    }

    public static void post(String apiUrl, Map<?, ?> params, HttpCallback callback) {
        checkInitialized();
        // A retry count of 0 makes a single attempt, whatever retry limit the RequestConfig holds.
        RequestManager.getInstance().enqueueWithRetries(apiUrl, params, callback, 0);
    }
}
