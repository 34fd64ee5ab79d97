/*
 * An abstract holder for one API call's outcome: the raw body, the parsed JSON, a result code and
 * message, an optional dialog payload, and the request parameters and URL that produced it.
 * Setters store values as given, with no checks or conversion.
 */
package app.network.request;

import org.json.JSONObject;

public abstract class HttpResponse {
    private String rawData;
    private int resultType;
    private JSONObject json;
    private int resultCode;
    private String message;
    private JSONObject dialogData;
    private String param;
    private String url;

    public JSONObject getJson() {
        return this.json;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public String getMessage() {
        return this.message;
    }

    public JSONObject getDialogData() {
        return this.dialogData;
    }

    /**
     * The getter names differ from the fields they return: getResponse returns rawData, getRequest
     * returns param and getRequestUrl returns url.
     */
    public String getResponse() {
        return this.rawData;
    }

    public String getRequest() {
        return this.param;
    }

    public String getRequestUrl() {
        return this.url;
    }

    public int getResultType() {
        return this.resultType;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDialogData(JSONObject dialogData) {
        this.dialogData = dialogData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }
}
