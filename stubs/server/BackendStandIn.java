// Stand-in for the app's backend server (Constant.ROOT_URL), its static file server (STATIC_ASSETS_ROOT_URL) and
// the log server (LogFileUploadUtil's log hosts), none of which can be had here: three OkHttp MockWebServers on
// 127.0.0.1 that keep users, devices, departments, cars, checks, their children, reports and uploaded files in
// memory and answer from what they were sent.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

public final class BackendStandIn {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static BackendStandIn running;

    private final MockWebServer root = new MockWebServer();
    private final MockWebServer statics = new MockWebServer();
    private final MockWebServer log = new MockWebServer();

    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, JsonArray> devices = new HashMap<>();
    private final JsonArray depts = new JsonArray();
    private final Map<String, JsonObject> cars = new LinkedHashMap<>();
    private final Map<String, JsonObject> checks = new LinkedHashMap<>();
    private final Map<String, JsonObject> children = new LinkedHashMap<>();
    private final Map<String, JsonObject> reports = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final Map<String, byte[]> logUploads = new LinkedHashMap<>();
    private final List<String> socketLines = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> lastBodies = new HashMap<>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    private boolean logAllow;
    private List<String> logAccounts = new ArrayList<>();
    private int nextId = 1000;

    public static synchronized BackendStandIn start(int rootPort, int staticPort, int logPort, String account,
                                                    String password) throws IOException {
        if (running == null) {
            BackendStandIn s = new BackendStandIn(account, password);
            InetAddress local = InetAddress.getByName("127.0.0.1");
            s.root.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest r) {
                    return s.backend(r);
                }
            });
            s.statics.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest r) {
                    return s.staticFile(r);
                }
            });
            s.log.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest r) {
                    return s.logServer(r);
                }
            });
            s.root.start(local, rootPort);
            s.statics.start(local, staticPort);
            s.log.start(local, logPort);
            running = s;
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]), args[3], args[4]);
        System.out.println("backend on 127.0.0.1:" + args[0] + ", static files on :" + args[1] + ", log server on :"
                + args[2] + ", account " + args[3]);
        Thread.currentThread().join();
    }

    private BackendStandIn(String account, String password) {
        String[] deptNames = {"检测部", "售后服务部", "技术部"};
        for (int i = 0; i < deptNames.length; i++) {
            JsonObject d = new JsonObject();
            d.addProperty("id", String.valueOf(i + 1));
            d.addProperty("name", deptNames[i]);
            depts.add(d);
        }
        JsonObject u = new JsonObject();
        u.addProperty("userId", "1");
        u.addProperty("account", account);
        u.addProperty("password", password);
        u.addProperty("name", "检测员");
        u.addProperty("phone", "13800000000");
        u.addProperty("email", account + "@example.com");
        u.addProperty("deptId", "1");
        u.addProperty("deptName", deptNames[0]);
        users.add(u);
        JsonObject dev = new JsonObject();
        dev.addProperty("sbxh", "GBQX-01");
        dev.addProperty("zt", 1);
        dev.addProperty("ccrq", "2023-06-01");
        dev.addProperty("sbbh", "SB0001");
        dev.addProperty("bz", "干冰清洗机");
        dev.addProperty("gs", "示例汽车服务有限公司");
        JsonArray list = new JsonArray();
        list.add(dev);
        devices.put(account, list);
    }

    public synchronized String lastBody(String path) {
        return lastBodies.get(path);
    }

    public synchronized Map<String, String> lastParams(String path) {
        return lastParams.containsKey(path) ? new LinkedHashMap<>(lastParams.get(path)) : null;
    }

    public synchronized Map<String, byte[]> uploads() {
        return new LinkedHashMap<>(uploads);
    }

    public synchronized Map<String, byte[]> logUploads() {
        return new LinkedHashMap<>(logUploads);
    }

    public List<String> socketLines() {
        synchronized (socketLines) {
            return new ArrayList<>(socketLines);
        }
    }

    public synchronized void setLogAllow(boolean allow, String... accounts) {
        logAllow = allow;
        logAccounts = Arrays.asList(accounts);
    }

    private synchronized MockResponse backend(RecordedRequest r) {
        String[] target = r.getPath().split("\\?", 2);
        String path = target[0];
        byte[] body = r.getBody().readByteArray();
        Map<String, String> p = params(target.length > 1 ? target[1] : null);
        String type = r.getHeader("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            p.putAll(params(new String(body, StandardCharsets.UTF_8)));
        }
        lastBodies.put(path, new String(body, StandardCharsets.UTF_8));
        lastParams.put(path, p);
        JsonObject user = sessionUser(r.getHeader("Cookie"));

        if (path.equals("/login")) {
            JsonObject u = userByAccount(p.get("username"));
            if (u == null || !u.get("password").getAsString().equals(p.get("password"))) {
                return json(401, result(false, 401, "用户名或密码错误", null));
            }
            String sid = UUID.randomUUID().toString();
            sessions.put(sid, u);
            return json(200, result(true, 200, "登录成功", null))
                    .addHeader("Set-Cookie", "SESSION=" + sid + "; Path=/; HttpOnly");
        } else if (path.equals("/app/check/add")) {
            return json(200, result(true, 200, "添加成功", new JsonPrimitive(addCheck(
                    JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject(), user))));
        } else if (path.equals("/app/check")) {
            JsonArray out = new JsonArray();
            for (JsonObject car : cars.values()) {
                JsonObject item = car.deepCopy();
                item.add("checks", where(checks, "carid", str(car, "id")));
                out.add(item);
            }
            return json(200, out);
        } else if (path.startsWith("/app/check/detail/")) {
            JsonObject check = checks.get(decode(path.substring("/app/check/detail/".length()), false));
            if (check == null) {
                return json(404, result(false, 404, "检测记录不存在", null));
            }
            JsonObject out = check.deepCopy();
            JsonObject car = cars.get(str(check, "carid"));
            out.add("car", car == null ? null : car.deepCopy());
            out.add("checkCars", where(children, "jcfdh", str(check, "id")));
            return json(200, out);
        } else if (path.startsWith("/app/check/checkCar_detail/")) {
            return json(200, where(children, "jcfdh",
                    decode(path.substring("/app/check/checkCar_detail/".length()), false)));
        } else if (path.equals("/app/report")) {
            return json(200, findReports(p));
        } else if (path.equals("/app/checkCar/update")) {
            return update(children.get(p.get("id")), p, "id");
        } else if (path.equals("/app/report/update")) {
            JsonObject report = null;
            for (JsonObject rep : reports.values()) {
                if (str(rep, "checkid").equals(p.get("checkid"))) {
                    report = rep;
                }
            }
            return update(report, p, "checkid");
        } else if (path.equals("/app/upload")) {
            Object[] file = part(type, body, "file");
            if (file == null) {
                return json(400, result(false, 400, "没有文件", null));
            }
            String stored = "/upload/" + (nextId++) + "_" + ((String) file[0]).replaceAll("[^A-Za-z0-9._-]", "_");
            uploads.put(stored, (byte[]) file[1]);
            return json(200, new JsonPrimitive(stored));
        } else if (path.startsWith("/app/device/")) {
            JsonArray list = devices.get(decode(path.substring("/app/device/".length()), false));
            return json(200, list == null ? new JsonArray() : list.deepCopy());
        } else if (path.equals("/dept/tree")) {
            return json(200, depts.deepCopy());
        } else if (path.equals("/system/currentUserInfo") || path.startsWith("/mgr/")) {
            if (user == null) {
                return json(401, result(false, 401, "未登录", null));
            }
            if (path.equals("/system/currentUserInfo")) {
                JsonObject data = user.deepCopy();
                data.remove("password");
                return json(200, result(true, 200, "成功", data));
            } else if (path.equals("/mgr/edit")) {
                for (String key : new String[]{"name", "phone", "email", "deptId", "deptName"}) {
                    if (p.containsKey(key)) {
                        user.addProperty(key, p.get(key));
                    }
                }
                return json(200, result(true, 200, "修改成功", null));
            } else if (path.equals("/mgr/changePwd")) {
                String newPwd = p.getOrDefault("newPassword", "");
                if (!user.get("password").getAsString().equals(p.get("oldPassword"))) {
                    return json(200, result(false, 400, "原密码不正确", null));
                } else if (newPwd.isEmpty() || !newPwd.equals(p.get("repeatPassword"))) {
                    return json(200, result(false, 400, "两次输入的新密码不一致", null));
                }
                user.addProperty("password", newPwd);
                return json(200, result(true, 200, "修改成功", null));
            }
        }
        return json(404, result(false, 404, "not found: " + path, null));
    }

    private String addCheck(JsonObject req, JsonObject user) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        JsonArray userDevices = user == null ? null : devices.get(str(user, "account"));
        String deviceId = userDevices == null || userDevices.size() == 0 ? ""
                : str(userDevices.get(0).getAsJsonObject(), "sbbh");
        JsonObject car = req.has("car") ? req.getAsJsonObject("car") : new JsonObject();
        String carId = String.valueOf(nextId++);
        car.addProperty("id", carId);
        cars.put(carId, car);
        JsonObject check = req.has("check") ? req.getAsJsonObject("check") : new JsonObject();
        String checkId = String.valueOf(nextId++);
        check.addProperty("id", checkId);
        check.addProperty("carid", carId);
        check.addProperty("jcdh", "JC" + checkId);
        check.addProperty("scsj", now);
        check.addProperty("deviceid", deviceId);
        if (user != null) {
            check.addProperty("userid", str(user, "userId"));
            check.addProperty("roleid", str(user, "account"));
        }
        checks.put(checkId, check);
        JsonArray checkCars = req.has("checkCars") ? req.getAsJsonArray("checkCars") : new JsonArray();
        for (int i = 0; i < checkCars.size(); i++) {
            JsonObject child = checkCars.get(i).getAsJsonObject();
            String childId = String.valueOf(nextId++);
            child.addProperty("id", childId);
            child.addProperty("jcfdh", checkId);
            child.addProperty("jczdh", "JC" + checkId + "-" + (i + 1));
            if (!child.has("zt")) {
                child.addProperty("zt", "0");
            }
            children.put(childId, child);
            JsonObject report = new JsonObject();
            String reportId = String.valueOf(nextId++);
            report.addProperty("id", reportId);
            report.addProperty("checkid", childId);
            report.addProperty("deviceid", deviceId);
            report.addProperty("qxsj", str(check, "qxsj"));
            report.addProperty("sj", now);
            if (user != null) {
                report.addProperty("roleid", str(user, "account"));
                report.addProperty("name", str(user, "name"));
                report.addProperty("fullName", str(user, "deptName"));
            }
            reports.put(reportId, report);
        }
        return checkId;
    }

    private JsonArray findReports(Map<String, String> p) {
        JsonArray out = new JsonArray();
        for (JsonObject rep : reports.values()) {
            boolean match = true;
            for (String key : new String[]{"checkid", "deviceid", "id", "roleid"}) {
                String want = p.get(key);
                match &= want == null || want.isEmpty() || want.equals(str(rep, key));
            }
            if (!match) {
                continue;
            }
            JsonObject child = children.get(str(rep, "checkid"));
            JsonObject check = checks.get(str(child, "jcfdh"));
            JsonObject car = new JsonObject();
            upper(check, car, "");
            upper(child, car, "jcfdh jcxmmc jczdh zt");
            upper(cars.get(str(check, "carid")), car, "");
            JsonObject checkCar = new JsonObject();
            upper(child, checkCar, "");
            JsonObject item = rep.deepCopy();
            item.add("car", car);
            item.add("checkCar", checkCar);
            out.add(item);
        }
        return out;
    }

    private MockResponse update(JsonObject target, Map<String, String> p, String idKey) {
        if (target == null) {
            return json(404, result(false, 404, "记录不存在", null));
        }
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals(idKey)) {
                target.addProperty(e.getKey(), e.getValue());
            }
        }
        return json(200, result(true, 200, "更新成功", null));
    }

    private synchronized MockResponse staticFile(RecordedRequest r) {
        byte[] file = uploads.get(r.getPath().split("\\?", 2)[0]);
        if (file == null) {
            return new MockResponse().setResponseCode(404);
        }
        String name = r.getPath().toLowerCase(Locale.ROOT);
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(file));
    }

    private synchronized MockResponse logServer(RecordedRequest r) {
        String path = r.getPath().split("\\?", 2)[0];
        if (path.equals("/api/allow_list")) {
            JsonObject out = new JsonObject();
            out.addProperty("allow", logAllow);
            out.add("accounts", GSON.toJsonTree(logAccounts));
            return json(200, out);
        } else if (path.equals("/api/upload")) {
            Object[] file = part(r.getHeader("Content-Type"), r.getBody().readByteArray(), "logfile");
            if (file == null) {
                return json(400, result(false, 400, "没有文件", null));
            }
            logUploads.put((String) file[0], (byte[]) file[1]);
            return json(200, result(true, 200, "上传成功", new JsonPrimitive((String) file[0])));
        } else if (path.equals("/msg")) {
            return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    socketLines.add(text);
                }
            });
        }
        return json(404, result(false, 404, "not found: " + path, null));
    }

    private JsonObject userByAccount(String account) {
        for (JsonObject u : users) {
            if (str(u, "account").equals(account)) {
                return u;
            }
        }
        return null;
    }

    private JsonObject sessionUser(String cookieHeader) {
        if (cookieHeader != null) {
            for (String cookie : cookieHeader.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("SESSION") && sessions.containsKey(kv[1])) {
                    return sessions.get(kv[1]);
                }
            }
        }
        return null;
    }

    private static JsonArray where(Map<String, JsonObject> rows, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows.values()) {
            if (str(row, key).equals(value)) {
                out.add(row.deepCopy());
            }
        }
        return out;
    }

    /** Copies from's entries into to with upper-case keys (only those named in keys, when not empty); ZT as int. */
    private static void upper(JsonObject from, JsonObject to, String keys) {
        if (from == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            if (!keys.isEmpty() && !(" " + keys + " ").contains(" " + e.getKey() + " ")) {
                continue;
            }
            String key = e.getKey().toUpperCase(Locale.ROOT);
            if (key.equals("ZT")) {
                int zt;
                try {
                    zt = Integer.parseInt(e.getValue().getAsString());
                } catch (Exception ex) {
                    zt = 0;
                }
                to.addProperty(key, zt);
            } else {
                to.add(key, e.getValue().deepCopy());
            }
        }
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static JsonObject result(boolean success, int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private static MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json;charset=UTF-8").setBody(GSON.toJson(body));
    }

    /** Query strings and form bodies, URL-encoded ('+' is a space). */
    private static Map<String, String> params(String s) {
        Map<String, String> out = new LinkedHashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String pair : s.split("&")) {
                String[] kv = pair.split("=", 2);
                out.put(decode(kv[0], true), kv.length > 1 ? decode(kv[1], true) : "");
            }
        }
        return out;
    }

    private static String decode(String s, boolean form) {
        return URLDecoder.decode(form ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** Returns {file name, bytes} of the multipart part with that field name, or null. */
    private static Object[] part(String contentType, byte[] body, String field) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        ByteString all = ByteString.of(body);
        String mark = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        ByteString boundary = ByteString.encodeUtf8(mark);
        ByteString next = ByteString.encodeUtf8("\r\n" + mark);
        int start = all.indexOf(boundary);
        while (start >= 0) {
            int headStart = start + boundary.size() + 2;
            int headEnd = all.indexOf(ByteString.encodeUtf8("\r\n\r\n"), headStart);
            int end = headEnd < 0 ? -1 : all.indexOf(next, headEnd + 4);
            if (end < 0) {
                return null;
            }
            String head = all.substring(headStart, headEnd).utf8();
            if (head.contains("name=\"" + field + "\"")) {
                Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                return new Object[]{m.find() ? m.group(1) : field, all.substring(headEnd + 4, end).toByteArray()};
            }
            start = end + 2;
        }
        return null;
    }
}
