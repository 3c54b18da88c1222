/*
 * Stands in for the app's API server (ApiService.Base_URL), its H5 pages (Constants.BASEURL) and its
 * file storage (Qiniu: upload token, form upload, download domain, delete), none of which can be
 * reached here. JDK HttpServer + Gson on 127.0.0.1, in-memory state seeded from seed.json beside this
 * file. Alone: java -cp <test class path> standin.StandInServer [port]
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
    private static final String OK = "000000", FAIL = "100001";
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final JsonObject seed;
    private HttpServer http;

    private JsonObject doctor, global;
    private JsonObject pages;
    private List<JsonObject> questions, answers, applications, visits;
    private JsonArray images;
    private final Set<Integer> skipped = new HashSet<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> tokens = new HashSet<>(), upTokens = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<Integer, Integer> shifts = new HashMap<>();
    private String signature;
    private int nextId;

    private StandInServer() throws IOException {
        Path file = Paths.get("stubs/server/standin/seed.json");
        InputStream in = Files.exists(file) ? Files.newInputStream(file) : StandInServer.class.getResourceAsStream("seed.json");
        try (Reader r = new InputStreamReader(in, UTF_8)) {
            seed = gson.fromJson(r, JsonObject.class);
        }
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        s.reset();
        return s;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("stand-in server: " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).apiUrl());
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Back to the seed; issued SMS codes, login tokens, upload tokens and stored files are forgotten. */
    public synchronized void reset() {
        JsonObject s = seed.deepCopy();
        doctor = s.getAsJsonObject("doctor");
        absolute(doctor, "imageUrl");
        global = s.getAsJsonObject("global");
        pages = s.getAsJsonObject("pages");
        images = s.getAsJsonArray("images");
        images.forEach(i -> absolute(i.getAsJsonObject(), "url"));
        questions = list(s.getAsJsonArray("questions"));
        for (JsonObject q : questions) {
            if (!q.has("state")) q.addProperty("state", 0);
            if (!q.has("hasAnswer")) q.addProperty("hasAnswer", "无");
            if (!q.has("sfAnswer")) q.addProperty("sfAnswer", "");
        }
        answers = new ArrayList<>();
        nextId = 1;
        for (JsonObject a : list(s.getAsJsonArray("answers"))) {
            answers.add(answer(question(a.get("problemId").getAsInt()), a.get("answer").getAsString(), "", a.get("state").getAsInt(),
                    a.get("addTime").getAsString(), a.has("remark") ? a.get("remark").getAsString() : ""));
        }
        applications = new ArrayList<>();
        visits = new ArrayList<>();
        skipped.clear();
        codes.clear();
        tokens.clear();
        upTokens.clear();
        files.clear();
        shifts.clear();
        signature = null;
    }

    // ---- test hooks ----
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public synchronized void setGlobalValue(String updateType, String androidVersionNumber) {
        global.addProperty("globalValue", updateType);
        global.addProperty("androidVersionNumber", androidVersionNumber);
    }

    /** The doctor's answers, newest first (AuditAnswerInfo JSON). */
    public synchronized List<JsonObject> answers() {
        return copy(answers);
    }

    /** Stored applications (ApplyEnterParams JSON). */
    public synchronized List<JsonObject> applications() {
        return copy(applications);
    }

    /** Stored visit orders (OrderVisitParams JSON). */
    public synchronized List<JsonObject> visits() {
        return copy(visits);
    }

    /** The stored signature (SignatureParams.signature), null when none. */
    public synchronized String signature() {
        return signature;
    }

    /** The bytes stored under that key, null when none. */
    public synchronized byte[] file(String key) {
        return files.get(key);
    }

    // ---- HTTP ----
    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals("/") && ex.getRequestMethod().equals("POST")) {
                upload(ex, body);
            } else if (path.startsWith("/api/h5/") && pages.has(path.substring(8).replace(".html", ""))) {
                String t = pages.get(path.substring(8).replace(".html", "")).getAsString();
                send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h3>"
                        + t + "</h3><p>" + t + "内容。</p></body></html>").getBytes(UTF_8));
            } else if (path.startsWith("/api/static/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", Base64.getDecoder().decode(seed.get("avatarPng").getAsString()));
            } else if (path.startsWith("/api/files/") && files.containsKey(path.substring(11))) {
                String type = URLConnection.guessContentTypeFromName(path);
                send(ex, 200, type == null ? "application/octet-stream" : type, files.get(path.substring(11)));
            } else if (path.startsWith("/api/doctor/") && !tokens.contains(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")))) {
                json(ex, 403, result("403", "登录失效，请重新登录", null));
            } else if (path.startsWith("/api/")) {
                JsonObject r = api(path.substring(5), query(ex.getRequestURI().getRawQuery()),
                        body.length == 0 ? new JsonObject() : gson.fromJson(new String(body, UTF_8), JsonObject.class));
                json(ex, r == null ? 404 : 200, r == null ? result("404", "not found", null) : r);
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, 500, result("500", String.valueOf(e), null));
        }
    }

    private JsonObject api(String p, Map<String, String> q, JsonObject b) {
        String[] s = p.split("/");
        if (p.startsWith("login/code/") && s.length == 3) {
            if (!s[2].matches("\\d{11}")) return fail("手机号格式不正确");
            String code = String.format("%04d", random.nextInt(10000));
            codes.put(s[2], code);
            System.out.println("[stand-in SMS] " + s[2] + " 验证码：" + code);
            return ok(null);
        } else if (s[0].equals("login") && s.length == 3) {
            if (!s[2].equals(codes.get(s[1]))) return fail("验证码错误");
            if (!s[1].equals(doctor.get("phone").getAsString())) return fail("该手机号未注册");
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            JsonObject user = new JsonObject(), t = new JsonObject();
            t.addProperty("token", token);
            user.add("token", t);
            user.add("doctorInfo", doctor.deepCopy());
            return ok(user);
        } else if (s[0].equals("register") && s.length == 2) {
            if (!s[1].equals(codes.get(str(b, "phone")))) return fail("验证码错误");
            if (str(b, "phone").equals(doctor.get("phone").getAsString())) return fail("该手机号已注册");
            applications.add(b);
            return ok(null);
        } else if (p.equals("doctor/answer/count")) {
            JsonObject c = new JsonObject();
            c.addProperty("totalCount", answers.size());
            c.addProperty("textCount", count("type", 1));
            c.addProperty("voiceCount", count("type", 2));
            c.addProperty("videoCount", count("type", 3));
            c.addProperty("unauditedCount", count("state", 1));
            c.addProperty("auditedCount", count("state", 2));
            c.addProperty("auditErrorCount", count("state", 3));
            c.addProperty("signature", signature == null ? 0 : 1);
            return ok(c);
        } else if (p.equals("doctor/answer/page")) {
            return ok(page(answers.stream().filter(a -> (!q.containsKey("state") || a.get("state").getAsString().equals(q.get("state")))
                    && (!q.containsKey("problemType") || a.get("type").getAsString().equals(q.get("problemType")))).collect(Collectors.toList()), q));
        } else if (p.equals("doctor/answer")) {
            JsonObject question = question(b.has("problemId") ? b.get("problemId").getAsInt() : 0);
            if (question == null) return fail("问题不存在");
            if (str(b, "answer").trim().isEmpty() && str(b, "url").isEmpty()) return fail("回答内容不能为空");
            JsonObject a = answer(question, str(b, "answer"), str(b, "url"), 1, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "");
            a.addProperty("type", b.has("type") ? b.get("type").getAsInt() : question.get("problemType").getAsInt());
            // answering a question already answered (修改) changes that answer: same id, back to 待审核, remark cleared
            answerTo(question).ifPresent(old -> {
                answers.remove(old);
                a.add("id", old.get("id"));
            });
            answers.add(0, a);
            return ok(null);
        } else if (p.equals("doctor/answer/visit")) {
            if (str(b, "day").isEmpty() || str(b, "hours").isEmpty() || str(b, "local").isEmpty()) return fail("请选择预约日期、时间和地点");
            visits.add(b);
            return ok(null);
        } else if (p.equals("doctor/answer/signature")) {
            if (str(b, "signature").isEmpty()) return fail("签名不能为空");
            signature = str(b, "signature");
            return ok(null);
        } else if (p.equals("problem/byDempartment/v3") || p.equals("problem/change")) {
            // the state parameter is not a filter here: open questions are all those not answered or skipped
            int type = Integer.parseInt(q.getOrDefault("problemType", "0"));
            List<JsonObject> open = open(type);
            if (p.equals("problem/change") && !open.isEmpty()) {
                int size = Integer.parseInt(q.getOrDefault("size", "10"));
                int shift = (shifts.getOrDefault(type, 0) + Math.max(1, size % open.size())) % open.size();
                shifts.put(type, shift);
                Collections.rotate(open, -shift);
            }
            return ok(page(open, q));
        } else if (p.startsWith("problem/skipproblem/v1/") && s.length == 4) {
            JsonObject question = question(Integer.parseInt(s[3]));
            if (question == null) return fail("问题不存在");
            skipped.add(question.get("id").getAsInt());
            List<JsonObject> open = open(question.get("problemType").getAsInt());
            List<JsonObject> next = open.stream().filter(o -> o.get("id").getAsInt() > Integer.parseInt(s[3])).limit(1).collect(Collectors.toList());
            JsonObject r = new JsonObject();
            r.add("list", gson.toJsonTree(next.isEmpty() ? open.stream().limit(1).collect(Collectors.toList()) : next));
            r.addProperty("total", open.size());
            return ok(r);
        } else if (p.equals("sanfang/qiniu/token")) {
            // The middle part of this upload token is a random UUID, whereas a Qiniu token carries
            // there a signature of the encoded put policy.
            String policy = "{\"scope\":\"popularization\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
            String token = "standin:" + UUID.randomUUID() + ":" + Base64.getUrlEncoder().encodeToString(policy.getBytes(UTF_8));
            upTokens.add(token);
            JsonObject r = new JsonObject();
            r.addProperty("token", token);
            r.addProperty("domain", apiUrl() + "files/");
            return ok(r);
        } else if (p.startsWith("sanfang/qiniu/deletev2/")) {
            return files.remove(p.substring(23)) == null ? fail("文件不存在") : ok(null);
        } else if (p.equals("images")) {
            return ok(images);
        } else if (p.equals("global/byname")) {
            return global.get("globalName").getAsString().equals(q.get("globalName")) ? ok(global) : fail("参数不存在");
        }
        return null;
    }

    /** Qiniu form upload: multipart token, key, crc32 (optional) and file, POSTed to the up host's "/". */
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String boundary = "--" + String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        Pattern name = Pattern.compile("(?:^|[; ])name=\"([^\"]*)\"");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(h < 0 ? "" : part.substring(0, h));
            if (m.find()) parts.put(m.group(1), part.substring(h + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0)).getBytes(ISO_8859_1));
        }
        JsonObject r = new JsonObject();
        byte[] file = parts.get("file");
        CRC32 crc = new CRC32();
        if (file != null) crc.update(file);
        int status = 200;
        // The token is accepted whenever this server issued it. The deadline in its policy is
        // never checked, whereas Qiniu rejects expired upload tokens.
        if (!parts.containsKey("token") || !upTokens.contains(new String(parts.get("token"), UTF_8))) {
            status = 401;
            r.addProperty("error", "bad token");
        } else if (file == null) {
            status = 400;
            r.addProperty("error", "file not specified");
        } else if (parts.containsKey("crc32") && !new String(parts.get("crc32"), UTF_8).equals(String.valueOf(crc.getValue()))) {
            status = 406;
            r.addProperty("error", "crc32 not match");
        } else {
            String hash;
            try {
                // The hash here is URL-safe Base64 of the plain SHA-1, whereas Qiniu's hash for a
                // small file is URL-safe Base64 of a 0x16 byte followed by the SHA-1, so the two
                // values differ.
                hash = Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-1").digest(file));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            String key = parts.containsKey("key") ? new String(parts.get("key"), UTF_8) : hash;
            files.put(key, file);
            r.addProperty("hash", hash);
            r.addProperty("key", key);
        }
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        json(ex, status, r);
    }

    // ---- helpers ----
    private List<JsonObject> open(int type) {
        return questions.stream().filter(o -> (type == 0 || o.get("problemType").getAsInt() == type) && !skipped.contains(o.get("id").getAsInt())
                && !answerTo(o).isPresent()).collect(Collectors.toList());
    }

    /** The doctor's answer to that question, if any. */
    private Optional<JsonObject> answerTo(JsonObject question) {
        return answers.stream().filter(a -> a.getAsJsonObject("problemInfo").get("id").equals(question.get("id"))).findFirst();
    }

    private JsonObject question(int id) {
        return questions.stream().filter(o -> o.get("id").getAsInt() == id).findFirst().orElse(null);
    }

    private JsonObject answer(JsonObject question, String text, String url, int state, String addTime, String remark) {
        JsonObject a = new JsonObject();
        a.addProperty("id", nextId++);
        a.addProperty("answerTitle", question.get("title").getAsString());
        a.addProperty("answer", text);
        a.addProperty("addTime", addTime);
        a.addProperty("remark", remark);
        a.addProperty("type", question.get("problemType").getAsInt());
        a.addProperty("state", state);
        a.addProperty("url", url);
        a.add("problemInfo", question.deepCopy());
        return a;
    }

    private long count(String field, int value) {
        return answers.stream().filter(a -> a.get(field).getAsInt() == value).count();
    }

    private JsonObject page(List<JsonObject> all, Map<String, String> q) {
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1"))), size = Integer.parseInt(q.getOrDefault("size", "10"));
        JsonObject r = new JsonObject();
        r.add("list", gson.toJsonTree(all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size))));
        r.addProperty("total", all.size());
        return r;
    }

    private void absolute(JsonObject o, String field) {
        if (!o.get(field).getAsString().startsWith("http")) o.addProperty(field, apiUrl() + o.get(field).getAsString());
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    private static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        a.forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    private static List<JsonObject> copy(List<JsonObject> l) {
        return l.stream().map(JsonObject::deepCopy).collect(Collectors.toList());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            String[] p = kv.split("=", 2);
            if (p.length == 2) m.put(URLDecoder.decode(p[0], UTF_8), URLDecoder.decode(p[1], UTF_8));
        }
        return m;
    }

    private static JsonObject result(String code, String message, JsonElement infos) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("message", message);
        r.add("infos", infos);
        return r;
    }

    private JsonObject ok(Object infos) {
        return result(OK, "成功", infos == null ? null : gson.toJsonTree(infos));
    }

    private static JsonObject fail(String message) {
        return result(FAIL, message, null);
    }

    private void json(HttpExchange ex, int status, JsonObject o) throws IOException {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(o).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
        ex.close();
    }
}
