// Stand-in for the app's HTTP backend: the endpoints' in-memory state and answers (StubServer does the transport).
package stubserver;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Backend {
    static final int MISSING_PARAM = 1001, BAD_PARAM = 1002, NOT_LOGGED_IN = 1003, NO_TASK = 1004,
            GIVEN_UP = 1005, WRONG_TYPE = 1006, NO_FILE = 1007;

    /** A failure answered as {"code":code,"msg":msg}. */
    static class ApiError extends Exception {
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    /** One uploaded file part. */
    record Part(String fileName, byte[] bytes) {}

    final JSONObject data;
    final String base;
    final File uploadDir;
    final Set<String> tokens = new HashSet<>();
    final Map<String, JSONObject> tasks = new HashMap<>();
    final Set<String> givenUp = new HashSet<>(), done = new HashSet<>(), widgetIds = new HashSet<>();
    final Map<String, List<File>> uploads = new HashMap<>();
    final Map<String, JSONArray> taskEvents = new HashMap<>();
    final Map<String, Integer> tally = new HashMap<>();
    final List<JSONObject> errorReports = new ArrayList<>();
    JSONObject apps = new JSONObject();
    BigDecimal balance;
    int logins;

    Backend(JSONObject data, String base, File uploadDir) throws JSONException {
        this.data = data;
        this.base = base;
        this.uploadDir = uploadDir;
        JSONObject user = data.getJSONObject("user");
        tokens.add(user.getString("loginToken"));
        balance = new BigDecimal(user.optString("balance", "0"));
        JSONArray list = data.getJSONArray("tasks");
        for (int i = 0; i < list.length(); i++) {
            tasks.put(list.getJSONObject(i).getString("IDTask"), list.getJSONObject(i));
        }
    }

    /** Answers one call; the result is the reply's data object. */
    JSONObject call(String endpoint, JSONObject params, List<Part> files) throws Exception {
        if (!endpoint.equals("loginNew") && !endpoint.equals("log")) {
            String token = params.optString("loginToken", "");
            if (token.isEmpty()) throw new ApiError(NOT_LOGGED_IN, "请先登录");
            if (!tokens.contains(token)) throw new ApiError(NOT_LOGGED_IN, "登录已失效，请重新登录");
        }
        switch (endpoint) {
            case "loginNew": return login(params);
            case "appTaskDetail": return detail(params);
            case "appTaskGiveUp": return giveUp(params);
            case "appTaskDone": return taskDone(params);
            case "appTaskIng": return taskEvent(params);
            case "jtUpload": case "geUpload": case "geUploadList": return upload(endpoint, params, files);
            case "logErrorData": {
                required(params, "api");
                required(params, "type");
                errorReports.add(params);
                return new JSONObject().put("count", errorReports.size());
            }
            case "log": return new JSONObject().put("count", bump("log"));
            case "shareStats": {
                String id = required(params, "shareId");
                return new JSONObject().put("shareId", id).put("shareType", required(params, "shareType")).put("count", bump("share:" + id));
            }
            case "userApps": {
                JSONObject userApps = params.optJSONObject("apps");
                if (userApps == null) throw new ApiError(MISSING_PARAM, "缺少参数: apps");
                apps = userApps;
                return new JSONObject().put("apps", userApps.length());
            }
            case "verUpdateCount": {
                String type = required(params, "Type"), status = required(params, "Status");
                return new JSONObject().put("Type", type).put("Status", status).put("count", bump("ver:" + type + ":" + status));
            }
            case "cplIng": {
                String appId = required(params, "appId"), status = required(params, "status");
                if (!tasks.containsKey(appId) && cplTask(appId) == null) throw new ApiError(NO_TASK, "任务不存在");
                return event(appId, status, null);
            }
            case "desktopWidget": return widget(params);
            case "desktopWidget?method=report": return widgetReport(params);
            default: throw new ApiError(BAD_PARAM, "未知接口");
        }
    }

    private JSONObject login(JSONObject params) throws Exception {
        required(params, "platform");
        if (!required(params, "versionCode").matches("\\d{1,9}")) throw new ApiError(BAD_PARAM, "参数错误: versionCode");
        int versionCode = Integer.parseInt(params.getString("versionCode"));
        JSONObject user = data.getJSONObject("user");
        String token = "tk-" + user.getString("userId") + "-" + (++logins) + "-" + UUID.randomUUID().toString().substring(0, 8);
        tokens.add(token);
        JSONObject result = new JSONObject().put("encryptId", user.getString("encryptId")).put("loginToken", token)
                .put("userId", user.getString("userId")).put("nick", user.optString("nick")).put("balance", balance.toPlainString())
                .put("headUrl", base + data.getString("image")).put("mainUrl", base + data.getString("home"))
                .put("webToken", "web-" + token).put("status", user.optInt("status")).put("noticeBar", user.optInt("noticeBar"))
                .put("statusBar", user.optInt("statusBar")).put("welcomePicConfig", new JSONArray());
        JSONObject hold = data.optJSONObject("holdInstall");
        if (hold != null) {
            result.put("HoldInstall", copy(hold).put("Pic", base + data.getString("image")));
        }
        JSONObject update = data.optJSONObject("update");
        if (update != null && versionCode < update.getInt("versionCode")) {
            JSONObject info = copy(update);
            info.remove("versionCode");
            // a client below the entry's minVersionCode (if any) must update: updateType 0, forced
            if (versionCode < info.optInt("minVersionCode")) info.put("updateType", 0);
            info.remove("minVersionCode");
            info.put("apkUrl", base + data.getString("apk"));
            info.put("apkSize", String.format(Locale.ROOT, "%.2f", StubServer.apkBytes().length / 1048576.0));
            result.put("updateInfo", info);
        }
        return result;
    }

    private JSONObject detail(JSONObject params) throws Exception {
        String type = required(params, "type");
        JSONObject task = openTask(type.equals("4") ? required(params, "appId") : required(params, "IDTask"));
        if (!type.equals(String.valueOf(task.optInt("type")))) throw new ApiError(WRONG_TYPE, "任务类型不符");
        if (type.equals("4") && !required(params, "IDJT").equals(task.optString("IDJT"))) throw new ApiError(NO_TASK, "任务不存在");
        JSONObject result = copy(task);
        result.remove("type");
        if (done.contains(task.getString("IDTask"))) result.put("done", 1);
        List<File> sent = uploads.get(task.getString("IDTask"));
        if (sent != null) result.put("uploaded", sent.size());
        return result;
    }

    private JSONObject giveUp(JSONObject params) throws Exception {
        String id = required(params, "id"), type = required(params, "type");
        JSONObject task = openTask(id);
        int kind = task.optInt("type");
        // give-up types: 1 play, 2 sign, 3 high and picture tasks
        String expected = kind == 1 ? "1" : kind == 3 ? "2" : "3";
        if (!expected.equals(type)) throw new ApiError(WRONG_TYPE, "任务类型不符");
        givenUp.add(id);
        return new JSONObject().put("id", id).put("givenUp", 1);
    }

    private JSONObject taskDone(JSONObject params) throws Exception {
        String appId = required(params, "appId"), type = required(params, "type");
        if (!required(params, "openTime").matches("\\d+")) throw new ApiError(BAD_PARAM, "参数错误: openTime");
        JSONObject task = openTask(appId);
        int kind = task.optInt("type");
        // done types: 1 play, 2 sign, 3 download (a high task)
        String expected = kind == 1 ? "1" : kind == 3 ? "2" : kind == 2 ? "3" : "";
        if (!expected.equals(type)) throw new ApiError(WRONG_TYPE, "任务类型不符");
        JSONObject result = new JSONObject().put("appId", appId).put("done", 1);
        if (!done.add(appId)) {
            return result.put("repeat", true).put("score", "0").put("balance", balance.toPlainString());
        }
        String score = task.optString("DoneScore", "0");
        balance = balance.add(new BigDecimal(score));
        return result.put("score", score).put("balance", balance.toPlainString());
    }

    private JSONObject taskEvent(JSONObject params) throws Exception {
        String status = required(params, "status"), appId = required(params, "appId"), type = required(params, "type");
        openTask(appId);
        return event(appId, status, type);
    }

    private JSONObject event(String appId, String status, String type) throws JSONException {
        JSONArray history = taskEvents.computeIfAbsent(appId, k -> new JSONArray());
        history.put(status);
        JSONObject result = new JSONObject().put("appId", appId).put("status", status).put("history", history);
        return type == null ? result : result.put("type", type);
    }

    private JSONObject upload(String endpoint, JSONObject params, List<Part> files) throws Exception {
        String appId = required(params, "appId"), taskId = required(params, "taskId");
        required(params, "tokenTime");
        JSONObject task = openTask(appId);
        if (!task.optString("IDJT").isEmpty() && !taskId.equals(task.optString("IDJT"))) throw new ApiError(NO_TASK, "任务不存在");
        if (files.isEmpty()) throw new ApiError(NO_FILE, "未收到截图");
        List<File> list = uploads.computeIfAbsent(appId, k -> new ArrayList<>());
        File dir = new File(uploadDir, appId);
        dir.mkdirs();
        for (Part part : files) {
            String name = part.fileName().replaceAll("[^A-Za-z0-9._-]", "_");
            File out = new File(dir, (list.size() + 1) + "-" + (name.isEmpty() ? "file" : name));
            try {
                Files.write(out.toPath(), part.bytes());
            } catch (IOException e) {
                throw new ApiError(BAD_PARAM, "保存失败");
            }
            list.add(out);
        }
        JSONObject result = new JSONObject().put("appId", appId).put("taskId", taskId).put("files", files.size()).put("total", list.size());
        if (endpoint.equals("jtUpload")) result.put("Content", "截图已提交，共" + files.size() + "张，等待审核");
        return result;
    }

    private JSONObject widget(JSONObject params) throws Exception {
        required(params, "desktop_widget_ver");
        addIds(params.optJSONArray("type22"));
        addIds(params.optJSONArray("type24"));
        JSONObject widgetData = data.getJSONObject("widget");
        JSONObject result = new JSONObject().put("gold", balance.toPlainString()).put("goldUnitShow", widgetData.optBoolean("goldUnitShow", true))
                .put("hb", data.getJSONObject("user").optString("hb")).put("hbUnitShow", widgetData.optBoolean("hbUnitShow", true))
                .put("hbState", widgetData.optString("hbState")).put("refreshRate", widgetData.optInt("refreshRate", 1))
                .put("time", System.currentTimeMillis() / 1000);
        JSONArray games = new JSONArray();
        JSONArray src = widgetData.optJSONArray("gameList");
        for (int i = 0; src != null && i < src.length(); i++) {
            JSONObject game = copy(src.getJSONObject(i));
            String id = game.optString("gameId");
            if (givenUp.contains(id)) {
                game.put("state", 0).put("stateStr", "已放弃");
            } else if (done.contains(id)) {
                game.put("tasks", new JSONArray());
            }
            games.put(game);
        }
        return result.put("gameList", games);
    }

    private JSONObject widgetReport(JSONObject params) throws Exception {
        int event = Integer.parseInt(required(params, "eventType"));
        JSONArray ids = new JSONArray();
        for (String key : new String[] {"type22", "type24"}) {
            JSONArray typeIds = params.optJSONArray(key);
            for (int i = 0; typeIds != null && i < typeIds.length(); i++) ids.put(typeIds.get(i));
        }
        JSONObject result = new JSONObject().put("eventType", event).put("ids", ids);
        if (event == 1) {
            JSONArray fresh = addIds(ids);
            BigDecimal reward = new BigDecimal(data.getJSONObject("widget").optString("reward", "0")).multiply(BigDecimal.valueOf(fresh.length()));
            balance = balance.add(reward);
            result.put("fromType", params.optInt("fromType")).put("newIds", fresh).put("reward", reward.toPlainString()).put("gold", balance.toPlainString());
        } else if (event == 2) {
            for (int i = 0; i < ids.length(); i++) widgetIds.remove(String.valueOf(ids.get(i)));
        }
        return result.put("widgets", widgetIds.size());
    }

    private JSONArray addIds(JSONArray ids) throws JSONException {
        JSONArray fresh = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (widgetIds.add(String.valueOf(ids.get(i)))) fresh.put(ids.get(i));
        }
        return fresh;
    }

    private JSONObject openTask(String id) throws ApiError {
        JSONObject task = tasks.get(id);
        if (task == null) throw new ApiError(NO_TASK, "任务不存在");
        if (givenUp.contains(id)) throw new ApiError(GIVEN_UP, "任务已放弃");
        return task;
    }

    private JSONObject cplTask(String cplId) {
        for (JSONObject task : tasks.values()) {
            JSONObject relation = task.optJSONObject("Relation");
            if (relation != null && cplId.equals(relation.optString("CplIDTask"))) return task;
        }
        return null;
    }

    private int bump(String key) {
        return tally.merge(key, 1, Integer::sum);
    }

    static String required(JSONObject params, String name) throws ApiError {
        Object value = params.opt(name);
        if (value == null || value == JSONObject.NULL || String.valueOf(value).isEmpty()) throw new ApiError(MISSING_PARAM, "缺少参数: " + name);
        return String.valueOf(value);
    }

    static JSONObject copy(JSONObject json) throws JSONException {
        return new JSONObject(json.toString());
    }

    String taskState(String id) {
        return !tasks.containsKey(id) ? null : givenUp.contains(id) ? "givenUp" : done.contains(id) ? "done" : "open";
    }
}
