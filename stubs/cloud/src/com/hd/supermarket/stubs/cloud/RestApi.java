package com.hd.supermarket.stubs.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import static com.hd.supermarket.stubs.cloud.Json.arr;
import static com.hd.supermarket.stubs.cloud.Json.data;
import static com.hd.supermarket.stubs.cloud.Json.err;
import static com.hd.supermarket.stubs.cloud.Json.obj;
import static com.hd.supermarket.stubs.cloud.Json.ok;
import static com.hd.supermarket.stubs.cloud.Json.rc;
import static com.hd.supermarket.stubs.cloud.Json.result;
import static com.hd.supermarket.stubs.cloud.Store.like;
import static com.hd.supermarket.stubs.cloud.Store.num;
import static com.hd.supermarket.stubs.cloud.Store.same;

/**
 * The App.RURL paths ("/rest/"): the data exchange, goods and categories, promotions, suppliers,
 * employees, the merchant, print templates and the order look-up. Most answer {code, result}.
 */
final class RestApi {

    private static final String P = "rest/";

    private final Store s;

    RestApi(Store s) {
        this.s = s;
    }

    void register(CloudServer.Router r) {
        // ---------------------------------------------------------------- data exchange
        r.on("GET", P + "shop/dataExchange", q -> {
            JSONObject shop = s.one("shop");
            if (!same(shop.get("id"), q.p("shopId"))) {
                return err("门店不存在");
            }
            JSONObject out = obj("code", 0, "msg", "success",
                    "shopData", shop,
                    "classifyData", arr(s.table("classify")),
                    "userData", arr(s.where("users", u -> same(u.get("shopId"), shop.get("id")))),
                    "userThronesData", arr(s.table("userThrones")),
                    "categoryPromotionData", arr(s.table("promoCategory")),
                    "memberdayPromotionData", arr(s.table("promoMemberday")),
                    "fullReductionPromotionData", arr(s.table("promoFullReduction")),
                    "foodPromotionData", arr(s.table("promoFood")),
                    "moneyCategoryData", arr(s.table("moneyCategories")),
                    "materialData", arr(s.table("materials")),
                    "printStyleTemplateEntityList", arr(s.table("printTemplates")),
                    "merchantParamsSetting", s.one("merchantParamsSetting"));
            // the payment channels set up for the shop (ShopApi), each in its own section
            for (String channel : new String[]{ShopApi.SWEEP, "leshuaPayConfig", "unionPayConfig", "devicePayConfig",
                    "suixingPayConfig", "bichengPayConfig"}) {
                out.put(channel, s.get(channel, "shopId", shop.get("id")));
            }
            return out;
        });
        r.on("GET", P + "shop/commodityExchange", q -> {
            List<JSONObject> goods = s.table("commodities").stream().filter(c -> same(c.get("shopId"), q.p("shopId")))
                    .sorted(Comparator.comparing(c -> num(c, "id"))).collect(Collectors.toList());
            return rc("totalCount", goods.size(), "commodityData", arr(Store.slice(goods, q.i("page", 0), q.i("limit", 0))));
        });

        // ---------------------------------------------------------------- goods
        r.on("GET", P + "commodity/search/package/{}/{}", q -> result(arr(s.where("commodities", c -> same(c.get("basicsId"), q.var(1))))));
        r.on("GET", P + "commodity/search/{}/{}/{}", q -> {
            boolean barcodeOnly = "1".equals(q.p("searchBarCode"));
            for (JSONObject c : live(q.var(1))) {
                if (q.var(2).equals(c.getString("barCode")) || list(c.getString("auxiliaryBarCode")).contains(q.var(2))
                        || (!barcodeOnly && q.var(2).equals(c.getString("code")))) {
                    return data(c);
                }
            }
            return obj("code", -1, "msg", "商品不存在", "data", null);
        });
        r.on("GET", P + "commodity/search/{}/{}", q -> {
            JSONObject c = s.get("commodities", "id", q.var(1));
            return c == null ? err("商品不存在") : result(c);
        });
        r.on("GET", P + "commodity/search/{}", this::searchGoods);
        r.on("POST", P + "commodity/add", q -> addGoods(q.array()));
        r.on("POST", P + "commodity/edit", q -> result(arr(editGoods(q.array()))));
        r.on("PUT", P + "commodity/updates/{}", q -> result(arr(editGoods(q.array()))));
        r.on("GET", P + "commodity/query", q -> {
            JSONObject done = s.get("commodityUuids", "uuid", q.p("uuid"));
            return done == null ? err("无记录") : result(done.get("result"));
        });
        r.on("GET", P + "commodity/autoCode/{}", q -> data(String.valueOf(nextCode())));
        r.on("POST", P + "commodity/updatePrice", q -> {
            JSONObject c = s.get("commodities", "id", q.body().get("id"));
            if (c == null) {
                return err("商品不存在");
            }
            c.put("retailPrice", num(q.body(), "retailPrice"));
            c.put("updateDate", Store.ms());
            StockApi.syncStock(s, c, null);
            return ok("success");
        });
        r.on("DELETE", P + "commodity/delete/{}/{}", q -> setDeleted(q.var(1), 2));
        r.on("DELETE", P + "commodity/clear/{}", q -> setDeleted(q.p("ids"), 1));
        r.on("PUT", P + "commodity/recover/{}", q -> setDeleted(q.p("ids"), 0));
        r.on("GET", P + "commodity/material/{}/{}", q -> {
            JSONObject c = s.get("commodities", "id", q.var(1));
            JSONArray m = c == null ? null : c.getJSONArray("materials");
            return result(m == null ? new JSONArray() : m);
        });
        r.on("GET", P + "commodity/packingUnit/{}", q -> result(arr(s.where("commodities", c -> same(c.get("basicsId"), q.var(0))))));
        r.on("GET", P + "commodity/nameQuery", q -> result(arr(s.where("commodities",
                c -> same(c.get("name"), q.p("name")) && !same(c.get("id"), q.p("id")) && same(c.get("isDelete"), 0)))));
        r.on("GET", P + "dict/search/{}/{}", q -> data(arr(s.table("units"))));

        // ---------------------------------------------------------------- categories
        r.on("POST", P + "commodityClassify", q -> {
            JSONObject c = q.body();
            if (!s.where("classify", x -> same(x.get("name"), c.get("name")) && same(x.get("parentLevel"), c.get("parentLevel"))).isEmpty()) {
                return err("分类已存在");
            }
            c.remove("id");
            return result(s.add("classify", "id", c));
        });
        r.on("PUT", P + "commodityClassify/{}", q -> {
            JSONObject c = s.get("classify", "id", q.var(0));
            if (c == null) {
                return err("分类不存在");
            }
            c.putAll(q.body());
            c.put("id", num(c, "id").longValue());
            goodsOfClassify(c.get("id")).forEach(g -> StockApi.syncStock(s, g, null));
            return result(c);
        });
        r.on("POST", P + "commodityClassify/delete/{}", q -> {
            JSONObject c = s.get("classify", "id", q.var(0));
            if (c == null) {
                return err("分类不存在");
            }
            if (!s.where("classify", x -> same(x.get("parentLevel"), c.get("id"))).isEmpty()
                    || goodsOfClassify(c.get("id")).stream().anyMatch(g -> same(g.get("isDelete"), 0))) {
                return err("该分类下存在小类或商品，不能删除");
            }
            s.remove("classify", "id", c.get("id"));
            JSONObject done = Store.copy(c);
            done.put("success", true);
            return result(done);
        });
        r.on("GET", P + "commodityClassify/search", q -> {
            for (JSONObject c : s.table("classify")) {
                if (same(c.get("name"), q.p("name")) && (q.p("bigCategoryId") == null || same(c.get("parentLevel"), q.p("bigCategoryId")))
                        && (q.p("id") == null || same(c.get("id"), q.p("id")))) {
                    return result(c);
                }
            }
            return err("分类不存在");
        });

        // ---------------------------------------------------------------- print templates
        r.on("GET", P + "printStyleTemplate", q -> data(obj("rows", arr(s.table("printTemplates")), "total", s.table("printTemplates").size())));
        r.on("POST", P + "printStyleTemplate/delete", q -> {
            s.remove("printTemplates", "id", q.body().get("id"));
            return ok("success");
        });

        // ---------------------------------------------------------------- promotions (back in the data exchange)
        promotions(r, "category", "promoCategory");
        promotions(r, "fullReduction", "promoFullReduction");
        promotions(r, "foodSales", "promoFoodSales");
        r.on("POST", P + "promotion/foodSales/stop", q -> result(arr(setStatus("promoFoodSales", ids(q.array()), 1))));
        r.on("POST", P + "promotion/foodQuantity/add", q -> {
            // the goods saved together are one promotion: they share its number (账单编号); the
            // shops it was made for are its own (more than one: a merchant's promotion)
            long promotionId = s.nextId();
            for (Object o : q.array()) {
                ((JSONObject) o).putIfAbsent("promotionId", promotionId);
                ((JSONObject) o).putIfAbsent("defaultShopIds", ((JSONObject) o).get("shopIds"));
            }
            return result(arr(savePromotions("promoFood", q.array())));
        });
        r.on("POST", P + "promotion/foodQuantity/delete/{}", q -> {
            ids(q.array()).forEach(id -> s.remove("promoFood", "id", id));
            return result(true);
        });
        r.on("POST", P + "promotion/foodQuantity/disable/{}", q -> result(arr(setStatus("promoFood", ids(q.array()), 1))));
        r.on("POST", P + "promotion/foodQuantity/enable/{}", q -> result(arr(setStatus("promoFood", ids(q.array()), 0))));
        r.on("POST", P + "promotion/memberday/add/{}/{}", q -> result(arr(savePromotions("promoMemberday", q.array()))));
        r.on("POST", P + "promotion/memberday/delete/{}", q -> {
            s.remove("promoMemberday", "id", q.var(0));
            return ok("删除成功");
        });

        // ---------------------------------------------------------------- suppliers and customers
        r.on("GET", P + "companyInfo/search", q -> obj("code", 0, "items", arr(Store.filter(s.table("companies"), q, "contactType", "shopId"))));
        r.on("POST", P + "companyInfo", q -> {
            JSONObject c = q.body();
            c.remove("id");
            c.putIfAbsent("status", 0);
            c.put("createTime", Store.ms());
            return s.add("companies", "id", c);
        });
        r.on("PUT", P + "companyInfo/{}", q -> {
            JSONObject c = s.get("companies", "id", q.var(0));
            if (c == null) {
                return err("供应商不存在");
            }
            c.putAll(q.body());
            return c;
        });
        r.on("GET", P + "companyClassify/search", q -> obj("code", 0, "items", arr(Store.filter(s.table("companyClassify"), q, "contactType"))));
        r.on("POST", P + "companyClassify", q -> {
            JSONObject c = q.body();
            for (JSONObject x : s.table("companyClassify")) {
                if (same(x.get("companyClassifyName"), c.get("companyClassifyName")) && same(x.get("contactType"), c.get("contactType"))) {
                    return obj("code", "200", "message", obj("code", "1201", "data", x));
                }
            }
            c.remove("id");
            return s.add("companyClassify", "id", c);
        });

        // ---------------------------------------------------------------- employees, merchant
        r.on("POST", P + "user/add", q -> addUser(q.body()));
        r.on("POST", P + "user/edit", q -> editUser(q.body()));
        r.on("POST", P + "user/maxCode", q -> rc("message", String.valueOf(s.table("users").stream()
                .mapToLong(u -> num(u, "code").longValue()).max().orElse(1000) + 1)));
        r.on("POST", P + "user/updatePassword", q -> {
            JSONObject u = s.get("users", "id", q.p("userId"));
            if (u == null || q.p("newPwd") == null) {
                return err("修改密码失败");
            }
            u.put("password", Store.md5(q.p("newPwd")));
            return ok("success");
        });
        r.on("POST", P + "merchant/info", q -> data(s.one("merchant")));

        // ---------------------------------------------------------------- orders, imports, web pages
        r.on("GET", P + "orderInfo/search/{}/{}", q -> {
            JSONObject o = s.get("orders", "orderCode", q.var(1));
            if (o == null || !same(o.get("shopId"), q.var(0))) {
                return err("订单不存在");
            }
            JSONObject full = Store.copy(o);
            full.put("orderItems", arr(s.where("orderItems", i -> same(i.get("orderCode"), q.var(1)))));
            full.put("paymentRecords", arr(s.where("payments", p -> same(p.get("sourceId"), q.var(1)))));
            return result(full);
        });
        r.on("POST", P + "import/**", q -> Json.unavailable("导入（云端替身不解析导入文件）"));
        r.on("GET", P + "login/**", q -> "云端网页后台不在本机（云端替身）");
        r.on("GET", P + "download/**", q -> CloudServer.Reply.notFound(q.path));
    }

    // ---------------------------------------------------------------- goods

    private static List<String> list(String csv) {
        return csv == null ? new ArrayList<>() : Arrays.stream(csv.split(",")).map(String::trim).collect(Collectors.toList());
    }

    private List<JSONObject> live(String shopId) {
        return s.where("commodities", c -> same(c.get("shopId"), shopId) && same(c.get("isDelete"), 0));
    }

    private List<JSONObject> goodsOfClassify(Object classifyId) {
        return s.where("commodities", c -> same(c.get("commodityClassifyId1"), classifyId) || same(c.get("commodityClassifyId2"), classifyId));
    }

    private long nextCode() {
        return s.table("commodities").stream().mapToLong(c -> num(c, "code").longValue()).max().orElse(10000) + 1;
    }

    /**
     * Page "start" (from 1) of "count" goods of the shop (0: all shops), by the filters sent.
     */
    private JSONObject searchGoods(CloudServer.Req q) {
        String word = q.p("assembly");
        List<JSONObject> rows = Store.filter(s.table("commodities"), q, "isDelete", "commodityClassifyId1", "commodityClassifyId2",
                "status", "supplierId", "commodityNature").stream()
                .filter(c -> "0".equals(q.var(0)) || same(c.get("shopId"), q.var(0)))
                .filter(c -> like(c.get("name"), word) || like(c.get("barCode"), word) || like(c.get("spell"), word) || like(c.get("code"), word))
                .sorted(Comparator.comparing(c -> num(c, "id")))
                .collect(Collectors.toList());
        return obj("code", 0, "msg", "success", "totalCount", rows.size(),
                "result", arr(Store.page(rows, q.i("start", 1), q.i("count", 20))));
    }

    /**
     * New goods get an id (also their merchantCommodityId), a code when they have none, the shop,
     * and a stock row with their opening inventory. The result is kept under the uuid of the first.
     */
    private JSONObject addGoods(JSONArray goods) {
        JSONObject shop = s.one("shop");
        for (Object o : goods) {
            JSONObject c = (JSONObject) o;
            if (c.getString("barCode") != null && !c.getString("barCode").isEmpty()
                    && live(shop.getString("id")).stream().anyMatch(x -> c.getString("barCode").equals(x.getString("barCode")))) {
                return err("条码【" + c.getString("barCode") + "】已存在");
            }
        }
        List<JSONObject> saved = new ArrayList<>();
        for (Object o : goods) {
            JSONObject c = (JSONObject) o;
            c.remove("id");
            if (num(c, "code").signum() <= 0) {
                c.put("code", nextCode());
            }
            if (num(c, "shopId").signum() <= 0) {
                c.put("shopId", shop.get("id"));
            }
            c.put("merchantId", shop.get("merchantId"));
            c.putIfAbsent("status", 0);
            c.put("isDelete", 0);
            c.put("createDate", Store.ms());
            c.put("updateDate", Store.ms());
            s.add("commodities", "id", c);
            c.put("merchantCommodityId", c.get("id"));
            StockApi.syncStock(s, c, num(c, "openingInventory"));
            saved.add(c);
        }
        if (!goods.isEmpty() && ((JSONObject) goods.get(0)).getString("uuid") != null) {
            s.table("commodityUuids").add(obj("uuid", ((JSONObject) goods.get(0)).getString("uuid"), "result", arr(saved)));
        }
        return result(arr(saved));
    }

    /**
     * Edits goods by id (their update date moves on, so the goods sync hands them out again).
     */
    private List<JSONObject> editGoods(JSONArray goods) {
        List<JSONObject> saved = new ArrayList<>();
        for (Object o : goods) {
            JSONObject edit = (JSONObject) o;
            JSONObject c = s.get("commodities", "id", edit.get("id"));
            if (c == null) {
                continue;
            }
            for (String keep : new String[]{"id", "merchantId", "shopId", "merchantCommodityId", "createDate", "isDelete"}) {
                edit.remove(keep);
            }
            c.putAll(edit);
            c.put("updateDate", Store.ms());
            StockApi.syncStock(s, c, null);
            saved.add(c);
        }
        if (!goods.isEmpty() && ((JSONObject) goods.get(0)).getString("uuid") != null) {
            s.table("commodityUuids").add(obj("uuid", ((JSONObject) goods.get(0)).getString("uuid"), "result", arr(saved)));
        }
        return saved;
    }

    private JSONObject setDeleted(String ids, int isDelete) {
        for (String id : list(ids)) {
            for (JSONObject c : s.where("commodities", x -> same(x.get("merchantCommodityId"), id) || same(x.get("id"), id))) {
                c.put("isDelete", isDelete);
                c.put("updateDate", Store.ms());
                StockApi.syncStock(s, c, null);
            }
        }
        return ok("success");
    }

    // ---------------------------------------------------------------- promotions

    /**
     * "add" saves the promotions sent (new ones get an id), "delete" removes those whose id is sent.
     */
    private void promotions(CloudServer.Router r, String name, String table) {
        r.on("POST", P + "promotion/" + name + "/add", q -> result(arr(savePromotions(table, q.array()))));
        r.on("POST", P + "promotion/" + name + "/delete", q -> {
            ids(q.array()).forEach(id -> s.remove(table, "id", id));
            return result(true);
        });
    }

    private List<JSONObject> savePromotions(String table, JSONArray list) {
        List<JSONObject> saved = new ArrayList<>();
        for (Object o : list) {
            JSONObject p = (JSONObject) o;
            JSONObject old = s.get(table, "id", p.get("id"));
            if (old != null) {
                old.putAll(p);
                saved.add(old);
            } else {
                p.putIfAbsent("isDeleted", 0);
                p.putIfAbsent("status", 0);
                p.put("createTime", Store.ms());
                saved.add(s.add(table, "id", p));
            }
        }
        return saved;
    }

    /**
     * The ids of an array of ids or of entities.
     */
    private static List<Object> ids(JSONArray array) {
        List<Object> ids = new ArrayList<>();
        for (Object o : array) {
            ids.add(o instanceof JSONObject ? ((JSONObject) o).get("id") : o);
        }
        return ids;
    }

    private List<JSONObject> setStatus(String table, List<Object> ids, int status) {
        List<JSONObject> changed = new ArrayList<>();
        for (Object id : ids) {
            JSONObject p = s.get(table, "id", id);
            if (p != null) {
                p.put("status", status);
                changed.add(p);
            }
        }
        return changed;
    }

    // ---------------------------------------------------------------- employees

    private JSONObject addUser(JSONObject u) {
        String clash = clash(u, null);
        if (clash != null) {
            return err(clash);
        }
        JSONObject thrones = u.getJSONObject("userThronesEntity");
        u.remove("userThronesEntity");
        u.remove("id");
        u.put("password", Store.md5(u.getString("password") == null ? "" : u.getString("password")));
        u.putIfAbsent("merchantId", s.one("merchant").get("id"));
        u.putIfAbsent("status", 0);
        u.putIfAbsent("deleted", 0);
        u.putIfAbsent("versionType", 29);
        u.put("createTime", Store.ms());
        s.add("users", "id", u);
        JSONObject t = thrones == null ? new JSONObject() : thrones;
        t.remove("id");
        t.put("userId", u.get("id"));
        s.add("userThrones", "id", t);
        JSONObject reply = Store.copy(u);
        reply.put("userThronesEntity", t);
        return ok(reply);
    }

    /**
     * Answers as plain text: "success", "codeexist" or "mobileexist".
     */
    private String editUser(JSONObject edit) {
        JSONObject u = s.get("users", "id", edit.get("id"));
        if (u == null) {
            return "员工不存在";
        }
        String clash = clash(edit, u);
        if (clash != null) {
            return clash;
        }
        JSONObject thrones = edit.getJSONObject("userThronesEntity");
        edit.remove("userThronesEntity");
        edit.remove("password");
        u.putAll(edit);
        if (thrones != null) {
            JSONObject old = s.get("userThrones", "userId", u.get("id"));
            thrones.put("userId", u.get("id"));
            if (old != null) {
                thrones.put("id", old.get("id"));
                old.putAll(thrones);
            } else {
                thrones.remove("id");
                s.add("userThrones", "id", thrones);
            }
        }
        return "success";
    }

    private String clash(JSONObject u, JSONObject self) {
        for (JSONObject x : s.table("users")) {
            if (x == self) {
                continue;
            }
            if (u.getString("code") != null && u.getString("code").equals(x.getString("code"))) {
                return "codeexist";
            }
            if (u.getString("mobile") != null && !u.getString("mobile").isEmpty() && u.getString("mobile").equals(x.getString("mobile"))) {
                return "mobileexist";
            }
        }
        return null;
    }
}
