/*
 * 替身服务器的账号接口：GetCode、GetCode2、Register、ForgetPwd、ChangePhone、Guestbook。
 * 用户表 users 的种子在 account.json（一个已认证的商家账号，checked 为 6）。
 */
package shopserver;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;

public class AccountActions {

    public static void register(final ShopServer server) {
        server.seed("account.json");

        // 注册用的验证码：已注册的手机不发
        server.action("GetCode", params -> {
            String phone = params.get("user_phone");
            if (server.find("users", "user_phone", phone) != null) {
                return ShopServer.reply(2);
            }
            server.sendCode(phone);
            return ShopServer.reply(0);
        });

        // 找回密码用的验证码：只发给已注册的手机
        server.action("GetCode2", params -> {
            String phone = params.get("user_phone");
            if (server.find("users", "user_phone", phone) == null) {
                return ShopServer.reply(2);
            }
            server.sendCode(phone);
            return ShopServer.reply(0);
        });

        server.action("Register", params -> {
            String phone = params.get("user_phone");
            if (server.find("users", "user_phone", phone) != null) {
                return ShopServer.reply(2);
            }
            int check = checkCode(server, phone, params.get("code"));
            if (check != 0) {
                return ShopServer.reply(check);
            }
            JSONObject user = new JSONObject();
            user.put("user_id", server.nextId("users", "user_id"));
            user.put("user_phone", phone);
            user.put("user_nicename", phone);
            user.put("user_sex", 0);
            user.put("user_type", 0);
            user.put("user_credit", "0");
            user.put("account_bdate", "");
            user.put("account_edate", "");
            user.put("user_img", "");
            user.put("checked", 0);
            setPassword(user, params.get("user_password"));
            server.table("users").put(user);
            return ShopServer.reply(0);
        });

        server.action("ForgetPwd", params -> {
            String phone = params.get("user_phone");
            JSONObject user = server.find("users", "user_phone", phone);
            if (user == null) {
                return ShopServer.reply(2);
            }
            int check = checkCode(server, phone, params.get("code"));
            if (check != 0) {
                return ShopServer.reply(check);
            }
            setPassword(user, params.get("new_pass"));
            return ShopServer.reply(0);
        });

        server.action("ChangePhone", params -> {
            String phone = params.get("user_phone");
            JSONObject user = server.find("users", "user_id", params.get("user_id"));
            if (user == null) {
                return ShopServer.reply(1);
            }
            if (server.find("users", "user_phone", phone) != null) {
                return ShopServer.reply(2);
            }
            int check = checkCode(server, phone, params.get("code"));
            if (check != 0) {
                return ShopServer.reply(check);
            }
            user.put("user_phone", phone);
            return ShopServer.reply(0);
        });

        // 意见反馈与举报
        server.action("Guestbook", params -> {
            if (server.find("users", "user_id", params.get("user_id")) == null) {
                return ShopServer.reply(1);
            }
            JSONObject message = new JSONObject();
            message.put("user_id", Long.parseLong(params.get("user_id")));
            message.put("user_msg", params.get("user_msg"));
            server.table("guestbook").put(message);
            return ShopServer.reply(0);
        });
    }

    /** 0 通过；3 没有获取验证码；4 验证码错误；5 已过期 */
    static int checkCode(ShopServer server, String phone, String code) {
        String sent = server.code(phone);
        if (sent == null) {
            return 3;
        }
        if (!sent.equals(code)) {
            return 4;
        }
        if (server.codeExpired(phone)) {
            return 5;
        }
        server.clearCode(phone);
        return 0;
    }

    /** 明文密码用来登录校验，user_pass 是它的 MD5 */
    static void setPassword(JSONObject user, String password) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        user.put("password", password);
        user.put("user_pass", hex.toString());
    }
}
