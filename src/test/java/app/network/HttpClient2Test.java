/*
 * Drives HttpClient2 against a StubServer that is started before each test and stopped after it.
 * Requests run on a worker and post their callback to the main thread, so each test calls
 * awaitResult, which sleeps and idles the main looper until the expected number of results
 * arrives. The server records the decoded parameters for each path, and the tests compare them
 * with what was sent. Failures are checked through ApiResponse result codes.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fc.zhuanke.config.LoginState;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.network.callback.HttpCallback;
import app.network.request.ApiResponse;
import app.network.request.RequestConfig;
import app.network.request.RequestManager;
import app.network.request.RequestTask;
import app.util.SpHelper;
import stubserver.StubServer;

/** The API client against the stand-in server, with the app started as the manifest names it. */
@RunWith(RobolectricTestRunner.class)
public class HttpClient2Test {
    /**
     * Replaced when serverDown restarts it, so stopServer always stops the running one.
     */
    private StubServer server;

    /** What reached the callback: a JSONObject on success, an ApiResponse on failure. */
    private final List<Object> results = new ArrayList<>();
    /**
     * The task of the last failure, kept so it can be handed to execute again.
     */
    private RequestTask failedTask;
    private final HttpCallback callback = new HttpCallback() {
        @Override
        public void onSuccess(JSONObject data) {
            results.add(data);
        }

        @Override
        public void onFailure(ApiResponse response, RequestTask task) {
            failedTask = task;
            results.add(response);
        }
    };

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(LoginState.apiBaseUrl);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Lets the worker finish and runs what it posted to the main thread. */
    private Object awaitResult(int count) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s. The count must then match exactly, so an extra
        // result that arrived early also fails the check.
        for (int i = 0; i < 500 && results.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, results.size());
        return results.get(count - 1);
    }

    private static Map<String, String> params(String... kv) {
        Map<String, String> map = new HashMap<>();
        // Reads key and value pairs; an odd count leaves a key without a value and throws.
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void loginThenCallWithTokenReachesServerDecoded() throws Exception {
        HttpClient2.post(LoginState.apiBaseUrl + "loginNew", params("platform", "test", "versionCode", "1"), callback);
        JSONObject login = (JSONObject) awaitResult(1);
        assertFalse(login.optString("mainUrl").isEmpty());
        // loginNew is the configured suffix: no token goes with it
        assertFalse(server.lastParams("loginNew").has("loginToken"));

        // The token from the login reply is stored under zk_logintoken, and the assertions below
        // expect the next request to carry it.
        SpHelper.getDefault().putString("zk_logintoken", login.getString("loginToken"));
        // Chinese text and the characters & and = must reach the server unchanged, which the
        // assertions below check.
        HttpClient2.post(LoginState.apiBaseUrl + "shareStats", params("shareId", "分享到微信", "shareType", "a&b=c"), callback);
        assertEquals(JSONObject.class, awaitResult(2).getClass());
        JSONObject sent = server.lastParams("shareStats");
        assertEquals(login.getString("loginToken"), sent.getString("loginToken"));
        assertEquals("分享到微信", sent.getString("shareId"));
        assertEquals("a&b=c", sent.getString("shareType"));
    }

    @Test
    public void redirectedPostReachesTheNewAddressWithItsParams() throws Exception {
        HttpClient2.post(LoginState.apiBaseUrl + "moved/loginNew", params("platform", "test", "versionCode", "1"), callback);
        assertFalse(((JSONObject) awaitResult(1)).optString("mainUrl").isEmpty());
        // The server records the call under loginNew, so the parameters followed the move to the
        // final path.
        assertEquals("test", server.lastParams("loginNew").getString("platform"));
    }

    @Test
    public void configWithoutSuffixPostsWithTheToken() throws Exception {
        // The app's configured client is saved, then cleared so that init builds one from a
        // default RequestConfig. It is restored in finally so later tests keep it.
        RequestManager configured = ReflectionHelpers.getStaticField(RequestManager.class, "instance");
        ReflectionHelpers.setStaticField(RequestManager.class, "instance", null);
        try {
            HttpClient2.init(new RequestConfig.Builder(RuntimeEnvironment.getApplication()).build());
            HttpClient2.post(LoginState.apiBaseUrl + "loginNew", params("platform", "test", "versionCode", "1"), callback);
            assertEquals(JSONObject.class, awaitResult(1).getClass());
            // Unlike the configured client, the default one sends the token even to loginNew.
            assertTrue(server.lastParams("loginNew").has("loginToken"));
        } finally {
            ReflectionHelpers.setStaticField(RequestManager.class, "instance", configured);
        }
    }

    @Test
    public void logMessageReachesTheServerWhole() throws Exception {
        // Goes to the log address with code 3. The + and & in toastMsg are checked because form
        // encoding treats both specially.
        HttpClient2.request(LoginState.logBaseUrl + "log", 3, params("request", "param=1,2", "toastMsg", "a+b&c=d"), callback);
        awaitResult(1);
        JSONObject sent = server.lastParams("log");
        assertEquals(3, sent.getInt("code"));
        assertEquals("a+b&c=d", sent.getString("toastMsg"));
    }

    @Test
    public void serverErrorReachesOnFailureWithItsMessage() throws Exception {
        HttpClient2.post(LoginState.apiBaseUrl + "appTaskDetail", params("IDTask", "no-such-task", "type", "1"), callback);
        ApiResponse response = (ApiResponse) awaitResult(1);
        String msg = new JSONObject(response.getResponse()).getString("msg");
        assertFalse(msg.isEmpty());
        assertEquals(msg, response.getMessage());
        // An error reply from the server arrives as result code 11000, with its msg as the
        // message.
        assertEquals(11000, response.getResultCode());
    }

    @Test
    public void serverDownEndsIn10000AndTheTaskCanBeRunAgain() throws Exception {
        // With nothing listening, the request fails as 10000. failedTask keeps the task, so the
        // same request is sent again once the server is back on the same address.
        server.stop();
        HttpClient2.post(LoginState.apiBaseUrl + "loginNew", params("platform", "test", "versionCode", "1"), callback);
        ApiResponse response = (ApiResponse) awaitResult(1);
        assertEquals(10000, response.getResultCode());

        server = StubServer.start(LoginState.apiBaseUrl);
        HttpClient2.execute(failedTask);
        assertNotNull(((JSONObject) awaitResult(2)).optString("mainUrl", null));
    }

    @Test
    public void duplicateRequestInFlightIsRefused() throws Exception {
        HttpClient2.post(LoginState.apiBaseUrl + "loginNew", params("platform", "test", "versionCode", "1"), callback);
        HttpClient2.post(LoginState.apiBaseUrl + "loginNew", params("platform", "test", "versionCode", "1"), callback);
        awaitResult(1);
        // Waits past the first reply so that a late callback from the second post would show up in
        // the counts.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        // One callback and one request on the server: the second identical post was dropped while
        // the first was in flight.
        assertEquals(1, server.count("loginNew"));
    }

    @Test
    public void htmlPagesBecome10004Or10005() throws Exception {
        // Port 0 lets the system pick a free port. Paths containing broken answer with an error
        // page and all others with a login page, both as text/html with status 200.
        HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        html.createContext("/", exchange -> {
            String body = exchange.getRequestURI().getPath().contains("broken") ? "<b>Uncaught Error:</b> on line <b>3</b>" : "<html>login to wifi</html>";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        html.start();
        try {
            String base = "http://127.0.0.1:" + html.getAddress().getPort() + "/";
            HttpClient2.post(base + "broken", params(), callback);
            assertEquals(10004, ((ApiResponse) awaitResult(1)).getResultCode());
            HttpClient2.post(base + "portal", params(), callback);
            ApiResponse portal = (ApiResponse) awaitResult(2);
            assertEquals(10005, portal.getResultCode());
            // The HTML reply carries no JSON, so getJson is null.
            assertNull(portal.getJson());
        } finally {
            html.stop(0);
        }
    }
}
