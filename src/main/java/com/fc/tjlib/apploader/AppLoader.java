/*
 * Runs apk downloads one record per URL, and must be initialised with init before any other call,
 * since that sets the context, handler, preferences and base path. Methods that read or change
 * records and workers hold the lock on AppLoader.class. startDownload registers a Worker and hands
 * it to a two-thread pool. The Worker streams into the record's file and reports through finish,
 * which removes the Worker and stores the final state. check derives a record's current state from
 * the worker map, its file length and the installed packages. Every state change is persisted
 * through save, and events reach listeners through post on the main looper, in the order they were
 * posted.
 */
package com.fc.tjlib.apploader;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.fc.tjlib.apploader.info.DownloadInfo;
import com.fc.tjlib.apploader.listener.DownloadError;
import com.fc.tjlib.apploader.listener.DownloadListener2;
import com.fc.tjlib.apploader.task.DownloadTask;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import app.thread.pool.QueueType;
import app.thread.pool.ThreadPools;
import sdk.common.core.app.AppUtils;
import sdk.common.core.app.CipherUtils;
import sdk.common.core.app.NetworkUtils;

/**
 * The apk download manager: one record per download URL, kept in SharedPreferences so that a
 * restart sees it. Files go to getBasePath(); a download that stopped part-way continues the same
 * file with an HTTP Range request. Listeners hear every event on the main thread.
 * States: 0 none, 2 downloading, 5 paused or failed, 6 downloaded, 7 downloaded and verified
 * (setVerify tasks), 8 the package of the task is installed.
 */
public class AppLoader {
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    /**
     * Only two downloads transfer at once. Further started ones wait in the queue, already in
     * state 2, because startDownload sets it before execute.
     */
    private static final ExecutorService pool = ThreadPools.create(2, 2, QueueType.FIFO);
    /**
     * Insertion order is kept, so the saved JSON array and refreshDownloads walk tasks in the
     * order they were first added.
     */
    private static final Map<String, Record> records = new LinkedHashMap<>();
    /**
     * Holds a Worker per URL while its download is in flight. check answers 2 for any URL found
     * here.
     */
    private static final Map<String, Worker> workers = new HashMap<>();
    /**
     * Copy-on-write, so the main-thread loop in post can iterate while listeners are added or
     * removed from other threads.
     */
    private static final List<DownloadListener2> listeners = new CopyOnWriteArrayList<>();
    private static Context context;
    private static Handler handler;
    private static SharedPreferences store;
    private static String basePath;
    /**
     * Written without the lock and read inside synchronized methods. volatile makes a new setting
     * visible to them at once.
     */
    private static volatile boolean nonWifiDownload = true;

    private interface Event {
        void fire(DownloadListener2 listener);
    }

    /**
     * What is kept for a URL. The file is getBasePath()/fileName; total is its full size once
     * the server has told it.
     */
    private static class Record {
        /**
         * Gson writes and reads these fields as they are, so the task's own fields round-trip
         * through the preferences too.
         */
        DownloadTask task;
        int state;
        long total;
        String fileName;

        File file() {
            return new File(basePath, fileName);
        }
    }

    /**
     * Loads the saved records and listens for installed packages. Called once at start, on the
     * main thread.
     */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        store = context.getSharedPreferences("apploader", Context.MODE_PRIVATE);
        // Falls back to internal storage when external files storage is unavailable and the call
        // returns null.
        File dir = context.getExternalFilesDir("download");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        dir.mkdirs();
        basePath = dir.getAbsolutePath();
        synchronized (AppLoader.class) {
            records.clear();
            workers.clear();
            // The default "[]" makes a first run parse to an empty array. Entries without a task
            // or URL are dropped. States are restored as saved, so a download cut off by process
            // death comes back as 2 with no worker.
            Record[] saved = new Gson().fromJson(store.getString("records", "[]"), Record[].class);
            for (Record record : saved) {
                if (record != null && record.task != null && record.task.getUrl() != null) {
                    records.put(record.task.getUrl(), record);
                }
            }
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // PACKAGE_ADDED intents carry a package: URI. A filter without this scheme would match
        // none of them, and getSchemeSpecificPart then yields the package name.
        filter.addDataScheme("package");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getData() != null) {
                    onPackageAdded(intent.getData().getSchemeSpecificPart());
                }
            }
        };
        // From API 33 an export flag is passed. System broadcasts such as PACKAGE_ADDED still
        // arrive at a not-exported receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static String getBasePath() {
        return basePath;
    }

    /**
     * false: downloads do not start on mobile data, and refreshDownloads pauses those running.
     */
    public static void setNonWifiDownload(boolean allowed) {
        nonWifiDownload = allowed;
    }

    public static void addListener(DownloadListener2 listener) {
        // A listener is never added twice, so it hears each event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(DownloadListener2 listener) {
        listeners.remove(listener);
    }

    /**
     * Registers task under its URL, or updates the task of a URL already known (its file and
     * state stay).
     */
    public static synchronized void addTask(DownloadTask task) {
        Record record = records.get(task.getUrl());
        if (record == null) {
            record = new Record();
            // The file name depends only on the URL. A task re-added for the same URL therefore
            // finds its earlier partial or complete file.
            record.fileName = CipherUtils.md5(task.getUrl()) + ".apk";
            records.put(task.getUrl(), record);
        }
        record.task = task;
        save();
        post(l -> l.onTaskAdded(task));
    }

    public static synchronized int getStatus(String url) {
        Record record = records.get(url);
        // check may also correct and save the stored state before it is returned.
        return record == null ? 0 : check(record);
    }

    public static synchronized DownloadInfo getDownloadInfo(DownloadTask task) {
        Record record = task == null ? null : records.get(task.getUrl());
        // A new DownloadInfo is built on each call. A null or unknown task gives null.
        return record == null ? null : new DownloadInfo(basePath, record.fileName);
    }

    /**
     * Starts or continues the download of url, in states 0 and 5 only.
     */
    public static synchronized void startDownload(String url) {
        Record record = records.get(url);
        // && binds tighter than ||. check runs first and leaves its result in record.state; while
        // a worker runs, both are 2. The method therefore continues only when the state is 0 or 5.
        // For example, a record at 6 returns here.
        if (record == null || check(record) != 0 && record.state != 5) {
            return;
        }
        if (!nonWifiDownload && onMobileData()) {
            // When downloads are Wi-Fi only and the device is on mobile data, nothing is queued.
            // The record becomes 5, with error type 4, detail 2.
            fail(record, new DownloadError(4, 2));
        } else {
            Worker worker = new Worker(record);
            // The worker is registered before execute. check then reports 2 right away, so a
            // second start call returns at the guard above.
            workers.put(url, worker);
            record.state = 2;
            save();
            post(l -> l.onWaiting(record.task));
            pool.execute(worker);
        }
    }

    /**
     * Pauses the running download of url (state 5); its file stays, and start continues it.
     */
    public static synchronized void pauseDownload(String url) {
        Worker worker = workers.get(url);
        if (worker != null) {
            // Only sets the flag. The worker checks it before each read, so it stops after at most
            // one more chunk and then reports state 5 through finish. An unknown or finished URL
            // is ignored.
            worker.stop = Worker.PAUSE;
        }
    }

    /**
     * Tells the listeners the current state of url again, and continues a download that was cut
     * off (the process ended while it ran).
     */
    public static synchronized void resumeDownload(String url) {
        Record record = records.get(url);
        if (record == null) {
            return;
        }
        // A stored 2 with no worker means the process ended mid-download. startDownload's check
        // turns that 2 into 5 (bytes on disk) or 0 (none) and then restarts it, resuming the file.
        if (record.state == 2 && !workers.containsKey(url)) {
            startDownload(url);
            return;
        }
        DownloadTask task = record.task;
        // While a worker runs, check answers 2, which matches no case, so nothing is posted here
        // and the worker's own events follow.
        switch (check(record)) {
            case 0:
                post(l -> l.onDownloadReset(task));
                break;
            case 5:
                post(l -> l.onDownloadPaused(task));
                break;
            case 6:
            case 7:
                post(l -> l.onDownloadComplete(task, true));
                break;
            case 8:
                post(l -> l.onAppReady(task));
                break;
        }
    }

    /**
     * Opens the system installer on the downloaded apk of url (states 6 and 7 only).
     */
    public static synchronized void install(String url) {
        Record record = records.get(url);
        int state = record == null ? 0 : check(record);
        if (state != 6 && state != 7) {
            return;
        }
        DownloadTask task = record.task;
        post(l -> l.onInstalling(task));
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".zknfileprovider", record.file())
                : Uri.fromFile(record.file());
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, APK_TYPE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // onInstalling has already been posted, so listeners see onInstalling followed by
            // onInstallFailed when no activity can handle the intent.
            post(l -> l.onInstallFailed(task));
        }
    }

    /**
     * Stops the download of url and forgets it, file included.
     */
    public static synchronized void cancelDownload(String url) {
        Record record = records.remove(url);
        if (record == null) {
            return;
        }
        Worker worker = workers.remove(url);
        if (worker != null) {
            worker.stop = Worker.CANCEL;
        }
        // A running worker may still write after this delete. When that worker ends, finish finds
        // the record gone and deletes the file again.
        record.file().delete();
        save();
        post(l -> l.onTaskRemoved(record.task));
    }

    /**
     * Brings every record up to date with its file and the installed packages, and pauses the
     * running downloads when they are on mobile data while downloads are Wi-Fi only.
     */
    public static synchronized void refreshDownloads() {
        boolean pause = !nonWifiDownload && onMobileData();
        for (Record record : records.values()) {
            // Running downloads are not passed to check, which would only answer 2 for them. They
            // are either paused or left running.
            Worker worker = workers.get(record.task.getUrl());
            if (worker != null && pause) {
                worker.stop = Worker.PAUSE;
            } else {
                check(record);
            }
        }
    }

    private static synchronized void onPackageAdded(String pkg) {
        for (Record record : new ArrayList<>(records.values())) {
            DownloadTask task = record.task;
            // packageOf falls back to the credential id when the task has no package name.
            boolean own = pkg.equals(packageOf(task));
            // A download still in flight keeps state 2. Its install events below are still posted.
            if (own && !workers.containsKey(task.getUrl())) {
                record.state = 8;
                save();
            }
            // onInstalled fires when the added package matches the task's package or its
            // credential id. onAppReady fires only for the task's own package.
            if (own || pkg.equals(task.getCredentialId())) {
                post(l -> l.onInstalled(task, pkg));
            }
            if (own) {
                post(l -> l.onAppReady(task));
            }
        }
    }

    /**
     * The state of record as it stands now, saved when it changed: a record says 6 or 7 only while its
     * file is complete, and 8 exactly while its package is installed. An update of this app is
     * never "installed": the installed copy is the old one.
     */
    private static int check(Record record) {
        if (workers.containsKey(record.task.getUrl())) {
            return 2;
        }
        File file = record.file();
        // Complete means a known total above 0 and a file exactly that long. For example, total
        // 10,000,000 with a 10,000,000-byte file is complete, while total 0 is never complete.
        boolean complete = record.total > 0 && file.length() == record.total;
        int state = record.state;
        if (state == 2 || (state == 6 || state == 7) && !complete) {
            // A file that exists, even empty, gives 5 (resume from its length). No file gives 0.
            state = file.exists() ? 5 : 0;
        }
        String pkg = packageOf(record.task);
        boolean installed = !context.getPackageName().equals(pkg) && AppUtils.isAppInstalled(pkg);
        if (state == 8 && !installed) {
            // After the package is uninstalled, the record falls back to its download state: 7 for
            // a verify task with a complete file, 6 for other complete files, else 5 or 0 by
            // whether the file exists.
            state = complete ? (record.task.isVerify() ? 7 : 6) : file.exists() ? 5 : 0;
        } else if (state != 8 && installed) {
            state = 8;
        }
        // Saving only on change keeps repeated status reads from rewriting the preferences.
        if (state != record.state) {
            record.state = state;
            save();
        }
        return state;
    }

    private static String packageOf(DownloadTask task) {
        return task.getPackageName() != null ? task.getPackageName() : task.getCredentialId();
    }

    private static boolean onMobileData() {
        NetworkUtils.NetworkType type = NetworkUtils.getNetworkType();
        // Only NETWORK_NO, NETWORK_WIFI and NETWORK_UNKNOWN count as not mobile. Every other
        // network type counts as mobile data.
        return type != NetworkUtils.NetworkType.NETWORK_NO && type != NetworkUtils.NetworkType.NETWORK_WIFI
                && type != NetworkUtils.NetworkType.NETWORK_UNKNOWN;
    }

    private static void save() {
        // The whole map is rewritten as one JSON array each time, and apply writes it to disk
        // asynchronously. Every caller holds the class lock while it runs.
        store.edit().putString("records", new Gson().toJson(records.values().toArray(new Record[0]))).apply();
    }

    private static void post(Event event) {
        // Listeners are read when the task runs on the main thread, not when it is posted. A
        // listener added in between still receives the event.
        handler.post(() -> {
            for (DownloadListener2 l : listeners) {
                event.fire(l);
            }
        });
    }

    private static synchronized void finish(Worker worker, int state, DownloadError error) {
        Record record = worker.record;
        // A worker no longer registered was cancelled. If the URL was re-added and started since
        // then, a new record and worker use the same file name, so the file is deleted only when
        // no record exists for the URL.
        if (workers.get(record.task.getUrl()) != worker) {
            // cancelled: the record is gone, and so must the file be
            if (!records.containsKey(record.task.getUrl())) {
                record.file().delete();
            }
            return;
        }
        workers.remove(record.task.getUrl());
        if (error != null) {
            fail(record, error);
            return;
        }
        record.state = state;
        save();
        DownloadTask task = record.task;
        if (state == 5) {
            post(l -> l.onDownloadPaused(task));
            return;
        }
        // A final progress event reports total of total, so listeners see 100%. When the server
        // sent no length, record.total was first set to the bytes received.
        long total = record.total;
        post(l -> l.onProgress(task, total, total));
        post(l -> l.onDownloadComplete(task, true));
        // Only auto-install tasks get onDownloadSuccess. Nothing here starts the installer itself.
        if (task.isAutoInstall()) {
            post(l -> l.onDownloadSuccess(task));
        }
    }

    private static void fail(Record record, DownloadError error) {
        // Every caller holds the class lock. onError is posted before onDownloadPaused, so
        // listeners see the cause first.
        record.state = 5;
        save();
        DownloadTask task = record.task;
        post(l -> l.onError(task, error));
        post(l -> l.onDownloadPaused(task));
    }

    /**
     * Downloads one record, appending to the bytes already on disk when the server accepts a
     * Range request.
     */
    private static class Worker implements Runnable {
        static final int PAUSE = 1;
        static final int CANCEL = 2;
        final Record record;
        /**
         * 0 keeps running. It is set by threads holding the lock and read by the pool thread
         * without it, hence volatile.
         */
        volatile int stop;

        Worker(Record record) {
            this.record = record;
        }

        @Override
        public void run() {
            DownloadTask task = record.task;
            post(l -> l.onDownloadStart(task));
            File file = record.file();
            // The bytes already on disk decide where to resume. A missing file has length 0, so it
            // starts from the beginning.
            long done = file.length();
            boolean writing = false;
            HttpURLConnection conn = null;
            try {
                post(l -> l.onConnecting(task));
                conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                if (done > 0) {
                    // An open-ended range from the first missing byte. For example, 3,000,000
                    // bytes on disk gives "bytes=3000000-".
                    conn.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = conn.getResponseCode();
                long total;
                if (code == 206) {
                    String range = conn.getHeaderField("Content-Range");
                    int slash = range == null ? -1 : range.lastIndexOf('/');
                    // The full size is the number after the last slash of "bytes start-end/size".
                    // With no header, or a "*" size, it is the bytes on disk plus the remaining
                    // length. For example, 3,000,000 + 7,000,000 = 10,000,000.
                    total = slash < 0 || range.endsWith("*") ? done + conn.getContentLength()
                            : Long.parseLong(range.substring(slash + 1).trim());
                } else if (code == 200) {
                    // 200 means the server ignored the range and is sending the whole file. done
                    // goes back to 0, so the file is opened below without append and overwritten.
                    // An unknown length gives -1, which is handled after the transfer.
                    done = 0;
                    total = conn.getContentLength();
                } else if (code == 416 && done > 0 && done == record.total) {
                    finish(this, verified(file), null);
                    return;
                } else {
                    // Other statuses fail with the status as the detail: 5xx gives type 9,
                    // anything else type 3. For example, 404 gives (3, 404) and 503 gives (9,
                    // 503).
                    finish(this, 5, new DownloadError(code >= 500 ? 9 : 3, code));
                    return;
                }
                // save reads the records map, which other threads change, so it runs under the
                // lock.
                synchronized (AppLoader.class) {
                    record.total = total;
                    save();
                }
                long shown = 0;
                InputStream in = conn.getInputStream();
                // writing is true while the file is opened and during each write, and false during
                // reads. An IOException is therefore classed as storage (type 2) in the first case
                // and as a broken transfer (4, 1) otherwise.
                writing = true;
                try (OutputStream out = new FileOutputStream(file, done > 0)) {
                    writing = false;
                    byte[] buf = new byte[8192];
                    // stop is tested before each read, so pause or cancel ends the loop after at
                    // most one more chunk. A read result of -1 also ends it.
                    for (int n; stop == 0 && (n = in.read(buf)) > 0; ) {
                        writing = true;
                        out.write(buf, 0, n);
                        writing = false;
                        done += n;
                        long now = System.currentTimeMillis();
                        // Progress is posted at most every 200 ms. shown starts at 0, so the first
                        // chunk always posts.
                        if (now - shown >= 200) {
                            shown = now;
                            long current = done;
                            post(l -> l.onProgress(task, total, current));
                        }
                    }
                }
                if (stop != 0) {
                    finish(this, 5, null);
                } else if (total > 0 && done != total) {
                    finish(this, 5, new DownloadError(4, 1));
                } else {
                    if (total <= 0) {
                        synchronized (AppLoader.class) {
                            // With no known length, the bytes received become the total, so check
                            // can later see the file as complete. finish's save persists it.
                            record.total = done;
                        }
                    }
                    int state = verified(file);
                    // On a failed verification the file has already been deleted, and (9, 1) is
                    // reported with state 5.
                    finish(this, state, state == 5 ? new DownloadError(9, 1) : null);
                }
            } catch (MalformedURLException e) {
                finish(this, 5, new DownloadError(3, 0));
            } catch (IOException e) {
                String msg = String.valueOf(e.getMessage());
                finish(this, 5, !writing ? new DownloadError(4, 1)
                        : new DownloadError(2, msg.contains("ENOSPC") || msg.contains("No space") ? 22 : 23));
            } finally {
                // Runs on every path, including the early returns for the 416 and error statuses.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        /**
         * 6 for a plain task; for a setVerify task 7 when the apk carries the task's package,
         * else the file is dropped and 5 is answered.
         */
        private int verified(File file) {
            DownloadTask task = record.task;
            if (!task.isVerify()) {
                return 6;
            }
            PackageInfo info = null;
            try {
                // Gives null for a file that does not parse as an apk. A RuntimeException from the
                // parse also leaves info null.
                info = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
            } catch (RuntimeException ignored) {
            }
            // A verify task without a package name never matches, so its file is always dropped.
            if (info != null && info.packageName.equals(task.getPackageName())) {
                return 7;
            }
            // The file is deleted so the next start downloads from byte 0, not from a bad file.
            file.delete();
            return 5;
        }
    }
}
