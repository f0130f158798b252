// Stand-in for the channel's sign-in and billing server (oauth, pay, log and reyun-id hosts and the
// two payment-log partners): a small HTTP server on 127.0.0.1 that answers every URL the SDK posts
// to, computing each answer from what it is sent. Users, codes, orders and received requests are
// kept in memory. client() gives an OkHttpClient that sends every request here.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class SdkServer {

    private static SdkServer instance;

    private final HttpServer httpServer;
    private final int port;
    private final OkHttpClient client;
    private final Random random = new Random();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Boolean> orders = new HashMap<>();
    private final Map<String, List<Map<String, String>>> records = new HashMap<>();
    private long nextUid = 10001;
    private long nextOrder = 1;

    private static final class User {
        String name;
        String password;
        String uid;
        String phone;
        String authorizeCode;
        String accessToken;
        String realName;
        String idNumber;
    }

    private SdkServer() throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        httpServer.createContext("/", this::handle);
        httpServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "SdkServer");
            thread.setDaemon(true);
            return thread;
        }));
        httpServer.start();
        port = httpServer.getAddress().getPort();
        client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request original = chain.request();
                    HttpUrl local = original.url().newBuilder()
                            .scheme("http").host("127.0.0.1").port(port).build();
                    return chain.proceed(original.newBuilder()
                            .url(local)
                            .header("X-Original-Host", original.url().host())
                            .build());
                })
                .build();
    }

    /** Starts the server once and returns it. */
    public static synchronized SdkServer start() {
        if (instance == null) {
            try {
                instance = new SdkServer();
            } catch (IOException e) {
                throw new IllegalStateException("server stand-in could not start", e);
            }
        }
        return instance;
    }

    /** Starts the server and points OkHttpUtils at it. */
    public static SdkServer install() {
        SdkServer server = start();
        OkHttpUtils.initClient(server.client());
        return server;
    }

    /** An OkHttpClient that sends every request to this server, keeping path and query. */
    public OkHttpClient client() {
        return client;
    }

    public synchronized void reset() {
        users.clear();
        codes.clear();
        orders.clear();
        records.clear();
    }

    public synchronized void addUser(String name, String password, String phone) {
        User user = newUser(name, password);
        user.phone = phone;
    }

    /** The last code sent to this phone, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public synchronized void markPaid(String jhTradeNo) {
        orders.put(jhTradeNo, true);
    }

    /** The params of every request received on this path, in order. */
    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = new ArrayList<>();
        List<Map<String, String>> recorded = records.get(path);
        if (recorded != null) {
            for (Map<String, String> params : recorded) {
                list.add(new LinkedHashMap<>(params));
            }
        }
        return list;
    }

    public synchronized int count(String path) {
        List<Map<String, String>> recorded = records.get(path);
        return recorded == null ? 0 : recorded.size();
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = readParams(exchange);
            JSONObject answer;
            synchronized (this) {
                List<Map<String, String>> list = records.get(path);
                if (list == null) {
                    list = new ArrayList<>();
                    records.put(path, list);
                }
                list.add(params);
                answer = answer(path, params);
            }
            byte[] body = (answer == null ? "{\"ret\":0,\"msg\":\"not found\"}" : answer.toString())
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String body = readBody(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.contains("json")) {
            try {
                JSONObject json = new JSONObject(body);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key, String.valueOf(json.get(key)));
                }
            } catch (JSONException e) {
                params.put("body", body);
            }
        } else {
            parseForm(body, params);
        }
        return params;
    }

    private static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---- answers ----

    /** The JSON answer for a path, or null for an unknown path (404). Called holding the lock. */
    private JSONObject answer(String path, Map<String, String> p) throws JSONException {
        if (path.startsWith("/log/") || path.equals("/api/setpayment")) {
            return ok(new JSONObject());
        }
        if (path.startsWith("/api/pay/")) {
            return order(p);
        }
        switch (path) {
            case "/user/login":
                return login(p.get("user_name"), p.get("password"));
            case "/user/tokenLogin":
                return tokenLogin(p.get("user_name"), p.get("token"));
            case "/user/register":
                return register(p.get("user_name"), p.get("password"));
            case "/user/sendCode":
                return sendCode(p.get("phone"));
            case "/user/userChangePwd":
                return resetPassword(p.get("phone"), p.get("code"), p.get("password"));
            case "/user/bindTel":
                return bindPhone(p.get("uid"), p.get("phone"), p.get("code"));
            case "/user/realName":
                return realName(p.get("uid"), p.get("real_name"), p.get("id_number"));
            case "/oauth/accessToken":
                return accessToken(p.get("authorize_code"));
            case "/api/getReyunId":
                return reyunId(p.get("app_id"));
            case "/api/getpaytype":
                return payTypes();
            case "/api/checkOrder":
                return ok(Boolean.TRUE.equals(orders.get(p.get("order_sn"))) ? "1" : "0");
            default:
                return null;
        }
    }

    private JSONObject login(String name, String password) throws JSONException {
        if (isEmpty(name) || isEmpty(password)) {
            return fail("用户名或密码不能为空");
        }
        User user = users.get(name);
        if (user == null) {
            return fail("用户不存在");
        }
        if (!user.password.equals(password)) {
            return fail("密码错误");
        }
        user.authorizeCode = newAuthorizeCode();
        return ok(userContent(user));
    }

    private JSONObject tokenLogin(String name, String token) throws JSONException {
        User user = name == null ? null : users.get(name);
        if (user == null) {
            return fail("用户不存在");
        }
        if (isEmpty(token) || !token.equals(user.authorizeCode)) {
            return fail("登录已失效，请重新登录");
        }
        return ok(userContent(user));
    }

    private JSONObject register(String name, String password) throws JSONException {
        if (isEmpty(name) || isEmpty(password)) {
            return fail("用户名或密码不能为空");
        }
        if (users.containsKey(name)) {
            return fail("用户名已存在");
        }
        return ok(userContent(newUser(name, password)));
    }

    private JSONObject sendCode(String phone) throws JSONException {
        if (isEmpty(phone)) {
            return fail("手机号不能为空");
        }
        codes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return ok(new JSONObject());
    }

    private JSONObject resetPassword(String phone, String code, String password) throws JSONException {
        User user = isEmpty(phone) ? null : findUser(phone, null, null);
        if (user == null) {
            return fail("该手机号未绑定账号");
        }
        if (isEmpty(code) || !code.equals(codes.get(phone))) {
            return fail("验证码错误");
        }
        if (isEmpty(password)) {
            return fail("密码不能为空");
        }
        codes.remove(phone);
        user.password = password;
        return ok(new JSONObject().put("user_name", user.name));
    }

    private JSONObject bindPhone(String uid, String phone, String code) throws JSONException {
        User user = isEmpty(uid) ? null : findUser(null, uid, null);
        if (user == null) {
            return fail("用户不存在");
        }
        if (isEmpty(phone) || isEmpty(code) || !code.equals(codes.get(phone))) {
            return fail("验证码错误");
        }
        codes.remove(phone);
        user.phone = phone;
        return ok(new JSONObject().put("phone", phone));
    }

    private JSONObject realName(String uid, String realName, String idNumber) throws JSONException {
        User user = isEmpty(uid) ? null : findUser(null, uid, null);
        if (user == null) {
            return fail("用户不存在");
        }
        if (isEmpty(realName)) {
            return fail("请输入真实姓名");
        }
        if (idNumber == null || idNumber.length() != 18) {
            return fail("身份证号码格式错误");
        }
        user.realName = realName;
        user.idNumber = idNumber;
        return ok(new JSONObject());
    }

    private JSONObject accessToken(String authorizeCode) throws JSONException {
        User user = isEmpty(authorizeCode) ? null : findUser(null, null, authorizeCode);
        if (user == null) {
            return fail("授权码无效");
        }
        return ok(new JSONObject()
                .put("access_token", user.accessToken)
                .put("user_id", user.uid)
                .put("user_name", user.name));
    }

    private JSONObject reyunId(String appId) throws JSONException {
        if (isEmpty(appId)) {
            return fail("app_id不能为空");
        }
        return ok(new JSONObject().put("reyun_id", "reyun_" + appId));
    }

    private JSONObject payTypes() throws JSONException {
        JSONArray payInfo = new JSONArray()
                .put(new JSONObject().put("pay_type", 1).put("unite_name", "alipay"))
                .put(new JSONObject().put("pay_type", 2).put("unite_name", "wxpay"));
        return ok(new JSONObject().put("pay_info", payInfo));
    }

    private JSONObject order(Map<String, String> p) throws JSONException {
        JSONObject orderData;
        try {
            orderData = new JSONObject(p.get("order_data"));
        } catch (JSONException | NullPointerException e) {
            return fail("订单参数错误");
        }
        String token = orderData.optString("access_token");
        boolean knownToken = false;
        for (User user : users.values()) {
            if (token.equals(user.accessToken)) {
                knownToken = true;
            }
        }
        if (!knownToken) {
            return fail("用户Access Token无效，请重新登陆");
        }
        double totalFee;
        try {
            totalFee = Double.parseDouble(orderData.optString("total_fee"));
        } catch (NumberFormatException e) {
            totalFee = 0;
        }
        if (!(totalFee > 0)) {
            return fail("订单金额错误");
        }
        String jhTradeNo = "JH" + System.currentTimeMillis() + (nextOrder++);
        orders.put(jhTradeNo, false);
        String orderUrl = "https://pay.sdkhost.example/api/orderPage?jh_trade_no=" + jhTradeNo;
        return ok(new JSONObject().put("jh_trade_no", jhTradeNo).put("order", orderUrl))
                .put("jh_trade_no", jhTradeNo)
                .put("order", orderUrl);
    }

    // ---- users ----

    private User newUser(String name, String password) {
        User user = new User();
        user.name = name;
        user.password = password;
        user.uid = String.valueOf(nextUid++);
        user.authorizeCode = newAuthorizeCode();
        user.accessToken = "at" + user.uid + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        users.put(name, user);
        return user;
    }

    /** The user matching the one given key (phone, uid or authorize code), or null. */
    private User findUser(String phone, String uid, String authorizeCode) {
        for (User user : users.values()) {
            if ((phone != null && phone.equals(user.phone))
                    || (uid != null && uid.equals(user.uid))
                    || (authorizeCode != null && authorizeCode.equals(user.authorizeCode))) {
                return user;
            }
        }
        return null;
    }

    private String newAuthorizeCode() {
        while (true) {
            String code = String.valueOf(100000000L + (long) random.nextInt(900000000));
            if (findUser(null, null, code) == null) {
                return code;
            }
        }
    }

    private static JSONObject userContent(User user) throws JSONException {
        return new JSONObject()
                .put("uid", user.uid)
                .put("user_name", user.name)
                .put("authorize_code", user.authorizeCode)
                .put("status", 1);
    }

    private static JSONObject ok(Object content) throws JSONException {
        return new JSONObject().put("ret", 1).put("msg", "success").put("content", content);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("ret", 0).put("msg", msg).put("content", new JSONObject());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
