/*
 * A Runnable that posts one API call and reports the result through a Handler. The constructor
 * turns the parameter map into JSON, adding the stored login token unless told to skip it. The
 * first attempt encodes that JSON into a form body "param=...", which later attempts and redirects
 * reuse. run sends the POST, follows 301 and 302 redirects with the same body, and maps the HTTP
 * outcome or parsed body into an ApiResponse. Attempts ending with code 10000 repeat up to
 * maxRetries times; then the task removes itself from the manager's running set and posts
 * onSuccess or onFailure.
 */
package app.network.request;

import android.os.Handler;
import android.text.TextUtils;

import sdk.common.core.app.DensityUtil;
import d.a.a.log.Logger;
import app.network.callback.ErrorListener;
import app.network.callback.HttpCallback;
import app.util.IoUtils;
import app.util.SpHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class RequestTask implements Runnable {
    /**
     * Built on the first doRequest and kept, so retries and redirects send identical bytes.
     */
    private String encodedParams;
    private String jsonParams;
    /**
     * Checked before each attempt and again after it; when set, no listener callback is posted.
     */
    private boolean cancelled;
    /**
     * Counts retries already made, and is reset to 0 when the task finishes.
     */
    private int retryCount;
    private final String tag = "TJRequest";
    /**
     * Passed to parseResponse as its third argument.
     */
    private int returnNotCode = 0;
    private final Handler handler;
    private final String url;
    private final boolean skipLogin;
    private final HttpCallback responseListener;
    private final ErrorListener requestCallback;
    private final int maxRetries;

    /**
     * skipLogin must be assigned before buildParams reads it, or the token decision would see the
     * default false.
     */
    RequestTask(String url, Map<?, ?> params, HttpCallback listener, ErrorListener callback, Handler handler, boolean skipLogin, int maxRetries) {
        this.handler = handler;
        this.url = url;
        this.skipLogin = skipLogin;
        responseListener = listener;
        requestCallback = callback;
        buildParams(params);
        this.maxRetries = maxRetries;
    }

    /**
     * Installs a TLS context as the process-wide default socket factory used by HttpsURLConnection
     * objects created afterwards; the conn argument is not read. Errors are printed and ignored.
     */
    private void useDefaultSslFactory(HttpsURLConnection conn) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // null trust managers keep the platform's certificate checks
            sslContext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * A null map is treated as empty, so the body still carries the login token. If any step
     * throws, jsonParams stays null and getFullUrl then ends in "null".
     */
    private void buildParams(Map<?, ?> params) {
        try {
            if (params == null) {
                params = new HashMap<>();
            }

            // any value under "ReturnNotCode" switches the response parsing mode
            if (params.get("ReturnNotCode") != null) {
                returnNotCode = 1;
            }

            // A "loginToken" entry in params is overwritten below unless skipLogin is set.
            JSONObject json = new JSONObject(params);
            if (!skipLogin) {
                json.put("loginToken", SpHelper.getDefault().getString("zk_logintoken", ""));
            }

            jsonParams = json.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Makes one attempt against apiUrl and returns a new ApiResponse. A redirect replaces it with
     * the result of a recursive call to the Location URL, one level per hop. When cancelled, it
     * returns an empty response without any network access.
     */
    private ApiResponse doRequest(String apiUrl) {
        ApiResponse response = new ApiResponse();
        if (cancelled) {
            return response;
        } else {
            HttpURLConnection connection = null;
            DataOutputStream dataOutPutStream = null;
            InputStream inputStream = null;
            ByteArrayOutputStream bos = null;

            // Only the first call encodes. If formatting or encoding throws, the body becomes just
            // "param=", and every later attempt sends that.
            if (TextUtils.isEmpty(encodedParams)) {
                try {
                    String srcParam = DensityUtil.formatParams(jsonParams);
                    Logger.logErrorWithTag("TJRequest", "api:" + apiUrl + "\n src param: (hidden)");
                    encodedParams = "param=" + PayloadCodec.encode(srcParam);
                } catch (Exception e) {
                    e.printStackTrace();
                    encodedParams = "param=";
                }
            }
            response.setParam(encodedParams);
            response.setUrl(apiUrl);
            String param = encodedParams;
            Logger.logWithTag(3, "TJRequest", "api:" + apiUrl + "\n encode param: (hidden)");

            try {
                URL requestUrl = new URL(apiUrl);
                connection = (HttpURLConnection) requestUrl.openConnection();
                // Times are in milliseconds: 7 s to connect and 8 s to read. A timeout throws an
                // IOException subtype, which maps to code 10000 and is therefore retried.
                connection.setConnectTimeout(7000);
                connection.setReadTimeout(8000);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                // Redirects are followed below, with the same body.
                connection.setInstanceFollowRedirects(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // getBytes uses the platform default charset, and Content-Length is that byte
                // count.
                byte[] paramBytes = param.getBytes();
                connection.setRequestProperty("Charset", "UTF-8");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", "" + paramBytes.length);

                dataOutPutStream = new DataOutputStream(connection.getOutputStream());
                dataOutPutStream.write(paramBytes);

                // getResponseCode completes the request with the written body and reads the status
                // line.
                int resultCode = connection.getResponseCode();
                Logger.logErrorWithTag("TJRequest", "api:" + apiUrl + ", http resultCode==" + resultCode);
                // A redirect without a Location header fills in no error here, so the response is
                // returned as doRequest created it.
                if (302 == resultCode || 301 == resultCode) {
                    String redirectUrl = connection.getHeaderField("Location");
                    if (!TextUtils.isEmpty(redirectUrl)) {
                        Logger.logErrorWithTag("TJRequest", "redirectUrl==" + redirectUrl);
                        response = doRequest(redirectUrl);
                    }
                } else if (resultCode == 200) {
                    if (connection instanceof HttpsURLConnection) {
                        Logger.logErrorWithTag("TJRequest", "this connection is https ");
                        this.useDefaultSslFactory((HttpsURLConnection) connection);
                    }

                    inputStream = connection.getInputStream();

                    bos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                        bos.write(buffer, 0, len);
                    }

                    String data = new String(bos.toByteArray(), "UTF-8");
                    Logger.logErrorWithTag("TJRequest", "api:" + apiUrl + ", result:" + data);
                    String contentType = connection.getHeaderField("Content-Type");
                    Logger.logErrorWithTag("TJRequest", "api:" + apiUrl + ", http contentType==" + contentType);
                    // A body equal to exactly this text gets code 10000, the same code as a
                    // network error, so executeWithRetry retries it too.
                    if (TextUtils.equals("非法请求", data)) {
                        response.setRawData(data);
                        this.fillError(response, 2, 10000, "测试服请使用内网访问");
                    } else {
                        // An HTML content type means the body is not API data. Text with either
                        // server error marker gives 10004; any other HTML gives 10005.
                        if (!TextUtils.isEmpty(contentType) && contentType.contains("html")) {
                            response.setRawData(data);
                            if (!TextUtils.isEmpty(data) && (data.contains("Uncaught Error:") || data.contains("on line <b>"))) {
                                this.fillError(response, 2, 10004, "服务器错误，请联系客服");
                            } else {
                                this.fillError(response, 2, 10005, "当前网络需要验证才能使用");
                            }
                        } else {
                            // Only 200 responses that are not HTML and not the exact text above
                            // reach parseResponse.
                            response.parseResponse(apiUrl, data, returnNotCode);
                        }
                    }
                } else {
                    // Any other status, such as 404 or 500, gives 10001, and the raw data records
                    // it, as in "http responseCode:500".
                    response.setRawData("http responseCode:" + resultCode);
                    this.fillError(response, 2, 10001, "接口异常，请稍后重试");
                }
            } catch (IOException ioException) {
                // Network failures get 10000 and are retried. Any other exception below gets
                // 10003, is not retried, and stores the exception message as raw data.
                ioException.printStackTrace();
                this.fillError(response, 2, 10000, "网络异常，请稍后重试");
            } catch (Exception ex) {
                ex.printStackTrace();
                response.setRawData(ex.getMessage());
                this.fillError(response, 2, 10003, "请求失败，请稍后重试");
            } finally {
                // Runs for every outcome, including after the nested call for a redirect has
                // returned.
                IoUtils.closeQuietly(dataOutPutStream);
                IoUtils.closeQuietly(inputStream);
                IoUtils.closeQuietly(bos);
                if (connection != null) {
                    connection.disconnect();
                }

            }

            return response;
        }
    }

    /**
     * Retries by recursion on the same thread. With maxRetries 2, a persistent network failure
     * makes three attempts (retryCount 0, 1, 2) before onFailure.
     */
    private void executeWithRetry() {
        ApiResponse response = doRequest(url);
        if (cancelled) {
            requestCallback.removeRequest(getFullUrl());
        } else {
            if (response.getResultCode() == 10000 && retryCount < maxRetries) {
                ++retryCount;
                executeWithRetry();
            } else {
                retryCount = 0;
                // The running-set entry is removed before the callback is posted, so the listener
                // may enqueue the same request again.
                requestCallback.removeRequest(getFullUrl());
                // Result type 1 is the only success path; every other type goes to onFailure with
                // the whole response and this task. Both callbacks run on the Handler's thread.
                if (response.getResultType() == 1) {
                    handler.post(new Runnable() {
                        public void run() {
                            if (responseListener != null) {
                                responseListener.onSuccess(response.getJson());
                            }

                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        public void run() {
                            if (responseListener != null) {
                                responseListener.onFailure(response, RequestTask.this);
                            }

                        }
                    });
                }
            }

        }
    }

    private void fillError(ApiResponse response, int resultType, int code, String message) {
        response.setResultCode(code);
        response.setResultType(resultType);
        response.setMessage(message);
    }

    /**
     * The RequestManager duplicate key is the endpoint immediately followed by the JSON body, such
     * as "api/user" + "{\"id\":1,...}".
     */
    public String getFullUrl() {
        return url + jsonParams;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void run() {
        executeWithRetry();
    }
}
