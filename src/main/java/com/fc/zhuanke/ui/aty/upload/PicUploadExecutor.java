/*
 * Builds the whole multipart body in memory, sends it with HttpURLConnection on one background
 * thread and reports back on the main thread. uploadPics encrypts the params together with the
 * stored login token on the caller's thread and copies the file list. It then runs post up to
 * retries+1 times while the result code is 10000. Each post sends onProgress after every file it
 * reads, and the final ApiResponse becomes either onSuccess or onFailure. Because the executor has
 * a single thread, uploads queue up and run one after another.
 */
package com.fc.zhuanke.ui.aty.upload;

import android.os.Handler;
import android.os.Looper;

import app.network.request.ApiResponse;
import app.util.IoUtils;
import app.util.SpHelper;
import d.a.a.log.Logger;
import sdk.common.core.app.CipherUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Uploads screenshots as one multipart/form-data POST: a "param" part encoded as every other
 * request (PayloadCodec of the params plus loginToken) and one part per picture, "pic0".."picN-1"
 * in the order given. The reply is read as any API reply (ApiResponse.parseResponse).
 */
public class PicUploadExecutor {
    private static PicUploadExecutor instance;
    /**
     * A single thread, so uploads run in submission order and never in parallel.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Every callback, progress included, is posted through this handler, so callbacks may touch
     * views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized PicUploadExecutor getInstance() {
        if (instance == null) {
            instance = new PicUploadExecutor();
        }
        return instance;
    }

    /**
     * Runs off the main thread; a network failure (10000) is tried again up to retries times, as
     * RequestTask does. The callback gets index and retries back as its index and type.
     */
    public void uploadPics(Map<?, ?> params, List<String> filePaths, String url, int index, int retries, UploadCallback cb) {
        String param;
        try {
            // A null params map still produces a JSON object that holds only loginToken.
            JSONObject json = new JSONObject(params == null ? new HashMap<>() : params);
            json.put("loginToken", SpHelper.getDefault().getString("zk_logintoken", ""));
            // If encoding fails, the upload is still sent, with an empty param part.
            param = CipherUtils.encrypt(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            param = "";
        }
        final String encoded = param;
        // The list is copied so later changes to the caller's list do not affect the queued
        // upload. A null list means only the param part is sent.
        final List<String> files = filePaths == null ? new ArrayList<>() : new ArrayList<>(filePaths);
        executor.execute(() -> {
            ApiResponse response = post(url, encoded, files, index, retries, cb);
            // For example, retries 2 allows at most three posts. Any code other than 10000,
            // success included, ends the loop at once.
            for (int i = 0; i < retries && response.getResultCode() == 10000; i++) {
                response = post(url, encoded, files, index, retries, cb);
            }
            final ApiResponse result = response;
            mainHandler.post(() -> {
                if (cb == null) {
                    return;
                }
                // Any other type, such as the 2 set by fillError, goes to onFailure. A null json
                // is replaced by an empty object, so onSuccess never receives null.
                if (result.getResultType() == 1) {
                    cb.onSuccess(index, retries, result.getJson() != null ? result.getJson() : new JSONObject());
                } else {
                    cb.onFailure(index, retries, result.getResultCode(), result.getMessage());
                }
            });
        });
    }

    /**
     * type carries the caller's retries value and is passed through only so that onProgress can
     * echo it.
     */
    private ApiResponse post(String apiUrl, String param, List<String> files, int index, int type, UploadCallback cb) {
        ApiResponse response = new ApiResponse();
        response.setUrl(apiUrl);
        response.setParam(param);
        // The boundary is time-based and is repeated in the Content-Type header, which is how the
        // server separates the parts.
        String boundary = "----zkUpload" + System.currentTimeMillis();
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            writePart(body, boundary, "form-data; name=\"param\"", null, param.getBytes(StandardCharsets.ISO_8859_1));
            for (int i = 0; i < files.size(); i++) {
                File file = new File(files.get(i));
                // A missing file stops the whole upload before any network work is done and yields
                // 10003, which the retry loop does not repeat.
                if (!file.isFile()) {
                    throw new FileNotFoundException(file.getPath());
                }
                writePart(body, boundary, "form-data; name=\"pic" + i + "\"; filename=\"" + file.getName() + "\"",
                        "image/jpeg", readFile(file));
                // step counts the files read so far, from 1 to N; on a retry the progress starts
                // again from 1.
                final int step = i + 1;
                if (cb != null) {
                    mainHandler.post(() -> cb.onProgress(index, type, step));
                }
            }
            // The closing delimiter with two trailing dashes marks the end of the body.
            body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
            byte[] bytes = body.toByteArray();

            connection = (HttpURLConnection) new URL(apiUrl).openConnection();
            connection.setConnectTimeout(7000);
            connection.setReadTimeout(15000);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // The body size is known in advance, so it is sent with a Content-Length instead of in
            // chunks.
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.close();

            int code = connection.getResponseCode();
            Logger.logErrorWithTag("TJRequest", "upload api:" + apiUrl + ", http resultCode==" + code);
            // Only status 200 is parsed. Any other status becomes 10001, which the retry loop does
            // not retry.
            if (code == 200) {
                in = connection.getInputStream();
                response.parseResponse(apiUrl, new String(IoUtils.readAll(in), "UTF-8"), 0);
            } else {
                response.setRawData("http responseCode:" + code);
                fillError(response, 10001, "接口异常，请稍后重试");
            }
        } catch (FileNotFoundException e) {
            // a picture that is gone does not come back on a retry
            e.printStackTrace();
            response.setRawData(e.getMessage());
            fillError(response, 10003, "请求失败，请稍后重试");
        } catch (IOException e) {
            e.printStackTrace();
            fillError(response, 10000, "网络异常，请稍后重试");
        } catch (Exception e) {
            e.printStackTrace();
            response.setRawData(e.getMessage());
            fillError(response, 10003, "请求失败，请稍后重试");
        } finally {
            // Runs on every path; in stays null unless a 200 reply was read.
            IoUtils.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    private static void writePart(ByteArrayOutputStream body, String boundary, String disposition, String type, byte[] content) throws IOException {
        // Part head: the delimiter line, Content-Disposition, an optional Content-Type, then a
        // blank line before the bytes. It is encoded as UTF-8, so non-ASCII file names pass
        // through.
        StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                .append("Content-Disposition: ").append(disposition).append("\r\n");
        if (type != null) {
            head.append("Content-Type: ").append(type).append("\r\n");
        }
        head.append("\r\n");
        body.write(head.toString().getBytes(StandardCharsets.UTF_8));
        body.write(content);
        // CRLF after the content; the next delimiter line follows it directly.
        body.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return IoUtils.readAll(in);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Every local failure is type 2 with code 10000, 10001 or 10003, and only 10000 leads
     * uploadPics to try again.
     */
    private static void fillError(ApiResponse response, int code, String message) {
        response.setResultCode(code);
        response.setResultType(2);
        response.setMessage(message);
    }
}
