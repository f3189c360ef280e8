/*
 * 有意招商家后台替身服务器的用户接口：Login、CheckUpdate、GetCustomers、ChangeUserInformation、ChangePwd。
 * 商家账号在 users 表（account.json）；user.json 里是向商家发消息的顾客（customers 表）和应用的发布版本（versions 表）。
 */
package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserActions {

    /** 登录时回给应用的用户字段 */
    private static final String[] USER_FIELDS = {"user_id", "user_phone", "user_nicename", "user_sex", "user_pass",
            "user_type", "user_credit", "account_bdate", "account_edate", "user_img"};

    public static void register(final ShopServer server) {
        server.seed("user.json");

        // 0 成功并回用户资料；1 账号不存在；2 密码错误
        server.action("Login", params -> {
            JSONObject user = server.find("users", "user_phone", params.get("user_phone"));
            if (user == null) {
                return ShopServer.reply(1);
            }
            if (!user.getString("password").equals(params.get("user_password"))) {
                return ShopServer.reply(2);
            }
            return ShopServer.reply(0, new JSONObject(user, USER_FIELDS));
        });

        // 最新发布的版本号和下载地址
        server.action("CheckUpdate", params -> {
            JSONObject latest = null;
            JSONArray versions = server.table("versions");
            for (int i = 0; i < versions.length(); i++) {
                if (latest == null || versions.getJSONObject(i).getInt("version") > latest.getInt("version")) {
                    latest = versions.getJSONObject(i);
                }
            }
            return new JSONObject().put("code", 0).put("version", latest.getInt("version"))
                    .put("data", server.getHost() + latest.getString("path")).toString();
        });

        // user_ids：逗号分隔的用户 id（聊天对象和商家自己），回各人的昵称、手机和头像
        server.action("GetCustomers", params -> {
            if (server.find("users", "user_id", params.get("user_id")) == null) {
                return ShopServer.reply(1);
            }
            JSONArray data = new JSONArray();
            for (String id : params.get("user_ids").split(",")) {
                JSONObject user = server.find("customers", "user_id", id.trim());
                if (user == null) {
                    user = server.find("users", "user_id", id.trim());
                }
                if (user != null) {
                    data.put(new JSONObject(user, new String[] {"user_id", "user_nicename", "user_phone", "user_img"}));
                }
            }
            return ShopServer.reply(0, data);
        });

        // 改昵称、头像（Base64）或性别：0 成功；1 与原来相同，没有改动；2 用户不存在
        server.action("ChangeUserInformation", params -> {
            JSONObject user = server.find("users", "user_id", params.get("user_id"));
            if (user == null) {
                return ShopServer.reply(2);
            }
            boolean changed = false;
            if (params.containsKey("user_nicename") && !params.get("user_nicename").equals(user.getString("user_nicename"))) {
                user.put("user_nicename", params.get("user_nicename"));
                changed = true;
            }
            if (params.containsKey("user_img")) {
                user.put("user_img", server.saveImage(params.get("user_img")));
                changed = true;
            }
            if (params.containsKey("user_sex") && Integer.parseInt(params.get("user_sex")) != user.getInt("user_sex")) {
                user.put("user_sex", Integer.parseInt(params.get("user_sex")));
                changed = true;
            }
            return ShopServer.reply(changed ? 0 : 1);
        });

        // 0 成功；1 用户不存在；2 原密码不对
        server.action("ChangePwd", params -> {
            JSONObject user = server.find("users", "user_id", params.get("user_id"));
            if (user == null) {
                return ShopServer.reply(1);
            }
            if (!user.getString("password").equals(params.get("old_pass"))) {
                return ShopServer.reply(2);
            }
            AccountActions.setPassword(user, params.get("new_pass"));
            return ShopServer.reply(0);
        });
    }
}
