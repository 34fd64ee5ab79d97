// Stand-in for the app's HTTP backend: API endpoints, H5 home page, apk and image on loopback, for tests and StartApp.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.zip.*;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.request.PayloadCodec;

public class StubServer {
    private static final Set<String> API = Set.of("loginNew", "appTaskDetail", "appTaskGiveUp", "appTaskDone",
            "appTaskIng", "jtUpload", "geUpload", "geUploadList", "logErrorData", "log", "shareStats", "userApps",
            "verUpdateCount", "desktopWidget", "cplIng");
    private static byte[] apk, png;

    private final HttpServer server;
    private final ExecutorService pool;
    private final String baseUrl, basePath;
    private final File www;
    private final Backend backend;
    private final Map<String, JSONObject> lastParams = new HashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();

    /** Starts on the port of baseUrl (port 0 picks a free one) with stubs/server/data.json. */
    public static StubServer start(String baseUrl) throws IOException {
        return start(baseUrl, "stubs/server/data.json");
    }

    public static StubServer start(String baseUrl, String dataFile) throws IOException {
        return new StubServer(URI.create(baseUrl), new File(dataFile));
    }

    private StubServer(URI uri, File dataFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort() < 0 ? 80 : uri.getPort()), 0);
        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        basePath = path.endsWith("/") ? path : path + "/";
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + basePath;
        www = new File(dataFile.getAbsoluteFile().getParentFile(), "www");
        File target = new File("target");
        File uploads = new File(target.isDirectory() ? target.getAbsoluteFile() : new File(System.getProperty("java.io.tmpdir")),
                "stubserver-uploads/" + server.getAddress().getPort() + "-" + System.currentTimeMillis());
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8).replace("{base}", baseUrl);
        try {
            backend = new Backend(new JSONObject(text), baseUrl, uploads);
        } catch (Exception e) {
            throw new IOException("bad data file " + dataFile, e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext(basePath, ex -> {
            try {
                String name = ex.getRequestURI().getPath().substring(basePath.length());
                if (API.contains(name)) {
                    String query = ex.getRequestURI().getQuery();
                    serveApi(ex, name.equals("desktopWidget") && query != null && query.contains("method=report") ? name + "?method=report" : name);
                } else {
                    serveFile(ex, name);
                }
            } catch (Throwable t) {
                t.printStackTrace();
                send(ex, 500, "text/plain", t.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
        // moved/<path> answers 302 to <path>, as a server whose API has moved would
        server.createContext(basePath + "moved/", ex -> {
            ex.getResponseHeaders().set("Location", baseUrl + ex.getRequestURI().getPath().substring(basePath.length() + 6));
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        server.start();
    }

    public String baseUrl() { return baseUrl; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Decoded params of the last call to endpoint (for "log": the msg JSON plus "code"), or null. */
    public synchronized JSONObject lastParams(String endpoint) { return lastParams.get(endpoint); }

    /** Calls made to endpoint, failed ones included ("desktopWidget?method=report" counts reports). */
    public synchronized int count(String endpoint) { return counts.getOrDefault(endpoint, 0); }

    /** Files stored by jtUpload / geUpload / geUploadList for a task (its appId / IDTask), in order. */
    public synchronized List<File> uploads(String appId) { return new ArrayList<>(backend.uploads.getOrDefault(appId, List.of())); }

    /** "open", "givenUp", "done", or null for an unknown task. */
    public synchronized String taskState(String appId) { return backend.taskState(appId); }

    /** The seeded user's login token, accepted without a loginNew call. */
    public String userToken() { return backend.data.optJSONObject("user").optString("loginToken"); }

    /** The current balance of the user (changed by appTaskDone and widget rewards). */
    public synchronized String balance() { return backend.balance.toPlainString(); }

    private void serveApi(HttpExchange ex, String endpoint) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        JSONObject reply = new JSONObject();
        synchronized (this) {
            counts.merge(endpoint, 1, Integer::sum);
            try {
                List<Backend.Part> files = new ArrayList<>();
                JSONObject params = type.startsWith("multipart/") ? multipart(type, body, files)
                        : parseForm(endpoint, new String(body, StandardCharsets.UTF_8));
                lastParams.put(endpoint, params);
                JSONObject data = backend.call(endpoint, params, files);
                reply.put("code", 0).put("msg", "").put("data", PayloadCodec.encode(ascii(data.toString())));
                if (params.has("ReturnNotCode")) reply.put("body", data);
            } catch (Backend.ApiError e) {
                reply = error(e.code, e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                reply = error(Backend.BAD_PARAM, "参数错误");
            }
        }
        send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject error(int code, String msg) {
        try {
            JSONObject reply = new JSONObject().put("code", code).put("msg", msg);
            // a login failure also carries a one-button server dialog (ServerDialogBean)
            return code != Backend.NOT_LOGGED_IN ? reply : reply.put("popupList", new JSONArray("[{\"title\":{\"text\":\"提示\"},\"content\":{\"text\":"
                    + JSONObject.quote(msg) + "},\"btns\":[{\"text\":\"确定\",\"action\":1}],\"backAction\":1}]"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** RequestTask: param=<PayloadCodec>; RequestTask2 (log): code=<n>&msg=<URL-encoded json>. */
    private static JSONObject parseForm(String endpoint, String body) throws Exception {
        if (endpoint.equals("log")) {
            int at = body.indexOf("&msg=");
            if (!body.startsWith("code=") || at < 0) throw new Backend.ApiError(Backend.MISSING_PARAM, "缺少参数: code, msg");
            return new JSONObject(URLDecoder.decode(body.substring(at + 5), "UTF-8")).put("code", Integer.parseInt(body.substring(5, at)));
        }
        for (String pair : body.split("&")) {
            if (pair.startsWith("param=")) return decode(URLDecoder.decode(pair.substring(6), "UTF-8"));
        }
        throw new Backend.ApiError(Backend.MISSING_PARAM, "缺少参数: param");
    }

    private static JSONObject decode(String param) throws Backend.ApiError {
        try {
            return new JSONObject(PayloadCodec.decode(param));
        } catch (Exception e) {
            throw new Backend.ApiError(Backend.BAD_PARAM, "参数错误");
        }
    }

    /** multipart/form-data: the "param" part is encoded like a form request; parts with a filename are files. */
    private static JSONObject multipart(String type, byte[] body, List<Backend.Part> files) throws Exception {
        Matcher matcher = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!matcher.find()) throw new Backend.ApiError(Backend.BAD_PARAM, "参数错误");
        byte[] delim = ("--" + matcher.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        JSONObject params = null, plain = new JSONObject();
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (fileName != null) {
                files.add(new Backend.Part(fileName, content));
            } else if ("param".equals(name)) {
                params = decode(new String(content, StandardCharsets.ISO_8859_1).trim());
            } else if (name != null) {
                plain.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
        return params != null ? params : plain;
    }

    private static String attr(String head, String key) {
        Matcher matcher = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Static files: the data file's apk and image (generated), else www/ (the home page at the base). */
    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes;
        String type;
        if (name.equals(backend.data.optString("apk"))) {
            bytes = apkBytes();
            type = "application/vnd.android.package-archive";
        } else if (name.equals(backend.data.optString("image"))) {
            bytes = pngBytes();
            type = "image/png";
        } else {
            File file = new File(www, name.isEmpty() ? backend.data.optString("home", "index.html") : name).getCanonicalFile();
            if (!file.getPath().startsWith(www.getCanonicalPath()) || !file.isFile()) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            bytes = Files.readAllBytes(file.toPath());
            String fileName = file.getName();
            type = fileName.endsWith(".html") ? "text/html; charset=utf-8" : fileName.endsWith(".js") ? "application/javascript"
                    : fileName.endsWith(".png") ? "image/png" : "application/octet-stream";
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher matcher = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (matcher == null || !matcher.matches() || matcher.group(1).isEmpty() && matcher.group(2).isEmpty()) {
            sendFrom(ex, 200, type, bytes, 0);
            return;
        }
        long len = bytes.length, from, to;
        if (matcher.group(1).isEmpty()) {
            from = Math.max(0, len - Long.parseLong(matcher.group(2)));
            to = len - 1;
        } else {
            from = Long.parseLong(matcher.group(1));
            to = matcher.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(matcher.group(2)));
        }
        if (from >= len || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
            send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        sendFrom(ex, 206, type, Arrays.copyOfRange(bytes, (int) from, (int) to + 1), from);
    }

    /**
     * Sends body, which starts at byte from of the file. A query cut=N stops it at byte N of the
     * file and drops the connection short of its Content-Length, as a broken-off download.
     */
    private static void sendFrom(HttpExchange ex, int status, String type, byte[] body, long from) throws IOException {
        Matcher matcher = Pattern.compile("(?:^|&)cut=(\\d+)").matcher(String.valueOf(ex.getRequestURI().getQuery()));
        long cut = matcher.find() ? Long.parseLong(matcher.group(1)) - from : body.length;
        if (cut <= 0 || cut >= body.length) {
            send(ex, status, type, body);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body, 0, (int) cut);
        ex.getResponseBody().flush();
        // closing the exchange short of Content-Length makes the server drop the connection
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    /** Escapes every char above 0x7F as \\uXXXX: PayloadCodec keeps only 8 bits a char. */
    static String ascii(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c > 0x7F) out.append(String.format("\\u%04x", (int) c)); else out.append(c);
        }
        return out.toString();
    }

    /** A zip (the shape of an apk) of about 48 KB with fixed contents. */
    static synchronized byte[] apkBytes() {
        if (apk == null) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bos)) {
                    zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                    zip.write("<manifest package=\"com.example.demo\"/>".getBytes(StandardCharsets.UTF_8));
                    zip.putNextEntry(new ZipEntry("assets/filler.bin"));
                    byte[] filler = new byte[48 * 1024];
                    new Random(7).nextBytes(filler);
                    zip.write(filler);
                }
                apk = bos.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return apk;
    }

    /** A 48x48 one-colour RGB PNG. */
    static synchronized byte[] pngBytes() {
        if (png == null) {
            try {
                int size = 48;
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                try (DeflaterOutputStream deflater = new DeflaterOutputStream(raw)) {
                    for (int y = 0; y < size; y++) {
                        deflater.write(0);
                        for (int x = 0; x < size; x++) deflater.write(new byte[] {(byte) 0xE8, 0x4C, 0x3D});
                    }
                }
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bos);
                out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
                chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
                chunk(out, "IDAT", raw.toByteArray());
                chunk(out, "IEND", new byte[0]);
                png = bos.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return png;
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
