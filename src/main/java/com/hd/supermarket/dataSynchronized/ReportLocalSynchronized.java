/*
 * Builds stock report rows from the locally stored orders of one order type, either as a summary
 * grouped by goods or as a detail list with one row per item. Both public methods load entities
 * through StockOrderLocalSynchronized.queryEntities and add pending orders with mergePending. They
 * parse each payload as a JSON order header and read its item array through findItems.
 * summaryOrders folds items into per-goods rows with addAmount, while detailOrders copies header
 * and item fields into flat rows. pageList then sets the total count and grand totals on the
 * shared Pages object and returns only the current page, converted to the caller's DTO class.
 */
package com.hd.supermarket.dataSynchronized;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.model.StockOrderLocalEntity;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 本地单据的报表聚合（明细/汇总）
 *
 */
public class ReportLocalSynchronized {

    private static Logger logger = LoggerFactory.getLogger(ReportLocalSynchronized.class);

    /** 表头中明细数组字段名（按优先级尝试） */
    private static final String[] ITEM_KEYS = new String[]{
            "materialPurchaseDetails", "purchaseReservationDetails",
            "stockLossDetails", "stockInventoryDetails",
            "stockAllocationDetails", "packSplitDetails", "orderItems"};

    /**
     * 本地单据汇总（按商品聚合）
     *
     * @param pages          分页对象
     * @param orderType      单据类型
     * @param clazz          汇总DTO类
     * @param typeObj        业务类型描述
     */
    public static <T> List<T> summaryOrders(Pages<?> pages, int orderType, Class<T> clazz, Object typeObj) {

        // Pending orders are merged before the empty check, so a type with no saved orders can
        // still report pending ones.
        List<StockOrderLocalEntity> orders =
                mergePending(StockOrderLocalSynchronized.queryEntities(pages, orderType), orderType);
        List<JSONObject> rows = new ArrayList<>();
        // With nothing to report, the total count is zeroed and Pages.amount is left as it was,
        // because pageList is not called.
        if (Utils.isEmpty(orders)) {
            pages.setTotalCount(0);
            return new ArrayList<>();
        }

        try {
            // LinkedHashMap keeps groups in the order their first item was met, which fixes the
            // row order and so what each page holds.
            Map<String, JSONObject> agg = new LinkedHashMap<>();
            for (StockOrderLocalEntity oe : orders) {
                // A null header or one without items is skipped, but a parse exception ends the
                // whole aggregation through the catch below.
                JSONObject header = JSON.parseObject(oe.getPayload());
                if (header == null) {
                    continue;
                }
                JSONArray items = findItems(header);
                if (items == null) {
                    continue;
                }
                for (int i = 0; i < items.size(); i++) {
                    JSONObject it = items.getJSONObject(i);
                    if (it == null) {
                        continue;
                    }
                    // The group key is the goods id plus the name, falling back to inGoodsId when
                    // goodsId is absent. For example, id 101 with name Milk gives 101_Milk, and
                    // with both ids missing String.valueOf yields null_Milk.
                    String goodsId = String.valueOf(it.get("goodsId") != null ? it.get("goodsId") : it.get("inGoodsId"));
                    String key = goodsId + "_" + (it.getString("goodsName") == null ? "" : it.getString("goodsName"));
                    JSONObject row = agg.get(key);
                    // Descriptive fields, shopName and status come from the first item seen for a
                    // key; later items only add to the sums.
                    if (row == null) {
                        row = new JSONObject();
                        row.put("goodsId", it.get("goodsId") != null ? it.get("goodsId") : it.get("inGoodsId"));
                        row.put("shopName", header.getString("shopName"));
                        if (orderType == 7 || orderType == 8) {
                            row.put("inShopName", header.getString("inShopName"));
                            row.put("outShopName", header.getString("outShopName"));
                            row.put("inGoodsId", it.get("inGoodsId"));
                            row.put("outGoodsId", it.get("outGoodsId"));
                        }
                        row.put("barcode", it.getString("barcode"));
                        row.put("goodsName", it.getString("goodsName"));
                        row.put("unit", it.getString("unit"));
                        row.put("standard", it.getString("standard"));
                        row.put("type", typeObj);
                        row.put("status", header.getIntValue("status"));
                        // Every summed field is seeded with zero because addAmount reads the
                        // current value before adding; an unseeded key would read as null.
                        row.put("totalCount", BigDecimal.ZERO);
                        row.put("totalAmount", BigDecimal.ZERO);
                        row.put("costAmount", BigDecimal.ZERO);
                        row.put("giveCount", BigDecimal.ZERO);
                        row.put("giveAmount", BigDecimal.ZERO);
                        row.put("effectiveCount", BigDecimal.ZERO);
                        row.put("effectiveAmount", BigDecimal.ZERO);
                        agg.put(key, row);
                    }
                    addAmount(row, "totalCount", it.getBigDecimal("totalCount"));
                    addAmount(row, "totalAmount", it.getBigDecimal("totalAmount"));
                    // An explicit costAmount wins. Otherwise cost is costPrice times totalCount,
                    // e.g. 2.5 × 4 = 10, and it is zero if either is missing.
                    BigDecimal cost = it.getBigDecimal("costAmount");
                    if (cost == null) {
                        BigDecimal cp = it.getBigDecimal("costPrice");
                        BigDecimal tc = it.getBigDecimal("totalCount");
                        cost = (cp != null && tc != null) ? cp.multiply(tc) : BigDecimal.ZERO;
                    }
                    addAmount(row, "costAmount", cost);
                    addAmount(row, "giveCount", it.getBigDecimal("giveCount"));
                    addAmount(row, "giveAmount", it.getBigDecimal("giveAmount"));
                    addAmount(row, "effectiveCount", it.getBigDecimal("effectiveCount"));
                    addAmount(row, "effectiveAmount", it.getBigDecimal("effectiveAmount"));
                }
            }
            // Reached only when every order was read; an exception above leaves rows empty, so the
            // report shows no rows and a zero total.
            rows.addAll(agg.values());
        } catch (Exception e) {
            logger.error("本地报表聚合失败", e);
        }
        return pageList(pages, rows, clazz);
    }

    /**
     * 本地单据明细（按商品展开，平铺明细行）
     */
    public static <T> List<T> detailOrders(Pages<?> pages, int orderType, Class<T> clazz, Object typeObj) {
        List<StockOrderLocalEntity> orders =
                mergePending(StockOrderLocalSynchronized.queryEntities(pages, orderType), orderType);
        List<JSONObject> rows = new ArrayList<>();
        if (Utils.isEmpty(orders)) {
            pages.setTotalCount(0);
            return new ArrayList<>();
        }
        // Unlike the summary, rows are appended as each item is read, so an exception keeps the
        // rows already built and the report is partial rather than empty.
        try {
            for (StockOrderLocalEntity oe : orders) {
                JSONObject header = JSON.parseObject(oe.getPayload());
                if (header == null) {
                    continue;
                }
                JSONArray items = findItems(header);
                if (items == null) {
                    continue;
                }
                for (int i = 0; i < items.size(); i++) {
                    JSONObject it = items.getJSONObject(i);
                    if (it == null) {
                        continue;
                    }
                    JSONObject row = new JSONObject();
                    // There is no grouping here, so two lines of the same goods stay separate
                    // rows, each carrying its order's waterCode.
                    row.put("goodsId", it.get("goodsId") != null ? it.get("goodsId") : it.get("inGoodsId"));
                    row.put("waterCode", header.getString("waterCode"));
                    row.put("shopName", header.getString("shopName"));
                    if (orderType == 7 || orderType == 8) {
                        row.put("inShopName", header.getString("inShopName"));
                        row.put("outShopName", header.getString("outShopName"));
                        row.put("inGoodsId", it.get("inGoodsId"));
                        row.put("outGoodsId", it.get("outGoodsId"));
                    }
                    row.put("type", typeObj);
                    row.put("status", header.getIntValue("status"));
                    // A header without purchaseTime uses createTime instead.
                    String purchaseTime = header.getString("purchaseTime");
                    if (purchaseTime == null) {
                        purchaseTime = header.getString("createTime");
                    }
                    row.put("purchaseTime", purchaseTime);
                    row.put("reviewTime", header.getString("reviewTime"));
                    row.put("purchaseEmployeeName", header.getString("purchaseEmployeeName"));
                    row.put("reviewEmployeeName", header.getString("reviewEmployeeName"));
                    row.put("handleEmployeeName", header.getString("handleEmployeeName"));
                    row.put("companyName", header.getString("companyName"));
                    row.put("remark", header.getString("remark"));
                    row.put("barcode", it.getString("barcode"));
                    row.put("goodsName", it.getString("goodsName"));
                    row.put("unit", it.getString("unit"));
                    row.put("standard", it.getString("standard"));
                    // Item numbers are copied as found and may stay null; pageList counts null as
                    // zero in the grand totals.
                    row.put("totalCount", it.getBigDecimal("totalCount"));
                    row.put("totalAmount", it.getBigDecimal("totalAmount"));
                    row.put("costPrice", it.getBigDecimal("costPrice"));
                    row.put("costAmount", it.getBigDecimal("costAmount"));
                    row.put("giveCount", it.getBigDecimal("giveCount"));
                    row.put("giveAmount", it.getBigDecimal("giveAmount"));
                    row.put("effectiveCount", it.getBigDecimal("effectiveCount"));
                    row.put("effectiveAmount", it.getBigDecimal("effectiveAmount"));
                    row.put("produceDate", it.getString("produceDate"));
                    row.put("expireDate", it.getString("expireDate"));
                    row.put("shelfLife", it.getInteger("shelfLife"));
                    rows.add(row);
                }
            }
        } catch (Exception e) {
            logger.error("本地报表明细解析失败", e);
        }
        return pageList(pages, rows, clazz);
    }

    /**
     * Returns the first non-empty array among ITEM_KEYS, or null when all are absent or empty;
     * callers then skip the order.
     */
    private static JSONArray findItems(JSONObject header) {
        for (String key : ITEM_KEYS) {
            JSONArray array = header.getJSONArray(key);
            if (array != null && !array.isEmpty()) {
                return array;
            }
        }
        return null;
    }

    /**
     * Appends pending orders of the type whose waterCode is not already in the list, changing the
     * list in place. A pending order with an empty waterCode never matches, so it is always
     * appended. Its payload is the GoodsOrderDto serialized to JSON, so its field names must match
     * the header keys the report methods read.
     */
    private static List<StockOrderLocalEntity> mergePending(List<StockOrderLocalEntity> orders, int orderType) {

        try {
            List<GoodsOrderDto> pendings = PendingStockOrderService.searchLocalByType(orderType);
            if (Utils.isEmpty(pendings)) {
                return orders;
            }
            for (GoodsOrderDto p : pendings) {
                boolean dup = false;
                for (StockOrderLocalEntity oe : orders) {
                    if (Utils.isNotEmpty(oe.getWaterCode())
                            && Utils.isNotEmpty(p.getWaterCode())
                            && oe.getWaterCode().equals(p.getWaterCode())) {
                        dup = true;
                        break;
                    }
                }
                if (!dup) {
                    StockOrderLocalEntity e = new StockOrderLocalEntity();
                    e.setPayload(JSONObject.toJSONString(p));
                    e.setWaterCode(p.getWaterCode());
                    orders.add(e);
                }
            }
        } catch (Exception e) {
            logger.error("合并本地待传单据到报表失败", e);
        }
        return orders;
    }

    /**
     * Adds val to the BigDecimal already stored under key; a null val is ignored, and the key must
     * already hold a number.
     */
    private static void addAmount(JSONObject row, String key, BigDecimal val) {
        if (val == null) {
            return;
        }
        row.put(key, row.getBigDecimal(key).add(val));
    }

    /**
     * Sets the total count to all rows and stores grand totals over all rows, not only the page,
     * in Pages.amount as a clazz instance. It then returns the slice for the current page.
     */
    private static <T> List<T> pageList(Pages<?> pages, List<JSONObject> rows, Class<T> clazz) {
        List<T> result = new ArrayList<>();
        pages.setTotalCount(rows.size());
        try {
            BigDecimal sumCount = BigDecimal.ZERO;
            BigDecimal sumAmount = BigDecimal.ZERO;
            BigDecimal sumCost = BigDecimal.ZERO;
            for (JSONObject r : rows) {
                sumCount = sumCount.add(r.getBigDecimal("totalCount") == null ? BigDecimal.ZERO : r.getBigDecimal("totalCount"));
                sumAmount = sumAmount.add(r.getBigDecimal("totalAmount") == null ? BigDecimal.ZERO : r.getBigDecimal("totalAmount"));
                sumCost = sumCost.add(r.getBigDecimal("costAmount") == null ? BigDecimal.ZERO : r.getBigDecimal("costAmount"));
            }
            JSONObject amount = new JSONObject();
            amount.put("totalCount", sumCount);
            amount.put("totalAmount", sumAmount);
            amount.put("costAmount", sumCost);
            // The totals go through the same DTO class as the rows; if that conversion fails, the
            // amount is left unset.
            pages.setAmount(amount.toJavaObject(clazz));
        } catch (Exception ignore) {
        }

        // Pages are 1-based: curPage 3 with pageSize 20 gives start 40 and end 60, so rows 40 to
        // 59. A curPage of 0 or below makes start negative, and it is clamped to 0.
        int start = (pages.getCurPage() - 1) * pages.getPageSize();
        if (start < 0) {
            start = 0;
        }
        int end = start + pages.getPageSize();
        int idx = 0;
        for (JSONObject r : rows) {
            if (idx >= start && idx < end) {
                try {
                    // A row that fails conversion is logged at debug and dropped, so a page can
                    // hold fewer rows than pageSize while the total count still includes that row.
                    T t = r.toJavaObject(clazz);
                    if (t != null) {
                        result.add(t);
                    }
                } catch (Exception ex) {
                    logger.debug("报表行转换失败", ex);
                }
            }
            idx++;
        }
        return result;
    }
}
