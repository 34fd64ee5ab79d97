/*
 * Robolectric tests drive MainActivity from launch to its home page against a StubServer started
 * at LoginState.apiBaseUrl. Each test first sets privacyAgreed in SpHelper's default preferences,
 * and that flag decides whether the terms dialog comes before the loginNew request. The tests
 * reach the activity's WebView through the WebPages helpers, and the page's calls into the app go
 * through call. The server's count of loginNew requests shows when the app logged in and how
 * often. tearDown stops the server and clears the preferences, so each test starts from a new
 * server and empty preferences.
 */
package com.fc.zhuanke.ui.aty;

import static com.fc.zhuanke.WebPages.answer;
import static com.fc.zhuanke.WebPages.await;
import static com.fc.zhuanke.WebPages.call;
import static com.fc.zhuanke.WebPages.chromeClient;
import static com.fc.zhuanke.WebPages.engine;
import static com.fc.zhuanke.WebPages.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fc.tjlib.apploader.AppLoader;
import com.fc.zhuanke.config.LoginState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;

import app.util.SpHelper;
import cn.zhuanke.zhuankeAPP.vivo2.R;
import stubserver.StubServer;

/** The start and the web shell: login, the home page, and the page's calls into the app. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Started in setUp and replaced by a test that restarts the server, so tearDown always stops
     * whichever instance is current.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so request counts such as count("loginNew") start from zero in
        // every test.
        server = StubServer.start(LoginState.apiBaseUrl);
        // as on a device: a screen the manifest doesn't declare can't be started
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing here keeps privacyAgreed, wifiAutoDown and zk_logintoken from carrying into the
        // next test.
        SpHelper.getDefault().clear();
    }

    /** Launches the home screen (terms already agreed) and waits for the home page load. */
    private ActivityController<MainActivity> startHome() throws Exception {
        // This needs privacyAgreed already set to true; otherwise the terms dialog holds the
        // login, and no page load follows for the await below to see.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        WebView engine = engine(controller.get());
        // A non-null last loaded URL is the sign that the home page load has begun; the first test
        // shows loginNew already counted once at this point.
        await(() -> shadowOf(engine).getLastLoadedUrl() != null);
        return controller;
    }

    @Test
    public void firstStartAsksForTermsThenLogsInAndShowsTheHomePage() throws Exception {
        // False makes this a first start, so setup stops at the terms dialog instead of logging
        // in.
        SpHelper.getDefault().putBoolean("privacyAgreed", false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        // No login is sent while the terms are still unanswered.
        assertEquals(0, server.count("loginNew"));
        // each link opens its page from the stand-in server in the protocol panel
        Spanned text = (Spanned) ((TextView) terms.findViewById(R.id.protocol)).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The expected pages follow the order of the spans in the protocol text, so link i must
        // open pages[i].
        String[] pages = {"agreement.html", "privacy.html"};
        assertEquals(pages.length, links.length);
        for (int i = 0; i < links.length; i++) {
            links[i].onClick(terms.findViewById(R.id.protocol));
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebProtocolActivity.class.getName(), opened.getComponent().getClassName());
            WebView page = engine(Robolectric.buildActivity(WebProtocolActivity.class, opened).setup().get());
            assertEquals(LoginState.apiBaseUrl + pages[i], shadowOf(page).getLastLoadedUrl());
            // A real request to the loaded URL checks that the server actually serves each linked
            // page with status 200.
            assertEquals(200, ((HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection()).getResponseCode());
        }
        // Agreeing is the step that starts the login and then the home page load.
        terms.findViewById(R.id.agreeTV).performClick();

        WebView engine = engine(activity);
        await(() -> shadowOf(engine).getLastLoadedUrl() != null);
        assertEquals(1, server.count("loginNew"));
        assertEquals(LoginState.apiBaseUrl + "index.html", shadowOf(engine).getLastLoadedUrl());
        // the splash covers the page until it has loaded
        View splash = activity.findViewById(R.id.viewWelcome);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // Robolectric's WebView loads nothing, so the test reports the finished load itself;
        // idling the main looper then runs whatever was posted to hide the splash.
        shadowOf(engine).getWebViewClient().onPageFinished(engine, shadowOf(engine).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void serverDownOffersRetryThatLogsIn() throws Exception {
        SpHelper.getDefault().putBoolean("privacyAgreed", true);
        // With the server down at launch the login fails, and the failure shows the dialog whose
        // button retries.
        server.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog retry = ShadowDialog.getLatestDialog();

        // The new instance counts from zero, so the count of 1 below is the retried login alone.
        server = StubServer.start(LoginState.apiBaseUrl);
        retry.findViewById(R.id.dialog_btn).performClick();
        WebView engine = engine(activity);
        await(() -> shadowOf(engine).getLastLoadedUrl() != null);
        assertEquals(1, server.count("loginNew"));
    }

    @Test
    public void pageCallsReachTheAppAndHearItsEvents() throws Exception {
        SpHelper.getDefault().putBoolean("privacyAgreed", true);
        ActivityController<MainActivity> controller = startHome();
        WebView engine = engine(controller.get());

        // Without _dscbstub the call answers at once with a JSON string; its data field is itself
        // a JSON string, so it is parsed a second time.
        JSONObject info = new JSONObject(call(engine, "natAppInfo", "{\"data\":{}}"));
        assertEquals(0, info.getInt("code"));
        assertEquals("cn.zhuanke.zhuankeAPP.vivo2", new JSONObject(info.getString("data")).getString("appPkg"));

        // With _dscbstub set to cb7, the reply comes as evaluated JavaScript, cb7({...}) followed
        // by deleting window.cb7; idling runs the posted evaluation.
        call(engine, "natGetAppSet", "{\"data\":{},\"_dscbstub\":\"cb7\"}");
        shadowOf(Looper.getMainLooper()).idle();
        String answer = shadowOf(engine).getLastEvaluatedJavascript();
        assertTrue(answer, answer.startsWith("cb7({\"code\":0,\"data\":") && answer.endsWith("delete window.cb7"));

        // A method name the bridge does not know answers with code -1 instead of failing.
        assertEquals(-1, new JSONObject(call(engine, "natNoSuchMethod", "{\"data\":{}}")).getInt("code"));

        call(engine, "natThirdApps", "{\"data\":{},\"_dscbstub\":\"cb8\"}");
        // This reply comes later than one looper pass, so the test polls for it instead of idling
        // once.
        await(() -> shadowOf(engine).getLastEvaluatedJavascript().startsWith("cb8("));
        assertTrue(new JSONObject(answer(engine, "cb8")).has("cn.zhuanke.zhuankeAPP.vivo2"));

        call(engine, "natDeviceInfo2", "{\"data\":{\"isEncrypt\":0},\"_dscbstub\":\"cb9\"}");
        await(() -> shadowOf(engine).getLastEvaluatedJavascript().startsWith("cb9("));
        JSONObject device = new JSONObject(answer(engine, "cb9"));
        // The device info arrives as a JSON string, and its id_state must match the top-level
        // result.
        assertEquals(new JSONObject(device.getString("deviceInfo")).getInt("id_state"), device.getInt("result"));

        // a second login, whose token reaches the page once it is saved
        String firstToken = SpHelper.getDefault().getString("zk_logintoken", "");
        call(engine, "natRefreshToken", "{\"data\":{},\"_dscbstub\":\"cb10\"}");
        await(() -> shadowOf(engine).getLastEvaluatedJavascript().startsWith("cb10("));
        String token = answer(engine, "cb10");
        // Two logins: the one from startHome plus the one natRefreshToken made.
        assertEquals(2, server.count("loginNew"));
        assertEquals(SpHelper.getDefault().getString("zk_logintoken", ""), token);
        assertFalse(firstToken.equals(token));

        // Coming back to the foreground sends the page an event whose method is wapAppResume.
        controller.pause().resume();
        assertTrue(shadowOf(engine).getLastEvaluatedJavascript().contains("\"method\":\"wapAppResume\""));
    }

    @Test
    public void pageCallsWithoutTheirDataShowTheDataError() throws Exception {
        SpHelper.getDefault().putBoolean("privacyAgreed", true);
        WebView engine = engine(startHome().get());
        // The request has a callback but no data key, which is enough for the toast.
        call(engine, "natAddNewWidget", "{\"_dscbstub\":\"cb1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("数据错误", toast());
        call(engine, "natAddNewWidget", "{\"data\":{\"type\":22},\"_dscbstub\":\"cb2\"}");
        // An empty object also lacks data; since toast() reads the latest toast, this assertion
        // covers the calls after the first idle.
        call(engine, "natAddDownloadTask", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("数据错误", toast());
    }

    @Test
    public void autoDownloadOnWifiStartsOnlyWhenTheUserAllowsIt() throws Exception {
        SpHelper.getDefault().putBoolean("privacyAgreed", true);
        WebView engine = engine(startHome().get());
        // With Wi-Fi connected, the wifiAutoDown preference alone decides whether
        // natTaskAutoDownload starts a download.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        String apk = LoginState.apiBaseUrl + "demo.apk";
        String task = "{\"data\":{\"IDTask\":\"101\",\"UrlDownload\":\"" + apk + "\",\"CredentialID\":\"com.example.demo\"}}";
        // With the preference unset the call answers data 0, and AppLoader holds status 0 for the
        // APK URL.
        assertEquals(0, new JSONObject(call(engine, "natTaskAutoDownload", task)).getInt("data"));
        assertEquals(0, AppLoader.getStatus(apk));

        SpHelper.getDefault().putBoolean("wifiAutoDown", true);
        // Once wifiAutoDown is true the same task answers data 1, and the download goes on until
        // AppLoader reports status 6 for the URL.
        assertEquals(1, new JSONObject(call(engine, "natTaskAutoDownload", task)).getInt("data"));
        await(() -> AppLoader.getStatus(apk) == 6);
    }

    @Test
    public void videoInputPicksFromTheVideos() throws Exception {
        SpHelper.getDefault().putBoolean("privacyAgreed", true);
        MainActivity home = startHome().get();
        // the system's chooser takes the pick, as on a device
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        chromeClient(engine(home)).openFileChooser(uri -> { }, "video/*", "");
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());
    }

    @Test
    public void pageOpensAWebPageWhoseBackWalksItsHistory() throws Exception {
        SpHelper.getDefault().putBoolean("privacyAgreed", true);
        MainActivity home = startHome().get();
        // The title and backMode go to the WebActivity that the call starts.
        call(engine(home), "natOpenWebView", "{\"data\":{\"url\":\"" + LoginState.apiBaseUrl + "index.html\",\"title\":\"帮助\",\"backMode\":1}}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());

        WebActivity web = Robolectric.buildActivity(WebActivity.class, opened).setup().get();
        assertEquals("帮助", ((TextView) web.findViewById(R.id.titleTxt)).getText().toString());
        WebView engine = engine(web);
        assertEquals(LoginState.apiBaseUrl + "index.html", shadowOf(engine).getLastLoadedUrl());
        // The page is reported loaded, as on a device, before back is tested.
        shadowOf(engine).getWebViewClient().onPageFinished(engine, shadowOf(engine).getLastLoadedUrl());

        // While the engine can go back, back steps through the page history and the screen stays;
        // once it cannot, back finishes the screen.
        shadowOf(engine).setCanGoBack(true);
        web.onBackPressed();
        assertEquals(1, shadowOf(engine).getGoBackInvocations());
        assertFalse(web.isFinishing());
        shadowOf(engine).setCanGoBack(false);
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }
}
