/*
 * 替身服务器（有意招商家后台的替身）的订单接口：GetOrderList、GetOrderDetail、ChangeOrderPrice、SendProduct、
 * RefundProduct、ConfirmReceivingRefund。
 * 种子在 order.json：买家表 buyers，订单表 orders（user_id 为商家，buyer_id 为买家）。
 * order_status：0 待付款，1 待发货，2 待确认，3 已完成，4 已取消（退货完成），5 退货售后；
 * deal_status：0 无退货，1 买家申请退货，2 同意退货，3 不同意退货。
 */
package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderActions {

    /** 每页订单数 */
    private static final int PAGE_SIZE = 10;

    public static void register(final ShopServer server) {
        server.seed("order.json");

        // 按订单页的状态标签分页列出商家的订单，新的在前
        server.action("GetOrderList", params -> {
            int tab = Integer.parseInt(params.get("status"));
            int page = Integer.parseInt(params.get("page"));
            List<JSONObject> rows = new ArrayList<>();
            JSONArray orders = server.table("orders");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                if (String.valueOf(order.getLong("user_id")).equals(params.get("user_id"))
                        && tabOf(order.getInt("order_status")) == tab) {
                    rows.add(order);
                }
            }
            rows.sort((a, b) -> b.optString("create_time").compareTo(a.optString("create_time")));
            JSONArray data = new JSONArray();
            for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < rows.size() && i < page * PAGE_SIZE; i++) {
                JSONObject order = rows.get(i);
                JSONObject item = new JSONObject();
                for (String key : new String[]{"order_unid", "product_image", "order_title", "order_spec",
                        "order_price", "order_remind", "deal_status", "create_time", "order_number"}) {
                    item.put(key, order.get(key));
                }
                data.put(item);
            }
            return data.length() == 0 ? ShopServer.reply(1) : ShopServer.reply(0, data);
        });

        // 订单详情，带上买家的昵称和头像（评价处显示）
        server.action("GetOrderDetail", params -> {
            JSONObject order = sellerOrder(server, params);
            if (order == null) {
                return ShopServer.reply(1);
            }
            JSONObject data = new JSONObject(order.toString());
            JSONObject buyer = server.find("buyers", "buyer_id", order.get("buyer_id"));
            data.put("user_nicename", buyer == null ? "" : buyer.getString("user_nicename"));
            data.put("user_img", buyer == null ? "" : buyer.getString("user_img"));
            return ShopServer.reply(0, data);
        });

        // 待付款订单改价：新价格不能高于订单总价，差额记为优惠
        server.action("ChangeOrderPrice", params -> {
            JSONObject order = sellerOrder(server, params);
            if (order == null || order.getInt("order_status") != 0) {
                return ShopServer.reply(1);
            }
            BigDecimal price;
            try {
                price = new BigDecimal(params.get("order_price")).setScale(2, RoundingMode.HALF_UP);
            } catch (NumberFormatException e) {
                return ShopServer.reply(3);
            }
            BigDecimal total = new BigDecimal(order.getString("order_total_fee"));
            if (price.compareTo(total) > 0) {
                return ShopServer.reply(2);
            }
            order.put("order_price", price.toPlainString());
            order.put("order_discount", total.subtract(price).toPlainString());
            return ShopServer.reply(0);
        });

        // 发货：待发货变为待确认
        server.action("SendProduct", params -> {
            JSONObject order = sellerOrder(server, params);
            if (order == null || order.getInt("order_status") != 1) {
                return ShopServer.reply(1);
            }
            order.put("order_status", 2);
            order.put("order_remind", 0);
            return ShopServer.reply(0);
        });

        // 审批退货：同意（2）转入退货售后等退回的货，不同意（3）仍待买家确认
        server.action("RefundProduct", params -> {
            JSONObject order = sellerOrder(server, params);
            String deal = params.get("deal_status");
            if (order == null || order.getInt("order_status") != 2 || order.getInt("deal_status") != 1
                    || !("2".equals(deal) || "3".equals(deal))) {
                return ShopServer.reply(1);
            }
            order.put("deal_status", Integer.parseInt(deal));
            if ("2".equals(deal)) {
                order.put("order_status", 5);
            }
            return ShopServer.reply(0);
        });

        // 收到退货：退款完成，订单取消
        server.action("ConfirmReceivingRefund", params -> {
            JSONObject order = sellerOrder(server, params);
            if (order == null || order.getInt("order_status") != 5 || order.getInt("deal_status") != 2) {
                return ShopServer.reply(1);
            }
            order.put("order_status", 4);
            return ShopServer.reply(0);
        });
    }

    /** 订单页的标签：0 未支付，1 待处理，2 处理中（含退货售后），3 已处理（已完成、已取消） */
    static int tabOf(int orderStatus) {
        switch (orderStatus) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
            case 5:
                return 2;
            default:
                return 3;
        }
    }

    /** 请求里 order_unid 指的、属于 user_id 这个商家的订单，没有则为 null */
    private static JSONObject sellerOrder(ShopServer server, Map<String, String> params) throws Exception {
        JSONObject order = server.find("orders", "order_unid", params.get("order_unid"));
        if (order == null || !String.valueOf(order.getLong("user_id")).equals(params.get("user_id"))) {
            return null;
        }
        return order;
    }
}
