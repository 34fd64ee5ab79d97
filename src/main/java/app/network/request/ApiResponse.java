/*
 * Parses a server reply string into the result fields inherited from HttpResponse: a result type
 * (1 for success, 2 for failure), a result code, a message, a JSON payload and an optional dialog
 * object. Empty input and any parse failure end as type 2 with code 10002.
 */
package app.network.request;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.LogUtils;

public class ApiResponse extends HttpResponse {

    /**
     * encryptMode 1 takes the payload from the "body" object as it is; any other value decodes the
     * "data" string with PayloadCodec and parses the result as JSON.
     */
    public void parseResponse(String apiUrl,String rawStr,int encryptMode){
        setRawData(rawStr);
        if(TextUtils.isEmpty(rawStr)){
            setResultType(2);
            setResultCode(10002);
            setMessage("数据解析错误，请稍后重试");
            return;
        }
        try {
            JSONObject jsonObject=new JSONObject(rawStr);
            int responseCode=jsonObject.optInt("code",-1);
            setResultCode(responseCode);
            // Code 0 is kept as the result code; any other value, such as 5, is replaced by 11000
            // with type 2, so the server's own code is not kept.
            if(responseCode==0){
                setResultType(1);
            }else {
                setResultCode(11000);
                setResultType(2);
                String msg=jsonObject.optString("msg","");
                setMessage(msg);
            }
            // The payload is read even after a failure code, so a failing reply can still carry
            // JSON.
            String decodeData = jsonObject.optString("data");
            if (!TextUtils.isEmpty(decodeData)) {
                if (encryptMode == 1) {
                    setJson(jsonObject.getJSONObject("body"));
                } else {
                    decodeData = PayloadCodec.decode(decodeData);
                    setJson(new JSONObject(decodeData));
                }
            }
            JSONArray jsonArray=jsonObject.optJSONArray("popupList");
            if (jsonArray != null && jsonArray.length() > 0) {
                // Only the first popupList entry is kept; an empty or absent array leaves the
                // dialog data unset.
                setDialogData(jsonArray.getJSONObject(0));
            }
            LogUtils.verbose("tag","decode data:"+decodeData);
        }catch (Exception e){
            e.printStackTrace();
            setResultType(2);
            setResultCode(10002);
            setMessage("数据解析错误，请稍后重试");
        }
    }
}
