/*
 * Starts MainActivity against a StubServer whose data file offers version 2 of the app, and
 * follows the update dialog that the login reply brings up. Each test writes its own copy of
 * data.json with a minVersionCode that makes the update forced or optional. It waits for the
 * verUpdateCount reports, compared as "Type/Status". Setup clears the preferences and login state,
 * marks the privacy terms agreed and gives the app a connected Wi-Fi network. Teardown also drops
 * the UpdateManager singleton and its AppLoader listener, so each test meets a fresh manager.
 */
package com.fc.zhuanke.utils;

import static com.fc.zhuanke.WebPages.forgetFileProviderRoots;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.tjlib.apploader.AppLoader;
import com.fc.tjlib.apploader.info.DownloadInfo;
import com.fc.tjlib.apploader.listener.DownloadListener2;
import com.fc.tjlib.apploader.task.DownloadTask;
import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.dialog.AppUpdateDialog;
import com.fc.zhuanke.ui.aty.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.util.SpHelper;
import stubserver.StubServer;

/** The update offered with the login reply, as the home screen shows it on start. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        forgetFileProviderRoots();
        SpHelper.getDefault().clear();
        LoginState.saveLoginInfo(null, "");
        SpHelper.getDefault().putBoolean("privacyAgreed", true);
        // The ConnectivityManager shadow reports an active, connected Wi-Fi network for the
        // requests the app makes on start.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() throws Exception {
        main.destroy();
        server.stop();
        SpHelper.getDefault().clear();
        LoginState.saveLoginInfo(null, "");
        // the singleton and its download listener (AppLoader keeps it) go, as in a new process
        Field listener = UpdateManager.class.getDeclaredField("downloadListener");
        listener.setAccessible(true);
        // The listener must be read from the old instance before instance is set to null, while
        // getInstance() still returns that instance.
        AppLoader.removeListener((DownloadListener2) listener.get(UpdateManager.getInstance()));
        Field instance = UpdateManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        forgetFileProviderRoots();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds, each advancing the main looper's clock by 20 ms and sleeping 10 ms, so
        // both delayed posts and background threads make progress. That is about 10 s of looper
        // time before the final assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The stand-in offers version 2 of the app; forced: this version is below its lowest supported one. */
    private void startServer(boolean forced) throws Exception {
        // The base data file is read relative to the working directory, and only the update block
        // is changed.
        JSONObject data = new JSONObject(Files.readString(Path.of("stubs/server/data.json")));
        data.getJSONObject("update").put("versionCode", 2).put("minVersionCode", forced ? 2 : 0);
        File file = tmp.newFile("data.json");
        Files.writeString(file.toPath(), data.toString());
        server = StubServer.start(LoginState.apiBaseUrl, file.getPath());
    }

    /** The app starts with the terms agreed and shows the update dialog of its login reply. */
    private AppUpdateDialog start() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The test waits for an AppUpdateDialog that is actually showing, not merely for any
        // latest dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AppUpdateDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for the verUpdateCount report "Type/Status". */
    private void awaitReport(String typeStatus) throws InterruptedException {
        idleUntil(() -> {
            JSONObject p = server.lastParams("verUpdateCount");
            return p != null && typeStatus.equals(p.optString("Type") + "/" + p.optString("Status"));
        });
    }

    @Test
    public void anOptionalUpdateCanBePutOffAndIsNotOfferedAgainForThatVersion() throws Exception {
        startServer(false);
        Dialog dialog = start();
        // The optional offer is reported as 1/1, while the forced test expects 0/1 on showing and
        // 0/2 after the download tap.
        awaitReport("1/1");
        View later = dialog.findViewById(R.id.closeRL);
        assertEquals(View.VISIBLE, later.getVisibility());
        later.performClick();
        assertFalse(dialog.isShowing());

        // the app starts again the same day: the login reply offers the same version
        main.destroy();
        // The token is read before the restart. The wait below ends once the second start's login
        // has replaced it, which means that login reply has been handled.
        String token = SpHelper.getDefault().getString("zk_logintoken", "");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> !token.equals(SpHelper.getDefault().getString("zk_logintoken", "")));
        // One more second of looper time gives any dialog that the reply would raise a chance to
        // appear before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // There is still one report, from the first start only, so the same version was not
        // offered again.
        assertEquals(1, server.count("verUpdateCount"));
        assertFalse(UpdateManager.getInstance().isDialogShowing());
    }

    @Test
    public void aForcedUpdateStaysUpThenDownloadsAndOffersTheInstaller() throws Exception {
        startServer(true);
        Dialog dialog = start();
        awaitReport("0/1");
        // With a forced update, loginDataJsonStr stays empty.
        assertEquals("", SpHelper.getDefault().getString("loginDataJsonStr", ""));
        assertEquals(View.GONE, dialog.findViewById(R.id.closeRL).getVisibility());
        // Back does not close the forced dialog.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // Robolectric cannot read an apk: the downloaded file is taken for this app's new version
        DownloadInfo info = AppLoader.getDownloadInfo(new DownloadTask(server.baseUrl() + "demo.apk"));
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = app.getPackageName();
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(
                new File(info.getFileInfo().getDir(), info.getFileInfo().getFileName()).getPath(), pkg);
        TextView button = dialog.findViewById(R.id.dialog_btn);
        button.performClick();
        awaitReport("0/2");
        // The button turns to "立即安装" once the download completes, and the progress bar then stands
        // at 100.
        idleUntil(() -> "立即安装".contentEquals(button.getText()));
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.downProgress)).getProgress());

        // The second tap starts an ACTION_VIEW intent whose data is a content: URI rather than a
        // file path, and the forced dialog stays up.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content", intent.getData().getScheme());
        assertTrue(dialog.isShowing());
    }
}
