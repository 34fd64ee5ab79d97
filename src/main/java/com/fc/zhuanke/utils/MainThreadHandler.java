/*
 * Wraps one Handler bound to the main looper so any thread can post work to the UI thread.
 */
package com.fc.zhuanke.utils;

import android.os.Handler;
import android.os.Looper;

public class MainThreadHandler extends Handler {
    private static final MainThreadHandler INSTANCE = new MainThreadHandler();

    private MainThreadHandler() {
        super(Looper.getMainLooper());
    }

    public static MainThreadHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Returns immediately; the task runs later on the main thread's queue.
     */
    public static void postOnMain(Runnable task) {
        INSTANCE.post(task);
    }

    public static void postOnMainDelayed(Runnable task, long delayMs) {
        INSTANCE.postDelayed(task, delayMs);
    }
}
