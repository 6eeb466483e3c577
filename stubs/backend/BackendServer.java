/*
 * Routes every request through one synchronized handler, so in-memory users, feedback and uploads
 * change one request at a time. Query and form-body parameters go into one map, with the body
 * overriding the query, and each endpoint answers a JSON object with code, msg and an optional
 * obj.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend, which cannot be had: a small in-memory HTTP server on
 * 127.0.0.1 answering the app's api/ endpoints with JSON shaped like the app's model classes.
 * Launch configs, VIP products and policy texts come from /backend/data/*.json on the class
 * path; users, feedback and uploaded files live in memory only.
 */
public final class BackendServer {
    private static final int OK = 200;
    private static final int FAIL = 0;
    private static final int USER_EXISTS = 1;
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, String> configs = new HashMap<>();
    private final JsonArray vipProducts;
    private final JsonObject policies;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    private BackendServer(HttpServer server) {
        this.server = server;
        for (Map.Entry<String, JsonElement> entry : readData("config.json").getAsJsonObject().entrySet()) {
            configs.put(entry.getKey(), entry.getValue().toString());
        }
        vipProducts = readData("vip.json").getAsJsonArray();
        policies = readData("policy.json").getAsJsonObject();
        server.createContext("/", this::handle);
    }

    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BackendServer backend = new BackendServer(http);
        http.start();
        return backend;
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend listening at " + backend.getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Replaces the launch config answered for key (a full answer object); null removes it. */
    public synchronized void putConfig(String key, String json) {
        if (json == null) {
            configs.remove(key);
        } else {
            configs.put(key, JsonParser.parseString(json).toString());
        }
    }

    /** The feedback posted to api/saveContact so far, oldest first. */
    public synchronized List<Map<String, String>> getFeedback() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> item : feedback) {
            copy.add(new LinkedHashMap<>(item));
        }
        return copy;
    }

    private static JsonElement readData(String file) {
        InputStream in = BackendServer.class.getResourceAsStream("/backend/data/" + file);
        if (in == null) {
            throw new IllegalStateException("Missing class path resource /backend/data/" + file);
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/uploads/") && uploads.containsKey(path.substring(9))) {
                send(exchange, 200, "application/octet-stream", uploads.get(path.substring(9)));
                return;
            }
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if ("/api/upload".equals(path)) {
                sendJson(exchange, upload(contentType, body));
                return;
            }
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            String answer;
            switch (path) {
                case "/api/queryConfigByKey":
                    answer = configs.get(params.get("key"));
                    if (answer == null) {
                        answer = gson.toJson(result(FAIL, "未找到该配置", null));
                    }
                    break;
                case "/api/doRegister":
                    answer = gson.toJson(register(params));
                    break;
                case "/api/dologin":
                    answer = gson.toJson(login(params));
                    break;
                case "/api/updatePsw":
                    answer = gson.toJson(updatePassword(params));
                    break;
                case "/api/delAccount":
                    answer = gson.toJson(deleteAccount(params));
                    break;
                case "/api/updateVip":
                    answer = gson.toJson(updateVip(params));
                    break;
                case "/api/queryVipPriceByKey":
                    answer = gson.toJson(vipPrices(params));
                    break;
                case "/api/saveContact":
                    answer = gson.toJson(saveContact(params));
                    break;
                case "/api/queryPolicy":
                    answer = gson.toJson(policy(params));
                    break;
                default:
                    send(exchange, 404, "text/plain; charset=utf-8", ("No such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
                    return;
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject register(Map<String, String> params) {
        String username = params.get("username");
        String pwd = params.get("pwd");
        if (isEmpty(username) || isEmpty(pwd)) {
            return result(FAIL, "用户名或密码不能为空", null);
        }
        if (users.containsKey(username)) {
            return result(USER_EXISTS, "用户名已存在", null);
        }
        String now = format("yyyy-MM-dd HH:mm:ss", new Date());
        JsonObject user = new JsonObject();
        user.addProperty("appid", params.get("appid"));
        user.addProperty("username", username);
        user.addProperty("nickName", params.get("nickName"));
        user.addProperty("password", pwd);
        user.addProperty("loginType", params.get("loginType"));
        user.addProperty("isOldUser", "0");
        user.addProperty("fromType", params.get("packageName"));
        user.addProperty("createDate", now);
        user.addProperty("updateDate", now);
        user.addProperty("state", "1");
        user.addProperty("isVip", 0);
        users.put(username, user);
        return result(OK, "注册成功", user);
    }

    private JsonObject login(Map<String, String> params) {
        JsonObject user = findUser(params.get("username"), params.get("pwd"));
        return user == null ? result(FAIL, "用户名或密码错误", null) : result(OK, "登录成功", user);
    }

    private JsonObject updatePassword(Map<String, String> params) {
        JsonObject user = findUser(params.get("username"), params.get("oldPsw"));
        if (user == null) {
            return result(FAIL, "原密码错误", null);
        }
        if (isEmpty(params.get("newPsw"))) {
            return result(FAIL, "新密码不能为空", null);
        }
        user.addProperty("password", params.get("newPsw"));
        user.addProperty("updateDate", format("yyyy-MM-dd HH:mm:ss", new Date()));
        return result(OK, "密码修改成功", user);
    }

    private JsonObject deleteAccount(Map<String, String> params) {
        JsonObject user = findUser(params.get("username"), params.get("password"));
        if (user == null) {
            return result(FAIL, "用户名或密码错误", null);
        }
        users.remove(params.get("username"));
        return result(OK, "注销成功", null);
    }

    /**
     * vipType "0" (永久会员) never expires; "1" (年度会员) runs 365 days and "2" (月度会员) 30
     * days from today.
     */
    private JsonObject updateVip(Map<String, String> params) {
        JsonObject user = findUser(params.get("username"), params.get("psw"));
        if (user == null) {
            return result(FAIL, "用户名或密码错误", null);
        }
        String vipType = params.get("vipType");
        int days;
        if ("0".equals(vipType) || "永久会员".equals(vipType)) {
            days = 0;
        } else if ("1".equals(vipType) || "年度会员".equals(vipType)) {
            days = 365;
        } else if ("2".equals(vipType) || "月度会员".equals(vipType)) {
            days = 30;
        } else {
            return result(FAIL, "会员类型错误", null);
        }
        user.addProperty("isVip", 1);
        user.addProperty("vipType", vipType);
        user.addProperty("orderNo", params.get("orderNo"));
        if (days == 0) {
            user.addProperty("vipDay", "");
            user.addProperty("vipDeadline", "");
        } else {
            Calendar deadline = Calendar.getInstance();
            deadline.add(Calendar.DAY_OF_YEAR, days);
            user.addProperty("vipDay", String.valueOf(days));
            user.addProperty("vipDeadline", format("yyyy-MM-dd", deadline.getTime()));
        }
        user.addProperty("updateDate", format("yyyy-MM-dd HH:mm:ss", new Date()));
        return result(OK, "会员开通成功", user);
    }

    private JsonObject vipPrices(Map<String, String> params) {
        JsonArray products = new JsonArray();
        for (JsonElement element : vipProducts) {
            JsonObject product = element.getAsJsonObject().deepCopy();
            product.addProperty("key", params.get("key"));
            products.add(product);
        }
        return result(OK, "success", products);
    }

    private JsonObject saveContact(Map<String, String> params) {
        if (isEmpty(params.get("content"))) {
            return result(FAIL, "反馈内容不能为空", null);
        }
        Map<String, String> item = new LinkedHashMap<>();
        for (String key : new String[] {"appName", "packageName", "accountName", "content", "contact", "imgs"}) {
            item.put(key, params.get(key));
        }
        feedback.add(item);
        return result(OK, "提交成功", null);
    }

    private JsonObject policy(Map<String, String> params) {
        String type = params.get("type");
        JsonElement text = type == null ? null : policies.get(type);
        if (text == null) {
            return result(FAIL, "未找到该协议", null);
        }
        JsonObject obj = new JsonObject();
        obj.add("privContent", text);
        return result(OK, "success", obj);
    }

    /** Stores every file part of a multipart body and answers one address per file. */
    private JsonObject upload(String contentType, byte[] body) {
        Matcher boundaryMatcher = contentType == null ? null : BOUNDARY.matcher(contentType);
        if (boundaryMatcher == null || !contentType.startsWith("multipart/") || !boundaryMatcher.find()) {
            return result(FAIL, "需要 multipart 请求", null);
        }
        // ISO-8859-1 maps bytes to chars one to one, so file bytes survive the round trip.
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundaryMatcher.group(1);
        JsonArray urls = new JsonArray();
        int start = raw.indexOf(delimiter);
        while (start >= 0) {
            int partStart = start + delimiter.length();
            if (raw.startsWith("--", partStart)) {
                break;
            }
            int next = raw.indexOf("\r\n" + delimiter, partStart);
            if (next < 0) {
                break;
            }
            String part = raw.substring(partStart, next);
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd >= 0) {
                Matcher filename = FILENAME.matcher(part.substring(0, headerEnd));
                if (filename.find()) {
                    String name = (uploads.size() + 1) + "_" + filename.group(1).replaceAll("[^A-Za-z0-9._-]", "_");
                    uploads.put(name, part.substring(headerEnd + 4).getBytes(StandardCharsets.ISO_8859_1));
                    urls.add(getBaseUrl() + "uploads/" + name);
                }
            }
            start = next + 2;
        }
        if (urls.size() == 0) {
            return result(FAIL, "没有收到文件", null);
        }
        return result(OK, "上传成功", urls);
    }

    private JsonObject findUser(String username, String password) {
        JsonObject user = username == null ? null : users.get(username);
        if (user == null || password == null || !password.equals(user.get("password").getAsString())) {
            return null;
        }
        return user;
    }

    private static JsonObject result(int code, String msg, JsonElement obj) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        if (obj != null) {
            answer.add("obj", obj);
        }
        return answer;
    }

    private static void parseForm(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void sendJson(HttpExchange exchange, JsonObject answer) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
