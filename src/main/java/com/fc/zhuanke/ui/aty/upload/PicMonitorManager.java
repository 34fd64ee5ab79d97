package com.fc.zhuanke.ui.aty.upload;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.fc.zhuanke.config.LoginState;

import app.util.SpHelper;
import d.a.a.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Counts the screenshots taken while a screenshot task's app runs: from startPicTask on, the
 * pictures that appear in the task's screenshot folders are counted every 2 s and the count is
 * stored in the preference "picmonitor_" + package name (int), which the task screens read.
 */
public class PicMonitorManager {
    private static PicMonitorManager instance;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "PicMonitor");
        t.setDaemon(true);
        return t;
    });
    private ScheduledFuture<?> watch;
    private String taskId, appName, logo;
    private String packageName;
    private long startTime;
    private int count;

    public static synchronized PicMonitorManager getInstance() {
        if (instance == null) {
            instance = new PicMonitorManager();
        }
        return instance;
    }

    /**
     * The task whose detail screen is open; flushLogs writes it out with the count.
     */
    public synchronized void setTask(String taskId, String appName, String logo) {
        this.taskId = taskId;
        this.appName = appName;
        this.logo = logo;
    }

    /**
     * Starts counting. Launching the same app again keeps the first start time, so screenshots of
     * an earlier round still count.
     */
    public synchronized void startPicTask(String taskId, String appName, String packageName, Context context) {
        if (!TextUtils.equals(packageName, this.packageName) || !TextUtils.equals(taskId, this.taskId)) {
            startTime = System.currentTimeMillis();
        }
        this.taskId = taskId;
        this.appName = appName;
        this.packageName = packageName;
        if (watch == null) {
            watch = executor.scheduleWithFixedDelay(this::countNow, 0, 2, TimeUnit.SECONDS);
        }
    }

    /**
     * Stops watching after a last count; does nothing when not watching.
     */
    public synchronized void stopPicTask() {
        if (watch == null) {
            return;
        }
        watch.cancel(false);
        watch = null;
        countNow();
    }

    /**
     * Writes what was seen for the task to the log and forgets the task.
     */
    public synchronized void flushLogs() {
        if (taskId != null) {
            Logger.logWithTag(Log.DEBUG, "PicMonitor", "task " + taskId + " (" + appName + ", " + logo + "): "
                    + count + " screenshots of " + packageName);
        }
        taskId = appName = logo = packageName = null;
        count = 0;
    }

    private synchronized void countNow() {
        if (packageName == null) {
            return;
        }
        count = findScreenshots(startTime).size();
        SpHelper.getDefault().putInt("picmonitor_" + packageName, count);
    }

    /**
     * JPEG and PNG files modified at or after since (ms) in the task's screenshot folders
     * (LoginState.screenshotDirs, absolute or under external storage), newest first. The usual
     * screenshot folders are added when the task names none, or when the device is on the task's
     * limitList (LoginState.deviceOnLimitList) and may keep its screenshots elsewhere.
     */
    public static List<File> findScreenshots(long since) {
        List<String> dirs = new ArrayList<>();
        if (LoginState.screenshotDirs != null) {
            dirs.addAll(LoginState.screenshotDirs);
        }
        if (dirs.isEmpty() || LoginState.deviceOnLimitList) {
            dirs.add(Environment.DIRECTORY_DCIM + "/Screenshots");
            dirs.add(Environment.DIRECTORY_PICTURES + "/Screenshots");
        }
        List<File> found = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (String dir : dirs) {
            if (TextUtils.isEmpty(dir)) {
                continue;
            }
            File folder = dir.startsWith("/") ? new File(dir) : new File(Environment.getExternalStorageDirectory(), dir);
            File[] files = folder.listFiles();
            if (files == null || seen.contains(folder.getAbsolutePath())) {
                continue;
            }
            seen.add(folder.getAbsolutePath());
            for (File f : files) {
                String name = f.getName().toLowerCase(Locale.ROOT);
                if (f.isFile() && f.lastModified() >= since
                        && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    found.add(f);
                }
            }
        }
        Collections.sort(found, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return found;
    }
}
