/*
 * 有意招商家后台（index.php?g=App&m=Dealerv3&a=<action>）的替身服务器。
 * 真正的后台拿不到，这里用 JDK 的 HttpServer 做一个能工作的小替身：数据在内存里，启动时从 stubs/shopserver
 * 下的种子文件载入，按 ApiUtil.encryptParams 的规则校验 timestamp 和 sig，按各页面解析的字段回 JSON。
 * 短信网关是设备：验证码写进日志并记下来校验。
 * 启动：测试和 AppStart 里 ShopServer.start(0) 后把系统属性 unizao.host 指向它。
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopServer {

    /** 一个接口：收到表单参数，返回 JSON 文本 */
    public interface Action {
        String handle(Map<String, String> params) throws Exception;
    }

    private static final String SALT = "SIG_SALT_PLACEHOLDER";

    private final HttpServer mHttpServer;
    private final String mHost;
    private final Map<String, Action> mActions = new HashMap<>();
    private final List<String> mSeeds = new ArrayList<>();
    private final Map<String, byte[]> mUploads = new HashMap<>();
    private final Map<String, String> mCodes = new HashMap<>();
    private final Map<String, Long> mCodeTimes = new HashMap<>();
    private JSONObject mData = new JSONObject();

    public ShopServer(int port) throws IOException {
        mHttpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHost = "http://127.0.0.1:" + mHttpServer.getAddress().getPort();
        mHttpServer.createContext("/", this::serve);
        AccountActions.register(this);
        RenzhengActions.register(this);
        UserActions.register(this);
        OrderActions.register(this);
        TenderActions.register(this);
        HelpTenderActions.register(this);
        GoodsActions.register(this);
    }

    /** 在 port（0 为任一空闲端口）上启动 */
    public static ShopServer start(int port) throws IOException {
        ShopServer server = new ShopServer(port);
        server.mHttpServer.start();
        return server;
    }

    public String getHost() {
        return mHost;
    }

    public void stop() {
        mHttpServer.stop(0);
    }

    /** 注册一个接口 */
    public void action(String name, Action action) {
        mActions.put(name, action);
    }

    /** 载入一个种子文件（stubs/shopserver 下的 JSON 对象），其各键成为数据表 */
    public synchronized void seed(String name) {
        if (!mSeeds.contains(name)) {
            mSeeds.add(name);
        }
        try (InputStream in = ShopServer.class.getResourceAsStream(name)) {
            JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray names = seed.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                mData.put(names.getString(i), seed.get(names.getString(i)));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("种子文件 " + name, e);
        }
    }

    /** 数据回到种子文件的样子 */
    public synchronized void reset() {
        mData = new JSONObject();
        mUploads.clear();
        mCodes.clear();
        for (String name : new ArrayList<>(mSeeds)) {
            seed(name);
        }
    }

    public synchronized JSONArray table(String name) {
        return mData.optJSONArray(name);
    }

    /** 在表里找 key 等于 value 的一行 */
    public synchronized JSONObject find(String table, String key, Object value) {
        JSONArray rows = table(table);
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && String.valueOf(value).equals(row.opt(key) == null ? null : String.valueOf(row.opt(key)))) {
                return row;
            }
        }
        return null;
    }

    /** 表里下一个 id */
    public synchronized long nextId(String table, String key) {
        long max = 0;
        JSONArray rows = table(table);
        for (int i = 0; rows != null && i < rows.length(); i++) {
            max = Math.max(max, rows.optJSONObject(i).optLong(key));
        }
        return max + 1;
    }

    /** 存下 Base64 的图片，返回它的地址 */
    public synchronized String saveImage(String base64) {
        String name = (mUploads.size() + 1) + ".jpg";
        mUploads.put(name, Base64.getMimeDecoder().decode(base64.trim()));
        return mHost + "/upload/" + name;
    }

    public synchronized byte[] upload(String url) {
        return mUploads.get(url.substring(url.lastIndexOf('/') + 1));
    }

    /** 短信网关：把验证码写进日志并记下 */
    public synchronized String sendCode(String phone) {
        String code = String.valueOf(100000 + (int) (Math.random() * 900000));
        mCodes.put(phone, code);
        mCodeTimes.put(phone, System.currentTimeMillis());
        System.out.println("[SMS] " + phone + " 验证码 " + code);
        return code;
    }

    /** 发给该手机的最后一个验证码，没有则为 null */
    public synchronized String code(String phone) {
        return mCodes.get(phone);
    }

    /** 验证码 15 分钟内有效 */
    public synchronized boolean codeExpired(String phone) {
        return System.currentTimeMillis() - mCodeTimes.get(phone) > 15 * 60 * 1000;
    }

    public synchronized void clearCode(String phone) {
        mCodes.remove(phone);
    }

    public static String reply(int code) {
        return "{\"code\":" + code + "}";
    }

    public static String reply(int code, Object data) {
        try {
            return new JSONObject().put("code", code).put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 与 ApiUtil.encryptParams 相同的签名 */
    static String sign(Map<String, String> params) {
        List<String> keyValues = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!entry.getKey().equals("sig")) {
                keyValues.add(entry.getKey() + "=" + entry.getValue());
            }
        }
        String[] sorted = keyValues.toArray(new String[0]);
        Arrays.sort(sorted);
        String text = String.join("&", sorted) + "&" + SALT;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return into;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return into;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/upload/")) {
                byte[] image = upload(path);
                send(exchange, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image);
                return;
            }
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery(), new HashMap<>());
            Action action = mActions.get(query.get("a"));
            if (action == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "no such action".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = new HashMap<>();
            if ("POST".equals(exchange.getRequestMethod())) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                exchange.getRequestBody().transferTo(body);
                parse(body.toString(StandardCharsets.UTF_8), params);
                if (!sign(params).equals(params.get("sig")) || !params.containsKey("timestamp")) {
                    send(exchange, 403, "application/json; charset=utf-8", reply(-1).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            String answer;
            synchronized (this) {
                answer = action.handle(params);
            }
            String type = answer.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
            send(exchange, 200, type, answer.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
