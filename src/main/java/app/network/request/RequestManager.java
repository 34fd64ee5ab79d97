/*
 * A singleton that runs request tasks on the executor from its RequestConfig and tracks in-flight
 * tasks by their full URL, which is the endpoint followed by the JSON parameters. init must be
 * called before use. It stores the config, creates a Handler on the calling thread for posting
 * results, and creates the tracking map. Tasks remove their own entry through the ErrorListener
 * method removeRequest when they finish or are cancelled, which lets the same request be queued
 * again.
 */
package app.network.request;

import android.os.Handler;

import app.network.callback.ErrorListener;
import app.network.callback.HttpCallback;
import app.util.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class RequestManager implements ErrorListener {
    private static RequestManager instance;
    private RequestConfig config;
    private Handler handler;
    private HashMap<String, RequestTask> runningRequests;
    private final String tag = "RequestManager";
    private final Object lock = new Object();

    private RequestManager() {
    }

    /**
     * Creates the singleton under the class lock on first use.
     */
    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    public boolean isInitialized() {
        return this.config != null;
    }

    /**
     * Later calls are ignored, so the first config and the first caller's thread for the Handler
     * stay in effect.
     */
    public synchronized void init(RequestConfig config) {
        if (this.config == null) {
            LogUtils.info(tag, "ImageLoader FileLoader init()");
            this.config = config;
            handler = new Handler();
            runningRequests = new HashMap<>();
        }
    }

    public void submitRequest(String url, int code, Map<?, ?> params, HttpCallback listener) {
        RequestTask2 task = new RequestTask2(url, code, params, listener, this, handler);

        // The executor is used as an ExecutorService for the shutdown check; after shutdown the
        // task is dropped without any callback.
        if (!((ExecutorService) this.config.executor).isShutdown()) {
            this.config.executor.execute(task);
        }
    }

    public void enqueueTask(RequestTask task) {
        synchronized (lock) {
            // A null map means init has not run. An existing key means the same endpoint with the
            // same parameters is still running; for example, two posts of {"id":1} to one api
            // before the first finishes drop the second with a warning, and its callback is never
            // called.
            if (runningRequests == null || runningRequests.containsKey(task.getFullUrl())) {
                LogUtils.warn(tag, "request already exist url key：" + task.getFullUrl());
                return;
            }
            runningRequests.put(task.getFullUrl(), task);
        }

        if (!((ExecutorService) this.config.executor).isShutdown()) {
            this.config.executor.execute(task);
        }
    }

    public void enqueueWithRetries(String api, Map<?, ?> params, HttpCallback listener, int retryCount) {
        int finalRetry = retryCount;
        // Clamped to 0 to 2; for example, 5 becomes 2 and -1 becomes 0.
        if (retryCount > 2) {
            finalRetry = 2;
        } else if (retryCount < 0) {
            finalRetry = 0;
        }
        // An api ending with the configured suffix is sent without the login token. With no suffix
        // set, every request carries it.
        enqueueTask(new RequestTask(api, params, listener, this, handler, config.suffix != null && api.endsWith(config.suffix), finalRetry));
    }

    /**
     * Uses the same lock as enqueueTask, so a check-and-put there and a removal here cannot
     * interleave.
     */
    @Override
    public void removeRequest(String fullUrl) {
        synchronized (lock) {
            if (runningRequests != null && runningRequests.containsKey(fullUrl)) {
                runningRequests.remove(fullUrl);
            }
        }
    }
}
