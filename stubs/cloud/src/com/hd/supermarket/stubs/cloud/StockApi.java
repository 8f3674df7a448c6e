package com.hd.supermarket.stubs.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.hd.supermarket.stubs.cloud.Json.err;
import static com.hd.supermarket.stubs.cloud.Json.items;
import static com.hd.supermarket.stubs.cloud.Json.obj;
import static com.hd.supermarket.stubs.cloud.Store.like;
import static com.hd.supermarket.stubs.cloud.Store.num;
import static com.hd.supermarket.stubs.cloud.Store.same;

/**
 * The stock server under STOCK_URL ("/stock/"): goods stock (one row per shop and goods, its id
 * being the goods id, as the till keeps it: the goods' own shop's row made with the goods, another
 * shop's when a transfer first gives it the goods), stock movements of the sales, and the stock documents
 * (saved, searched, reviewed and un-reviewed by saving with another status, deleted). Lists answer
 * {code, total, items}; a saved document answers itself.
 */
final class StockApi {

    private static final String P = "stock/";

    /**
     * The document resources, each kept in the table of its name.
     */
    static final List<String> DOCUMENTS = Arrays.asList("material-purchase", "purchase-reservation", "stock-allocation",
            "stock-inventory", "stock-loss", "pack-split", "stock-backups", "company-settlement", "company-bill");

    /**
     * The search fields a document list filters on when the request gives them.
     */
    private static final String[] DOCUMENT_FILTERS = {"id", "shopId", "merchantId", "type", "status", "waterCode", "companyId",
            "version", "inShopId", "outShopId", "purchaseWaterCode", "unionBackupsId"};

    private final Store s;

    StockApi(Store s) {
        this.s = s;
    }

    /**
     * Builds the stock rows of the goods in data.json from their "stock" counts.
     */
    static void initStock(Store s) {
        for (JSONObject c : s.table("commodities")) {
            syncStock(s, c, num(c, "stock"));
            c.remove("stock");
        }
    }

    /**
     * Creates or refreshes the stock row of the goods (keeping its count unless one is given).
     */
    static void syncStock(Store s, JSONObject c, BigDecimal count) {
        JSONObject row = s.get("goodsStock", "id", c.get("id"));
        if (row == null) {
            row = obj("id", c.get("id"), "merchantFoodId", c.get("id"), "actualId", c.get("id"), "status", 1,
                    "packageType", 0, "packageQuantity", 1, "useCount", 0, "bookingCount", 0,
                    "totalCount", count == null ? BigDecimal.ZERO : count, "remainCount", count == null ? BigDecimal.ZERO : count);
            s.table("goodsStock").add(row);
        } else if (count != null) {
            row.put("remainCount", count);
        }
        JSONObject small = s.get("classify", "id", c.get("commodityClassifyId2"));
        JSONObject big = s.get("classify", "id", c.get("commodityClassifyId1"));
        BigDecimal cost = num(c, "purchasingPrice");
        row.putAll(obj("merchantId", c.get("merchantId"), "shopId", c.get("shopId"), "goodsName", c.get("name"),
                "code", c.get("code"), "pinyin", c.get("spell"), "barcode", c.get("barCode"), "unit", c.get("packingUnit"), "standard", c.get("standard"),
                "bigCategoryId", c.get("commodityClassifyId1"), "bigCategoryName", big == null ? null : big.get("name"),
                "categoryId", c.get("commodityClassifyId2"), "categoryName", small == null ? null : small.get("name"),
                "companyId", c.get("supplierId"), "costPrice", cost, "purchasePrice", cost, "defaultPurchasePrice", cost,
                "salesPrice", num(c, "retailPrice"), "upperLimit", c.get("upperLimit"), "lowerLimit", c.get("lowerLimit"),
                "status", same(c.get("isDelete"), 0) ? 1 : 0, "updateTime", Store.ms()));
        row.put("stockAmount", num(row, "remainCount").multiply(cost));
    }

    /**
     * Sets the remaining count of the goods in its own shop (the till sends absolute counts).
     */
    static void setRemain(Store s, Object goodsId, BigDecimal count) {
        setRemain(s.get("goodsStock", "id", goodsId), count);
    }

    /**
     * Sets the remaining count of the stock row, if there is one.
     */
    private static void setRemain(JSONObject row, BigDecimal count) {
        if (row != null) {
            row.put("remainCount", count);
            row.put("stockAmount", count.multiply(num(row, "costPrice")));
            row.put("updateTime", Store.ms());
        }
    }

    void register(CloudServer.Router r) {
        r.on("GET", P + "goods-stock/search", q -> {
            List<JSONObject> rows = goodsStock(q);
            return withAmount(items(Store.page(rows, q.i("page", 1), q.i("count", 0)), rows.size()), rows);
        });
        r.on("GET", P + "goods-stock/search/barcode", q -> {
            List<JSONObject> rows = goodsStock(q).stream().filter(g -> same(g.get("barcode"), q.p("barcode"))).collect(Collectors.toList());
            return items(rows, rows.size());
        });
        r.on("GET", P + "goods-stock/search-total", q -> {
            List<JSONObject> rows = goodsStock(q);
            return obj("code", 0, "remainCount", sum(rows, "remainCount"), "stockAmount", sum(rows, "stockAmount"), "packageCount", 0);
        });
        r.on("GET", P + "goods-stock/reportSummarySearch", q -> {
            List<JSONObject> rows = goodsStock(q);
            return withAmount(items(Store.page(rows, q.i("page", 1), q.i("count", 0)), rows.size()), rows);
        });
        r.on("POST", P + "goods-stock/initGoodsStock", q -> {
            for (JSONObject g : s.table("goodsStock")) {
                if (q.p("shopId") == null || same(g.get("shopId"), q.p("shopId"))) {
                    setRemain(g, BigDecimal.ZERO);
                }
            }
            return obj("code", 0, "msg", "success");
        });
        // stock movements of the sales: recordType 1 takes the count off, 0 puts it back; a
        // movement sent again (same detailUUID) is answered as already there
        r.on("POST", P + "goods-stock-detail/batch/add", q -> {
            JSONArray out = new JSONArray();
            for (Object o : q.array()) {
                JSONObject d = (JSONObject) o;
                String uuid = d.getString("detailUUID");
                if (s.get("goodsStockDetails", "detailUUID", uuid) != null) {
                    out.add(obj("detailUUID", uuid, "code", 1, "message", "UUID已存在"));
                    continue;
                }
                JSONObject row = s.get("goodsStock", "id", d.get("goodsId"));
                if (row != null) {
                    BigDecimal count = num(d, "count");
                    setRemain(s, row.get("id"), num(row, "remainCount").add(same(d.get("recordType"), 1) ? count.negate() : count));
                }
                s.table("goodsStockDetails").add(d);
                out.add(obj("detailUUID", uuid, "code", 0, "message", "success"));
            }
            return out;
        });

        r.on("GET", P + "company-info/search", q -> {
            List<JSONObject> rows = Store.filter(s.table("companies"), q, "contactType", "status", "id");
            return items(Store.page(rows, q.i("page", 1), q.i("count", 0)), rows.size());
        });
        r.on("GET", P + "company-info/{}", q -> {
            JSONObject c = s.get("companies", "id", q.var(0));
            return c == null ? CloudServer.Reply.notFound(q.path) : c;
        });
        r.on("GET", P + "company-settlement/payment/search", q -> {
            List<JSONObject> rows = s.where("company-settlement", c -> same(c.get("purchaseWaterCode"), q.p("purchaseWaterCode")));
            return items(rows, rows.size());
        });

        r.on("POST", P + "company-settlement", q -> settle(q.body()));

        for (String res : DOCUMENTS) {
            r.on("GET", P + res + "/search", q -> {
                List<JSONObject> rows = documents(res, q);
                return withAmount(items(Store.page(rows, q.i("page", 1), q.i("count", 0)), rows.size()), rows);
            });
            r.on("GET", P + res + "/reportDetailedSearch", q -> {
                List<JSONObject> rows = details(documents(res, q));
                return withAmount(items(Store.page(rows, q.i("page", 1), q.i("count", 0)), rows.size()), rows);
            });
            r.on("GET", P + res + "/reportSummarySearch", q -> {
                List<JSONObject> rows = summary(details(documents(res, q)));
                return withAmount(items(Store.page(rows, q.i("page", 1), q.i("count", 0)), rows.size()), rows);
            });
            r.on("GET", P + res + "/{}", q -> {
                JSONObject d = s.get(res, "id", q.var(0));
                return d == null ? CloudServer.Reply.notFound(q.path) : d;
            });
            r.on("POST", P + res, q -> saveDocument(res, q.body(), null));
            r.on("PUT", P + res, q -> saveDocument(res, q.body(), q.body().get("id")));
            r.on("PUT", P + res + "/{}", q -> saveDocument(res, q.body(), q.var(0)));
            r.on("DELETE", P + res + "/{}", q -> {
                JSONObject d = s.get(res, "id", q.var(0));
                if (d == null) {
                    return err("单据不存在");
                }
                if (same(d.get("status"), 1) && !"stock-backups".equals(res)) {
                    return err("不能删除已审核单据");
                }
                s.remove(res, "id", q.var(0));
                return obj("code", 0, "msg", "删除成功");
            });
        }
    }

    // ---------------------------------------------------------------- goods stock

    private List<JSONObject> goodsStock(CloudServer.Req q) {
        List<JSONObject> rows = Store.filter(s.table("goodsStock"), q, "id", "shopId", "merchantId", "status", "bigCategoryId",
                "categoryId", "companyId", "barcode");
        List<String> ids = list(q.p("ids"));
        List<String> foodIds = list(q.p("merchantFoodIdList"));
        String word = q.p("nameOrCodeOrBarcode");
        int remain = q.i("remainOption", 0);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : rows) {
            long id = num(g, "id").longValue();
            int sign = num(g, "remainCount").signum();
            boolean ok = (ids == null || ids.contains(String.valueOf(g.get("id"))))
                    && (foodIds == null || foodIds.contains(String.valueOf(g.get("merchantFoodId"))))
                    && (q.p("moreId") == null || id > q.l("moreId", 0))
                    && (q.p("lessEqualId") == null || (id <= q.l("lessEqualId", 0) && num(g, "updateTime").longValue() > q.l("updateTime", 0)))
                    && (word == null || like(g.get("goodsName"), word) || like(g.get("barcode"), word) || like(g.get("code"), word))
                    && (remain != 1 || sign == 0) && (remain != 2 || sign != 0) && (remain != 3 || sign > 0) && (remain != 4 || sign < 0)
                    && (q.i("isLowerLimit", 0) != 1 || num(g, "remainCount").compareTo(num(g, "lowerLimit")) <= 0)
                    && (q.i("isUpperLimit", 0) != 1 || num(g, "remainCount").compareTo(num(g, "upperLimit")) >= 0);
            if (ok) {
                out.add(g);
            }
        }
        out.sort((a, b) -> num(a, "id").compareTo(num(b, "id")));
        return out;
    }

    private static List<String> list(String csv) {
        return csv == null ? null : Arrays.stream(csv.split(",")).map(String::trim).collect(Collectors.toList());
    }

    private static BigDecimal sum(List<JSONObject> rows, String key) {
        return rows.stream().map(r -> num(r, key)).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Adds "amount": the sums of the count and amount fields over all rows.
     */
    private static JSONObject withAmount(JSONObject reply, List<JSONObject> rows) {
        JSONObject amount = new JSONObject();
        for (JSONObject row : rows) {
            for (Map.Entry<String, Object> e : row.entrySet()) {
                String k = e.getKey();
                if ((k.endsWith("Count") || k.endsWith("Amount")) && e.getValue() instanceof Number) {
                    amount.put(k, num(amount, k).add(num(row, k)));
                }
            }
        }
        reply.put("amount", amount);
        return reply;
    }

    // ---------------------------------------------------------------- documents

    /**
     * The documents matching the search, newest first; a time range (beginTime/endTime) applies
     * to the document's purchase or create time.
     */
    private List<JSONObject> documents(String res, CloudServer.Req q) {
        List<JSONObject> rows = Store.filter(s.table(res), q, DOCUMENT_FILTERS).stream()
                .filter(d -> Store.between(d.containsKey("purchaseTime") ? d.get("purchaseTime") : d.get("createTime"),
                        q.p("beginTime"), q.p("endTime")))
                // isBookingCount 1: the reviewed purchase orders with goods still in transit
                .filter(d -> q.i("isBookingCount", 0) != 1 || (same(d.get("status"), 1) && array(d, "purchaseReservationDetails")
                        .stream().anyMatch(l -> num((JSONObject) l, "bookingCount").signum() > 0)))
                .collect(Collectors.toList());
        return Store.newestFirst(rows, "id");
    }

    /**
     * New (no id) or changed document. A new one sent again with the same version is the one
     * already stored. A new stock backup takes the current stock of its shop.
     */
    private Object saveDocument(String res, JSONObject doc, Object id) {
        if (id == null) {
            if (doc.getString("version") != null) {
                JSONObject same = s.get(res, "version", doc.getString("version"));
                if (same != null) {
                    return same;
                }
            }
            doc.remove("id");
            doc.putIfAbsent("waterCode", prefix(res) + Store.stamp() + (s.nextId() % 1000));
            doc.putIfAbsent("status", 0);
            doc.put("createTime", doc.getString("createTime") == null ? Store.now() : doc.getString("createTime"));
            if ("stock-backups".equals(res)) {
                List<JSONObject> lines = new ArrayList<>();
                for (JSONObject g : s.table("goodsStock")) {
                    if (same(g.get("shopId"), doc.get("shopId"))) {
                        lines.add(obj("goodsId", g.get("id"), "barcode", g.get("barcode"), "goodsName", g.get("goodsName"),
                                "costPrice", g.get("costPrice"), "count", g.get("remainCount"), "stockAmount", g.get("stockAmount")));
                    }
                }
                doc.put("stockBackupsDetails", Json.arr(lines));
                doc.put("status", 0);
            }
            s.add(res, "id", doc);
            if (same(doc.get("status"), 1)) {
                reviewed(res, doc, BigDecimal.ONE);
            }
            return doc;
        }
        JSONObject old = s.get(res, "id", id);
        if (old == null) {
            return err("单据不存在");
        }
        boolean wasReviewed = same(old.get("status"), 1);
        // status 2 un-reviews the stored document (the till sends only id, type, version and status)
        if (same(doc.get("status"), 2)) {
            old.put("status", 0);
            old.put("version", doc.get("version"));
            doc = old;
        }
        for (String keep : new String[]{"id", "waterCode", "createTime"}) {
            doc.put(keep, old.get(keep) == null ? doc.get(keep) : old.get(keep));
        }
        doc.put("updateTime", Store.now());
        s.table(res).set(s.table(res).indexOf(old), doc);
        if (wasReviewed != same(doc.get("status"), 1)) {
            reviewed(res, doc, wasReviewed ? BigDecimal.ONE.negate() : BigDecimal.ONE);
        }
        return doc;
    }

    /**
     * What a review does (sign 1) or an un-review undoes (sign -1): a goods receipt, return or
     * wholesale moves the stock of its lines and bills its company; a loss moves it by its lines'
     * signed counts (negative for a loss or use, positive for an overflow); a count sets it. A pack
     * makes its goods of its materials (each material's quantity per goods), a split the other way
     * round; a transfer takes its lines from the sending shop's stock and gives them to the
     * receiving shop's. A purchase order puts its lines in transit, and a goods receipt made from
     * one takes what it receives off that order's and the goods' in-transit counts.
     */
    private void reviewed(String res, JSONObject doc, BigDecimal sign) {
        String type = doc.getString("type");
        BigDecimal way;
        if ("material-purchase".equals(res)) {
            way = "Purchase".equals(type) || "Sales_Refund".equals(type) ? BigDecimal.ONE : BigDecimal.ONE.negate();
            if ("Purchase".equals(type)) {
                received(doc, sign);
            }
        } else if ("pack-split".equals(res)) {
            way = "stock_split".equals(type) ? BigDecimal.ONE.negate() : BigDecimal.ONE;
            for (Object o : doc.getJSONArray("packSplitDetails")) {
                JSONObject line = (JSONObject) o;
                BigDecimal count = num(line, "totalCount").multiply(way).multiply(sign);
                move(line.get("goodsId"), count);
                for (Object m : array(line, "materials")) {
                    move(((JSONObject) m).get("goodsId"), num((JSONObject) m, "quantity").multiply(count).negate());
                }
            }
            return;
        } else if ("stock-allocation".equals(res) && "Allocation".equals(type)) {
            for (Object o : doc.getJSONArray("stockAllocationDetails")) {
                JSONObject line = (JSONObject) o;
                BigDecimal count = num(line, "totalCount").multiply(sign);
                move(shopStock(doc.get("outShopId"), line.get("outGoodsId")), count.negate());
                JSONObject in = shopStock(doc.get("inShopId"), line.get("inGoodsId"));
                JSONObject goods = s.get("goodsStock", "id", line.get("inGoodsId"));
                if (in == null && goods != null) {
                    in = Store.copy(goods);
                    in.putAll(obj("shopId", doc.get("inShopId"), "useCount", 0, "bookingCount", 0, "totalCount", 0, "remainCount", 0));
                    s.table("goodsStock").add(in);
                }
                move(in, count);
            }
            return;
        } else if ("purchase-reservation".equals(res) && "Purchase".equals(type)) {
            for (Object o : doc.getJSONArray("purchaseReservationDetails")) {
                JSONObject line = (JSONObject) o;
                BigDecimal transit = sign.signum() > 0 ? num(line, "totalCount") : BigDecimal.ZERO;
                booking(line.get("goodsId"), sign.signum() > 0 ? transit : num(line, "bookingCount").negate());
                line.put("bookingCount", transit);
            }
            return;
        } else if ("stock-loss".equals(res)) {
            way = BigDecimal.ONE;
        } else if ("stock-inventory".equals(res) && sign.signum() > 0) {
            // a count sets the stock of its lines to what was counted and closes its backup
            for (Object o : doc.getJSONArray("stockInventoryDetails")) {
                setRemain(s, ((JSONObject) o).get("goodsId"), num((JSONObject) o, "count"));
            }
            JSONObject backup = s.get("stock-backups", "id", doc.get("unionBackupsId"));
            if (backup != null) {
                backup.put("status", 1);
            }
            return;
        } else {
            return;
        }
        for (Object o : doc.getJSONArray("material-purchase".equals(res) ? "materialPurchaseDetails" : "stockLossDetails")) {
            JSONObject line = (JSONObject) o;
            move(line.get("goodsId"), num(line, "totalCount").multiply(way).multiply(sign));
        }
        if ("material-purchase".equals(res) && num(doc, "companyId").signum() > 0) {
            s.remove("company-bill", "purchaseId", doc.get("id"));
            if (sign.signum() > 0) {
                s.add("company-bill", "id", obj("merchantId", doc.get("merchantId"), "shopId", doc.get("shopId"),
                        "companyId", doc.get("companyId"), "companyName", doc.get("companyName"), "purchaseId", doc.get("id"),
                        "purchaseWaterCode", doc.get("waterCode"), "type", type, "status", 1, "version", doc.get("version"),
                        "totalAmount", num(doc, "totalAmount"), "freightCharge", num(doc, "freightCharge"),
                        "otherCharge", num(doc, "otherCharge"), "amount", BigDecimal.ZERO, "freeAmount", BigDecimal.ZERO,
                        "handleEmployeeId", doc.get("handleEmployeeId"), "handleEmployeeName", doc.get("handleEmployeeName"),
                        "createTime", Store.now()));
            }
        }
    }

    /**
     * A goods receipt made from a purchase order (unionPurchaseId) receives (sign 1) or gives back
     * (sign -1) its lines' counts from what that order still has in transit.
     */
    private void received(JSONObject receipt, BigDecimal sign) {
        JSONObject order = s.get("purchase-reservation", "id", receipt.get("unionPurchaseId"));
        if (order == null || !same(order.get("status"), 1)) {
            return;
        }
        for (Object o : receipt.getJSONArray("materialPurchaseDetails")) {
            JSONObject line = (JSONObject) o;
            for (Object p : order.getJSONArray("purchaseReservationDetails")) {
                JSONObject ordered = (JSONObject) p;
                if (same(ordered.get("goodsId"), line.get("goodsId"))) {
                    BigDecimal open = sign.signum() > 0 ? num(ordered, "bookingCount")
                            : num(ordered, "totalCount").subtract(num(ordered, "bookingCount"));
                    BigDecimal by = num(line, "totalCount").min(open).max(BigDecimal.ZERO).multiply(sign);
                    ordered.put("bookingCount", num(ordered, "bookingCount").subtract(by));
                    booking(line.get("goodsId"), by.negate());
                    break;
                }
            }
        }
    }

    /**
     * The shop's stock row of the goods, or null.
     */
    private JSONObject shopStock(Object shopId, Object goodsId) {
        return s.where("goodsStock", g -> same(g.get("id"), goodsId) && same(g.get("shopId"), shopId)).stream().findFirst().orElse(null);
    }

    /**
     * Moves the remaining count of the goods in its own shop by the given count.
     */
    private void move(Object goodsId, BigDecimal by) {
        move(s.get("goodsStock", "id", goodsId), by);
    }

    /**
     * Moves the remaining count of the stock row, if there is one, by the given count.
     */
    private static void move(JSONObject row, BigDecimal by) {
        setRemain(row, num(row, "remainCount").add(by));
    }

    /**
     * Moves the in-transit count of the goods by the given count.
     */
    private void booking(Object goodsId, BigDecimal by) {
        JSONObject row = s.get("goodsStock", "id", goodsId);
        if (row != null) {
            row.put("bookingCount", num(row, "bookingCount").add(by));
            row.put("updateTime", Store.ms());
        }
    }

    private static JSONArray array(JSONObject o, String key) {
        return o.getJSONArray(key) == null ? new JSONArray() : o.getJSONArray(key);
    }

    /**
     * A settlement pays (and frees) the bills it names; sent again with the same version it is
     * the one already stored.
     */
    private Object settle(JSONObject settlement) {
        JSONObject same = s.get("company-settlement", "version", settlement.getString("version"));
        if (same != null) {
            return same;
        }
        for (Object o : settlement.getJSONArray("companySettlementDetails")) {
            JSONObject detail = (JSONObject) o;
            JSONObject bill = s.get("company-bill", "id", detail.get("billId"));
            if (bill == null) {
                return err("账单不存在");
            }
            bill.put("amount", num(bill, "amount").add(num(detail, "payAmount")));
            bill.put("freeAmount", num(bill, "freeAmount").add(num(detail, "freeAmount")));
            settlement.putIfAbsent("purchaseWaterCode", bill.get("purchaseWaterCode"));
        }
        settlement.put("waterCode", prefix("company-settlement") + Store.stamp() + (s.nextId() % 1000));
        settlement.put("createTime", Store.now());
        return s.add("company-settlement", "id", settlement);
    }

    private static String prefix(String res) {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("material-purchase", "CG");
        p.put("purchase-reservation", "DH");
        p.put("stock-allocation", "DB");
        p.put("stock-inventory", "PD");
        p.put("stock-loss", "SY");
        p.put("pack-split", "ZH");
        p.put("stock-backups", "BF");
        p.put("company-settlement", "JS");
        return p.getOrDefault(res, "DJ");
    }

    /**
     * One row per document line (the array whose name ends with "Details"), with the document's
     * own fields beside it, as the *DetailInfoDto the detail reports read.
     */
    private static List<JSONObject> details(List<JSONObject> docs) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : docs) {
            for (Map.Entry<String, Object> e : d.entrySet()) {
                if (e.getKey().endsWith("Details") && e.getValue() instanceof JSONArray) {
                    for (Object line : (JSONArray) e.getValue()) {
                        JSONObject row = new JSONObject();
                        for (Map.Entry<String, Object> h : d.entrySet()) {
                            if (!(h.getValue() instanceof JSONArray) && !(h.getValue() instanceof JSONObject)) {
                                row.put(h.getKey(), h.getValue());
                            }
                        }
                        row.putAll((JSONObject) line);
                        out.add(row);
                    }
                }
            }
        }
        return out;
    }

    /**
     * The lines added up per goods (their count and amount fields).
     */
    private static List<JSONObject> summary(List<JSONObject> lines) {
        Map<String, JSONObject> byGoods = new LinkedHashMap<>();
        for (JSONObject line : lines) {
            JSONObject sum = byGoods.get(String.valueOf(line.get("goodsId")));
            if (sum == null) {
                byGoods.put(String.valueOf(line.get("goodsId")), Store.copy(line));
                continue;
            }
            for (Map.Entry<String, Object> e : line.entrySet()) {
                String k = e.getKey();
                if ((k.endsWith("Count") || k.endsWith("Amount")) && e.getValue() instanceof Number) {
                    sum.put(k, num(sum, k).add(num(line, k)));
                }
            }
        }
        return new ArrayList<>(byGoods.values());
    }
}
