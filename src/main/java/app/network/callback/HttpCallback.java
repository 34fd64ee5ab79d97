/*
 * Reports a request's outcome: the parsed JSON on success, or the ApiResponse together with its
 * RequestTask on failure.
 */
package app.network.callback;

import org.json.JSONObject;

import app.network.request.ApiResponse;
import app.network.request.RequestTask;

public interface HttpCallback {
    void onSuccess(JSONObject data);

    void onFailure(ApiResponse response, RequestTask task);
}
