/*
 * Runs the manifest's launcher activity under Robolectric against a StubServer at the app's API
 * address, then prints the visible texts and writes a screenshot. Between steps, idle pumps the
 * main looper so that posted work and network callbacks run. The test waits until the server has
 * seen loginNew, then reports the web view's page load itself, and only after that inspects the
 * home screen.
 */
import static com.fc.zhuanke.WebPages.engine;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fc.zhuanke.config.LoginState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * Starts the app on Robolectric, its host here, as a user would: `mvn -q test -Dtest=StartApp`.
 * The stand-in server runs on this machine; the launcher screen comes up, the user agrees to the
 * terms, the app logs in and loads its home page. What the screen shows is printed and a
 * screenshot is written to target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Each round drains the main looper, then sleeps 20 ms so background threads can post more
     * work.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void printTexts(String title, View view) {
        System.out.println("== " + title);
        print(view);
    }

    private static void print(View view) {
        // An invisible view hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(LoginState.apiBaseUrl);
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            // setup drives the activity through its lifecycle up to visible.
            Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
            idle(5);

            Dialog privacy = ShadowDialog.getLatestDialog();
            // The terms dialog appears only on a first start; when it is shown, its agree button
            // is clicked as a user would.
            if (privacy != null && privacy.isShowing()) {
                printTexts("first start: " + cls.getSimpleName() + " with its terms dialog", privacy.getWindow().getDecorView());
                privacy.findViewById(cn.zhuanke.zhuankeAPP.vivo2.R.id.agreeTV).performClick();
            }
            // Waits up to 100 rounds, about 2 s, for the login request to reach the server, then
            // 50 more rounds for what it triggers.
            for (int i = 0; i < 100 && server.count("loginNew") == 0; i++) {
                idle(1);
            }
            idle(50);

            android.webkit.WebView engine = engine(activity);
            // getLastLoadedUrl is null when the web view was never asked to load anything.
            String url = shadowOf(engine).getLastLoadedUrl();
            // Robolectric has no web engine: the page's load is reported as the engine would
            if (url != null) {
                shadowOf(engine).getWebViewClient().onPageFinished(engine, url);
            }
            idle(5);
            printTexts("home screen of " + cls.getSimpleName(), activity.getWindow().getDecorView());
            System.out.println("   web view loaded: " + url);

            View decor = activity.getWindow().getDecorView();
            // The decor must already have a size, since createBitmap rejects a zero width or
            // height.
            Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bmp));
            File out = new File("target/screenshots/start.png");
            out.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("   screenshot: " + out.getAbsolutePath());
        } finally {
            // Stopped even when a step fails, so the server never outlives the test.
            server.stop();
        }
    }
}
