/*
 * Opens MainActivity from the launcher intent against a StubServer, accepts the terms dialog if it
 * shows, and waits until the home WebView has a loaded URL before firing onPageFinished. The tests
 * then act as the page: call() injects a bridge call carrying callback id cb1 through WebPages,
 * and answer() waits for the cb1 reply evaluated back into the engine. Started intents are taken
 * from Robolectric's queues and opened as real activities with open(), which keeps each controller
 * in screens so that tearDown can pause, stop and destroy every one. The view helpers walk the
 * tree depth first to find, read and tap views by type or text.
 */
package com.fc.zhuanke.webview;

import static com.fc.zhuanke.WebPages.engine;
import static com.fc.zhuanke.WebPages.forgetFileProviderRoots;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.WebPages;
import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.ui.aty.MainActivity;
import com.fc.zhuanke.ui.browser.SelfWebActivity;
import com.fc.zhuanke.ui.browser.SelfWebActivityH;
import com.geetest.onelogin.OneLoginHelper;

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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.SpHelper;
import sdk.common.core.image.ImageCache;
import stubserver.StubServer;

/** The home page's in-app browser, share and one-tap login, through the bridge calls the page makes. */
@RunWith(RobolectricTestRunner.class)
public class BrowserShareLoginTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds every controller this test created, home included, in creation order, so all of them
     * are torn down.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private StubServer server;
    private ActivityController<MainActivity> homeScreen;
    private Activity home;
    private android.webkit.WebView engine;

    @Before
    public void openHomePage() throws Exception {
        forgetFileProviderRoots();
        server = StubServer.start(LoginState.apiBaseUrl);
        homeScreen = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        screens.add(homeScreen);
        home = homeScreen.get();
        // The terms dialog may or may not show on this start, so it is tapped only when present
        // and showing.
        Dialog terms = ShadowDialog.getLatestDialog();
        if (terms != null && terms.isShowing()) {
            terms.findViewById(R.id.agreeTV).performClick();
        }
        engine = engine(home);
        // Up to 300 rounds of idling with a 10 ms sleep, until the home page's WebView has been
        // asked to load a URL.
        for (int i = 0; i < 300 && shadowOf(engine).getLastLoadedUrl() == null; i++) {
            idle();
        }
        // The shadow WebView does not load pages, so onPageFinished is called here by hand with
        // the URL it was given.
        shadowOf(engine).getWebViewClient().onPageFinished(engine, shadowOf(engine).getLastLoadedUrl());
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();
        }
        // Resets the screen size kept in LoginState, along with the preferences, so later tests do
        // not inherit them.
        LoginState.screenWidth = LoginState.screenHeight = 0;
        SpHelper.getDefault().clear();
        forgetFileProviderRoots();
        server.stop();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /**
     * Pre-order walk: each view is added before its children, and children in index order, so the
     * order of texts() and find() follows the layout.
     */
    private static List<View> views(View view, List<View> into) {
        into.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    private static <T extends View> T find(View root, Class<T> cls) {
        // Returns null when no view of that class is under root.
        return views(root, new ArrayList<>()).stream().filter(cls::isInstance).map(cls::cast).findFirst().orElse(null);
    }

    /** The texts shown under root, in order. */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View v : views(root, new ArrayList<>())) {
            // Only views that are shown count, so hidden ones in the same layout do not enter the
            // list.
            if (v instanceof TextView && v.isShown()) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    /** The user taps what shows text under root (the item holding it, when the item takes the tap). */
    private static void tap(View root, String text) throws InterruptedException {
        // get() throws if no TextView under root has exactly this text, which fails the test.
        View view = views(root, new ArrayList<>()).stream()
                .filter(v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())).findFirst().get();
        // Climbs to the nearest ancestor with a click listener; if none has one, it stops at the
        // top view and clicks that.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static View latestDialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The page calls method with data, as its bridge script does. */
    private void call(String method, String data) throws Exception {
        // The data is wrapped as {"data":...,"_dscbstub":"cb1"}, and cb1 is the id that answer()
        // looks for.
        WebPages.call(engine, method, "{\"data\":" + data + ",\"_dscbstub\":\"cb1\"}");
        idle();
    }

    /** The last answer the page's callback got, once it came. */
    private JSONObject answer() throws Exception {
        // Waits up to 300 rounds until the last evaluated script starts with "cb1(", which is the
        // page callback being answered.
        for (int i = 0; i < 300 && !String.valueOf(shadowOf(engine).getLastEvaluatedJavascript()).startsWith("cb1("); i++) {
            idle();
        }
        String data = WebPages.answer(engine, "cb1");
        // Evaluating an empty script replaces the last evaluated JavaScript, so the next answer()
        // cannot match this same reply again.
        engine.evaluateJavascript("", null); // read: a later answer() waits for the next one
        return new JSONObject(data);
    }

    /** An app of that package with a launcher screen, as the user has it installed. */
    private void install(String pkg) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Beyond installing the package, the launcher activity with a MAIN/LAUNCHER filter lets a
        // launch-intent lookup for the package resolve.
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(pkg, pkg + ".Launcher");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    private static Intent started(Activity from) throws InterruptedException {
        Intent intent = null;
        // Returns null if no activity was started within 300 rounds.
        for (int i = 0; i < 300 && intent == null; i++) {
            idle();
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent;
    }

    /** The user taps button, then text in the dialog that opens. */
    private static void tapThen(View button, String text) throws InterruptedException {
        button.performClick();
        idle();
        tap(latestDialog(), text);
    }

    @Test
    public void pageOpensPortraitBrowserWithTitleBarAndItsMenu() throws Exception {
        // The package is installed first, and the share item that appears in the menu opens it.
        install("com.tencent.mm");
        String url = server.baseUrl() + "index.html";
        call("natSelfBrowser", "{\"webTitle\":\"活动\",\"webDirection\":0,\"webUrl\":\"" + url + "\",\"webType\":1,\"menuArr\":[1,2,3,4,9],"
                + "\"shareData\":{\"title\":\"邀请好友\",\"content\":\"一起赚\",\"shareUri\":\"https://zk.example/s\"}}");
        Intent intent = started(home);
        assertEquals(SelfWebActivity.class.getName(), intent.getComponent().getClassName());
        Activity browser = open(SelfWebActivity.class, intent);
        android.webkit.WebView page = engine(browser);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertTrue(browser.findViewById(R.id.titleRL).isShown());
        assertFalse(browser.findViewById(R.id.titleRL2).isShown());
        assertEquals("活动", ((TextView) browser.findViewById(R.id.title)).getText().toString());

        View more = browser.findViewById(R.id.clickMenu);
        more.performClick();
        idle();
        View list = find(latestDialog(), RecyclerView.class);
        // The menu lists exactly these four texts in this order.
        assertEquals(List.of("刷新", "复制链接", "浏览器打开", "分享至微信"), texts(list));
        tap(list, "刷新");
        // A tap on the refresh item counts one reload on the page's WebView.
        assertEquals(1, shadowOf(page).getReloadInvocations());

        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        tapThen(more, "复制链接");
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tapThen(more, "浏览器打开");
        // This intent is taken from the application's started-activity queue, not from the browser
        // activity's queue.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
        // without a picture the text goes to the clipboard and WeChat opens
        tapThen(more, "分享至微信");
        // With no picture given, title, content and shareUri are joined with newline characters.
        assertEquals("邀请好友\n一起赚\nhttps://zk.example/s", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("com.tencent.mm", shadowOf(browser).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void landscapeGamePageHasTheOverlayBarAndAsksBeforeClosing() throws Exception {
        // webDirection 1 opens SelfWebActivityH, with the overlay bar (titleRL2) instead of the
        // title bar.
        call("natSelfBrowser", "{\"webDirection\":1,\"webUrl\":\"" + server.baseUrl() + "index.html\",\"webType\":2,\"menuArr\":[1]}");
        Intent intent = started(home);
        assertEquals(SelfWebActivityH.class.getName(), intent.getComponent().getClassName());
        Activity game = open(SelfWebActivityH.class, intent);
        assertFalse(game.findViewById(R.id.titleRL).isShown());
        assertTrue(game.findViewById(R.id.titleRL2).isShown());
        // a lone refresh item refreshes at once, without a menu
        int dialogs = ShadowDialog.getShownDialogs().size();
        game.findViewById(R.id.clickMenu2).performClick();
        assertEquals(1, shadowOf(engine(game)).getReloadInvocations());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        game.findViewById(R.id.clickClose2).performClick();
        idle();
        assertTrue(texts(latestDialog()).contains("确定要关闭游戏？"));
        // Cancel leaves the game open; only the second tap, through tapThen, confirms and finishes
        // it.
        tap(latestDialog(), "取消");
        assertFalse(game.isFinishing());
        tapThen(game.findViewById(R.id.clickClose2), "关闭游戏");
        assertTrue(game.isFinishing());
    }

    @Test
    public void weChatShareSendsThePictureAndCountsOnlyAStayOfOverThreeSeconds() throws Exception {
        install("com.tencent.mm");
        String img = server.baseUrl() + "logo.png";
        // Type 10 goes to the ShareImgUI screen of the installed package, with the picture passed
        // as a stream.
        call("natShare", "{\"type\":10,\"title\":\"邀请好友\",\"shareImg\":\"" + img + "\",\"share_id\":\"s10\"}");
        Intent friend = started(home);
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"), friend.getComponent());
        Uri picture = friend.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is handed over through the app's own ".zknfileprovider" authority, and the
        // file behind it is in ImageCache's cache dir.
        assertEquals(app.getPackageName() + ".zknfileprovider", picture.getAuthority());
        // the picture saved in the image cache that the provider shares
        assertNotNull(BitmapFactory.decodeFile(new File(ImageCache.getCacheDir(), picture.getLastPathSegment()).getPath()));
        // back at once: taken as cancelled, nothing counted
        homeScreen.pause().stop().restart().resume();
        assertEquals("{\"type\":10,\"result\":2}", answer().toString());

        call("natShare", "{\"type\":11,\"content\":\"一起赚\",\"shareImg\":\"" + img + "\",\"share_id\":\"s11\"}");
        Intent timeline = started(home);
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"), timeline.getComponent());
        assertEquals("一起赚", timeline.getStringExtra("Kdescription"));
        assertEquals(picture.getAuthority(), ((Uri) timeline.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        // Staying away for 3.1 s answers result 1. It also sends one shareStats report carrying
        // shareId s11 and shareType 11.
        homeScreen.pause().stop();
        Thread.sleep(3100);
        homeScreen.restart().resume();
        assertEquals("{\"type\":11,\"result\":1}", answer().toString());
        // The stats request is sent after the answer, so the test polls the server count for up to
        // 300 rounds.
        for (int i = 0; i < 300 && server.count("shareStats") == 0; i++) {
            idle();
        }
        assertEquals(1, server.count("shareStats"));
        assertEquals("s11", server.lastParams("shareStats").getString("shareId"));
        assertEquals("11", server.lastParams("shareStats").getString("shareType"));
    }

    @Test
    public void qqShareFailsWithoutQqAndWhenTheSdkAnswersAnError() throws Exception {
        String share = "{\"type\":1,\"title\":\"邀请好友\",\"shareUri\":\"https://zk.example/s\",\"shareImg\":\"" + server.baseUrl() + "logo.png\",\"share_id\":\"q1\"}";
        // With no QQ package installed, natShare with type 1 answers result -1.
        call("natShare", share);
        assertEquals("{\"type\":1,\"result\":-1}", answer().toString());
        install("com.tencent.mobileqq");
        // Once the package is installed, natShareSysQQ answers result 0, and neither attempt
        // reaches shareStats.
        call("natShareSysQQ", share.replace("\"type\":1", "\"type\":2"));
        assertEquals("{\"type\":2,\"result\":0}", answer().toString());
        assertEquals(0, server.count("shareStats"));
    }

    @Test
    public void oneTapLoginAnswersFailureCustomButtonAndSuccess() throws Exception {
        String data = "{\"loginBtnText\":\"本机号码登录\",\"otherBtns\":[{\"text\":\"微信登录\",\"btnId\":\"wx\"}],"
                + "\"protocols\":[{\"prefix\":\"同意\",\"name\":\"用户协议\",\"url\":\"" + server.baseUrl() + "agreement.html\"},"
                + "{\"prefix\":\"和\",\"name\":\"隐私政策\",\"url\":\"" + server.baseUrl() + "privacy.html\",\"suffix\":\"。\"}]}";
        call("natOneLogin", data);
        JSONObject failed = answer();
        // The first login attempt answers status -1 with errorCode "-20201" under fail.
        assertEquals(-1, failed.getInt("status"));
        assertEquals("-20201", failed.getJSONObject("fail").getString("errorCode"));
        // the auth page carries the page's further terms and its own buttons
        View terms = OneLoginHelper.with().registeredViewForTest("view_onlogin_custom_pro");
        // The second protocol's prefix, its name in 《》 and its suffix are joined in the custom
        // terms text.
        assertEquals("和《隐私政策》。", ((TextView) terms.findViewById(R.id.login_custom_pro)).getText().toString());

        // With a null answer queued, this call is settled by tapping the custom button, which
        // answers status 3 with that button's btnId.
        OneLoginHelper.with().answerNextRequestForTest(null);
        call("natOneLogin", data);
        tap(OneLoginHelper.with().registeredViewForTest("view_onlogin_other"), "微信登录");
        assertEquals("{\"status\":3,\"btnId\":\"wx\"}", answer().toString());

        // A queued reply with status 200 makes the page's answer status 1, with the reply's token
        // under success.
        OneLoginHelper.with().answerNextRequestForTest(new JSONObject("{\"status\":200,\"process_id\":\"p1\",\"token\":\"t1\",\"authcode\":\"a1\"}"));
        call("natOneLogin", data);
        JSONObject ok = answer();
        assertEquals(1, ok.getInt("status"));
        assertEquals("t1", ok.getJSONObject("success").getString("token"));
    }
}
