/*
 * 替身服务器（有意招商家后台的替身）的商品接口：GetProductRemind、GetProductSet2、GetProductList、
 * GetProductDetail、AddProduct、EditProduct、SetProductStatus、DeteleProduct。
 * 种子在 goods.json：商品单位与标签（product_units、product_biaoqian），种子商家在各状态下的商品（products）。
 * 商品的状态：product_review 0 待审核、1 已通过；product_status 0 未上架、1 已上架。
 * 轮播图 product_images 的第一张是封面；上传的 Base64 图片存进服务器，记下它的地址。
 */
package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class GoodsActions {

    /** 商品列表每页条数 */
    static final int PAGE_SIZE = 10;

    public static void register(final ShopServer server) {
        server.seed("goods.json");

        // 商品页顶部的提示：库存不足的商品
        server.action("GetProductRemind", params -> {
            int count = 0;
            JSONArray products = server.table("products");
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                if (isOwner(product, params) && product.getLong("product_number") <= 1) {
                    count++;
                }
            }
            return ShopServer.reply(0, count == 0 ? "" : "您有" + count + "件商品库存不足，请及时补货");
        });

        // 发布、编辑商品可选的单位和标签；编辑时选中商品自己的
        server.action("GetProductSet2", params -> {
            JSONObject product = product(server, params);
            JSONObject data = new JSONObject();
            data.put("unit", options(server.table("product_units"), product == null ? null : product.getString("product_unit")));
            data.put("biaoqian", options(server.table("product_biaoqian"), product == null ? null : product.getString("product_biaoqian")));
            return ShopServer.reply(0, data);
        });

        // status：1 待审核，2 待上架，3 已上架；新的在前，分页
        server.action("GetProductList", params -> {
            int status = Integer.parseInt(params.get("status"));
            int page = Integer.parseInt(params.get("page"));
            JSONArray products = server.table("products");
            JSONArray list = new JSONArray();
            for (int i = products.length() - 1; i >= 0; i--) {
                JSONObject product = products.getJSONObject(i);
                if (isOwner(product, params) && state(product) == status) {
                    list.put(product);
                }
            }
            JSONArray data = new JSONArray();
            for (int i = (page - 1) * PAGE_SIZE; i < list.length() && i < page * PAGE_SIZE; i++) {
                JSONObject product = list.getJSONObject(i);
                JSONObject item = new JSONObject();
                item.put("product_id", product.getLong("product_id"));
                item.put("product_brand", product.getString("product_brand"));
                item.put("product_title", product.getString("product_title"));
                item.put("product_price", lowestPrice(product.getJSONArray("product_specs")));
                item.put("product_unit", product.getString("product_unit"));
                JSONArray images = product.getJSONArray("product_images");
                item.put("product_image", images.length() == 0 ? "" : url(server, images.getJSONObject(0).getString("image")));
                item.put("product_count", product.getLong("product_count"));
                item.put("product_browse", product.getLong("product_browse"));
                item.put("create_time", product.getString("create_time"));
                item.put("product_review", product.getInt("product_review"));
                data.put(item);
            }
            if (data.length() == 0) {
                return ShopServer.reply(1);
            }
            return ShopServer.reply(0, data);
        });

        server.action("GetProductDetail", params -> {
            JSONObject product = product(server, params);
            if (product == null) {
                return ShopServer.reply(1);
            }
            JSONObject data = new JSONObject(product.toString());
            data.put("product_images", withUrls(server, product.getJSONArray("product_images")));
            data.put("product_info_images", withUrls(server, product.getJSONArray("product_info_images")));
            return ShopServer.reply(0, data);
        });

        // 新发布的商品待平台审核
        server.action("AddProduct", params -> {
            JSONObject product = new JSONObject();
            product.put("product_id", server.nextId("products", "product_id"));
            product.put("user_id", Long.parseLong(params.get("user_id")));
            product.put("product_specs", new JSONArray());
            product.put("product_images", new JSONArray());
            product.put("product_info_images", new JSONArray());
            server.table("products").put(product);
            JSONArray sentSpecs = new JSONArray(params.get("product_specs"));
            for (int i = 0; i < sentSpecs.length(); i++) {
                JSONObject sent = sentSpecs.getJSONObject(i);
                product.getJSONArray("product_specs").put(new JSONObject()
                        .put("spec_id", nextId(server, "spec_id", null))
                        .put("spec_title", sent.getString("spec_title"))
                        .put("spec_price", sent.getString("spec_price")));
            }
            for (String key : new String[]{"product_images", "product_info_images"}) {
                JSONArray sent = new JSONArray(params.get(key));
                for (int i = 0; i < sent.length(); i++) {
                    product.getJSONArray(key).put(newImage(server, sent.getString(i), null));
                }
            }
            setFields(product, params);
            product.put("product_review", 0);
            product.put("product_status", 0);
            product.put("product_count", 0);
            product.put("product_browse", 0);
            product.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return ShopServer.reply(0);
        });

        // 规格按 spec_flag（1 新增，2 修改，3 删除）；轮播图按 image_flag（1 原图设为封面，2 新图设为封面，
        // 3 新图，4 删除原图）；商品图片按 3、4。图片删光了回 3
        server.action("EditProduct", params -> {
            JSONObject product = product(server, params);
            if (product == null) {
                return ShopServer.reply(1);
            }
            JSONArray banners = reviseImages(server, product.getJSONArray("product_images"),
                    new JSONArray(params.get("product_images")), new JSONArray());
            JSONArray pictures = reviseImages(server, product.getJSONArray("product_info_images"),
                    new JSONArray(params.get("product_info_images")), banners);
            if (banners.length() == 0 || pictures.length() == 0) {
                return ShopServer.reply(3);
            }
            JSONArray specs = product.getJSONArray("product_specs");
            JSONArray sentSpecs = new JSONArray(params.get("product_specs"));
            for (int i = 0; i < sentSpecs.length(); i++) {
                JSONObject sent = sentSpecs.getJSONObject(i);
                int flag = sent.getInt("spec_flag");
                if (flag == 1) {
                    specs.put(new JSONObject()
                            .put("spec_id", nextId(server, "spec_id", null))
                            .put("spec_title", sent.getString("spec_title"))
                            .put("spec_price", sent.getString("spec_price")));
                    continue;
                }
                int index = indexOf(specs, "spec_id", sent.getLong("spec_id"));
                if (index < 0) {
                    continue;
                }
                if (flag == 2) {
                    specs.getJSONObject(index).put("spec_title", sent.getString("spec_title"))
                            .put("spec_price", sent.getString("spec_price"));
                } else if (flag == 3) {
                    specs.remove(index);
                }
            }
            product.put("product_images", banners);
            product.put("product_info_images", pictures);
            setFields(product, params);
            return ShopServer.reply(0);
        });

        // 上架、下架：只对审核通过的商品
        server.action("SetProductStatus", params -> {
            JSONObject product = product(server, params);
            if (product == null || product.getInt("product_review") != 1) {
                return ShopServer.reply(1);
            }
            product.put("product_status", 1 - product.getInt("product_status"));
            return ShopServer.reply(0);
        });

        server.action("DeteleProduct", params -> {
            JSONObject product = product(server, params);
            if (product == null) {
                return ShopServer.reply(1);
            }
            JSONArray products = server.table("products");
            products.remove(indexOf(products, "product_id", product.getLong("product_id")));
            return ShopServer.reply(0);
        });
    }

    /** 1 待审核，2 待上架，3 已上架 */
    static int state(JSONObject product) throws JSONException {
        if (product.getInt("product_review") == 0) {
            return 1;
        }
        return product.getInt("product_status") == 0 ? 2 : 3;
    }

    private static boolean isOwner(JSONObject product, Map<String, String> params) throws JSONException {
        return String.valueOf(product.getLong("user_id")).equals(params.get("user_id"));
    }

    /** 请求的 product_id 指的、属于该商家的商品 */
    private static JSONObject product(ShopServer server, Map<String, String> params) throws JSONException {
        String id = params.get("product_id");
        if (id == null || id.isEmpty()) {
            return null;
        }
        JSONObject product = server.find("products", "product_id", id);
        return product != null && isOwner(product, params) ? product : null;
    }

    private static void setFields(JSONObject product, Map<String, String> params) throws JSONException {
        for (String key : new String[]{"product_title", "product_brand", "product_unit", "product_info",
                "product_province", "product_city", "product_biaoqian"}) {
            product.put(key, params.get(key));
        }
        product.put("product_number", Long.parseLong(params.get("product_number")));
        product.put("product_refund", Integer.parseInt(params.get("product_refund")));
        product.put("product_pick", Integer.parseInt(params.get("product_pick")));
    }

    /** 单位或标签的选项，selected 为 1 的是默认选中的；chosen 不为空时选中它 */
    private static JSONArray options(JSONArray table, String chosen) throws JSONException {
        JSONArray options = new JSONArray();
        for (int i = 0; i < table.length(); i++) {
            JSONObject option = table.getJSONObject(i);
            int selected = chosen == null ? option.getInt("selected") : (chosen.equals(option.getString("name")) ? 1 : 0);
            options.put(new JSONObject().put("name", option.getString("name")).put("selected", selected));
        }
        return options;
    }

    private static String lowestPrice(JSONArray specs) throws JSONException {
        BigDecimal lowest = null;
        for (int i = 0; i < specs.length(); i++) {
            BigDecimal price = new BigDecimal(specs.getJSONObject(i).getString("spec_price"));
            if (lowest == null || price.compareTo(lowest) < 0) {
                lowest = price;
            }
        }
        return lowest == null ? "" : lowest.toPlainString();
    }

    /** 种子里的图片地址相对于服务器 */
    private static String url(ShopServer server, String image) {
        return image.startsWith("/") ? server.getHost() + image : image;
    }

    private static JSONArray withUrls(ShopServer server, JSONArray images) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < images.length(); i++) {
            JSONObject image = images.getJSONObject(i);
            list.put(new JSONObject().put("id", image.getLong("id")).put("image", url(server, image.getString("image"))));
        }
        return list;
    }

    /** 存下新图片；pending 是还没进商品的图片列表，编号时一并算上 */
    private static JSONObject newImage(ShopServer server, String base64, JSONArray pending) throws JSONException {
        return new JSONObject().put("id", nextId(server, "id", pending)).put("image", server.saveImage(base64));
    }

    /** 按改动改出新的图片列表（不动原列表）；pending 同 newImage */
    private static JSONArray reviseImages(ShopServer server, JSONArray images, JSONArray revisions, JSONArray pending)
            throws JSONException {
        JSONArray list = new JSONArray(images.toString());
        for (int i = 0; i < revisions.length(); i++) {
            JSONObject revision = revisions.getJSONObject(i);
            int flag = revision.getInt("image_flag");
            if (flag == 2 || flag == 3) {
                JSONArray known = new JSONArray(list.toString());
                for (int j = 0; j < pending.length(); j++) {
                    known.put(pending.get(j));
                }
                JSONObject image = newImage(server, revision.getString("image"), known);
                if (flag == 2) {
                    insertFirst(list, image);
                } else {
                    list.put(image);
                }
                continue;
            }
            int index = indexOf(list, "id", revision.getLong("id"));
            if (index < 0) {
                continue;
            }
            JSONObject image = (JSONObject) list.remove(index);
            if (flag == 1) {
                insertFirst(list, image);
            }
        }
        return list;
    }

    private static void insertFirst(JSONArray list, JSONObject item) throws JSONException {
        JSONArray rest = new JSONArray(list.toString());
        while (list.length() > 0) {
            list.remove(0);
        }
        list.put(item);
        for (int i = 0; i < rest.length(); i++) {
            list.put(rest.getJSONObject(i));
        }
    }

    private static int indexOf(JSONArray list, String key, long value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getLong(key) == value) {
                return i;
            }
        }
        return -1;
    }

    /** 所有商品的规格（key 为 spec_id）或图片（key 为 id）与 pending 里的下一个编号 */
    private static long nextId(ShopServer server, String key, JSONArray pending) throws JSONException {
        long max = 0;
        JSONArray products = server.table("products");
        String[] lists = key.equals("spec_id") ? new String[]{"product_specs"}
                : new String[]{"product_images", "product_info_images"};
        for (int i = 0; i < products.length(); i++) {
            for (String name : lists) {
                JSONArray items = products.getJSONObject(i).getJSONArray(name);
                for (int j = 0; j < items.length(); j++) {
                    max = Math.max(max, items.getJSONObject(j).getLong(key));
                }
            }
        }
        for (int i = 0; pending != null && i < pending.length(); i++) {
            max = Math.max(max, pending.getJSONObject(i).getLong(key));
        }
        return max + 1;
    }
}
