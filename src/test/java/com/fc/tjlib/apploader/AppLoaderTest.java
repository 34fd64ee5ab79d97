/*
 * Runs AppLoader end to end against a local HTTP server that StubServer starts at the app's API
 * base URL. Each test gets a task's download URL, registers a DownloadTask and starts it, and
 * every listener callback is recorded as a string in events. Downloads run on another thread and
 * deliver their callbacks through the main looper, so awaitEvent alternates idling that looper and
 * sleeping until the wanted event appears. The tests cover a full download followed by the
 * installer intent, a cut connection resumed after AppLoader.init, a 404, and the package-added
 * broadcast, checking getStatus values alongside the events and the file on disk.
 */
package com.fc.tjlib.apploader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.fc.tjlib.apploader.info.DownloadInfo;
import com.fc.tjlib.apploader.listener.DownloadError;
import com.fc.tjlib.apploader.listener.DownloadListener2;
import com.fc.tjlib.apploader.task.DownloadTask;
import com.fc.zhuanke.config.LoginState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.network.HttpClient2;
import app.network.callback.HttpCallback;
import app.network.request.ApiResponse;
import app.network.request.RequestTask;
import app.util.SpHelper;
import stubserver.StubServer;

/** Downloads of task apks from the stand-in server, as the task screens drive AppLoader. */
@RunWith(RobolectricTestRunner.class)
public class AppLoaderTest {
    /**
     * Started in setUp and stopped in tearDown, so each test has its own server.
     */
    private StubServer server;
    private Application app;
    /**
     * Callbacks in arrival order as short strings, so a test can compare whole sequences with
     * List.of; only the restart test clears it midway.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Registered through AppLoader's static addListener in setUp and removed in tearDown, so one
     * test's downloads do not append to another test's list.
     */
    private final DownloadListener2 listener = new DownloadListener2() {
        @Override
        public void onWaiting(DownloadTask t) {
            events.add("waiting");
        }

        @Override
        public void onDownloadStart(DownloadTask t) {
            events.add("start");
        }

        @Override
        public void onProgress(DownloadTask t, long total, long current) {
            // At the end of a full download both numbers equal the apk's byte length, e.g.
            // "progress 50000/50000" for a 50000-byte apk.
            events.add("progress " + current + "/" + total);
        }

        @Override
        public void onDownloadComplete(DownloadTask t, boolean success) {
            events.add("complete " + success);
        }

        @Override
        public void onDownloadSuccess(DownloadTask t) {
            events.add("success");
        }

        @Override
        public void onError(DownloadTask t, DownloadError e) {
            // Type and detail are joined by an underscore, so the missing-file test expects "error
            // 3_404".
            events.add("error " + e.getErrorType() + "_" + e.getErrorDetail());
        }

        @Override
        public void onDownloadPaused(DownloadTask t) {
            events.add("paused");
        }

        @Override
        public void onInstalling(DownloadTask t) {
            events.add("installing");
        }

        @Override
        public void onInstalled(DownloadTask t, String packageName) {
            events.add("installed " + packageName);
        }

        @Override
        public void onAppReady(DownloadTask t) {
            events.add("ready");
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Uses the same base URL as the app's requests, so both playTask's request and the URLs
        // built on that base reach this server.
        server = StubServer.start(LoginState.apiBaseUrl);
        // The server's user token is stored under the key zk_logintoken before any request is
        // sent.
        SpHelper.getDefault().putString("zk_logintoken", server.userToken());
        // the device is on Wi-Fi, so the default Wi-Fi-only rule lets downloads run
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppLoader.addListener(listener);
    }

    @After
    public void tearDown() {
        AppLoader.removeListener(listener);
        server.stop();
    }

    /** The play task 101 as the detail screen gets it: its UrlDownload and CredentialID. */
    private JSONObject playTask() throws Exception {
        // A list holds the result because the anonymous callback can only capture effectively
        // final locals.
        List<JSONObject> got = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("IDTask", "101");
        params.put("type", "1");
        HttpClient2.post(LoginState.apiBaseUrl + "appTaskDetail", params, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                got.add(data);
            }

            @Override
            public void onFailure(ApiResponse response, RequestTask task) {
                // A failure still ends the wait: optString on the empty object gives "", so the
                // assertion below fails with a clear message instead of the loop running out.
                got.add(new JSONObject());
            }
        });
        // Up to 500 rounds of 10 ms, about 5 seconds, idling the main looper each round. If
        // nothing arrives in that time, got.get(0) throws.
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(got.get(0).optString("UrlDownload").isEmpty());
        return got.get(0);
    }

    /** Lets the download thread run and delivers what it posted, until an event starts with prefix. */
    private void awaitEvent(String prefix) throws InterruptedException {
        // Up to 1000 rounds, about 10 seconds. The looper is idled before the scan so callbacks
        // already posted by the download thread are in events when it is checked; prefix matching
        // lets "complete" accept "complete true" or "complete false".
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String e : events) {
                if (e.startsWith(prefix)) {
                    return;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + prefix + " in " + events);
    }

    /**
     * Reads the whole body straight from the server, bypassing AppLoader; these are the bytes the
     * downloaded file must equal.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * The task's file is the directory and name from its DownloadInfo; used both to read the file
     * and to check that it was never created.
     */
    private static File fileOf(DownloadTask task) {
        DownloadInfo info = AppLoader.getDownloadInfo(task);
        return new File(info.getFileInfo().getDir(), info.getFileInfo().getFileName());
    }

    @Test
    public void downloadsTheTaskApkThenOffersTheInstaller() throws Exception {
        JSONObject detail = playTask();
        String url = detail.getString("UrlDownload");
        byte[] apk = fetch(url);
        DownloadTask task = new DownloadTask(url).setTaskId("101").setPackageName(detail.getString("CredentialID")).setAutoInstall(true);
        AppLoader.addTask(task);
        // Status is 0 after addTask, 2 as soon as startDownload returns, and 6 once success has
        // been delivered.
        assertEquals(0, AppLoader.getStatus(url));

        AppLoader.startDownload(url);
        assertEquals(2, AppLoader.getStatus(url));
        awaitEvent("success");
        assertEquals(6, AppLoader.getStatus(url));
        // The sequence must open with waiting then start, and close with the final full progress,
        // complete true and success; the progress lines in between are not counted.
        assertEquals("waiting", events.get(0));
        assertEquals("start", events.get(1));
        String last = "progress " + apk.length + "/" + apk.length;
        assertEquals(List.of(last, "complete true", "success"), events.subList(events.size() - 3, events.size()));
        assertArrayEquals(apk, Files.readAllBytes(fileOf(task).toPath()));

        // install posts installing through the main looper and starts a view intent for the apk
        // type, with a content Uri from the app's FileProvider authority and the read grant the
        // receiving app needs to open that Uri.
        AppLoader.install(url);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("installing", events.get(events.size() - 1));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        Uri uri = intent.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("cn.zhuanke.zhuankeAPP.vivo2.zknfileprovider", uri.getAuthority());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // getUriForFile maps only files under a root of res/xml/file_paths.xml
        assertEquals(fileOf(task).getName(), uri.getLastPathSegment());
    }

    @Test
    public void aBrokenDownloadContinuesTheSameFileAfterARestart() throws Exception {
        // the server drops the connection after 20000 bytes of the first answer
        String url = playTask().getString("UrlDownload") + "?cut=20000";
        // The full apk, fetched without the cut parameter, is what the resumed file must match.
        byte[] apk = fetch(url.replace("?cut=20000", ""));
        DownloadTask task = new DownloadTask(url).setTaskId("101");
        AppLoader.addTask(task);
        AppLoader.startDownload(url);
        awaitEvent("paused");
        // The cut is reported as error 4_1 before paused, the status is 5 as in the 404 case, and
        // the file holds exactly the 20000 bytes that arrived.
        assertTrue(events.toString(), events.contains("error 4_1"));
        assertEquals(5, AppLoader.getStatus(url));
        File file = fileOf(task);
        assertEquals(20000, file.length());
        // mark the kept part: a download from scratch would overwrite it
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.write('#');
        }

        // init runs again on the same app, as after a restart; status 5 must survive it for the
        // next start to continue the file.
        AppLoader.init(app);
        assertEquals(5, AppLoader.getStatus(url));
        // Cleared so the checks below see only the second attempt.
        events.clear();
        AppLoader.startDownload(url);
        awaitEvent("complete");
        assertEquals("complete true", events.get(events.size() - 1));
        assertEquals(6, AppLoader.getStatus(url));
        byte[] got = Files.readAllBytes(fileOf(task).toPath());
        // The mark at byte 0 survives, so bytes 0 to 19999 are the kept part and only bytes from
        // 20000 on were fetched again; once byte 0 is restored, the file must equal the full apk.
        assertEquals('#', got[0]);
        got[0] = apk[0];
        assertArrayEquals(apk, got);
    }

    @Test
    public void aMissingFileEndsPausedWithABadUrlError() throws Exception {
        // A path the server has no file for, so the download gets an HTTP 404.
        String url = LoginState.apiBaseUrl + "no-such.apk";
        DownloadTask task = new DownloadTask(url).setTaskId("101");
        AppLoader.addTask(task);
        AppLoader.startDownload(url);
        awaitEvent("paused");
        // No progress or complete event comes: the 404 is reported as type 3 with the status code
        // as detail, then the task pauses at status 5 and leaves no file behind.
        assertEquals(List.of("waiting", "start", "error 3_404", "paused"), events);
        assertEquals(5, AppLoader.getStatus(url));
        assertFalse(fileOf(task).exists());
    }

    @Test
    public void thePackageAddedBroadcastMarksTheTaskInstalled() throws Exception {
        JSONObject detail = playTask();
        String url = detail.getString("UrlDownload");
        String pkg = detail.getString("CredentialID");
        AppLoader.addTask(new DownloadTask(url).setTaskId("101").setPackageName(pkg));
        AppLoader.startDownload(url);
        awaitEvent("complete");
        assertEquals(6, AppLoader.getStatus(url));

        // The package is registered with Robolectric's package manager before the broadcast, so a
        // lookup of pkg finds it.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The broadcast carries a package: Uri with the name as its scheme-specific part, in the
        // form the system uses.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", pkg, null)));
        awaitEvent("ready");
        // "installed" with the package name comes right before ready; status 8 must also survive
        // another init.
        assertEquals(List.of("installed " + pkg, "ready"), events.subList(events.size() - 2, events.size()));
        assertEquals(8, AppLoader.getStatus(url));
        AppLoader.init(app);
        assertEquals(8, AppLoader.getStatus(url));
    }
}
