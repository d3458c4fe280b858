/*
 * Stand-in for the app's back end (api.service.example, api.training-service.example and the test
 * server in BuildConfig), which can't be had here: a small HTTP server on this machine that does
 * the work of every call the app makes and answers in the shapes the app reads ("resultCode" "200",
 * "resultMsg", "resultData"), with another resultCode for a wrong code, session or token. Its data
 * is kept in memory. Each SMS code it "sends" is printed, as the phone would show it.
 * Run: java backend.BackendServer [port]; the app reaches it through OkGo's "okgo.redirect".
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    private static final String OK = "200";
    /** Where an uploaded photo is served; photo() hands this URL out as the user's icon. */
    private static final Pattern HEAD_PHOTO = Pattern.compile("/users/center/head/(\\w+)\\.jpg");
    private static final String[] PROFILE_FIELDS = {"weight", "height", "birthday", "sex", "city", "address",
            "tel", "name", "nickname", "attr1", "attr2", "age"};

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Map<String, Object>> usersByPhone = new HashMap<>();
    private final Map<String, Map<String, Object>> sessions = new HashMap<>();
    private final Map<String, Map<String, Object>> refreshTokens = new HashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private final Map<String, Map<String, Object>> reports = new LinkedHashMap<>();
    private final List<Map<String, Object>> comments = new ArrayList<>();
    private final List<Map<String, String>> members = new ArrayList<>();
    private int nextUserId = 10001;
    private int nextReportId = 1;

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, answer("500", "server error", null));
            }
        });
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("back end on " + server.address());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The last code sent to a phone, as its owner would read it. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public synchronized List<Map<String, Object>> comments() {
        return new ArrayList<>(comments);
    }

    public synchronized List<Map<String, String>> members() {
        return new ArrayList<>(members);
    }

    public synchronized Map<String, Object> report(String id) {
        return reports.get(id);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, Object> json = new HashMap<>();
        if (type.startsWith("application/json")) {
            json = gson.fromJson(new String(body, StandardCharsets.UTF_8), Map.class);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        String phone = params.containsKey("phoneNumber") ? params.get("phoneNumber") : (String) json.get("phoneNumber");
        Object result;
        switch (path) {
            case "/sendSMS":
            case "/medical-front/service/user/sendSmsCode":
                result = sendCode(phone);
                break;
            case "/verifyLogin":
                result = checkCode(phone, params.get("code")) ? answer(OK, "ok", null) : answer("401", "验证码错误", null);
                break;
            case "/login":
                result = login(phone, params.get("code"));
                break;
            case "/token":
                result = refresh(params.get("refreshToken"));
                break;
            case "/password":
                result = password(sessionOf(params.get("head")), params.get("code"));
                break;
            case "/users/center/update":
                result = update(userOf(json.get("head")), json);
                break;
            case "/users/center/info":
                Map<String, Object> user = sessions.get(params.get("h_session"));
                result = user == null ? noSession() : answer(OK, "ok", user);
                break;
            case "/users/center/upload/head":
                result = photo(sessionOf(params.get("head")), files.get("photo"));
                break;
            case "/api/almond_web/abdomenTrainingReport/uploadTrainingReport":
                result = report(userOf(json.get("head")), json);
                break;
            case "/api/almond_web/admin/training/addUserTrainingComment":
                result = comment(json);
                break;
            case "/simpleUploadImg/member.action":
                members.add(params);
                result = answer(OK, "ok", singleton("id", String.valueOf(members.size())));
                break;
            case "/serverInfo":
                result = answer(OK, "ok", singleton("address", address()));
                break;
            default:
                Matcher head = HEAD_PHOTO.matcher(path);
                if (head.matches() && photos.containsKey(head.group(1))) {
                    // The bytes as uploaded, of whatever format; an image/* type would make the
                    // desktop JDK's URL.getContent() hand AsynImageLoader an AWT image, not a stream.
                    send(exchange, 200, "application/octet-stream", photos.get(head.group(1)));
                } else {
                    send(exchange, 404, answer("404", "no such path: " + path, null));
                }
                return;
        }
        send(exchange, 200, result);
    }

    private Map<String, Object> sendCode(String phone) {
        if (phone == null || !phone.matches("\\d{11}")) {
            return answer("400", "手机号格式有误", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[sms] " + phone + ": 您的验证码是 " + code);
        return answer(OK, "ok", null);
    }

    private boolean checkCode(String phone, String code) {
        return phone != null && code != null && code.equals(codes.get(phone));
    }

    private Map<String, Object> login(String phone, String code) {
        if (!checkCode(phone, code)) {
            return answer("401", "验证码错误", null);
        }
        codes.remove(phone);
        Map<String, Object> user = usersByPhone.get(phone);
        if (user == null) {
            user = new LinkedHashMap<>();
            String userId = String.valueOf(nextUserId++);
            user.put("userId", userId);
            user.put("id", userId);
            user.put("phone", phone);
            user.put("mobile", phone);
            user.put("login", "1");
            usersByPhone.put(phone, user);
        }
        Map<String, Object> data = tokens(user);
        data.put("userInfo", user);
        data.put("token_type", "bearer");
        return answer(OK, "ok", data);
    }

    private Map<String, Object> tokens(Map<String, Object> user) {
        Map<String, Object> data = new LinkedHashMap<>();
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        sessions.put(access, user);
        refreshTokens.put(refresh, user);
        data.put("access_token", access);
        data.put("refresh_token", refresh);
        data.put("expires_in", "7200");
        return data;
    }

    /** A refresh token is good for one refresh. */
    private Map<String, Object> refresh(String refreshToken) {
        Map<String, Object> user = refreshToken == null ? null : refreshTokens.remove(refreshToken);
        return user == null ? answer("401", "refresh token 无效", null) : answer(OK, "ok", tokens(user));
    }

    private Map<String, Object> password(Map<String, Object> user, String code) {
        if (user == null) {
            return noSession();
        }
        return checkCode((String) user.get("phone"), code) ? answer(OK, "ok", null) : answer("401", "验证码错误", null);
    }

    private Map<String, Object> update(Map<String, Object> user, Map<String, Object> json) {
        if (user == null) {
            return noSession();
        }
        for (String field : PROFILE_FIELDS) {
            Object value = json.get(field);
            if (value != null) {
                user.put(field, field.equals("weight") || field.equals("age") ? Integer.valueOf(Integer.parseInt(value.toString())) : value);
            }
        }
        return answer(OK, "ok", user);
    }

    private Map<String, Object> photo(Map<String, Object> user, byte[] photo) {
        if (user == null) {
            return noSession();
        }
        if (photo == null) {
            return answer("400", "没有照片", null);
        }
        photos.put((String) user.get("userId"), photo);
        user.put("icon", address() + "users/center/head/" + user.get("userId") + ".jpg");
        return answer(OK, "ok", singleton("icon", user.get("icon")));
    }

    private Map<String, Object> report(Map<String, Object> user, Map<String, Object> json) {
        if (user == null) {
            return noSession();
        }
        String id = String.valueOf(nextReportId++);
        Map<String, Object> report = new LinkedHashMap<>(json);
        report.remove("head");
        report.put("id", id);
        report.put("userId", user.get("userId"));
        reports.put(id, report);
        return answer(OK, "ok", singleton("id", id));
    }

    private Map<String, Object> comment(Map<String, Object> json) {
        if (!reports.containsKey(String.valueOf(json.get("trainingId")))) {
            return answer("404", "训练记录不存在", null);
        }
        comments.add(json);
        return answer(OK, "ok", null);
    }

    private Map<String, Object> userOf(Object head) {
        return head instanceof Map ? sessions.get(((Map<?, ?>) head).get("session")) : null;
    }

    private Map<String, Object> sessionOf(String headJson) {
        return headJson == null ? null : userOf(gson.fromJson(headJson, Map.class));
    }

    private Map<String, Object> noSession() {
        return answer("401", "登录已失效", null);
    }

    private static Map<String, Object> singleton(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    private static Map<String, Object> answer(String code, String msg, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("resultCode", code);
        answer.put("resultMsg", msg);
        if (data != null) {
            answer.put("resultData", data);
        }
        return answer;
    }

    private void send(HttpExchange exchange, int status, Object answer) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] out) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    /** Text parts go to params, parts with a file name to files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            Matcher name = PART_NAME.matcher(headers);
            if (!name.find()) {
                continue;
            }
            byte[] data = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                files.put(name.group(1), data);
            } else {
                params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
        }
    }
}
