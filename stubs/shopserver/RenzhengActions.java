/*
 * 替身服务器（有意招商家后台的替身）的会员认证接口：RenzhengStep1、RenzhengStep2、RenzhengStep3、RenzhengStep4、
 * GetUserRenzheng、GetUserRenzheng3_Setting、UploadRenzhengStep4_images、Chooseback、GetSign，以及用户协议页 a=agreement。
 * 种子在 renzheng.json：会员类型与价格、省市、经营范围、种子商家的认证订单。
 *
 * 认证状态是 users 表的 checked（由各页面读 checked 的方式定出）：
 * 0 未认证 → RenzhengStep1 选企业(1)/个人(2)：生成认证订单，1 待付款；选商城(3)：不收费，直接 3
 * 1 → RenzhengStep2 线下支付：2 线下付款待到账（app 接着填资料）；1、2 → Chooseback 退回 0，删掉订单
 * 1、2、3 → RenzhengStep3 第一步资料：企业/个人到 4，商城到 5（支付宝的到账通知不在替身里，用支付宝付款的仍是 1）
 * 4 → UploadRenzhengStep4_images 证件图片；RenzhengStep4 第二步资料：5 审核中
 * 6 已认证：由后台审核，不经过 app
 */
package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class RenzhengActions {

    private static final String ALIPAY_APP_ID = "2021000000000000";

    public static void register(final ShopServer server) {
        server.seed("renzheng.json");

        server.action("RenzhengStep1", params -> {
            JSONObject user = server.find("users", "user_id", params.get("user_id"));
            JSONObject type = server.find("member_types", "user_type", params.get("user_type"));
            if (user == null || type == null || user.optInt("checked") != 0) {
                return ShopServer.reply(1);
            }
            int userType = type.getInt("user_type");
            user.put("user_type", userType);
            JSONObject data = new JSONObject();
            if (userType == 3) {
                user.put("checked", 3);
                return ShopServer.reply(0, data);
            }
            JSONObject order = new JSONObject();
            order.put("id", server.nextId("renzheng_orders", "id"));
            order.put("order_unid", String.format("RZ%06d%04d", user.getLong("user_id"), order.getLong("id")));
            order.put("user_id", user.getLong("user_id"));
            order.put("user_type", userType);
            order.put("order_price", type.getDouble("price"));
            order.put("pay_type", "");
            server.table("renzheng_orders").put(order);
            user.put("checked", 1);
            data.put("order_unid", order.getString("order_unid"));
            data.put("order_price", order.getDouble("order_price"));
            return ShopServer.reply(0, data);
        });

        server.action("GetUserRenzheng", params -> {
            JSONObject user = server.find("users", "user_id", params.get("user_id"));
            if (user == null) {
                return ShopServer.reply(1);
            }
            JSONObject data = new JSONObject();
            data.put("checked", user.optInt("checked"));
            data.put("user_type", user.optInt("user_type"));
            JSONObject order = order(server, user);
            if (order != null) {
                data.put("orderid", order.getString("order_unid"));
                data.put("pmoney", order.getDouble("order_price"));
            }
            return ShopServer.reply(0, data);
        });

        // 线下支付：登记付款方式，等后台确认到账
        server.action("RenzhengStep2", params -> {
            JSONObject user = server.find("users", "user_id", params.get("user_id"));
            JSONObject order = user == null ? null : order(server, user);
            if (order == null || !order.getString("order_unid").equals(params.get("order_unid"))) {
                return ShopServer.reply(1);
            }
            order.put("pay_type", "offline");
            if (user.optInt("checked") == 1) {
                user.put("checked", 2);
            }
            return ShopServer.reply(0);
        });

        // 修改认证类型：回到未认证，未付的订单作废
        server.action("Chooseback", params -> {
            JSONObject user = server.find("users", "user_id", params.get("user_id"));
            if (user == null || (user.optInt("checked") != 1 && user.optInt("checked") != 2)) {
                return ShopServer.reply(1);
            }
            JSONArray orders = server.table("renzheng_orders");
            for (int i = orders.length() - 1; i >= 0; i--) {
                if (orders.getJSONObject(i).getLong("user_id") == user.getLong("user_id")) {
                    orders.remove(i);
                }
            }
            user.put("checked", 0);
            user.put("user_type", 0);
            return ShopServer.reply(0);
        });

        // 支付宝 app 支付的订单串（替身不签名：支付宝替身从不收钱，也不验签）
        server.action("GetSign", params -> {
            JSONObject user = server.find("users", "user_id", params.get("user_id"));
            JSONObject order = user == null ? null : order(server, user);
            if (order == null || !order.getString("order_unid").equals(params.get("order_unid"))) {
                return ShopServer.reply(1);
            }
            JSONObject biz = new JSONObject();
            biz.put("out_trade_no", order.getString("order_unid"));
            biz.put("total_amount", String.format("%.2f", order.getDouble("order_price")));
            biz.put("subject", server.find("member_types", "user_type", order.get("user_type")).getString("name"));
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            Map<String, String> fields = new TreeMap<>();
            fields.put("app_id", ALIPAY_APP_ID);
            fields.put("method", "alipay.trade.app.pay");
            fields.put("charset", "utf-8");
            fields.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            fields.put("version", "1.0");
            fields.put("biz_content", biz.toString());
            // The fields are joined in key order as key=URL-encoded-value pairs, as in Alipay's
            // app-payment order string. Alipay's real order string also carries sign_type and
            // sign, and Alipay checks them; neither is added here.
            StringBuilder orderString = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                orderString.append(orderString.length() == 0 ? "" : "&").append(field.getKey()).append('=')
                        .append(URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
            }
            return ShopServer.reply(0, orderString.toString());
        });

        server.action("GetUserRenzheng3_Setting", params -> {
            if (server.find("users", "user_id", params.get("user_id")) == null) {
                return ShopServer.reply(1);
            }
            JSONObject data = new JSONObject();
            data.put("provinces", server.table("provinces"));
            data.put("citys", server.table("citys"));
            data.put("company_bareas", server.table("company_bareas"));
            return ShopServer.reply(0, data);
        });

        // 第一步资料：user_data 个人/联系信息，company_data 公司信息（个人会员为空）；图片存下换成地址
        server.action("RenzhengStep3", params -> {
            JSONObject user = server.find("users", "user_id", params.get("user_id"));
            int checked = user == null ? -1 : user.optInt("checked");
            int userType = user == null ? 0 : user.optInt("user_type");
            if (userType == 3 ? checked != 3 : checked < 1 || checked > 3) {
                return ShopServer.reply(1);
            }
            JSONObject userData = new JSONObject(params.get("user_data"));
            String companyText = params.get("company_data");
            JSONObject companyData = companyText == null || companyText.isEmpty() ? new JSONObject() : new JSONObject(companyText);
            String[] required = userType == 2 ? new String[]{"user_nicename", "user_sfz", "user_address", "user_email"}
                    : userType == 1 ? new String[]{"user_address", "user_email", "company_name", "company_corporation", "company_licence", "company_barea"}
                    : new String[]{"user_nicename", "user_sfz", "user_picture_zs"};
            for (String field : required) {
                if (userData.optString(field).isEmpty() && companyData.optString(field).isEmpty()) {
                    return ShopServer.reply(2);
                }
            }
            saveImages(server, userData, "user_company");
            saveImages(server, userData, "user_picture_zs");
            saveImages(server, companyData, "company_area");
            saveImages(server, companyData, "company_zj_photo");
            JSONObject record = server.find("renzheng", "user_id", user.getLong("user_id"));
            if (record == null) {
                record = new JSONObject().put("user_id", user.getLong("user_id"));
                server.table("renzheng").put(record);
            }
            record.put("user_type", userType);
            record.put("user_data", userData);
            record.put("company_data", companyData);
            record.put("images", new JSONObject());
            user.put("checked", userType == 3 ? 5 : 4);
            return ShopServer.reply(0);
        });

        // 第二步的证件图片：images_data 是 Base64 图片的 JSON 数组，按 keyword 存
        server.action("UploadRenzhengStep4_images", params -> {
            JSONObject user = server.find("users", "user_id", params.get("user_id"));
            if (user == null || user.optInt("checked") != 4) {
                return ShopServer.reply(1);
            }
            JSONObject record = server.find("renzheng", "user_id", user.getLong("user_id"));
            String keyword = params.get("keyword");
            if (record == null || keyword.startsWith("company_") && record.getJSONObject("company_data").length() == 0) {
                return ShopServer.reply(3);
            }
            String imagesText = params.get("images_data");
            JSONArray images = new JSONArray(imagesText == null || imagesText.isEmpty() ? "[]" : imagesText);
            if (images.length() == 0) {
                return ShopServer.reply(2);
            }
            JSONArray urls = new JSONArray();
            for (int i = 0; i < images.length(); i++) {
                urls.put(server.saveImage(images.getString(i)));
            }
            record.getJSONObject("images").put(keyword, urls);
            return ShopServer.reply(0);
        });

        // 第二步资料：个人的班组（user_isteam、user_taddress、team_data），企业的团队（team_data）；进入审核
        server.action("RenzhengStep4", params -> {
            JSONObject user = server.find("users", "user_id", params.get("user_id"));
            JSONObject record = user == null ? null : server.find("renzheng", "user_id", user.getLong("user_id"));
            if (record == null || user.optInt("checked") != 4) {
                return ShopServer.reply(1);
            }
            String teamText = params.get("team_data");
            JSONArray team = new JSONArray(teamText == null || teamText.isEmpty() ? "[]" : teamText);
            for (int i = 0; i < team.length(); i++) {
                saveImages(server, team.getJSONObject(i), "img");
            }
            record.put("team_data", team);
            if (params.containsKey("user_isteam")) {
                record.put("user_isteam", params.get("user_isteam"));
                record.put("user_taddress", params.get("user_taddress"));
            }
            user.put("checked", 5);
            JSONObject order = order(server, user);
            JSONObject data = new JSONObject();
            data.put("orderid", order == null ? "" : order.getString("order_unid"));
            data.put("pmoney", order == null ? 0 : order.getDouble("order_price"));
            return ShopServer.reply(0, data);
        });

        // 有意招用户协议（index.php?g=Weixin&m=Index&a=agreement，GET）
        server.action("agreement", params -> "<html><head><meta charset=\"utf-8\"><title>有意招用户协议</title></head><body>"
                + "<h1>有意招用户协议</h1>"
                + "<p>商家申请会员，须如实填写认证资料并缴纳会员费用；资料经平台审核通过后，方可成为认证会员。</p>"
                + "<p>商家对所发布的商品、招标与委托信息的真实性负责，平台有权下架违规信息。</p>"
                + "</body></html>");
    }

    /** 商家最近的认证订单 */
    private static JSONObject order(ShopServer server, JSONObject user) throws Exception {
        JSONArray orders = server.table("renzheng_orders");
        JSONObject found = null;
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getLong("user_id") == user.getLong("user_id")) {
                found = orders.getJSONObject(i);
            }
        }
        return found;
    }

    /** 逗号分隔的 Base64 图片存下，字段换成它们的地址 */
    private static void saveImages(ShopServer server, JSONObject data, String field) throws Exception {
        if (!data.has(field)) {
            return;
        }
        JSONArray urls = new JSONArray();
        for (String image : data.getString(field).split(",")) {
            if (!image.trim().isEmpty()) {
                urls.put(server.saveImage(image));
            }
        }
        data.put(field, urls);
    }
}
