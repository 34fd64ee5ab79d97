/*
 * Robolectric tests cover the screenshot-task screens that the home page opens through its bridge,
 * plus the crop screen and the download screens, against a StubServer. openHomePage launches
 * MainActivity, agrees to the terms if they show, and waits for the home page load. A test has the
 * page call a native method with callback cb1, moves through the screens that follow, and reads
 * the callback's answer once home resumes. Every screen a test builds goes into screens, so
 * tearDown destroys them newest first. Static LoginState fields and AppHelper's last click time
 * are reset afterwards, so no test inherits another's state.
 */
package com.fc.zhuanke.ui.aty.pic;

import static com.fc.zhuanke.WebPages.answer;
import static com.fc.zhuanke.WebPages.await;
import static com.fc.zhuanke.WebPages.call;
import static com.fc.zhuanke.WebPages.chromeClient;
import static com.fc.zhuanke.WebPages.engine;
import static com.fc.zhuanke.WebPages.findWebView;
import static com.fc.zhuanke.WebPages.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.tjlib.apploader.AppLoader;
import com.fc.tjlib.apploader.task.DownloadTask;
import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.dialog.NetworkTimeoutDialog;
import com.fc.zhuanke.ui.aty.MainActivity;
import com.fc.zhuanke.ui.aty.crop.Crop_Canvas;
import com.fc.zhuanke.ui.aty.crop.ImgCutActivity;
import com.fc.zhuanke.ui.aty.task.ChoicePicActivity;
import com.fc.zhuanke.ui.aty.task.HighPicTaskGalleryAty;
import com.fc.zhuanke.ui.aty.task.HighPicTaskWebGalleryAty;
import com.fc.zhuanke.utils.AppHelper;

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

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.util.SpHelper;
import stubserver.StubServer;

/** The screenshot tasks, opened from the home page's bridge against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotTaskTest {
    private StubServer server;
    /**
     * The home screen's controller, driven through pause, stop and restart to copy the user
     * leaving the page and coming back.
     */
    private ActivityController<MainActivity> home;
    /**
     * The home page's WebView, assigned only after its load has begun.
     */
    private WebView engine;
    /**
     * Controllers in creation order, which tearDown walks backwards.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void openHomePage() throws Exception {
        server = StubServer.start(LoginState.apiBaseUrl);
        // Without this grant the picker would have no pictures to list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(home);
        // the terms dialog shows on a first start only
        await(() -> ShadowDialog.getLatestDialog() != null || server.count("loginNew") > 0);
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().findViewById(R.id.agreeTV).performClick();
        }
        // The WebView may not exist until after login, so the test waits for it and for its first
        // load.
        await(() -> findWebView(home.get().getWindow().getDecorView()) != null
                && shadowOf(engine(home.get())).getLastLoadedUrl() != null);
        engine = engine(home.get());
        // Robolectric does not load pages, so the finished load is reported by hand.
        shadowOf(engine).getWebViewClient().onPageFinished(engine, shadowOf(engine).getLastLoadedUrl());
        // await with a condition that is already true is used after actions here to give pending
        // work a turn before the next step.
        await(() -> true);
    }

    @After
    public void tearDown() throws Exception {
        // Destroying in reverse closes each child screen before the screen that opened it, with
        // home last.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        server.stop();
        // The rapid-click guard keeps a static time, so it is cleared here for the next test.
        forgetLastClick();
        // These static LoginState fields can be changed by the app during a test, so each goes
        // back to its start value.
        LoginState.freshProcess = true;
        LoginState.screenshotDirs = null;
        LoginState.taskTimeLimit = 0;
        LoginState.deviceOnLimitList = false;
        LoginState.statusBarColor = null;
    }

    private static void forgetLastClick() throws Exception {
        // Zeroing the static lastClickTime makes the next tap count as far from the last, whatever
        // time it is.
        Field last = AppHelper.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    /** A tap more than a second after the last one (AppHelper.isRapidClick drops quicker ones). */
    private static void tapLater(View button) throws Exception {
        forgetLastClick();
        button.performClick();
        await(() -> true);
    }

    /** What the web engine reports when it has shown a page. */
    private static void engineShows(WebView page, String url) {
        // The history entry makes the URL the engine's current one, as a real navigation would,
        // before the finished load is reported.
        shadowOf(page).pushEntryToHistory(url);
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
    }

    /** The page calls a native method with a callback, as its bridge script does. */
    private void pageCalls(String method, String data) throws Exception {
        // The fixed callback name cb1 is what backOnPage waits for; pausing and stopping home
        // copies the page giving way to the screen it opened.
        call(engine, method, "{\"data\":" + data + ",\"_dscbstub\":\"cb1\"}");
        await(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
        home.pause().stop();
    }

    /** The user is back on the home page; returns what the page's callback got. */
    private JSONObject backOnPage() throws Exception {
        // The callback's JavaScript is waited for after home is back in the foreground, as the
        // page sees it on return.
        home.restart().start().resume();
        await(() -> String.valueOf(shadowOf(engine).getLastEvaluatedJavascript()).startsWith("cb1("));
        return new JSONObject(answer(engine, "cb1"));
    }

    private <T extends Activity> T opened(Activity from, Class<T> cls) {
        // Checks the class of the last started screen, builds it from that intent, and registers
        // it for teardown.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** from has started the picker; the user taps the picture at index (0 = newest) and the result goes back. */
    private void pick(Activity from, int index) throws Exception {
        // The request must be for PicTaskFilterActivity; its result goes back into from through
        // receiveResult, as a finished picker's would.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(PicTaskFilterActivity.class.getName(), request.intent.getComponent().getClassName());
        ActivityController<PicTaskFilterActivity> picker = Robolectric.buildActivity(PicTaskFilterActivity.class, request.intent).setup();
        screens.add(picker);
        RecyclerView grid = picker.get().findViewById(R.id.picGrid);
        // The grid fills its cells asynchronously, so the test waits until the cell at index
        // exists.
        await(() -> grid.getChildCount() > index);
        grid.getChildAt(index).findViewById(R.id.gridPic).performClick();
        assertTrue(picker.get().isFinishing());
        shadowOf(from).receiveResult(request.intent, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        await(() -> true);
    }

    /** A picture in the task's screenshot folder, width x height, modified ageSecs ago. */
    private static File screenshot(String name, int width, int height, int ageSecs) throws Exception {
        // Pictures/Screenshots under external storage is the folder the picker reads here.
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The age only sets the modified time, which decides order: a picture 10 seconds old sorts
        // before one 120 seconds old, so index 0 is the newest.
        file.setLastModified(System.currentTimeMillis() - ageSecs * 1000L);
        return file;
    }

    @Test
    public void galleryShotIsPickedPreviewedAndSubmitted() throws Exception {
        // The older picture is 300 by 500 and the newest 200 by 400, so a stored height of 400
        // shows that index 0 picked the newest.
        screenshot("older.png", 300, 500, 120);
        screenshot("newest.png", 200, 400, 10);
        // JTType 2 opens the gallery screen for task 401.
        pageCalls("natJumpPicTaskDetail", "{\"IDTask\":\"401\",\"IDJT\":\"j401\",\"JTType\":2}");
        PicTaskGalleryAty task = opened(home.get(), PicTaskGalleryAty.class);
        await(() -> task.findViewById(R.id.rootContainer).getVisibility() == View.VISIBLE);

        task.findViewById(R.id.choosePic).performClick();
        pick(task, 0);
        View submit = task.findViewById(R.id.submit);
        assertTrue(submit.isShown());
        submit.performClick();
        await(task::isFinishing);

        // Uploads are filed under IDTask 401, while jtUpload carries IDJT j401 as its taskId.
        List<File> stored = server.uploads("401");
        assertEquals(1, stored.size());
        assertEquals(400, BitmapFactory.decodeFile(stored.get(0).getPath()).getHeight());
        assertEquals("j401", server.lastParams("jtUpload").getString("taskId"));
        JSONObject answer = backOnPage();
        assertEquals(1, answer.getInt("result"));
        // The callback's toast text reports one submitted picture.
        assertEquals("截图已提交，共1张，等待审核", answer.getString("toast"));
    }

    @Test
    public void webShotIsRefusedOffTheAllowedPageAndUploadedOnIt() throws Exception {
        // JTType 3 opens the web screenshot screen, which loads the server's index.html.
        pageCalls("natJumpPicTaskDetail", "{\"IDTask\":\"401\",\"IDJT\":\"j401\",\"JTType\":3}");
        PicTaskWebShotAty task = opened(home.get(), PicTaskWebShotAty.class);
        await(() -> task.findViewById(R.id.containerRL).getVisibility() == View.VISIBLE);
        WebView page = (WebView) findWebView(task.findViewById(R.id.viewWeb)).getView();
        assertEquals(server.baseUrl() + "index.html", shadowOf(page).getLastLoadedUrl());
        engineShows(page, server.baseUrl() + "index.html");

        // the user follows a link to a page the task does not allow (JTUrl_Allow "index")
        engineShows(page, server.baseUrl() + "news.html");
        // shotPic goes through AppHelper.isRapidClick, so each tap goes through tapLater.
        tapLater(task.findViewById(R.id.shotPic));
        assertEquals("请按照截图要求进行截图", toast());
        // A refused shot brings no submit button.
        assertNull(task.findViewById(R.id.submit));

        // prePage returns the page to index.html, which JTUrl_Allow accepts, so the next shot is
        // taken.
        tapLater(task.findViewById(R.id.prePage));
        tapLater(task.findViewById(R.id.shotPic));
        task.findViewById(R.id.submit).performClick();
        await(task::isFinishing);
        List<File> stored = server.uploads("401");
        assertEquals(1, stored.size());
        // The stored picture is as wide as the window's decor view, so the whole screen was
        // captured.
        assertEquals(task.getWindow().getDecorView().getWidth(), BitmapFactory.decodeFile(stored.get(0).getPath()).getWidth());
        assertEquals(1, backOnPage().getInt("result"));
    }

    @Test
    public void multiPictureTaskFillsEverySlotChecksTheInputAndUploadsInSlotOrder() throws Exception {
        screenshot("older.png", 300, 500, 120);
        screenshot("newest.png", 200, 400, 10);
        // TaskType 2 with JTType 4 opens the screen with a web page and several picture slots;
        // this task has two.
        pageCalls("natJumpAppTaskDetail", "{\"IDTask\":\"201\",\"TaskType\":2,\"JTType\":4}");
        HighPicTaskWebGalleryAty task = opened(home.get(), HighPicTaskWebGalleryAty.class);
        await(() -> task.findViewById(R.id.containerRL).getVisibility() == View.VISIBLE);
        tapLater(task.findViewById(R.id.shotPic));
        ChoicePicActivity choice = opened(task, ChoicePicActivity.class);
        ViewGroup slots = choice.findViewById(R.id.picList);
        assertEquals(2, slots.getChildCount());

        // Submitting with any slot empty only shows the toast.
        choice.findViewById(R.id.submit).performClick();
        assertEquals("请先选择所有截图！", toast());
        // the second slot first: the upload keeps the slots' order
        slots.getChildAt(1).findViewById(R.id.picRL).performClick();
        pick(choice, 0);
        // The sleep ends at the start of the next second.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000); // a user's next pick comes in a later second
        slots.getChildAt(0).findViewById(R.id.picRL).performClick();
        // Index 1 is the older picture, 300 by 500, so it fills slot 0.
        pick(choice, 1);

        // The first info field takes a phone number; 12345 is refused with a toast.
        EditText phone = ((ViewGroup) choice.findViewById(R.id.inforList)).getChildAt(0).findViewById(R.id.edit);
        phone.setText("12345");
        choice.findViewById(R.id.submit).performClick();
        assertEquals("手机号格式不对", toast());
        phone.setText("13800000000");
        choice.findViewById(R.id.submit).performClick();
        await(choice::isFinishing);
        assertEquals(1, server.count("geUploadList"));
        // The valid number is sent as the first element of OtherInfo.
        assertEquals("13800000000", server.lastParams("geUploadList").getJSONArray("OtherInfo").getString(0));
        List<File> stored = server.uploads("201");
        // The stored heights 250 and 200 match the 500- and 400-tall pictures at half height, so
        // slot 0's picture went up first.
        assertEquals(250, BitmapFactory.decodeFile(stored.get(0).getPath()).getHeight());
        assertEquals(200, BitmapFactory.decodeFile(stored.get(1).getPath()).getHeight());
        // After the choice screen finishes, the task screen finishes too, and then the page is
        // told.
        await(task::isFinishing);
        assertEquals(1, backOnPage().getInt("result"));
    }

    @Test
    public void avatarFromThePageFileChooserIsRotatedAndCroppedToASquare() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the page's avatar input asks the X5 engine's single-file chooser
        List<Uri> chosen = new ArrayList<>();
        // The image/avatar type first starts a gallery request, then a crop request with the
        // picked file.
        chromeClient(engine).openFileChooser(chosen::add, "image/avatar", "");
        ShadowActivity.IntentForResult gallery = shadowOf(home.get()).getNextStartedActivityForResult();
        shadowOf(home.get()).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        ShadowActivity.IntentForResult crop = shadowOf(home.get()).getNextStartedActivityForResult();
        ImgCutActivity cut = Robolectric.buildActivity(ImgCutActivity.class, crop.intent).setup().get();
        Crop_Canvas canvas = cut.findViewById(R.id.myCanvas);
        // One turn of the 300 by 200 photo makes it 200 by 300.
        cut.findViewById(R.id.cutRotate).performClick();
        Bitmap shown = ((BitmapDrawable) canvas.getDrawable()).getBitmap();
        assertEquals(200, shown.getWidth());
        assertEquals(300, shown.getHeight());
        // The canvas is drawn once onto a 320 by 300 bitmap, as the screen would draw it, before
        // cutEnsure.
        canvas.draw(new Canvas(Bitmap.createBitmap(320, 300, Bitmap.Config.ARGB_8888))); // the screen shows it
        cut.findViewById(R.id.cutEnsure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        Bitmap written = BitmapFactory.decodeFile(shadowOf(cut).getResultIntent().getData().getPath());
        // The written square is 200 on each side, the shorter side of the turned picture.
        assertEquals(200, written.getWidth());
        assertEquals(200, written.getHeight());

        // The crop result reaches home, which hands exactly one file to the chooser's callback.
        shadowOf(home.get()).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cut).getResultIntent());
        assertEquals(1, chosen.size());
        assertEquals(200, BitmapFactory.decodeFile(chosen.get(0).getPath()).getHeight());
    }

    @Test
    public void appTaskScreenWaitingForItsDetailsIsNotDrivenByAnotherAppsDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String game = server.baseUrl() + "game.apk";
        server.stop(); // the network is gone as the screen opens: it offers to try again
        ActivityController<PicTaskInforActivity> screen = Robolectric.buildActivity(PicTaskInforActivity.class,
                new Intent(app, PicTaskInforActivity.class).putExtra("appId", "401").putExtra("taskId", "j401")).setup();
        screens.add(screen);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // meanwhile another task's game starts to download (on Wi-Fi), and the game gets installed
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The package name ties this download to the install broadcast sent below.
        AppLoader.addTask(new DownloadTask(game).setPackageName("com.example.demo"));
        AppLoader.startDownload(game);
        // The test waits until AppLoader reports status 5 before the game is installed.
        await(() -> AppLoader.getStatus(game) == 5);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.demo";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        // An ACTION_PACKAGE_ADDED broadcast with the package URI, as the system sends after an
        // install.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", info.packageName, null)));
        await(() -> AppLoader.getStatus(game) == 8);
        // The timeout dialog's text stays the same, and the task screen's root stays INVISIBLE
        // after the other task's download and install.
        assertEquals("网络连接超时，请检查网络后重试",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());
        assertEquals(View.INVISIBLE, screen.get().findViewById(R.id.rootContainer).getVisibility());
    }

    @Test
    public void galleryShotPickedWhileTheScreenIsRecreatedWaitsForItsDetails() throws Exception {
        screenshot("newest.png", 200, 400, 10);
        pageCalls("natJumpPicTaskDetail", "{\"IDTask\":\"401\",\"IDJT\":\"j401\",\"JTType\":2}");
        // The controller is kept so that recreate can replace the activity later.
        ActivityController<PicTaskGalleryAty> task = Robolectric.buildActivity(PicTaskGalleryAty.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        screens.add(task);
        await(() -> task.get().findViewById(R.id.rootContainer).getVisibility() == View.VISIBLE);
        task.get().findViewById(R.id.choosePic).performClick();
        ShadowActivity.IntentForResult request = shadowOf(task.get()).getNextStartedActivityForResult();

        // while the picker is open the screen is recreated, and the network is gone: its details do not come
        SpHelper.getDefault().putString("zk_logintoken", server.userToken()); // a token the server accepts after its restart
        server.stop();
        // The recreated screen asks for its details again, and with the server down it shows the
        // retry dialog.
        task.recreate();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ActivityController<PicTaskFilterActivity> picker = Robolectric.buildActivity(PicTaskFilterActivity.class, request.intent).setup();
        screens.add(picker);
        RecyclerView grid = picker.get().findViewById(R.id.picGrid);
        await(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.gridPic).performClick();
        // The result goes to the recreated instance, with the request code from the first, before
        // any details have arrived.
        shadowOf(task.get()).callOnActivityResult(request.requestCode, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());

        // the network is back and the user tries again: the picked shot is offered for submission
        server = StubServer.start(LoginState.apiBaseUrl);
        // The retry loads the details, and only then is the picked shot offered through submit.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn).performClick();
        await(() -> task.get().findViewById(R.id.submit) != null && task.get().findViewById(R.id.submit).isShown());
    }

    @Test
    public void cropScreenTurnsThePictureAQuarterEachTime() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The crop screen reads the picture from resdata, with a 120 by 120 output size.
        ImgCutActivity cut = Robolectric.buildActivity(ImgCutActivity.class, new Intent()
                .putExtra("resdata", Uri.fromFile(photo)).putExtra("outputX", 120).putExtra("outputY", 120)).setup().get();
        Crop_Canvas canvas = cut.findViewById(R.id.myCanvas);
        cut.findViewById(R.id.cutRotate).performClick();
        cut.findViewById(R.id.cutRotate).performClick();
        // Two turns of 300 by 200 give 300 by 200 again, a half turn.
        Bitmap shown = ((BitmapDrawable) canvas.getDrawable()).getBitmap();
        assertEquals(300, shown.getWidth());
        assertEquals(200, shown.getHeight());
    }

    @Test
    public void appTaskScreenRecreatedLeavesOnlyTheNewScreenHearingTheDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With Wi-Fi on, the screen loads its details for task 401 from the running server.
        ActivityController<PicTaskInforActivity> screen = Robolectric.buildActivity(PicTaskInforActivity.class,
                new Intent(app, PicTaskInforActivity.class).putExtra("appId", "401").putExtra("taskId", "j401")).setup();
        screens.add(screen);
        await(() -> screen.get().findViewById(R.id.rootContainer).getVisibility() == View.VISIBLE);
        screen.recreate(); // the screen turns
        await(() -> screen.get().findViewById(R.id.rootContainer).getVisibility() == View.VISIBLE);

        // the download fails (the network is gone): one screen says so
        server.stop();
        // The dialog count is taken before the failing download, so the assertion counts only the
        // dialogs it causes.
        int shown = ShadowDialog.getShownDialogs().size();
        screen.get().findViewById(R.id.downStatus).performClick();
        // With the server stopped, the download of demo.apk ends when AppLoader reports status 5.
        await(() -> AppLoader.getStatus(server.baseUrl() + "demo.apk") == 5);
        // Exactly one more dialog shows, though two screens were created.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void galleryShotPickedWhileTheRecreatedTaskCannotLoadIsOfferedOnceTheDetailIsBack() throws Exception {
        File shot = screenshot("newest.png", 200, 400, 10);
        // TaskType 2 with JTType 2 opens the gallery screen of the several-picture kind for task
        // 201.
        pageCalls("natJumpAppTaskDetail", "{\"IDTask\":\"201\",\"TaskType\":2,\"JTType\":2}");
        opened(home.get(), HighPicTaskGalleryAty.class);
        // opened registered this screen's controller last, and the controller is needed for
        // recreate.
        ActivityController<?> task = screens.get(screens.size() - 1);
        await(() -> task.get().findViewById(R.id.rootContainer).getVisibility() == View.VISIBLE);
        task.get().findViewById(R.id.choosePic).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(task.get()).getNextStartedActivityForResult();
        // offline, the system recreates the screen behind the picker; the picture comes back before the detail
        SpHelper.getDefault().putString("zk_logintoken", server.userToken()); // the seeded token, which the restarted stand-in knows too
        server.stop();
        task.recreate();
        // The picture comes back to the new instance with a path and a rotation of 0, before its
        // details have loaded.
        shadowOf(task.get()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("path", shot.getPath()).putExtra("rotate", 0));
        // The wait is for the NetworkTimeoutDialog itself, so the tap below reaches that dialog's
        // retry button.
        await(() -> ShadowDialog.getLatestDialog() instanceof NetworkTimeoutDialog && ShadowDialog.getLatestDialog().isShowing());
        server = StubServer.start(LoginState.apiBaseUrl);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn).performClick();
        await(() -> task.get().findViewById(R.id.submit) != null && task.get().findViewById(R.id.submit).isShown());
        task.get().findViewById(R.id.submit).performClick();
        await(task.get()::isFinishing);
        // The single upload under 201 is the picture chosen before the recreation.
        assertEquals(1, server.uploads("201").size());
    }

    @Test
    public void choiceSubmittedAgainWhileUploadingUploadsOnce() throws Exception {
        File shot = screenshot("newest.png", 200, 400, 10);
        Bundle data = new Bundle();
        // JTNum 1 gives the choice screen a single slot.
        data.putString("data", "{\"from\":2,\"IDTask\":\"201\",\"IDJT\":\"j201\",\"JTNum\":1}");
        ChoicePicActivity.start(home.get(), data); // as the high task screen hands its screenshot over
        ChoicePicActivity choice = opened(home.get(), ChoicePicActivity.class);
        ((ViewGroup) choice.findViewById(R.id.picList)).getChildAt(0).findViewById(R.id.picRL).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(choice).getNextStartedActivityForResult();
        // The picker's result carries the file path and a rotation of 0, which is the same form
        // the picker uses to return a picture.
        shadowOf(choice).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("path", shot.getPath()).putExtra("rotate", 0));
        choice.findViewById(R.id.submit).performClick();
        choice.findViewById(R.id.submit).performClick(); // again, while the upload runs
        await(choice::isFinishing);
        Thread.sleep(1000); // a second upload would be in by now
        // One geUpload request, though submit was tapped twice.
        assertEquals(1, server.count("geUpload"));
    }
}
