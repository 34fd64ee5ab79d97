/*
 * Drives the task detail screens (play, sign, high, market download, market comment and the
 * screenshot picker) end to end under Robolectric, against a StubServer bound to the app's API
 * base URL. Screens are opened either from the home page's WebView bridge (natJumpAppTaskDetail,
 * answered on callback cb1) or by direct intents. Installs, usage stats, launches, clipboard and
 * dialogs are simulated, and the server's recorded task states and request parameters are checked.
 * Shared per-test state is the server, the award listener that fills reached, and the opened list
 * that tearDown closes. Singletons the app keeps across tests are reset or stopped so each test
 * starts clean.
 */
package com.fc.zhuanke.ui.aty.task;

import static com.fc.zhuanke.WebPages.answer;
import static com.fc.zhuanke.WebPages.call;
import static com.fc.zhuanke.WebPages.engine;
import static com.fc.zhuanke.WebPages.findWebView;
import static com.fc.zhuanke.WebPages.forgetFileProviderRoots;
import static com.fc.zhuanke.WebPages.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.dialog.NetworkTimeoutDialog;
import com.fc.zhuanke.ui.aty.MainActivity;
import com.fc.zhuanke.ui.aty.taskmonitor.AppMonitorManager;
import com.fc.zhuanke.ui.aty.upload.PicMonitorManager;
import com.fc.zhuanke.utils.NotificationHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.message.MessageDispatcher;
import app.message.MessageListener;
import app.util.SpHelper;
import stubserver.StubServer;

/** The task detail screens, opened as the home page or a user opens them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {
    /**
     * Replaced by retryOnline with a new server on the same base URL, so tearDown always stops the
     * one currently running.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The token stored under zk_logintoken is the server's user token, so the app's requests
        // count as logged in for the duration of the test.
        server = StubServer.start(LoginState.apiBaseUrl);
        SpHelper.getDefault().putString("zk_logintoken", server.userToken());
        // Registered before any screen opens, so award messages sent while a screen is starting
        // are still recorded in reached.
        MessageDispatcher.getInstance().addListener(awards);
        // FileProvider keeps the roots of the first test's files folder
        forgetFileProviderRoots();
        // on Wi-Fi: the downloads may run
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // Screens still open are closed through closeActivity, and home is torn down through its
        // whole lifecycle. Closing screens first keeps them from reacting while the monitors and
        // server go away.
        for (ActivityController<? extends ZKBaseActivity> c : opened) {
            if (!c.get().isFinishing()) {
                c.get().closeActivity();
            }
        }
        if (home != null) {
            home.pause().stop().destroy();
        }
        MessageDispatcher.getInstance().removeListener(awards);
        // These monitors are process-wide singletons that outlive the activities, so they are
        // stopped here rather than left running into the next test.
        AppMonitorManager.getInstance().stopMonitor();
        PicMonitorManager.getInstance().stopPicTask();
        PicMonitorManager.getInstance().flushLogs();
        // Static LoginState fields are put back to their defaults so values set while one test ran
        // do not carry into the next.
        LoginState.statusBarColor = null;
        LoginState.taskTimeLimit = 0;
        LoginState.screenshotDirs = null;
        LoginState.deviceOnLimitList = false;
        server.stop();
    }

    /** The award types the monitor announced (message 2). */
    private final List<Integer> reached = new ArrayList<>();
    /**
     * Only message 2 counts, and its second argument is the award type. For example, a play award
     * arrives as what 2, type 1, so 1 is added to reached.
     */
    private final MessageListener awards = (what, type, unused, appId) -> {
        if (what == 2) {
            reached.add(type);
        }
    };

    /**
     * Polls for up to 1500 rounds. Each round drains the main looper so that posts from background
     * threads run, checks the condition, then sleeps 10 ms, giving about 15 s of sleep in total.
     * On timeout it throws an AssertionError naming what was awaited.
     */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Lets the screen's delayed posts (auto-click, hints) run. */
    private static void later() {
        // Advances the main looper's clock by 1.1 s, so every post delayed by up to that much
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** The package is installed, with a launcher activity, and the system says so. */
    private void install(String pkg) {
        // Registers pkg.Main with a MAIN/LAUNCHER filter, so a launch intent for the package can
        // be resolved. It then broadcasts PACKAGE_ADDED for any screen listening for installs.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", pkg, null)));
    }

    /**
     * The download runs to the installer (through the install hint when the login named one); the
     * user installs the package.
     */
    private void installed(Activity a, int button, String pkg) throws InterruptedException {
        // On each poll, a showing InstallTipDialog is confirmed first. The wait ends when the
        // button reads 安装中.
        waitFor("the installer", () -> {
            Dialog hint = ShadowDialog.getLatestDialog();
            if (hint instanceof com.fc.zhuanke.dialog.InstallTipDialog && hint.isShowing()) {
                hint.findViewById(R.id.dialog_btn).performClick();
            }
            return text(a, button).equals("安装中");
        });
        // started(null) matches only an intent with no component; its type must be the Android
        // package archive MIME type, meaning the installer was asked for.
        assertEquals("application/vnd.android.package-archive", started(null).getType());
        install(pkg);
    }

    /** The system's usage stats say pkg was in front for seconds (the monitor's second source). */
    private void played(String pkg, int seconds) {
        // Usage-stats access is allowed for this uid and package so the app's permission check
        // passes before it reads the stats.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        long now = System.currentTimeMillis();
        // The daily entry spans the last two minutes, with foreground time in milliseconds;
        // played(pkg, 61) records 61000 ms.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg).setFirstTimeStamp(now - 120000)
                        .setLastTimeStamp(now).setTotalTimeInForeground(seconds * 1000L).build());
    }

    /** The next started activity of class cls (others started meanwhile are skipped). */
    private Intent started(Class<?> cls) {
        // Consumes the started-activity queue until a match, so intents skipped here are gone for
        // later calls. A null cls matches implicit intents, those with no component.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (cls == null ? i.getComponent() == null : i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + cls.getSimpleName());
    }

    /** pkg's launcher screen is opened (others started meanwhile are skipped). */
    private void launched(String pkg) throws InterruptedException {
        // Each poll takes one started intent off the queue and drops it unless it targets pkg.
        waitFor(pkg + " to open", () -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getPackageName().equals(pkg);
        });
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Kept in open order, so index 2 is the third screen opened; tearDown closes every entry not
     * already finishing.
     */
    private final List<ActivityController<? extends ZKBaseActivity>> opened = new ArrayList<>();

    private <T extends ZKBaseActivity> ActivityController<T> open(Class<T> cls, Intent intent) throws InterruptedException {
        // setup() runs create, start and resume. The detail counts as loaded once rootContainer is
        // visible, or sc for screens that have no rootContainer.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        waitFor("the task detail", () -> c.get().findViewById(R.id.rootContainer) == null
                ? c.get().findViewById(R.id.sc).getVisibility() == View.VISIBLE
                : c.get().findViewById(R.id.rootContainer).getVisibility() == View.VISIBLE);
        return c;
    }

    // ---- the home page ----

    private ActivityController<MainActivity> home;
    /**
     * The home page's WebView, captured once startHome has seen it load a URL.
     */
    private android.webkit.WebView engine;

    private void startHome() throws Exception {
        SpHelper.getDefault().putBoolean("privacyAgreed", true);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        // Both checks are needed: the WebView must exist in the decor view, and it must have been
        // asked to load a URL.
        waitFor("the home page", () -> findWebView(home.get().getWindow().getDecorView()) != null
                && shadowOf(engine(home.get())).getLastLoadedUrl() != null);
        engine = engine(home.get());
    }

    /** The page calls natJumpAppTaskDetail; the screen it opens is returned. */
    private Intent jumpFromPage(String task) throws Exception {
        // The call passes the task as data and cb1 as the callback id that pageAnswer later reads.
        // Idling runs the bridge handler, and home is paused and stopped as if covered by the new
        // screen, whose intent is taken from home's started queue.
        call(engine, "natJumpAppTaskDetail", "{\"data\":" + task + ",\"_dscbstub\":\"cb1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        home.pause().stop();
        return shadowOf(home.get()).getNextStartedActivity();
    }

    /** Back on the home page: the answer the page got. */
    private JSONObject pageAnswer() throws Exception {
        // Home comes back to the foreground before the cb1 answer is read.
        home.restart().start().resume();
        return new JSONObject(answer(engine, "cb1"));
    }

    @Test
    public void playTaskFromThePageIsDownloadedInstalledPlayedAndAnswersOne() throws Exception {
        // the notification helper keeps the notification service of the app it first served (maybe an earlier test's)
        Field helper = NotificationHelper.class.getDeclaredField("instance");
        // Clearing the static instance makes the helper build itself again for this test's
        // application.
        helper.setAccessible(true);
        helper.set(null, null);
        startHome();
        Intent intent = jumpFromPage("{\"IDTask\":\"101\",\"TaskType\":1}");
        assertEquals(PlayTaskDetailActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PlayTaskDetailActivity> c = open(PlayTaskDetailActivity.class, intent);
        PlayTaskDetailActivity play = c.get();
        // the task notification (the login turned it on): its tap comes back to the task screen
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        waitFor("the task notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
        // Sending the notification's content intent should start PlayTaskDetailActivity again for
        // task 101.
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("101", started(PlayTaskDetailActivity.class).getStringExtra("appId"));
        assertEquals("试玩应用：示例游戏", text(play, R.id.name));
        assertEquals("+1.00元", text(play, R.id.rmb));

        // The first tap on downStatus downloads; installed then waits for the installer and
        // installs the package, after which the button turns to the play label.
        play.findViewById(R.id.downStatus).performClick();
        installed(play, R.id.downStatus, "com.example.demo");
        waitFor("the app to play", () -> text(play, R.id.downStatus).equals("试玩应用"));

        // The second tap launches the app, and the screen is paused and stopped as the user
        // leaves. 61 seconds of foreground use are then reported, which should reach award type 1.
        play.findViewById(R.id.downStatus).performClick();
        launched("com.example.demo");
        c.pause().stop();
        played("com.example.demo", 61);
        waitFor("the play award", () -> reached.contains(1));
        // The server sees the task done, appTaskDone with type 1 and appTaskIng with status 4.
        assertEquals("done", server.taskState("101"));
        assertEquals("1", server.lastParams("appTaskDone").getString("type"));
        assertEquals("4", server.lastParams("appTaskIng").getString("status"));

        // Coming back shows the award dialog; its button closes the task screen.
        c.restart().start().resume();
        Dialog award = ShadowDialog.getLatestDialog();
        assertTrue(award.isShowing());
        assertEquals("+1.00元", ((TextView) award.findViewById(R.id.dialog_rmb)).getText().toString());
        award.findViewById(R.id.dialog_btn).performClick();
        assertTrue(play.isFinishing());
        c.pause().stop().destroy();

        // The page receives result 1 along with cplIDTask c101 for task 101.
        JSONObject answer = pageAnswer();
        assertEquals(1, answer.getInt("result"));
        assertEquals("c101", answer.getString("cplIDTask"));

        // next the page opens a task the server refuses (not a sign task): that answer is not the old 1
        ActivityController<SignTaskInforActivity> refused = Robolectric.buildActivity(SignTaskInforActivity.class,
                jumpFromPage("{\"IDTask\":\"101\",\"TaskType\":3}")).setup();
        waitFor("the refusal", () -> refused.get().isFinishing());
        refused.pause().stop().destroy();
        assertEquals("{\"result\":0}", pageAnswer().toString());
    }

    @Test
    public void givingUpFromTheBackButtonAnswersZeroAndTheTaskIsGone() throws Exception {
        startHome();
        String task = "{\"IDTask\":\"101\",\"TaskType\":1}";
        ActivityController<PlayTaskDetailActivity> c = open(PlayTaskDetailActivity.class, jumpFromPage(task));
        // Back asks before giving up. The left button confirms, the server marks the task givenUp
        // with type 1, and the page gets result 0.
        c.get().findViewById(R.id.back).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("任务份数有限，放弃后可能无法再次参与，请勿随意放弃！", ((TextView) ask.findViewById(R.id.dialog_title)).getText().toString());
        ask.findViewById(R.id.dialog_btn_left).performClick();
        waitFor("the give-up", () -> c.get().isFinishing());
        assertEquals("givenUp", server.taskState("101"));
        assertEquals("1", server.lastParams("appTaskGiveUp").getString("type"));
        c.pause().stop().destroy();
        assertEquals(0, pageAnswer().getInt("result"));

        // the page offers it again: the server refuses it, the screen says so and closes
        ActivityController<PlayTaskDetailActivity> again = Robolectric.buildActivity(PlayTaskDetailActivity.class, jumpFromPage(task)).setup();
        waitFor("the refusal", () -> again.get().isFinishing());
        assertEquals("任务已放弃", toast());
        again.pause().stop().destroy();
        assertEquals(0, pageAnswer().getInt("result"));
    }

    @Test
    public void signTaskShowsTheCalendarAndPlayingReportsTheSignAward() throws Exception {
        // Installed before the screen opens, so the detail finds the app already present.
        install("com.example.sign"); // installed on the first day
        ActivityController<SignTaskInforActivity> c = open(SignTaskInforActivity.class,
                new Intent(app, SignTaskInforActivity.class).putExtra("appId", "301").putExtra("autoDown", "0"));
        SignTaskInforActivity sign = c.get();
        ViewGroup days = sign.findViewById(R.id.signList);
        assertEquals(3, days.getChildCount());
        // gold and doing are indexed by day: gold shows only on day 3 and doing only on day 2, and
        // day 3 shows 0.50.
        int[] gold = {View.GONE, View.GONE, View.VISIBLE}, doing = {View.GONE, View.VISIBLE, View.GONE};
        for (int i = 0; i < 3; i++) {
            View day = days.getChildAt(i);
            assertEquals("第" + (i + 1) + "天签到", ((TextView) day.findViewById(R.id.dayIndex)).getText().toString());
            assertEquals(gold[i], day.findViewById(R.id.gold).getVisibility());
            assertEquals(doing[i], day.findViewById(R.id.doing).getVisibility());
        }
        assertEquals("0.50", ((TextView) days.getChildAt(2).findViewById(R.id.rmb)).getText().toString());
        waitFor("the app to open", () -> text(sign, R.id.downStatus).equals("签到应用"));

        sign.findViewById(R.id.downStatus).performClick();
        launched("com.example.sign");
        c.pause().stop();
        // 31 seconds in front; the award shows while the screen is still stopped, and appTaskDone
        // carries type 2.
        played("com.example.sign", 31);
        // the award comes with the monitor's message, while the user is still in the app
        waitFor("the sign award", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("2", server.lastParams("appTaskDone").getString("type"));
        assertEquals("done", server.taskState("301"));
        Dialog award = ShadowDialog.getLatestDialog();
        assertEquals("+0.50元", ((TextView) award.findViewById(R.id.dialog_rmb)).getText().toString());
        award.findViewById(R.id.dialog_btn).performClick();
        assertTrue(sign.isFinishing());
    }

    @Test
    public void highTaskNeedsItsScreenshotsBeforeHandingOffToThePicker() throws Exception {
        install("com.example.shop");
        ActivityController<HighTaskInforActivity> c = open(HighTaskInforActivity.class,
                new Intent(app, HighTaskInforActivity.class).putExtra("appId", "201").putExtra("autoDown", "0"));
        HighTaskInforActivity high = c.get();
        assertEquals("任务名称：注册并截图", text(high, R.id.name));
        // With the shop app installed, the button shows the open label instead of a download.
        waitFor("the app to open", () -> text(high, R.id.downStatus).equals("打开应用"));

        File shots = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots");
        shots.mkdirs();
        // Each of the two rounds opens the shop, leaves the screen, runs delayed posts, then
        // writes one screenshot.
        for (int n = 1; n <= 2; n++) {
            high.findViewById(R.id.downStatus).performClick();
            launched("com.example.shop");
            c.pause().stop();
            later();
            // a screenshot in the app
            new File(shots, "shot" + n + ".png").createNewFile();
            // Dated a second ahead of now, so the file is newer than the launch just made.
            new File(shots, "shot" + n + ".png").setLastModified(System.currentTimeMillis() + 1000);
            c.restart().start().resume();
            Thread.sleep(1000); // no rapid second tap
            // After one screenshot the open button only toasts; after the second it hands off to
            // ChoicePicActivity.
            high.findViewById(R.id.open).performClick();
            if (n == 1) {
                assertEquals("截图数量不足", toast());
            }
        }
        // The handed data names source 2, task 201, IDJT j201 and JTNum 1.
        JSONObject handed = new JSONObject(started(ChoicePicActivity.class).getStringExtra("data"));
        assertEquals(2, handed.getInt("from"));
        assertEquals("201", handed.getString("IDTask"));
        assertEquals("j201", handed.getString("IDJT"));
        assertEquals(1, handed.getInt("JTNum"));
    }

    @Test
    public void marketTaskWithScreenshotsCopiesTheKeyInstallsTheMarketAndSubmitsTheShots() throws Exception {
        // The market is not installed here, so taskStart goes through the download and install.
        ActivityController<PlatformDownJTAty> c = open(PlatformDownJTAty.class, new Intent(app, PlatformDownJTAty.class).putExtra("appId", "201"));
        PlatformDownJTAty task = c.get();
        // a listener registered after the screen, which leaves the list on message 6
        List<Integer> after = new ArrayList<>();
        MessageListener later = (what, arg1, arg2, obj) -> after.add(what);
        // It stays registered until after the upload, so a message 6 sent while submitting is
        // seen.
        MessageDispatcher.getInstance().addListener(later);
        assertEquals("复制关键字：示例商城", text(task, R.id.copyKeywords));
        task.findViewById(R.id.copyKeywords).performClick();
        assertEquals("示例商城", clipboard());

        task.findViewById(R.id.taskStart).performClick();
        installed(task, R.id.taskStart, "com.example.market");
        launched("com.example.market");
        c.pause().stop();
        // The screenshot button becomes clickable once the user has been to the market.
        waitFor("the screenshot step", () -> task.findViewById(R.id.choicePic).isClickable());
        c.restart().start().resume();

        task.findViewById(R.id.choicePic).performClick();
        // The picker is built from the intent the task screen started; image read permission is
        // granted before the slots are used.
        ActivityController<ChoicePicActivity> pick = Robolectric.buildActivity(ChoicePicActivity.class, started(ChoicePicActivity.class)).setup();
        ChoicePicActivity choice = pick.get();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        File shot = new File(app.getCacheDir(), "shot.png");
        // The file is filled with the server's logo.png so the picker receives real image bytes.
        try (InputStream in = new URL(server.baseUrl() + "logo.png").openStream()) {
            Files.write(shot.toPath(), in.readAllBytes());
        }
        ViewGroup slots = choice.findViewById(R.id.picList);
        assertEquals(2, slots.getChildCount());
        // Each of the two slots asks for a picture by result and is answered with the same file
        // path and rotation 0.
        for (int n = 0; n < 2; n++) {
            slots.getChildAt(n).findViewById(R.id.picRL).performClick();
            ShadowActivity.IntentForResult asked = shadowOf(choice).getNextStartedActivityForResult();
            shadowOf(choice).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("path", shot.getPath()).putExtra("rotate", 0));
        }
        ViewGroup infos = choice.findViewById(R.id.inforList);
        ((TextView) infos.getChildAt(0).findViewById(R.id.edit)).setText("13800000000");
        // Submitting uploads both shots, sends the typed number as OtherInfo[0], and closes both
        // the picker and the task screen.
        choice.findViewById(R.id.submit).performClick();
        waitFor("the upload", () -> choice.isFinishing());
        assertEquals(2, server.uploads("201").size());
        assertEquals("13800000000", server.lastParams("geUploadList").getJSONArray("OtherInfo").getString(0));
        assertTrue(task.isFinishing());
        MessageDispatcher.getInstance().removeListener(later);
        assertTrue(after.contains(6));
    }

    @Test
    public void marketTaskCopiesTheKeyOpensTheInstalledMarketAndReportsTheAward() throws Exception {
        install("com.example.market");
        startHome();
        // TaskType 2 with JTType 5, AppMarketType 3 and JTNum 0 routes to PlatformDownAty.
        Intent intent = jumpFromPage("{\"IDTask\":\"201\",\"TaskType\":2,\"JTType\":5,\"AppMarketType\":3,\"JTNum\":0}");
        assertEquals(PlatformDownAty.class.getName(), intent.getComponent().getClassName());
        ActivityController<PlatformDownAty> c = open(PlatformDownAty.class, intent);
        PlatformDownAty task = c.get();
        // taskStart stays disabled until the keyword has been copied.
        assertFalse(task.findViewById(R.id.taskStart).isClickable());
        task.findViewById(R.id.copyKeywords).performClick();
        assertEquals("示例商城", clipboard());
        task.findViewById(R.id.taskStart).performClick();
        launched("com.example.market");
        c.pause().stop();
        // Opening the installed market reaches award type 4; appTaskDone carries type 3 and the
        // dialog shows 2.00.
        waitFor("the award", () -> reached.contains(4));
        assertEquals("done", server.taskState("201"));
        assertEquals("3", server.lastParams("appTaskDone").getString("type"));

        c.restart().start().resume();
        Dialog award = ShadowDialog.getLatestDialog();
        assertEquals("+2.00元", ((TextView) award.findViewById(R.id.dialog_rmb)).getText().toString());
        award.findViewById(R.id.dialog_btn).performClick();
        assertTrue(task.isFinishing());
        assertEquals(1, pageAnswer().getInt("result"));
    }

    @Test
    public void commentTaskCopiesTheCommentOpensTheMarketAndThenOffersTheScreenshots() throws Exception {
        install("com.example.market");
        ActivityController<PlatformCommentJTAty> c = open(PlatformCommentJTAty.class, new Intent(app, PlatformCommentJTAty.class).putExtra("appId", "201"));
        PlatformCommentJTAty task = c.get();
        // Copying the comment text comes before starting; the handed data names source 4 and JTNum
        // 2.
        task.findViewById(R.id.copyComments).performClick();
        assertEquals("很好用", clipboard());
        task.findViewById(R.id.taskStart).performClick();
        launched("com.example.market");
        c.pause().stop();
        waitFor("the screenshot step", () -> task.findViewById(R.id.choicePic).isClickable());
        c.restart().start().resume();
        task.findViewById(R.id.choicePic).performClick();
        JSONObject handed = new JSONObject(started(ChoicePicActivity.class).getStringExtra("data"));
        assertEquals(4, handed.getInt("from"));
        assertEquals(2, handed.getInt("JTNum"));
    }

    private String clipboard() {
        // Reads the text of the first item in the primary clip.
        return app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void playAwardIsKeptWhenTheAppProcessRestartsBeforeTheUserComesBack() throws Exception {
        install("com.example.demo");
        Intent intent = new Intent(app, PlayTaskDetailActivity.class).putExtra("appId", "101");
        ActivityController<PlayTaskDetailActivity> c = open(PlayTaskDetailActivity.class, intent);
        waitFor("the app to play", () -> text(c.get(), R.id.downStatus).equals("试玩应用"));
        c.get().findViewById(R.id.downStatus).performClick();
        launched("com.example.demo");
        c.pause().stop();
        played("com.example.demo", 61);
        waitFor("the play award", () -> reached.contains(1));

        // the process ends while the user plays (the monitor's thread and memory go); the user opens the task again
        AppMonitorManager.getInstance().stopThread();
        Field instance = AppMonitorManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ActivityController<PlayTaskDetailActivity> again = open(PlayTaskDetailActivity.class, intent);
        // Pausing and resuming the reopened screen brings up the award dialog again from kept
        // state.
        again.pause().stop();
        again.restart().start().resume();
        Dialog award = ShadowDialog.getLatestDialog();
        assertTrue(award != null && award.isShowing());
        assertEquals("+1.00元", ((TextView) award.findViewById(R.id.dialog_rmb)).getText().toString());
        // A count of 1 shows the award was reported once, not again after the restart.
        assertEquals(1, server.count("appTaskDone"));
    }

    /** Offline, the screen's detail request failed; the network is back and the user taps the retry dialog. */
    private void retryOnline() throws Exception {
        // Waits for the NetworkTimeoutDialog, starts a new server on the same base URL, then taps
        // retry so the detail request runs again.
        waitFor("the retry dialog", () -> ShadowDialog.getLatestDialog() instanceof NetworkTimeoutDialog && ShadowDialog.getLatestDialog().isShowing());
        server = StubServer.start(LoginState.apiBaseUrl);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn).performClick();
    }

    @Test
    public void highTaskRecreatedOfflineWhileItsAppInstallsOpensTheAppOnceTheDetailIsBack() throws Exception {
        ActivityController<HighTaskInforActivity> c = open(HighTaskInforActivity.class,
                new Intent(app, HighTaskInforActivity.class).putExtra("appId", "201").putExtra("autoDown", "0"));
        // offline, the system recreates the screen (its detail cannot load) as the task's app finishes installing
        server.stop();
        c.recreate();
        install("com.example.shop");
        retryOnline();
        // After the retry the screen must notice the install it missed and offer to open the app.
        waitFor("the app to open", () -> text(c.get(), R.id.downStatus).equals("打开应用"));
    }

    @Test
    public void marketTaskRecreatedOfflineWhileTheMarketInstallsOpensItOnceTheDetailIsBack() throws Exception {
        ActivityController<PlatformDownAty> c = open(PlatformDownAty.class, new Intent(app, PlatformDownAty.class).putExtra("appId", "201"));
        server.stop();
        c.recreate();
        install("com.example.market");
        retryOnline();
        // The button becomes usable once the keyword is copied, and it opens the market installed
        // while offline.
        waitFor("the task detail", () -> c.get().findViewById(R.id.rootContainer).getVisibility() == View.VISIBLE);
        c.get().findViewById(R.id.copyKeywords).performClick();
        c.get().findViewById(R.id.taskStart).performClick();
        launched("com.example.market");
    }

    @Test
    public void appsOfOtherTasksInstallingLeaveTheOpenTaskScreensRunning() throws Exception {
        ActivityController<PlayTaskDetailActivity> play = open(PlayTaskDetailActivity.class,
                new Intent(app, PlayTaskDetailActivity.class).putExtra("appId", "101").putExtra("autoDown", "0"));
        ActivityController<HighTaskInforActivity> high = open(HighTaskInforActivity.class,
                new Intent(app, HighTaskInforActivity.class).putExtra("appId", "201").putExtra("autoDown", "0"));
        // The shop install concerns only the high task, and the sign install only the sign screen;
        // the play screen must ignore both.
        install("com.example.shop");
        waitFor("the app to open", () -> text(high.get(), R.id.downStatus).equals("打开应用"));
        open(SignTaskInforActivity.class, new Intent(app, SignTaskInforActivity.class).putExtra("appId", "301").putExtra("autoDown", "0"));
        install("com.example.sign");
        waitFor("the sign app to open", () -> text(opened.get(2).get(), R.id.downStatus).equals("签到应用"));
        assertFalse(play.get().isFinishing() || high.get().isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void recreatedTaskScreensHandTheirDownloadToTheInstallerOnce() throws Exception {
        // Each row gives a screen class, its task id and the id of its start button.
        Object[][] screens = {{PlayTaskDetailActivity.class, "101", R.id.downStatus}, {SignTaskInforActivity.class, "301", R.id.downStatus},
                {HighTaskInforActivity.class, "201", R.id.downStatus}, {PlatformDownAty.class, "201", R.id.taskStart},
                {PlatformCommentJTAty.class, "201", R.id.taskStart}};
        for (Object[] s : screens) {
            Class<? extends ZKBaseActivity> cls = (Class<? extends ZKBaseActivity>) s[0];
            int start = (Integer) s[2];
            ActivityController<? extends ZKBaseActivity> c = open(cls, new Intent(app, cls).putExtra("appId", (String) s[1]).putExtra("autoDown", "0"));
            // the system recreates the screen (e.g. on rotation); its detail loads again and the user starts the task
            c.recreate();
            ZKBaseActivity task = c.get();
            // Screens without rootContainer use sc as their loaded marker.
            int root = task.findViewById(R.id.rootContainer) == null ? R.id.sc : R.id.rootContainer;
            waitFor("the task detail again", () -> task.findViewById(root).getVisibility() == View.VISIBLE);
            // Copy buttons are clicked where present, since market screens keep their start button
            // disabled until then.
            for (int copy : new int[] {R.id.copyKeywords, R.id.copyComments}) {
                if (task.findViewById(copy) != null) {
                    task.findViewById(copy).performClick();
                }
            }
            task.findViewById(start).performClick();
            waitFor(cls.getSimpleName() + " to install", () -> {
                for (Dialog hint : ShadowDialog.getShownDialogs()) { // the install hints, when the login named one
                    if (hint instanceof com.fc.zhuanke.dialog.InstallTipDialog && hint.isShowing()) {
                        hint.findViewById(R.id.dialog_btn).performClick();
                    }
                }
                return text(task, start).equals("安装中");
            });
            // Drains every started intent and counts installer requests; exactly one means the
            // recreated screen did not hand off twice.
            int installers = 0;
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                installers += "application/vnd.android.package-archive".equals(i.getType()) ? 1 : 0;
            }
            assertEquals(cls.getSimpleName(), 1, installers);
            // Closing the screen keeps it from reacting to the next row's downloads.
            task.closeActivity();
        }
    }
}
