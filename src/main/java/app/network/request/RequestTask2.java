/*
 * Sends a single form-encoded POST and reports a successful result through a Handler. The
 * constructor turns the parameter map into the body "code=<code>&msg=<URL-encoded JSON>". run
 * calls dispatch, which calls doRequest. doRequest follows 301 and 302 redirects recursively and
 * fills an ApiResponse either through parseResponse or through error codes 10000, 10001 or 10003.
 * Only type 1 results reach the listener's onSuccess, which runs on the handler's thread.
 */
package app.network.request;

import android.os.Handler;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import app.network.callback.ErrorListener;
import app.network.callback.HttpCallback;
import app.util.IoUtils;
import app.util.LogUtils;

public class RequestTask2 implements Runnable {
    private Handler handler;
    /**
     * Read before connecting, after parsing and before the callback is posted; when true, the
     * caller gets an empty response or no callback.
     */
    private boolean cancelled;
    private HttpCallback listener;

    private ErrorListener errorListener;
    private String url;
    private String body;
    private int code;
    private final String logTag = "TJRequestErr";


    /**
     * code must be assigned before buildParams runs, because the body embeds it; this assignment
     * order matters.
     */
    RequestTask2(String url, int code, Map<?, ?> param, HttpCallback listener,ErrorListener errorListener, Handler handler) {
        this.handler=handler;
        this.url=url;
        this.code=code;
        this.listener = listener;
        this.errorListener=errorListener;
        this.body = buildParams(param);

    }

    private String buildParams(Map<?, ?> param) {
        String res="";
        try {
            // A null map becomes an empty one, so msg carries "{}". For example, code 3 with {a=1}
            // gives "code=3&msg=%7B%22a%22%3A1%7D".
            if(param==null){
                param=new HashMap<>();
            }
            JSONObject jsonObject=new JSONObject(param);
            String data=jsonObject.toString();
            LogUtils.debug(logTag,"json str:"+data);
            res="code="+code+"&msg="+URLEncoder.encode(data, "UTF-8");
        }catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }


    private ApiResponse doRequest(String apiUrl){
        ApiResponse  response=new ApiResponse();
        if(cancelled){
            return response;
        }
        String params = "" + body;
        HttpURLConnection urlConnection = null;
        DataOutputStream wr = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            URL url = new URL(apiUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(15 * 1000);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("POST");
            // Automatic redirects are turned off so that 301 and 302 are handled below. Each
            // redirect re-posts the same body to the Location URL, adding one recursion level and
            // one new connection.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // The body is URL-encoded ASCII, so the default charset gives one byte per character
            // and Content-Length matches.
            byte[] requestData = (params).getBytes();
            urlConnection.setRequestProperty("Connection", "Close");
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Content-Length", "" + requestData.length);
            wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(requestData);
            // getResponseCode sends the request and reads the status line.
            int resultCode = urlConnection.getResponseCode();
            LogUtils.debug(logTag, "api:" + apiUrl + ", http resultCode==" + resultCode);
            if (302 == resultCode || 301 == resultCode) {
                String redirectUrl = urlConnection.getHeaderField("Location");
                if (!TextUtils.isEmpty(redirectUrl)) {
                    LogUtils.info(logTag, "redirectUrl==" + redirectUrl);
                    // The redirect's result replaces this response; an empty Location leaves the
                    // default response, which has no result type set.
                    response = doRequest(redirectUrl);
                }

            } else if (HttpURLConnection.HTTP_OK != resultCode) {
                // Any status other than 200, 301 or 302 is recorded with type 2 and code 10001,
                // and the status text is stored as the raw data.
                response.setRawData("http responseCode:"+resultCode);
                setError(response, 2, 10001, "接口异常，请稍后重试");
            } else {
                if (urlConnection instanceof HttpsURLConnection) {
                    LogUtils.info(logTag, "this connection is https ");
                }
                is = urlConnection.getInputStream();
                baos = new ByteArrayOutputStream();
                byte[] bytes = new byte[1024];
                int len;
                // The whole reply is buffered in memory in 1024-byte chunks before parsing.
                while ((len = is.read(bytes)) != -1) {
                    baos.write(bytes, 0, len);
                }
                byte[] data = baos.toByteArray();
                LogUtils.debug(logTag, "api:" + apiUrl + ", result:" + new String(data, "UTF-8"));
                LogUtils.debug(logTag, "api:" + apiUrl + ", http contentType==" + urlConnection.getHeaderField("Content-Type"));
                // Mode 0 sends the "data" field through PayloadCodec.decode.
                response.parseResponse(apiUrl, new String(data, "UTF-8"), 0);
                if (cancelled) {
                    return response;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            setError(response, 2, 10000,"网络异常，请稍后重试");
        } catch (Exception e) {
            e.printStackTrace();
            setError(response, 2, 10003,"未知错误，请稍后重试" );
        } finally {
            IoUtils.closeQuietly(wr);
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(baos);
            if (urlConnection != null) {
                try {
                    // On an error status getInputStream may throw; that exception is printed and
                    // disconnect still runs.
                    urlConnection.getInputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                urlConnection.disconnect();
            }
        }
        return response;
    }


    private void dispatch(){
        final ApiResponse response=doRequest(url);
        if (cancelled) {
            return;
        }
        // Results other than type 1 end here without any callback.
        if(response.getResultType()==1){
            // The work runs on the handler's looper thread; response is final so the anonymous
            // class can capture it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSuccess(response.getJson());
                    }
                }
            });
        }



    }



    private void setError(ApiResponse response,int responseType,int resultCode,String msg){
        response.setResultCode(resultCode);
        response.setResultType(responseType);
        response.setMessage(msg);
    }

    @Override
    public void run() {
        dispatch();

    }
}
