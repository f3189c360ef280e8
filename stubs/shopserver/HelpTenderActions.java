/*
 * 替身服务器（有意招商家后台的替身）的委托招标接口：GetBidwtList、AddBidwt、BidwtDetail、EditBidwt、DeleteBidwt。
 * 种子在 helptender.json：委托表 bidwt（每条属于一个 user_id，btype 存类型 id，答复里给类型名称，
 * 类型名称取自招标接口 tender.json 的招标类型表 bid_types）。
 */
package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

public class HelpTenderActions {

    /** 每页条数 */
    static final int PAGE_SIZE = 10;

    public static void register(final ShopServer server) {
        server.seed("helptender.json");

        // 该商家的委托，新的在前，按页；该页没有数据时 code 1
        server.action("GetBidwtList", params -> {
            long userId = Long.parseLong(params.get("user_id"));
            int page = Integer.parseInt(params.get("page"));
            JSONArray rows = server.table("bidwt");
            JSONArray mine = new JSONArray();
            for (int i = rows.length() - 1; i >= 0; i--) {
                if (rows.getJSONObject(i).getLong("user_id") == userId) {
                    mine.put(rows.getJSONObject(i));
                }
            }
            JSONArray data = new JSONArray();
            for (int i = (page - 1) * PAGE_SIZE; i < mine.length() && i < page * PAGE_SIZE; i++) {
                JSONObject row = mine.getJSONObject(i);
                data.put(new JSONObject()
                        .put("bidwt_id", row.getLong("bidwt_id"))
                        .put("bproject", row.getString("bproject"))
                        .put("btype", typeName(server, row)));
            }
            return data.length() == 0 ? ShopServer.reply(1) : ShopServer.reply(0, data);
        });

        server.action("AddBidwt", params -> {
            JSONObject row = new JSONObject();
            row.put("bidwt_id", server.nextId("bidwt", "bidwt_id"));
            row.put("user_id", Long.parseLong(params.get("user_id")));
            fill(row, params);
            server.table("bidwt").put(row);
            return ShopServer.reply(0);
        });

        // 不存在或不是该商家的委托：code 1
        server.action("BidwtDetail", params -> {
            JSONObject row = own(server, params);
            if (row == null) {
                return ShopServer.reply(1);
            }
            JSONObject data = new JSONObject(row.toString());
            data.put("btype", typeName(server, row));
            return ShopServer.reply(0, data);
        });

        server.action("EditBidwt", params -> {
            JSONObject row = own(server, params);
            if (row == null) {
                return ShopServer.reply(1);
            }
            fill(row, params);
            return ShopServer.reply(0);
        });

        server.action("DeleteBidwt", params -> {
            JSONObject row = own(server, params);
            if (row == null) {
                return ShopServer.reply(1);
            }
            JSONArray rows = server.table("bidwt");
            for (int i = 0; i < rows.length(); i++) {
                if (rows.getJSONObject(i) == row) {
                    rows.remove(i);
                    break;
                }
            }
            return ShopServer.reply(0);
        });
    }

    /** 请求里的委托，须属于请求的商家 */
    private static JSONObject own(ShopServer server, Map<String, String> params) {
        JSONObject row = server.find("bidwt", "bidwt_id", params.get("bidwt_id"));
        if (row == null || !String.valueOf(row.optLong("user_id")).equals(params.get("user_id"))) {
            return null;
        }
        return row;
    }

    /** 表单字段；只有班组招募带工种 worktype */
    private static void fill(JSONObject row, Map<String, String> params) throws Exception {
        row.put("btype", Long.parseLong(params.get("btype")));
        row.put("bproject", params.get("bproject"));
        row.put("bbudget", params.get("bbudget"));
        row.put("baddress", params.get("baddress"));
        row.put("bname", params.get("bname"));
        row.put("bphone", params.get("bphone"));
        row.put("worktype", params.containsKey("worktype") ? params.get("worktype") : "");
    }

    private static String typeName(ShopServer server, JSONObject row) throws Exception {
        return server.find("bid_types", "bidtype_id", row.getLong("btype")).getString("bidtype_name");
    }
}
