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
    JSONObject call(String endpoint, JSONObject p, List<Part> files) throws Exception {
        if (!endpoint.equals("loginNew") && !endpoint.equals("log")) {
            String token = p.optString("loginToken", "");
            if (token.isEmpty()) throw new ApiError(NOT_LOGGED_IN, "请先登录");
            if (!tokens.contains(token)) throw new ApiError(NOT_LOGGED_IN, "登录已失效，请重新登录");
        }
        switch (endpoint) {
            case "loginNew": return login(p);
            case "appTaskDetail": return detail(p);
            case "appTaskGiveUp": return giveUp(p);
            case "appTaskDone": return taskDone(p);
            case "appTaskIng": return taskEvent(p);
            case "jtUpload": case "geUpload": case "geUploadList": return upload(endpoint, p, files);
            case "logErrorData": {
                req(p, "api");
                req(p, "type");
                errorReports.add(p);
                return new JSONObject().put("count", errorReports.size());
            }
            case "log": return new JSONObject().put("count", bump("log"));
            case "shareStats": {
                String id = req(p, "shareId");
                return new JSONObject().put("shareId", id).put("shareType", req(p, "shareType")).put("count", bump("share:" + id));
            }
            case "userApps": {
                JSONObject a = p.optJSONObject("apps");
                if (a == null) throw new ApiError(MISSING_PARAM, "缺少参数: apps");
                apps = a;
                return new JSONObject().put("apps", a.length());
            }
            case "verUpdateCount": {
                String type = req(p, "Type"), status = req(p, "Status");
                return new JSONObject().put("Type", type).put("Status", status).put("count", bump("ver:" + type + ":" + status));
            }
            case "cplIng": {
                String appId = req(p, "appId"), status = req(p, "status");
                if (!tasks.containsKey(appId) && cplTask(appId) == null) throw new ApiError(NO_TASK, "任务不存在");
                return event(appId, status, null);
            }
            case "desktopWidget": return widget(p);
            case "desktopWidget?method=report": return widgetReport(p);
            default: throw new ApiError(BAD_PARAM, "未知接口");
        }
    }

    private JSONObject login(JSONObject p) throws Exception {
        req(p, "platform");
        if (!req(p, "versionCode").matches("\\d{1,9}")) throw new ApiError(BAD_PARAM, "参数错误: versionCode");
        int versionCode = Integer.parseInt(p.getString("versionCode"));
        JSONObject u = data.getJSONObject("user");
        String token = "tk-" + u.getString("userId") + "-" + (++logins) + "-" + UUID.randomUUID().toString().substring(0, 8);
        tokens.add(token);
        JSONObject r = new JSONObject().put("encryptId", u.getString("encryptId")).put("loginToken", token)
                .put("userId", u.getString("userId")).put("nick", u.optString("nick")).put("balance", balance.toPlainString())
                .put("headUrl", base + data.getString("image")).put("mainUrl", base + data.getString("home"))
                .put("webToken", "web-" + token).put("status", u.optInt("status")).put("noticeBar", u.optInt("noticeBar"))
                .put("statusBar", u.optInt("statusBar")).put("welcomePicConfig", new JSONArray());
        JSONObject hold = data.optJSONObject("holdInstall");
        if (hold != null) {
            r.put("HoldInstall", copy(hold).put("Pic", base + data.getString("image")));
        }
        JSONObject up = data.optJSONObject("update");
        if (up != null && versionCode < up.getInt("versionCode")) {
            JSONObject info = copy(up);
            info.remove("versionCode");
            // a client below the entry's minVersionCode (if any) must update: updateType 0, forced
            if (versionCode < info.optInt("minVersionCode")) info.put("updateType", 0);
            info.remove("minVersionCode");
            info.put("apkUrl", base + data.getString("apk"));
            info.put("apkSize", String.format(Locale.ROOT, "%.2f", StubServer.apkBytes().length / 1048576.0));
            r.put("updateInfo", info);
        }
        return r;
    }

    private JSONObject detail(JSONObject p) throws Exception {
        String type = req(p, "type");
        JSONObject t = openTask(type.equals("4") ? req(p, "appId") : req(p, "IDTask"));
        if (!type.equals(String.valueOf(t.optInt("type")))) throw new ApiError(WRONG_TYPE, "任务类型不符");
        if (type.equals("4") && !req(p, "IDJT").equals(t.optString("IDJT"))) throw new ApiError(NO_TASK, "任务不存在");
        JSONObject r = copy(t);
        r.remove("type");
        if (done.contains(t.getString("IDTask"))) r.put("done", 1);
        List<File> sent = uploads.get(t.getString("IDTask"));
        if (sent != null) r.put("uploaded", sent.size());
        return r;
    }

    private JSONObject giveUp(JSONObject p) throws Exception {
        String id = req(p, "id"), type = req(p, "type");
        JSONObject t = openTask(id);
        int kind = t.optInt("type");
        // give-up types: 1 play, 2 sign, 3 high and picture tasks
        String expected = kind == 1 ? "1" : kind == 3 ? "2" : "3";
        if (!expected.equals(type)) throw new ApiError(WRONG_TYPE, "任务类型不符");
        givenUp.add(id);
        return new JSONObject().put("id", id).put("givenUp", 1);
    }

    private JSONObject taskDone(JSONObject p) throws Exception {
        String appId = req(p, "appId"), type = req(p, "type");
        if (!req(p, "openTime").matches("\\d+")) throw new ApiError(BAD_PARAM, "参数错误: openTime");
        JSONObject t = openTask(appId);
        int kind = t.optInt("type");
        // done types: 1 play, 2 sign, 3 download (a high task)
        String expected = kind == 1 ? "1" : kind == 3 ? "2" : kind == 2 ? "3" : "";
        if (!expected.equals(type)) throw new ApiError(WRONG_TYPE, "任务类型不符");
        JSONObject r = new JSONObject().put("appId", appId).put("done", 1);
        if (!done.add(appId)) {
            return r.put("repeat", true).put("score", "0").put("balance", balance.toPlainString());
        }
        String score = t.optString("DoneScore", "0");
        balance = balance.add(new BigDecimal(score));
        return r.put("score", score).put("balance", balance.toPlainString());
    }

    private JSONObject taskEvent(JSONObject p) throws Exception {
        String status = req(p, "status"), appId = req(p, "appId"), type = req(p, "type");
        openTask(appId);
        return event(appId, status, type);
    }

    private JSONObject event(String appId, String status, String type) throws JSONException {
        JSONArray history = taskEvents.computeIfAbsent(appId, k -> new JSONArray());
        history.put(status);
        JSONObject r = new JSONObject().put("appId", appId).put("status", status).put("history", history);
        return type == null ? r : r.put("type", type);
    }

    private JSONObject upload(String endpoint, JSONObject p, List<Part> files) throws Exception {
        String appId = req(p, "appId"), taskId = req(p, "taskId");
        req(p, "tokenTime");
        JSONObject t = openTask(appId);
        if (!t.optString("IDJT").isEmpty() && !taskId.equals(t.optString("IDJT"))) throw new ApiError(NO_TASK, "任务不存在");
        if (files.isEmpty()) throw new ApiError(NO_FILE, "未收到截图");
        List<File> list = uploads.computeIfAbsent(appId, k -> new ArrayList<>());
        File dir = new File(uploadDir, appId);
        dir.mkdirs();
        for (Part f : files) {
            String name = f.fileName().replaceAll("[^A-Za-z0-9._-]", "_");
            File out = new File(dir, (list.size() + 1) + "-" + (name.isEmpty() ? "file" : name));
            try {
                Files.write(out.toPath(), f.bytes());
            } catch (IOException e) {
                throw new ApiError(BAD_PARAM, "保存失败");
            }
            list.add(out);
        }
        JSONObject r = new JSONObject().put("appId", appId).put("taskId", taskId).put("files", files.size()).put("total", list.size());
        if (endpoint.equals("jtUpload")) r.put("Content", "截图已提交，共" + files.size() + "张，等待审核");
        return r;
    }

    private JSONObject widget(JSONObject p) throws Exception {
        req(p, "desktop_widget_ver");
        addIds(p.optJSONArray("type22"));
        addIds(p.optJSONArray("type24"));
        JSONObject w = data.getJSONObject("widget");
        JSONObject r = new JSONObject().put("gold", balance.toPlainString()).put("goldUnitShow", w.optBoolean("goldUnitShow", true))
                .put("hb", data.getJSONObject("user").optString("hb")).put("hbUnitShow", w.optBoolean("hbUnitShow", true))
                .put("hbState", w.optString("hbState")).put("refreshRate", w.optInt("refreshRate", 1))
                .put("time", System.currentTimeMillis() / 1000);
        JSONArray games = new JSONArray();
        JSONArray src = w.optJSONArray("gameList");
        for (int i = 0; src != null && i < src.length(); i++) {
            JSONObject g = copy(src.getJSONObject(i));
            String id = g.optString("gameId");
            if (givenUp.contains(id)) {
                g.put("state", 0).put("stateStr", "已放弃");
            } else if (done.contains(id)) {
                g.put("tasks", new JSONArray());
            }
            games.put(g);
        }
        return r.put("gameList", games);
    }

    private JSONObject widgetReport(JSONObject p) throws Exception {
        int event = Integer.parseInt(req(p, "eventType"));
        JSONArray ids = new JSONArray();
        for (String key : new String[] {"type22", "type24"}) {
            JSONArray a = p.optJSONArray(key);
            for (int i = 0; a != null && i < a.length(); i++) ids.put(a.get(i));
        }
        JSONObject r = new JSONObject().put("eventType", event).put("ids", ids);
        if (event == 1) {
            JSONArray fresh = addIds(ids);
            BigDecimal reward = new BigDecimal(data.getJSONObject("widget").optString("reward", "0")).multiply(BigDecimal.valueOf(fresh.length()));
            balance = balance.add(reward);
            r.put("fromType", p.optInt("fromType")).put("newIds", fresh).put("reward", reward.toPlainString()).put("gold", balance.toPlainString());
        } else if (event == 2) {
            for (int i = 0; i < ids.length(); i++) widgetIds.remove(String.valueOf(ids.get(i)));
        }
        return r.put("widgets", widgetIds.size());
    }

    private JSONArray addIds(JSONArray ids) throws JSONException {
        JSONArray fresh = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (widgetIds.add(String.valueOf(ids.get(i)))) fresh.put(ids.get(i));
        }
        return fresh;
    }

    private JSONObject openTask(String id) throws ApiError {
        JSONObject t = tasks.get(id);
        if (t == null) throw new ApiError(NO_TASK, "任务不存在");
        if (givenUp.contains(id)) throw new ApiError(GIVEN_UP, "任务已放弃");
        return t;
    }

    private JSONObject cplTask(String cplId) {
        for (JSONObject t : tasks.values()) {
            JSONObject rel = t.optJSONObject("Relation");
            if (rel != null && cplId.equals(rel.optString("CplIDTask"))) return t;
        }
        return null;
    }

    private int bump(String key) {
        return tally.merge(key, 1, Integer::sum);
    }

    static String req(JSONObject p, String name) throws ApiError {
        Object v = p.opt(name);
        if (v == null || v == JSONObject.NULL || String.valueOf(v).isEmpty()) throw new ApiError(MISSING_PARAM, "缺少参数: " + name);
        return String.valueOf(v);
    }

    static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    String taskState(String id) {
        return !tasks.containsKey(id) ? null : givenUp.contains(id) ? "givenUp" : done.contains(id) ? "done" : "open";
    }
}
