/*
 * Drives PicUploadExecutor.uploadPics against a local StubServer started at LoginState.apiBaseUrl,
 * and checks what reaches the UploadCallback. Each callback result goes into results, and
 * awaitResult pumps the main looper until one has arrived. Each test writes small picture files
 * into the app's cache dir and builds the form params. It then compares the server's stored files
 * and recorded params with what was sent. The token the server hands out is stored as
 * zk_logintoken before each test, and the first test checks that it comes back as loginToken.
 */
package com.fc.zhuanke.ui.aty.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fc.zhuanke.config.LoginState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.SpHelper;
import stubserver.StubServer;

/** Screenshot upload (multipart) against the stand-in server, with the app started from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class PicUploadExecutorTest {
    private StubServer server;
    /** What reached the callback: the response object on success, "code:msg" on failure; index and type first. */
    private final List<Object> results = new ArrayList<>();
    private final UploadCallback callback = new UploadCallback() {
        @Override
        public void onProgress(int index, int type, int step) {
        }

        @Override
        public void onFailure(int index, int type, int code, String msg) {
            // For index 3, type 2 and code 11000, this records "3/2 11000:" followed by the
            // message, which is the exact string the failure tests compare.
            results.add(index + "/" + type + " " + code + ":" + msg);
        }

        @Override
        public void onSuccess(int index, int type, Object response) {
            results.add(response);
        }
    };

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(LoginState.apiBaseUrl);
        // StubServer.start is given the app's own API base URL, so requests go to this server and
        // not to a real one.
        SpHelper.getDefault().putString("zk_logintoken", server.userToken());
    }

    @After
    public void stopServer() {
        // The server is null when serverDownEndsIn10000 has already stopped it.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Polls up to 500 rounds of 10 ms, about 5 s, and idles the main looper each round so that
     * callbacks posted to it run. It then requires exactly one result, so a missing callback fails
     * the test, and so does a doubled one that arrived by then.
     */
    private Object awaitResult() throws InterruptedException {
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.size());
        return results.get(0);
    }

    private static String picture(String name, String content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file.getAbsolutePath();
    }

    private static Map<String, Object> params(String appId, String taskId) {
        Map<String, Object> params = new HashMap<>();
        params.put("appId", appId);
        params.put("taskId", taskId);
        params.put("tokenTime", "1700000000");
        params.put("conUsb", "0");
        // OtherInfo is a JSONArray and not a string, and the first test checks that it reaches the
        // server still as an array.
        params.put("OtherInfo", new JSONArray().put("13800000000"));
        return params;
    }

    @Test
    public void picturesArriveInOrderWithTheDecodedParams() throws Exception {
        // b.jpg is listed before a.jpg, so the stored files are compared by list position: upload
        // order follows the list, not the file names.
        List<String> paths = Arrays.asList(picture("b.jpg", "second picture"), picture("a.jpg", "first picture"));
        // Index 0 and type 2 are passed through unchanged into every callback.
        PicUploadExecutor.getInstance().uploadPics(params("201", "j201"), paths, LoginState.apiBaseUrl + "jtUpload", 0, 2, callback);

        JSONObject data = (JSONObject) awaitResult();
        assertEquals(2, data.getInt("files"));
        assertFalse(data.optString("Content").isEmpty());
        List<File> stored = server.uploads("201");
        assertEquals(2, stored.size());
        assertArrayEquals(Files.readAllBytes(new File(paths.get(0)).toPath()), Files.readAllBytes(stored.get(0).toPath()));
        assertArrayEquals(Files.readAllBytes(new File(paths.get(1)).toPath()), Files.readAllBytes(stored.get(1).toPath()));

        JSONObject sent = server.lastParams("jtUpload");
        assertEquals("j201", sent.getString("taskId"));
        assertEquals("13800000000", sent.getJSONArray("OtherInfo").getString(0));
        assertEquals(server.userToken(), sent.getString("loginToken"));
    }

    @Test
    public void serverErrorReachesOnFailure() throws Exception {
        List<String> paths = Arrays.asList(picture("c.jpg", "a picture"));
        // The server rejects this taskId with code 11000. Exactly one geUpload request is made,
        // and no file is kept.
        PicUploadExecutor.getInstance().uploadPics(params("201", "no-such-step"), paths, LoginState.apiBaseUrl + "geUpload", 3, 2, callback);

        assertEquals("3/2 11000:任务不存在", awaitResult());
        assertEquals(1, server.count("geUpload"));
        assertEquals(0, server.uploads("201").size());
    }

    @Test
    public void serverDownEndsIn10000() throws Exception {
        // Setting server to null stops stopServer from stopping it a second time. With nothing
        // listening, the upload ends in code 10000.
        server.stop();
        server = null;
        PicUploadExecutor.getInstance().uploadPics(params("201", "j201"), Arrays.asList(picture("d.jpg", "x")),
                LoginState.apiBaseUrl + "geUploadList", 0, 2, callback);
        assertEquals("0/2 10000:网络异常，请稍后重试", awaitResult());
    }
}
