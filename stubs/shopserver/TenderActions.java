/*
 * 替身服务器（有意招商家后台的替身）的招标接口：GetBidType、GetBidList、GetBidDetail、Collect、CollectBidList。
 * 种子在 tender.json：招标类型表 bid_types（第一项“全部”，id 0）、各类型的招标 bids、收藏表 bid_collects。
 */
package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TenderActions {

    /** 每页条数 */
    static final int PAGE_SIZE = 10;

    /** 列表每项的字段（TenderChildFragment、TenderSearchActivity、UserTenderActivity 读的） */
    private static final String[] ITEM_KEYS = {"id", "bid_name", "checked", "bid_online", "bid_contract",
            "bid_quick", "bid_project_name", "create_time"};

    public static void register(final ShopServer server) {
        server.seed("tender.json");

        server.action("GetBidType", params -> ShopServer.reply(0, server.table("bid_types")));

        // 招标列表：bidtype_id 为类型（0 或没有为全部），keyword 为搜索词，user_id 不为 0 时只列该用户收藏的
        server.action("GetBidList", params -> {
            String userId = params.getOrDefault("user_id", "0");
            List<JSONObject> rows = userId.equals("0") ? newestFirst(server.table("bids")) : collected(server, userId);
            String type = params.getOrDefault("bidtype_id", "0");
            String keyword = params.get("keyword");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject row : rows) {
                if ((type.equals("0") || type.equals(row.optString("bidtype_id")))
                        && (keyword == null || row.optString("bid_name").contains(keyword)
                        || row.optString("bid_project_name").contains(keyword))) {
                    found.add(row);
                }
            }
            return page(found, params);
        });

        server.action("CollectBidList", params -> page(collected(server, params.get("user_id")), params));

        // 详情：招标的全部字段，加上该用户是否收藏了它（collect 0/1）
        server.action("GetBidDetail", params -> {
            JSONObject bid = server.find("bids", "id", params.get("bid_id"));
            if (bid == null) {
                return ShopServer.reply(1);
            }
            JSONObject data = new JSONObject(bid.toString());
            data.put("collect", collectIndex(server, params.get("user_id"), "bid", params.get("bid_id")) < 0 ? 0 : 1);
            return ShopServer.reply(0, data);
        });

        // 收藏：没收藏的收藏，已收藏的取消
        server.action("Collect", params -> {
            String userId = params.get("user_id");
            String table = params.get("post_table");
            String postId = params.get("post_id");
            if (server.find("users", "user_id", userId) == null || !table.equals("bid")
                    || server.find("bids", "id", postId) == null) {
                return ShopServer.reply(1);
            }
            int index = collectIndex(server, userId, table, postId);
            if (index < 0) {
                server.table("bid_collects").put(new JSONObject().put("user_id", Long.parseLong(userId))
                        .put("post_table", table).put("post_id", Long.parseLong(postId)));
            } else {
                server.table("bid_collects").remove(index);
            }
            return ShopServer.reply(0);
        });
    }

    private static int collectIndex(ShopServer server, String userId, String table, String postId) throws JSONException {
        JSONArray collects = server.table("bid_collects");
        for (int i = 0; i < collects.length(); i++) {
            JSONObject collect = collects.getJSONObject(i);
            if (collect.optString("user_id").equals(userId) && collect.optString("post_table").equals(table)
                    && collect.optString("post_id").equals(postId)) {
                return i;
            }
        }
        return -1;
    }

    /** 用户收藏的招标，最近收藏的在前 */
    private static List<JSONObject> collected(ShopServer server, String userId) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray collects = server.table("bid_collects");
        for (int i = collects.length() - 1; i >= 0; i--) {
            JSONObject collect = collects.getJSONObject(i);
            if (collect.optString("user_id").equals(userId) && collect.optString("post_table").equals("bid")) {
                rows.add(server.find("bids", "id", collect.opt("post_id")));
            }
        }
        return rows;
    }

    /** 新发布的在前 */
    private static List<JSONObject> newestFirst(JSONArray bids) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < bids.length(); i++) {
            rows.add(bids.getJSONObject(i));
        }
        rows.sort((a, b) -> b.optString("create_time").compareTo(a.optString("create_time")) != 0
                ? b.optString("create_time").compareTo(a.optString("create_time"))
                : Long.compare(b.optLong("id"), a.optLong("id")));
        return rows;
    }

    /** 第 page 页（从 1 起）；这一页没有数据时 code 为 1 */
    private static String page(List<JSONObject> rows, Map<String, String> params) throws JSONException {
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < rows.size() && i < page * PAGE_SIZE; i++) {
            JSONObject item = new JSONObject();
            for (String key : ITEM_KEYS) {
                item.put(key, rows.get(i).has(key) ? rows.get(i).get(key) : JSONObject.NULL);
            }
            data.put(item);
        }
        return data.length() == 0 ? ShopServer.reply(1) : ShopServer.reply(0, data);
    }
}
