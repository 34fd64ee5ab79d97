package app.util;

import com.google.gson.Gson;

import org.json.JSONObject;

public class JsonUtils {
    private static final Gson gson = new Gson();

    /** Null when json is null, empty or does not fit the class. */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return json == null || json.isEmpty() ? null : gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJson(JSONObject json, Class<T> clazz) {
        return json == null ? null : fromJson(json.toString(), clazz);
    }
}
