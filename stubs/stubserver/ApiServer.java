// Stand-in for the HTTP services the plug-ins call (service and operations APIs, log uploads, the network probe).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the HTTP services the plug-ins call; one handler serves every HTTP host:
 * - service API (RetrofitUtils.getSerBaseUrl): sign-in, points (read / spend one, refused at
 *   zero), poet answers, and geturi, which signs the parameters it is given (HMAC-SHA256 with a
 *   secret of this run) into the query string join/stream need;
 * - operations API (RetrofitUtils.getBaseUrl): join and stream, taken only with a valid
 *   signature, record who joined and each student's stream state;
 * - log upload host of LogUtils.upload: multipart upload (file kept, its URL answered, and
 *   served under /files/), saveLog (phone and URL recorded; refused without either);
 * - tyflutterlog's log service: stores the uploaded records;
 * - the Utils.testUrl probe (/test).
 * Answers have the shapes of com.ralsaren.tylive.http.entity (errno 200 = done; points: errno 0).
 */
public class ApiServer implements HttpHandler {

    private static final long SIGN_VALID_MS = 10 * 60 * 1000;

    private final byte[] secret = new byte[32];
    private final int initialPoints;
    private final File dir;
    private final Map<Integer, Integer> points = new HashMap<>();
    private final List<JsonObject> signIns = new ArrayList<>();
    private final List<JsonObject> poetAnswers = new ArrayList<>();
    private final List<JsonObject> traceLogs = new ArrayList<>();
    private final List<Map<String, String>> joins = new ArrayList<>();
    private final Map<String, Map<String, String>> streams = new HashMap<>();
    private final List<Map<String, String>> savedLogs = new ArrayList<>();
    private final List<File> uploads = new ArrayList<>();
    private int probes;

    public ApiServer(int initialPoints, File dir) {
        this.initialPoints = initialPoints;
        this.dir = dir;
        new SecureRandom().nextBytes(secret);
        dir.mkdirs();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals("/test")) {
                synchronized (this) {
                    probes++;
                }
                reply(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") && ex.getRequestMethod().equals("GET")) {
                File f = new File(dir, path.substring(7));
                if (path.indexOf('/', 7) < 0 && !path.contains("..") && f.isFile()) {
                    reply(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
                } else {
                    reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            } else {
                JsonObject answer = answer(ex, path);
                if (answer == null) {
                    answer = result(404, "no such call: " + path, null);
                    reply(ex, 404, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            System.out.println("[http] " + ex.getRequestMethod() + " " + ex.getRequestURI());
        } catch (Exception e) {
            System.out.println("[http] " + ex.getRequestURI() + " failed: " + e);
            reply(ex, 500, "application/json; charset=utf-8", result(500, String.valueOf(e), null).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JsonObject answer(HttpExchange ex, String path) throws Exception {
        switch (path) {
            case "/education/api/student/sign": {
                JsonObject body = jsonBody(ex);
                if (!body.has("stuId")) {
                    return result(400, "缺少学生编号", null);
                }
                signIns.add(body);
                return result(200, "", null);
            }
            case "/education/api/student/integral/get": {
                Integer student = student(jsonBody(ex));
                if (student == null) {
                    return result(400, "缺少学生编号", null);
                }
                JsonObject r = result(0, "", null);
                r.addProperty("data", points(student));
                return r;
            }
            case "/education/api/student/integral/consume": {
                Integer student = student(jsonBody(ex));
                if (student == null) {
                    return result(400, "缺少学生编号", null);
                }
                int left = points(student);
                JsonObject num = new JsonObject();
                if (left <= 0) {
                    num.addProperty("num", 0);
                    return result(400, "积分不足，无法送花", num);
                }
                points.put(student, left - 1);
                num.addProperty("num", left - 1);
                return result(200, "", num);
            }
            case "/education/api/student/poet/answer":
                poetAnswers.add(jsonBody(ex));
                return result(200, "", null);
            case "/education/api/yunying/auth/geturi": {
                Map<String, String> q = query(ex);
                if (q == null) {
                    return result(400, "参数重复且不一致", null);
                }
                q.remove("sign");
                q.put("ts", String.valueOf(System.currentTimeMillis()));
                StringBuilder data = new StringBuilder();
                for (Map.Entry<String, String> e : q.entrySet()) {
                    data.append(enc(e.getKey())).append('=').append(enc(e.getValue())).append('&');
                }
                JsonObject r = result(200, "", null);
                r.addProperty("data", data + "sign=" + sign(q));
                return r;
            }
            case "/open/live/join":
            case "/open/live/stream": {
                Map<String, String> q = query(ex);
                if (!valid(q)) {
                    return result(401, "签名无效", null);
                }
                if (path.endsWith("join")) {
                    joins.add(q);
                } else {
                    streams.put(q.get("number"), q);
                }
                return result(200, "", null);
            }
            case "/backend/course/unauth/webApp/upload":
                return upload(ex);
            case "/backend/teacher/unauth/webApp/saveLog": {
                Map<String, String> form = parse(new String(body(ex), StandardCharsets.UTF_8));
                if (form == null || form.get("url") == null || form.get("url").isEmpty()) {
                    return result(400, "缺少日志地址", null);
                }
                if (form.get("phone") == null || form.get("phone").isEmpty()) {
                    return result(400, "缺少手机号", null);
                }
                savedLogs.add(form);
                return result(200, "", null);
            }
            case "/trace/api/log/upload": {
                JsonObject body = jsonBody(ex);
                if (!body.has("logs") || !body.get("logs").isJsonArray()) {
                    return result(400, "缺少日志", null);
                }
                for (JsonElement log : body.getAsJsonArray("logs")) {
                    JsonObject record = log.isJsonObject() ? log.getAsJsonObject() : new JsonObject();
                    record.add("traceId", body.get("traceId"));
                    record.add("channel", body.get("channel"));
                    traceLogs.add(record);
                }
                return result(200, "", null);
            }
            default:
                return null;
        }
    }

    /**
     * Multipart body: the part with a file name is stored as <n>-<name> in the upload folder.
     */
    private JsonObject upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return result(400, "不是multipart请求", null);
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "");
        // ISO-8859-1 maps each byte to one char, so the file bytes come back unchanged
        String body = new String(body(ex), StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("filename=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String fileName = part.substring(name + 10, part.indexOf('"', name + 10)).replaceAll("[^A-Za-z0-9._-]", "_");
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            File f = new File(dir, (uploads.size() + 1) + "-" + fileName);
            OutputStream out = new FileOutputStream(f);
            try {
                out.write(content.getBytes(StandardCharsets.ISO_8859_1));
            } finally {
                out.close();
            }
            uploads.add(f);
            JsonObject data = new JsonObject();
            data.addProperty("url", "https://api.example/files/" + f.getName());
            return result(200, "", data);
        }
        return result(400, "没有文件", null);
    }

    private int points(int student) {
        Integer p = points.get(student);
        return p == null ? initialPoints : p;
    }

    private static Integer student(JsonObject body) {
        return body.has("studentId") ? body.get("studentId").getAsInt() : null;
    }

    private boolean valid(Map<String, String> q) throws Exception {
        if (q == null || q.get("sign") == null || q.get("ts") == null) {
            return false;
        }
        String given = q.remove("sign");
        long age = System.currentTimeMillis() - Long.parseLong(q.get("ts"));
        return age >= 0 && age < SIGN_VALID_MS
                && MessageDigest.isEqual(given.getBytes(StandardCharsets.UTF_8), sign(q).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * HMAC-SHA256 of the parameters sorted by name, as k=v joined by '&', in hex.
     */
    private String sign(Map<String, String> q) throws Exception {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(q).entrySet()) {
            s.append(s.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte x : mac.doFinal(s.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }

    private static Map<String, String> query(HttpExchange ex) throws UnsupportedEncodingException {
        String raw = ex.getRequestURI().getRawQuery();
        return parse(raw == null ? "" : raw);
    }

    /**
     * k=v pairs joined by '&', decoded; a name given twice must carry the same value (join
     * repeats role and liveLineType), else null.
     */
    private static Map<String, String> parse(String s) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            String old = map.put(k, v);
            if (old != null && !old.equals(v)) {
                return null;
            }
        }
        return map;
    }

    private static String enc(String s) throws UnsupportedEncodingException {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static JsonObject jsonBody(HttpExchange ex) throws IOException {
        JsonElement e = JsonParser.parseString(new String(body(ex), StandardCharsets.UTF_8));
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static JsonObject result(int errno, String error, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("errno", errno);
        r.addProperty("error", error);
        r.add("data", data);
        return r;
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /* ---- state, for tests ---- */

    public synchronized void setPoints(int studentId, int count) {
        points.put(studentId, count);
    }

    public synchronized int pointsOf(int studentId) {
        return points(studentId);
    }

    public synchronized List<JsonObject> signIns() {
        return new ArrayList<>(signIns);
    }

    public synchronized List<JsonObject> poetAnswers() {
        return new ArrayList<>(poetAnswers);
    }

    /**
     * Query parameters of each accepted join, oldest first.
     */
    public synchronized List<Map<String, String>> joins() {
        return new ArrayList<>(joins);
    }

    /**
     * Last accepted stream report (roomid, streamid, chatting, audio, video, ...) of a student
     * number ("<studentId>000000"), or null.
     */
    public synchronized Map<String, String> stream(String number) {
        return streams.get(number);
    }

    /**
     * Form fields (phone, url) of each saveLog.
     */
    public synchronized List<Map<String, String>> savedLogs() {
        return new ArrayList<>(savedLogs);
    }

    public synchronized List<File> uploads() {
        return new ArrayList<>(uploads);
    }

    /**
     * tyflutterlog records, each with the traceId and channel of its upload.
     */
    public synchronized List<JsonObject> traceLogs() {
        return new ArrayList<>(traceLogs);
    }

    public synchronized int probes() {
        return probes;
    }
}
