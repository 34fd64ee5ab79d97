package com.fc.zhuanke.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.ui.aty.MainActivity;
import com.fc.zhuanke.webview.NativeJsBridge;
import com.fc.zhuanke.webview.dsbridge.JsCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.SpHelper;
import cn.zhuanke.zhuankeAPP.vivo2.R;
import stubserver.StubServer;

/** The home-screen widgets as the launcher drives them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private static final String REPORT = "desktopWidget?method=report";
    private StubServer server;
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(LoginState.apiBaseUrl);
        // SpHelper keeps its preferences for the whole run
        SpHelper.getNamed("WidgetPrefer").clear();
        SpHelper.getDefault().putString("zk_logintoken", server.userToken());
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void tearDown() throws InterruptedException {
        // requests in flight answer and the delayed redraws run, so WidgetHelper's flags are clear for the next test
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        server.stop();
        SpHelper.getNamed("WidgetPrefer").clear();
        SpHelper.getDefault().putString("zk_logintoken", "");
    }

    /** Runs the main looper until done holds (the request threads post their results there). */
    private static boolean waitFor(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        assertTrue(waitFor(done, 500));
    }

    /** The launcher's APPWIDGET_UPDATE to one provider (a broadcast would reach both under Robolectric). */
    private void systemUpdate(Class<? extends AppWidgetProvider> provider, int... ids) {
        ReflectionHelpers.callConstructor(provider).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setClass(app, provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
    }

    private boolean shows(int id, int viewId) {
        return widgets.getViewFor(id) != null && widgets.getViewFor(id).findViewById(viewId) != null;
    }

    private String text(int id, int viewId) {
        return String.valueOf(((TextView) widgets.getViewFor(id).findViewById(viewId)).getText());
    }

    private void tap(int id, int viewId) {
        widgets.getViewFor(id).findViewById(viewId).performClick();
    }

    private boolean reported(int eventType) {
        JSONObject last = server.lastParams(REPORT);
        return last != null && last.optInt("eventType") == eventType;
    }

    /** A small widget placed by the user, once its data has come and its placing is reported. */
    private int placeSmallWidget() throws InterruptedException {
        int id = widgets.createWidget(WidgetSmall.class, R.layout.app_widget_22);
        await(() -> shows(id, R.id.goldTv) && reported(1));
        return id;
    }

    @Test
    public void placedWidgetFetchesDesktopWidgetAndShowsIt() throws Exception {
        int id = widgets.createWidget(WidgetBig.class, R.layout.app_widget_42);
        await(() -> shows(id, R.id.gameTaskTv));
        assertEquals(server.balance(), text(id, R.id.goldTv));
        assertEquals("示例游戏", text(id, R.id.appNameTv));
        assertEquals("试玩1分钟", text(id, R.id.gameTaskTv));
        assertEquals("+1.00", text(id, R.id.rewardTv));
        assertEquals(id, server.lastParams("desktopWidget").getJSONArray("type24").getInt(0));
    }

    @Test
    public void taskAndGameSwitchesMoveTheWidgetOn() throws Exception {
        int id = placeSmallWidget();
        tap(id, R.id.switchTaskImageRL);
        await(() -> reported(6));
        // the switch redraws partially, which Robolectric's widget host does not apply; the next update shows it
        systemUpdate(WidgetSmall.class, id);
        assertEquals("+2.00", text(id, R.id.rewardTv));
        assertEquals("升到5级", text(id, R.id.gameTaskTv) + text(id, R.id.gameTaskTv2));

        tap(id, R.id.switchAppLeft);
        await(() -> "示例签到".equals(text(id, R.id.appNameTv)) && reported(14));
    }

    @Test
    public void widgetPinnedFromThePageAnswersItAndIsReported() throws Exception {
        widgets.setRequestPinAppWidgetSupported(true);
        // the page asks while the app is on screen
        Robolectric.buildActivity(Activity.class).setup();
        List<String> answers = new ArrayList<>();
        new NativeJsBridge(null).natAddNewWidget(new JSONObject("{\"type\":22,\"data\":{\"gold\":\"12.50\",\"gameList\":[]}}"),
                new JsCallback<String>() {
                    @Override public void respond(String data) { answers.add(data); }
                    @Override public void onProgress(String data) { }
                });
        await(() -> answers.size() == 1);
        assertEquals(1, new JSONObject(answers.get(0)).getInt("result"));

        int[] ids = AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, WidgetSmall.class));
        assertEquals(1, ids.length);
        systemUpdate(WidgetSmall.class, ids);
        await(() -> reported(1));
        JSONObject report = server.lastParams(REPORT);
        assertEquals(ids[0], report.getJSONArray("type22").getInt(0));
        // placed through the app's own request
        assertEquals(1, report.getInt("fromType"));
    }

    @Test
    public void openTapStartsTheGameOrItsDetailInTheApp() throws Exception {
        int id = placeSmallWidget();
        tap(id, R.id.openAppTv);
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenAppActivity.class.getName(), tapped.getComponent().getClassName());
        Robolectric.buildActivity(OpenAppActivity.class, tapped).create();
        // the game's app is not installed: the app opens on the game
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), detail.getComponent().getClassName());
        JSONObject widgetData = new JSONObject(detail.getStringExtra("widgetData"));
        assertEquals(7, widgetData.getInt("eventType"));
        assertEquals("101", widgetData.getString("gameId"));
        await(() -> reported(9));

        // once the game's app is installed, the tap starts it
        ComponentName game = new ComponentName("com.example.demo", "com.example.demo.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        Robolectric.buildActivity(OpenAppActivity.class, tapped).create();
        assertEquals(game, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void loadTapOnAnEmptyWidgetLoadsTheData() throws Exception {
        // the widget server cannot be reached when the widget is placed (nothing listens on port 1)
        SpHelper.getNamed("WidgetPrefer").putString("widgetServer", "http://127.0.0.1:1/");
        int id = widgets.createWidget(WidgetSmall.class, R.layout.app_widget_22);
        assertEquals("点我加载", text(id, R.id.tipTV2));
        SpHelper.getNamed("WidgetPrefer").putString("widgetServer", "");
        // the user taps again while nothing comes (a tap while the failed first request is still out is dropped)
        for (int taps = 0; !shows(id, R.id.goldTv); taps++) {
            assertTrue(taps < 10);
            tap(id, R.id.taskRoot);
            waitFor(() -> shows(id, R.id.goldTv), 50);
        }
        assertEquals(server.balance(), text(id, R.id.goldTv));
        await(() -> reported(13));
    }
}
