/*
 * Keeps a local database table filled with the header row of each server-side stock document and
 * answers document list queries from it when the server cannot be used. The sync path runs
 * syncAll, then one paged fetch loop per document family, then upsert, which hashes the row and
 * either skips it or writes it through fillEntity; a one-element int array is shared so every loop
 * can add to the change count. The read path starts at searchOrderList, which uses the remote
 * supplier when online and writes each returned row back into the table, or else calls
 * searchLocalMerged. searchLocalMerged joins the filtered, summed and memory-paged result of
 * searchLocal with pending local orders that pass matchPendingFilter. Every read method calls
 * ensureTable first, so the table and its indexes exist before any query runs.
 */
package com.hd.supermarket.dataSynchronized;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.config.ApplicationContextProvider;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.mapper.SQLMapper;
import com.hd.supermarket.mapper.StockOrderLocalMapper;
import com.hd.supermarket.model.StockOrderLocalEntity;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.MaterialPurchaseDto;
import com.hd.supermarket.model.dto.PurchaseReservationDto;
import com.hd.supermarket.model.dto.StockAllocationDto;
import com.hd.supermarket.model.dto.StockInventoryDto;
import com.hd.supermarket.model.dto.StockLossDto;
import com.hd.supermarket.model.type.MaterialPurchaseType;
import com.hd.supermarket.model.type.PurchaseReservationType;
import com.hd.supermarket.model.type.StockAllocationType;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.MD5;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tk.mybatis.mapper.entity.Example;

/**
 * 本地单据镜像同步器。
 *
 * 把各类单据（报价/要货采购/销售调拨/报损/盘点/拆分组合）的主表列表数据同步到本地镜像表
 * stock_order_local，并提供从本地表查询的方法。
 *
 * 设计要点：
 *  1. 仅同步列表/查询接口返回的单据"一行主表"字段，不同步明细。
 *  2. 存整行 DTO 的 JSON payload，主字段另存独立列用于筛选。
 *  3. 幂等：(order_type, cloud_id) 唯一键 + dataHash 比对，未变更跳过。
 *  4. 分页：curPage 从 0 起步，按 server 返回数量满页再翻页，页数上限 200。
 *  5. 断网静默：同步跳过，查询回退本地。
 *  6. 建表用 IF NOT EXISTS，老版本升级无缝。
 */
public class StockOrderLocalSynchronized {

    /**
     * Shared by every static method here; all sync and query failures are logged through it
     * instead of being thrown to callers.
     */
    private static Logger logger = LoggerFactory.getLogger(StockOrderLocalSynchronized.class);

    /**
     * Table name used in the DDL strings and in the existence check; the extra query index
     * statement in ensureTable spells the name out on its own and must be kept in step with this.
     */
    private static final String TABLE_NAME = "stock_order_local";

    /**
     * Amounts and counts are TEXT columns holding BigDecimal plain strings, and times are TEXT in
     * yyyy-MM-dd HH:mm:ss form, so range filters on time columns compare strings.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + "  id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "  order_type INTEGER,"
            + "  cloud_id INTEGER,"
            + "  water_code TEXT,"
            + "  shop_id INTEGER,"
            + "  status INTEGER,"
            + "  company_id INTEGER,"
            + "  company_name TEXT,"
            + "  handle_employee_id INTEGER,"
            + "  handle_employee_name TEXT,"
            + "  purchase_employee_id INTEGER,"
            + "  purchase_employee_name TEXT,"
            + "  review_employee_id INTEGER,"
            + "  review_employee_name TEXT,"
            + "  total_amount TEXT,"
            + "  total_count TEXT,"
            + "  purchase_time TEXT,"
            + "  review_time TEXT,"
            + "  remark TEXT,"
            + "  payload TEXT,"
            + "  data_hash TEXT,"
            + "  sync_time TEXT"
            + ")";

    /**
     * This unique pair is what lets upsert find at most one row per cloud document; a duplicate
     * insert fails at the index and upsert's catch turns it into false.
     */
    private static final String CREATE_INDEX_SQL =
            "CREATE UNIQUE INDEX IF NOT EXISTS idx_sol_type_cloud ON " + TABLE_NAME + "(order_type, cloud_id)";

    /** 最近N条快速同步的条数上限 */
    public static final int RECOVER_SYNC_LIMIT = 100;

    /**
     * Looked up from the application context on every call instead of being cached, so it works
     * from static code that runs outside bean wiring.
     */
    private static StockOrderLocalMapper getMapper() {
        return ApplicationContextProvider.getBean(StockOrderLocalMapper.class);
    }

    /** 确保建表（幂等：IF NOT EXISTS，老版本无缝升级） */
    public static void ensureTable() {
        try {
            // checkSqlExist reports whether the table is present; a null or zero result is treated
            // as absent.
            SQLMapper sqlMapper = ApplicationContextProvider.getBean(SQLMapper.class);
            Integer exist = sqlMapper.checkSqlExist(TABLE_NAME);
            if (exist == null || exist == 0) {
                // Runs only when the table is missing, so an existing table keeps its columns and
                // rows.
                sqlMapper.excSql(CREATE_TABLE_SQL);
                logger.info("本地单据表 " + TABLE_NAME + " 已创建");
            }
            // Index statements run every time, outside the existence check, so a table created
            // before an index was added still gets it; IF NOT EXISTS makes repeats harmless.
            sqlMapper.excSql(CREATE_INDEX_SQL);
            // Covers the usual local list filter (shop, type) and the purchase-time sort used by
            // queryEntities and searchLocal.
            sqlMapper.excSql("CREATE INDEX IF NOT EXISTS \"stock_order_local_query_index\" ON \"stock_order_local\" (\"shop_id\" ASC, \"order_type\" ASC, \"purchase_time\" ASC)");
        } catch (Exception e) {
            // Failures are only logged; callers go on and their own query or insert fails and is
            // caught there.
            logger.error("创建本地单据表失败", e);
        }
    }

    /**
     * 全量兜底同步（不限条数、翻到底）。
     */
    public static void syncAll() {
        // Integer.MAX_VALUE makes pageSizeOf return 200 and maxPagesOf return its cap of 200, so
        // at most 40,000 rows are read per document type.
        syncAll(Integer.MAX_VALUE);
    }

    /**
     * 最近N条快速同步：每类只翻最多 RECOVER_SYNC_LIMIT 条就停。
     */
    public static void syncRecent() {
        // With a limit of 100, each type fetches one page of 100 rows.
        syncAll(RECOVER_SYNC_LIMIT);
    }

    /**
     * 同步：翻 6 类单据的主表，全部写入（或更新）本地。
     * 限量 limit：每类单据最多同步的条数（按服务端默认排序）；
     *           limit=Integer.MAX_VALUE 走全量分页（兜底）。
     *
     * 断网时静默跳过，本地数据保持不变。
     */
    public static void syncAll(int limit) {
        // Checked before ensureTable, so while offline the table is not even created.
        if (!NetworkState.isOnline()) {
            logger.info("断网保护：暂停单据同步");
            return;
        }
        long start = System.currentTimeMillis();
        try {
            ensureTable();
            // One-element array used as a mutable counter that every sync method increments when
            // upsert reports a real insert or update.
            int[] change = {0};
            // 1. 报价单：采购/销售
            syncPurchaseReservation(change, limit);
            // 2. 要货&采购 与 销售&调拨
            syncMaterialPurchase(change, limit);
            // 3. 申请/调拨
            syncStockAllocation(change, limit);
            // 4. 报损单
            syncStockLoss(change, limit);
            // 5. 盘点单
            syncStockInventory(change, limit);
            // 6. 拆分/组合
            syncPackSplit(change, limit);

            // The count covers only rows that were inserted or changed; rows with an unchanged
            // hash are not counted.
            logger.info("单据本地同步完成：更新 {} 条，耗时 {}ms", change[0], System.currentTimeMillis() - start);
        } catch (Exception e) {
            logger.error("单据本地同步失败", e);
        }
    }

    /** 单页最大条数（夹紧 200） */
    private static int pageSizeOf(int limit) {
        // Clamps to 1..200; for example limit 0 gives a page size of 1, limit 100 gives 100, and
        // any limit of 200 or more gives 200.
        return Math.min(200, Math.max(1, limit));
    }

    /** 按总量 limit 反推页数上限（兜底 200 页） */
    private static int maxPagesOf(int limit) {
        int pageSize = pageSizeOf(limit);
        // Ceiling division done in long so limit = Integer.MAX_VALUE cannot overflow; limit 250
        // gives page size 200 and (250+199)/200 = 2 pages, so up to 400 rows can be fetched for
        // that limit.
        return (int) Math.min(((long) limit + pageSize - 1) / pageSize, 200);
    }

    // ==================== 1. 报价单：采购/销售 ====================
    private static void syncPurchaseReservation(int[] change, int limit) {
        // Every family re-checks the network on entry, so a connection lost during syncAll skips
        // the families that follow.
        if (!NetworkState.isOnline()) return;
        int pageSize = pageSizeOf(limit);
        for (PurchaseReservationType type : new PurchaseReservationType[]{PurchaseReservationType.Purchase, PurchaseReservationType.Sales}) {
            // Maps the family-specific enum to the StockType id stored in order_type, keeping
            // purchase and sales quotes apart under the same cloud ids.
            int orderType = StockType.getStockType(type).getId();
            // Page numbers are passed starting from 0; the loop bound is recomputed each pass but
            // depends only on limit.
            for (int pageNo = 0; pageNo < maxPagesOf(limit); pageNo++) {
                Pages<Object> pages = new Pages<>();
                pages.setCurPage(pageNo);
                pages.setPageSize(pageSize);
                List<PurchaseReservationDto> list = PurchaseReservationSynchronized.findPurchaseReservation(pages, type);
                // An empty or null page ends this type's loop.
                if (Utils.isEmpty(list)) break;
                for (PurchaseReservationDto dto : list) {
                    if (upsert(dto, orderType)) change[0]++;
                }
                // A short page is treated as the last one, saving one request that would come back
                // empty.
                if (list.size() < pageSize) break;
            }
        }
    }

    // ==================== 2. 要货&采购 / 销售&调拨 ====================
    private static void syncMaterialPurchase(int[] change, int limit) {
        if (!NetworkState.isOnline()) return;
        int pageSize = pageSizeOf(limit);
        // Four types are read in turn, each with its own page loop and its own order_type id.
        for (MaterialPurchaseType type : new MaterialPurchaseType[]{
                MaterialPurchaseType.Purchase,
                MaterialPurchaseType.Purchase_Refund,
                MaterialPurchaseType.Sales,
                MaterialPurchaseType.Sales_Refund}) {
            int orderType = StockType.getStockType(type).getId();
            for (int pageNo = 0; pageNo < maxPagesOf(limit); pageNo++) {
                Pages<Object> pages = new Pages<>();
                pages.setCurPage(pageNo);
                pages.setPageSize(pageSize);
                // Each returned DTO is written with the order_type of the type that was requested.
                List<MaterialPurchaseDto> list = MaterialPurchaseSynchronized.findMateriaPurchase(pages, type);
                if (Utils.isEmpty(list)) break;
                for (MaterialPurchaseDto dto : list) {
                    if (upsert(dto, orderType)) change[0]++;
                }
                // Same end rule as the other loops: stop after a page shorter than pageSize.
                if (list.size() < pageSize) break;
            }
        }
    }

    // ==================== 3. 申请/调拨 ====================
    private static void syncStockAllocation(int[] change, int limit) {
        if (!NetworkState.isOnline()) return;
        int pageSize = pageSizeOf(limit);
        // Application and allocation documents share one fetch method but get separate order_type
        // ids.
        for (StockAllocationType type : new StockAllocationType[]{
                StockAllocationType.Application,
                StockAllocationType.Allocation}) {
            int orderType = StockType.getStockType(type).getId();
            for (int pageNo = 0; pageNo < maxPagesOf(limit); pageNo++) {
                Pages<Object> pages = new Pages<>();
                pages.setCurPage(pageNo);
                pages.setPageSize(pageSize);
                List<StockAllocationDto> list = StockSynchronized.findStockAllocation(pages, type);
                if (Utils.isEmpty(list)) break;
                for (StockAllocationDto dto : list) {
                    if (upsert(dto, orderType)) change[0]++;
                }
                if (list.size() < pageSize) break;
            }
        }
    }

    // ==================== 4. 报损单 ====================
    private static void syncStockLoss(int[] change, int limit) {
        if (!NetworkState.isOnline()) return;
        // Loss documents have one type, so there is a single page loop with a fixed order_type.
        int orderType = StockType.stock_loss_loss.getId();
        int pageSize = pageSizeOf(limit);
        for (int pageNo = 0; pageNo < maxPagesOf(limit); pageNo++) {
            Pages<Object> pages = new Pages<>();
            pages.setCurPage(pageNo);
            pages.setPageSize(pageSize);
            // The fetch takes no type argument; all returned rows are stored as the loss type.
            List<StockLossDto> list = StockLossSynchronized.findStockLoss(pages);
            if (Utils.isEmpty(list)) break;
            for (StockLossDto dto : list) {
                if (upsert(dto, orderType)) change[0]++;
            }
            if (list.size() < pageSize) break;
        }
    }

    // ==================== 5. 盘点单 ====================
    private static void syncStockInventory(int[] change, int limit) {
        if (!NetworkState.isOnline()) return;
        // Inventory documents also use a single page loop with one fixed order_type.
        int orderType = StockType.stock_inventory.getId();
        int pageSize = pageSizeOf(limit);
        for (int pageNo = 0; pageNo < maxPagesOf(limit); pageNo++) {
            Pages<Object> pages = new Pages<>();
            pages.setCurPage(pageNo);
            pages.setPageSize(pageSize);
            List<StockInventoryDto> list = StockInventorySynchronized.findStockInventory(pages);
            if (Utils.isEmpty(list)) break;
            for (StockInventoryDto dto : list) {
                if (upsert(dto, orderType)) change[0]++;
            }
            if (list.size() < pageSize) break;
        }
    }

    // ==================== 6. 拆分/组合 ====================
    private static void syncPackSplit(int[] change, int limit) {
        if (!NetworkState.isOnline()) return;
        int pageSize = pageSizeOf(limit);
        // Pack and split rows are already StockType values, so their ids are used directly without
        // mapping.
        for (StockType type : new StockType[]{StockType.stock_pack, StockType.stock_split}) {
            int orderType = type.getId();
            for (int pageNo = 0; pageNo < maxPagesOf(limit); pageNo++) {
                Pages<Object> pages = new Pages<>();
                pages.setCurPage(pageNo);
                pages.setPageSize(pageSize);
                // The current user's shop and the StockType are put into the query parameters,
                // which become the query string below.
                pages.putParam("shopId", ConfigProperties.getUserShop().getId());
                pages.putParam("type", type);
                // Builds the query string from every entry in the parameter map, joined as
                // key=value with '&'; each value is rendered with toString.
                String url = App.Server.STOCK_URL + "pack-split/search?" + pages.getParams().keySet().stream()
                        .map(k -> String.format("%s=%s", k, pages.getParams().get(k).toString()))
                        .collect(Collectors.joining("&"));
                try {
                    String resultJson = HttpRequestUtils.doGet(url);
                    if (Utils.isEmpty(resultJson)) break;
                    JSONObject result = JSON.parseObject(resultJson);
                    // A reply is used only when its code field is 0; anything else ends this
                    // type's loop.
                    if (result == null || result.getIntValue("code") != 0) break;
                    // The rows come from the items array and are kept as JSONObject, so upsert
                    // stores them without converting a DTO.
                    List<JSONObject> items = result.getJSONArray("items").toJavaList(JSONObject.class);
                    if (Utils.isEmpty(items)) break;
                    for (JSONObject item : items) {
                        if (upsert(item, orderType)) change[0]++;
                    }
                    // As in the other loops, a short page ends paging for this type.
                    if (items.size() < pageSize) break;
                } catch (Exception e) {
                    logger.error("同步组合/拆分单失败 type=" + type, e);
                    // Any request or parse error stops only the current type; the loop then goes
                    // on to the next type.
                    break;
                }
            }
        }
    }

    // ==================== 通用 upsert ====================

    /** 从列表页单行 DTO 解析主字段，统一入/更本地表 */
    public static boolean upsertFromObject(Object dto, int orderType) {
        // Public entry point so searchOrderList and other callers can write single rows with the
        // same hash check the sync loops use.
        return upsert(dto, orderType);
    }

    /**
     * upsert 一条单据：dataHash 比对未变跳过。
     * @return true=有新增或更新；false=跳过
     */
    private static boolean upsert(Object dto, int orderType) {
        try {
            // JSONObject input is used as is; any other object is turned into a JSON tree by
            // fastjson, and a result that is not a JSONObject fails the cast and is caught below.
            JSONObject json = dto instanceof JSONObject ? (JSONObject) dto : (JSONObject) JSON.toJSON(dto);
            Long cloudId = json.getLong("id");
            // Rows without an id have no cloud key and are skipped, not stored.
            if (cloudId == null) return false;

            String payload = json.toJSONString();
            // The hash covers the whole serialized row, so a change in any field, including ones
            // without their own column, causes an update.
            String hash = MD5.sign(payload, "utf-8");

            Example example = new Example(StockOrderLocalEntity.class);
            example.and().andEqualTo("orderType", orderType).andEqualTo("cloudId", cloudId);
            List<StockOrderLocalEntity> exists = getMapper().selectByExample(example);
            // The unique index keeps at most one match, so the first element is that row.
            if (exists != null && !exists.isEmpty()) {
                StockOrderLocalEntity old = exists.get(0);
                // An unchanged hash returns false without touching the row, so its sync_time keeps
                // the time of the last real change.
                if (hash.equals(old.getDataHash())) return false;
                fillEntity(old, json, orderType, hash);
                // Updates the existing row by its local primary key, keeping the local id stable.
                getMapper().updateByPrimaryKey(old);
                return true;
            } else {
                StockOrderLocalEntity entity = new StockOrderLocalEntity();
                fillEntity(entity, json, orderType, hash);
                getMapper().insert(entity);
                return true;
            }
        } catch (Exception e) {
            logger.error("单据本地upsert失败", e);
            // Any failure counts as no change and is not rethrown, so one bad row never stops a
            // page loop.
            return false;
        }
    }

    private static void fillEntity(StockOrderLocalEntity e, JSONObject json, int orderType, String hash) {
        e.setOrderType(orderType);
        // cloudId is read again here because fillEntity also fills fresh entities on the insert
        // path.
        e.setCloudId(json.getLong("id"));
        e.setWaterCode(json.getString("waterCode"));
        e.setShopId(json.getLong("shopId"));
        e.setStatus(json.getInteger("status"));
        e.setCompanyId(json.getLong("companyId"));
        e.setCompanyName(json.getString("companyName"));
        e.setHandleEmployeeId(json.getLong("handleEmployeeId"));
        e.setHandleEmployeeName(json.getString("handleEmployeeName"));
        e.setPurchaseEmployeeId(json.getLong("purchaseEmployeeId"));
        e.setPurchaseEmployeeName(json.getString("purchaseEmployeeName"));
        e.setReviewEmployeeId(json.getLong("reviewEmployeeId"));
        e.setReviewEmployeeName(json.getString("reviewEmployeeName"));
        java.math.BigDecimal totalAmount = json.getBigDecimal("totalAmount");
        java.math.BigDecimal totalCount = json.getBigDecimal("totalCount");
        // toPlainString keeps the TEXT value free of exponent form; for example a BigDecimal of
        // 1E+3 is stored as "1000", which searchLocal can parse back.
        e.setTotalAmount(totalAmount == null ? null : totalAmount.toPlainString());
        e.setTotalCount(totalCount == null ? null : totalCount.toPlainString());
        String purchaseTime = json.getString("purchaseTime");
        // Rows that have no purchaseTime fall back to createTime, so the sort and date filters on
        // purchase_time still see a value.
        if (purchaseTime == null) purchaseTime = json.getString("createTime");
        e.setPurchaseTime(purchaseTime);
        e.setReviewTime(json.getString("reviewTime"));
        e.setRemark(json.getString("remark"));
        // Same string as the one that was hashed in upsert, so the stored payload and data_hash
        // stay in step.
        e.setPayload(json.toJSONString());
        e.setDataHash(hash);
        // Local wall-clock time of this write; it changes only when a row is inserted or its
        // content changes.
        e.setSyncTime(DateUtils.nowDate("yyyy-MM-dd HH:mm:ss"));
    }

    // ==================== 读取 ====================

    /**
     * 按类型+业务查询条件，从本地表取实体列表（按购货时间倒序，不解 payload、不计 amount）。
     * 查询条件与 searchLocal 完全同构。
     */
    public static List<StockOrderLocalEntity> queryEntities(Pages<?> pages, int orderType) {
        try {
            // Calls ensureTable on every query so the read works even if sync has never run.
            ensureTable();
            Example example = new Example(StockOrderLocalEntity.class);
            Example.Criteria criteria = example.createCriteria();
            criteria.andEqualTo("orderType", orderType);

            Map<String, Object> params = pages.getParams();
            if (params != null) {
                // Same filter set as searchLocal; searchLocalMerged relies on both returning the
                // same rows so it can collect the mirror's water codes.
                if (params.get("shopId") != null) criteria.andEqualTo("shopId", params.get("shopId"));
                if (params.get("status") != null) criteria.andEqualTo("status", params.get("status"));
                if (params.get("waterCode") != null) criteria.andLike("waterCode", "%" + params.get("waterCode") + "%");
                if (params.get("companyId") != null) criteria.andEqualTo("companyId", params.get("companyId"));
                if (params.get("handleEmployeeId") != null) criteria.andEqualTo("handleEmployeeId", params.get("handleEmployeeId"));
                if (params.get("purchaseEmployeeId") != null) criteria.andEqualTo("purchaseEmployeeId", params.get("purchaseEmployeeId"));
                if (params.get("reviewEmployeeId") != null) criteria.andEqualTo("reviewEmployeeId", params.get("reviewEmployeeId"));
                // Day strings in yyyy-MM-dd form are widened to the first and last second of the
                // day, so both ends of the range include the whole day.
                if (params.get("purchaseBeginTime") != null) criteria.andGreaterThanOrEqualTo("purchaseTime", params.get("purchaseBeginTime") + " 00:00:00");
                if (params.get("purchaseEndTime") != null) criteria.andLessThanOrEqualTo("purchaseTime", params.get("purchaseEndTime") + " 23:59:59");
                if (params.get("reviewBeginTime") != null) criteria.andGreaterThanOrEqualTo("reviewTime", params.get("reviewBeginTime") + " 00:00:00");
                if (params.get("reviewEndTime") != null) criteria.andLessThanOrEqualTo("reviewTime", params.get("reviewEndTime") + " 23:59:59");
                if (params.get("remark") != null) criteria.andLike("remark", "%" + params.get("remark") + "%");
            }
            // Newest purchase time first, with id descending as the tie-breaker so the order is
            // stable across calls.
            example.orderBy("purchaseTime").desc();
            example.orderBy("id").desc();
            return getMapper().selectByExample(example);
        } catch (Exception e) {
            logger.error("本地单据实体查询失败", e);
            // On failure an empty list is returned, never null.
            return new ArrayList<>();
        }
    }

    /**
     * 按单据号精确查单条实体（不解 payload），多条时取 id 最大的一条。
     */
    public static StockOrderLocalEntity queryByWaterCode(String waterCode) {
        try {
            ensureTable();
            Example example = new Example(StockOrderLocalEntity.class);
            // Exact match on water code across all order types; if several rows share the code,
            // the id sort below picks the most recently inserted.
            example.createCriteria().andEqualTo("waterCode", waterCode);
            example.orderBy("id").desc();
            List<StockOrderLocalEntity> list = getMapper().selectByExample(example);
            return Utils.isEmpty(list) ? null : list.get(0);
        } catch (Exception e) {
            logger.error("本地单据查询失败", e);
            return null;
        }
    }

    /**
     * 按类型+业务查询条件，从本地表查询，解析为 payload 的 clazz 列表，
     * 并回填 Pages.totalCount 与 Pages.amount。
     *
     * totalCount：满足条件的总行数。
     * amount：满足条件的全部单据 totalAmount / totalCount 之和。
     *
     * @param pages     含 params（前端查询条件）+ curPage/pageSize（记录分页）
     * @param orderType 单据类型（StockType 枚举 id）
     * @param clazz     返回的 payload 反序列化目标类（如 GoodsOrderDto.class）
     */
    public static <T> List<T> searchLocal(Pages<?> pages, int orderType, Class<T> clazz) {
        List<T> result = new ArrayList<>();
        try {
            ensureTable();
            Example example = new Example(StockOrderLocalEntity.class);
            Example.Criteria criteria = example.createCriteria();
            criteria.andEqualTo("orderType", orderType);

            // A missing parameter map means only the order_type filter is applied.
            Map<String, Object> params = pages.getParams();
            if (params != null) {
                if (params.get("shopId") != null) {
                    criteria.andEqualTo("shopId", params.get("shopId"));
                }
                if (params.get("status") != null) {
                    criteria.andEqualTo("status", params.get("status"));
                }
                // 单据号/备注按模糊（contains）过滤
                if (params.get("waterCode") != null) {
                    criteria.andLike("waterCode", "%" + params.get("waterCode") + "%");
                }
                if (params.get("companyId") != null) {
                    criteria.andEqualTo("companyId", params.get("companyId"));
                }
                if (params.get("handleEmployeeId") != null) {
                    criteria.andEqualTo("handleEmployeeId", params.get("handleEmployeeId"));
                }
                if (params.get("purchaseEmployeeId") != null) {
                    criteria.andEqualTo("purchaseEmployeeId", params.get("purchaseEmployeeId"));
                }
                if (params.get("reviewEmployeeId") != null) {
                    criteria.andEqualTo("reviewEmployeeId", params.get("reviewEmployeeId"));
                }
                if (params.get("purchaseBeginTime") != null) {
                    criteria.andGreaterThanOrEqualTo("purchaseTime", params.get("purchaseBeginTime") + " 00:00:00");
                }
                if (params.get("purchaseEndTime") != null) {
                    criteria.andLessThanOrEqualTo("purchaseTime", params.get("purchaseEndTime") + " 23:59:59");
                }
                if (params.get("reviewBeginTime") != null) {
                    criteria.andGreaterThanOrEqualTo("reviewTime", params.get("reviewBeginTime") + " 00:00:00");
                }
                if (params.get("reviewEndTime") != null) {
                    criteria.andLessThanOrEqualTo("reviewTime", params.get("reviewEndTime") + " 23:59:59");
                }
                if (params.get("remark") != null) {
                    criteria.andLike("remark", "%" + params.get("remark") + "%");
                }
            }
            example.orderBy("purchaseTime").desc();
            example.orderBy("id").desc();

            // Every matching row is loaded at once, because the sums and the total must cover the
            // whole filtered set and not only one page.
            List<StockOrderLocalEntity> all = getMapper().selectByExample(example);
            if (Utils.isEmpty(all)) {
                // On an empty result the total is set to 0 but amount is left as the caller passed
                // it.
                pages.setTotalCount(0);
                return result;
            }
            // 累计 amount（totalAmount / totalCount 列求和）。
            // 即便之后分页，amount 也按完整筛选集合统计。
            java.math.BigDecimal sumAmount = java.math.BigDecimal.ZERO;
            java.math.BigDecimal sumCount = java.math.BigDecimal.ZERO;
            for (StockOrderLocalEntity e : all) {
                if (e.getTotalAmount() != null) {
                    // Values that do not parse as a number are skipped; they still count toward
                    // totalCount.
                    try { sumAmount = sumAmount.add(new java.math.BigDecimal(e.getTotalAmount())); } catch (Exception ignore) {}
                }
                if (e.getTotalCount() != null) {
                    try { sumCount = sumCount.add(new java.math.BigDecimal(e.getTotalCount())); } catch (Exception ignore) {}
                }
            }
            pages.setTotalCount(all.size());
            // 把 amount 按 clazz 实际类型反序列化
            try {
                JSONObject amountJson = new JSONObject();
                amountJson.put("totalAmount", sumAmount);
                amountJson.put("totalCount", sumCount);
                // Builds an instance of the row class holding only the two sums, so callers can
                // show a totals row with the same type as the list rows.
                pages.setAmount(amountJson.toJavaObject(clazz));
            } catch (Exception ignore) {
                // 转换失败时不设置 amount
            }

            // 内存分页
            int start = (pages.getCurPage().intValue() - 1) * pages.getPageSize().intValue();
            // curPage is read as 1-based; curPage 0 or 1 both give start 0, while curPage 2 with
            // pageSize 20 gives indexes 20 to 39.
            if (start < 0) start = 0;
            int end = start + pages.getPageSize().intValue();
            int idx = 0;
            for (StockOrderLocalEntity e : all) {
                if (idx >= start && idx < end) {
                    try {
                        // Only rows on the requested page are deserialized from their payload, so
                        // rows outside the page are never parsed.
                        T t = JSON.parseObject(e.getPayload(), clazz);
                        if (t != null) result.add(t);
                    } catch (Exception ex) {
                        // payload 结构异常容错，不影响其他行
                        logger.error("解析本地单据失败 id=" + e.getId(), ex);
                    }
                }
                idx++;
            }
        } catch (Exception e) {
            // An exception before totalCount is set leaves it as it was, and searchLocalMerged
            // then reads that value.
            logger.error("本地单据查询失败", e);
        }
        return result;
    }

    /**
     * 本地镜像查询 GoodsOrderDto 列表。
     */
    public static List<GoodsOrderDto> searchLocalGoodsOrder(Pages<?> pages, int orderType) {
        // Shortcut for the common case of reading rows back as GoodsOrderDto.
        return searchLocal(pages, orderType, GoodsOrderDto.class);
    }

    /**
     * 按 (orderType, cloudId) 从本地镜像取单据并反序列化为 {@code clazz}。
     * 缺则返回 null。
     */
    public static <D> D findLocalDtoByCloudId(int orderType, Long cloudId, Class<D> clazz) {
        try {
            // A null cloud id or a non-positive type returns null before the table is touched,
            // since such rows are never written.
            if (cloudId == null || orderType <= 0) return null;
            ensureTable();
            Example example = new Example(StockOrderLocalEntity.class);
            example.and().andEqualTo("orderType", orderType).andEqualTo("cloudId", cloudId);
            java.util.List<StockOrderLocalEntity> list = getMapper().selectByExample(example);
            if (Utils.isEmpty(list)) return null;
            // The unique (order_type, cloud_id) index means the first match is the only one.
            return JSON.parseObject(list.get(0).getPayload(), clazz);
        } catch (Exception e) {
            logger.error("本地镜像按云端id查单失败 orderType={} cloudId={}", orderType, cloudId, e);
            return null;
        }
    }

    /**
     * 单据列表的统一"在线远程 + 写镜像 / 离线本地兜底"入口。
     * ConnectClose 手动离线 / 断网 → 本地；在线 → 远程为准，远程失败时降级本地。
     */
    public static <T> List<T> searchOrderList(Pages<?> pages, int orderType, Class<T> clazz, Supplier<List<T>> remote) {
        // ConnectClose（手动离线）时即便网络仍在线也强制走本地兜底
        boolean online = NetworkState.isOnline() && !ConfigProperties.getConnectClose();
        // When online, the remote result wins, even if it is empty.
        if (online) {
            try {
                List<T> list = remote.get();
                if (list != null) {
                    // 写镜像，供离线兜底；orderType<=0 无云端镜像，跳过 upsert
                    if (orderType > 0) {
                        for (T item : list) {
                            // Each remote row is written to the mirror through the hash check, so
                            // repeat list views rewrite only rows that changed.
                            upsertFromObject(item, orderType);
                        }
                    }
                    return list;
                }
                // A null list from the supplier counts as "remote unavailable" and falls through
                // to the local path below.
                logger.info("单据列表远程不可达，回退本地镜像 orderType={}", orderType);
            } catch (Exception e) {
                // 远程查询异常不阻断显示，退回本地镜像
                logger.warn("单据列表远程查询异常，回退本地镜像 orderType={}: {}", orderType, e.getMessage());
            }
        }
        // 回落本地（orderType<=0 无本地镜像可查）
        if (orderType <= 0) {
            // Types with no positive id have no mirror rows, so offline they show an empty list
            // with a zero total.
            pages.setTotalCount(0);
            return new ArrayList<>();
        }
        return searchLocalMerged(pages, orderType, clazz);
    }

    /**
     * 本地兜底查询：镜像结果 + 本地待传单补漏，按单据号（waterCode）去重合并；
     * 待传单排在镜像全集之后一并分页，totalCount 加上合并条数。
     */
    private static <T> List<T> searchLocalMerged(Pages<?> pages, int orderType, Class<T> clazz) {
        // The mirror page, its totals and its amount are built first; the pending rows are then
        // added to that page and that total.
        List<T> result = searchLocal(pages, orderType, clazz);
        try {
            Map<String, Object> params = pages.getParams();
            // 镜像中已有的单据号，待传单中同号的跳过
            java.util.Set<String> mirrorCodes = new java.util.HashSet<String>();
            // Runs a second query with the same filters to collect water codes from every matching
            // mirror row, not only the current page, so a pending order already mirrored on
            // another page is still dropped.
            for (StockOrderLocalEntity e : queryEntities(pages, orderType)) {
                if (Utils.isNotEmpty(e.getWaterCode())) mirrorCodes.add(e.getWaterCode());
            }
            int merged = 0;
            Integer mirrorTotal = pages.getTotalCount();
            // Pending rows are given positions after the last mirror row; for example with 45
            // mirror rows, pageSize 20 and curPage 3 (indexes 40 to 59), the first 15 pending rows
            // fill positions 45 to 59 of that page.
            int base = mirrorTotal == null ? 0 : mirrorTotal;
            // Uses the same 1-based window as searchLocal, so both parts of a page line up.
            int start = Math.max(0, (pages.getCurPage().intValue() - 1) * pages.getPageSize().intValue());
            int end = start + pages.getPageSize().intValue();
            // 待传单内同一 waterCode 只取一条
            java.util.Set<String> pendingCodes = new java.util.HashSet<String>();
            // Pending orders are read as GoodsOrderDto for every type and converted to the
            // caller's class through a JSON round trip below.
            for (GoodsOrderDto p : PendingStockOrderService.searchLocalByType(orderType)) {
                if (p == null || !matchPendingFilter(params, p)) continue;
                if (mirrorCodes.contains(p.getWaterCode())) continue;
                // Only non-null water codes are deduplicated; pending rows without a code are all
                // kept.
                if (p.getWaterCode() != null && !pendingCodes.add(p.getWaterCode())) continue;
                try {
                    // The round trip copies matching field names into the target class; a
                    // conversion failure skips that row only.
                    T t = JSON.parseObject(JSON.toJSONString(p), clazz);
                    if (t != null) {
                        // Pending orders are paged as if they followed the whole mirror set, so
                        // each one appears on exactly one page.
                        int pos = base + merged;
                        if (pos >= start && pos < end) result.add(t);
                        merged++;
                    }
                } catch (Exception e) {
                    logger.warn("待传单转列表行失败 orderType={} waterCode={}", orderType, p.getWaterCode());
                }
            }
            // totalCount grows by every merged pending order, on this page or not. It starts from
            // the value searchLocal set, or from 0 if that was left null.
            if (merged > 0) {
                // When nothing was merged, the total set by searchLocal is left untouched.
                pages.setTotalCount(base + merged);
            }
        } catch (Exception e) {
            // A merge failure still returns the mirror page that searchLocal built.
            logger.error("合并本地待传单到列表失败 orderType={}", orderType, e);
        }
        return result;
    }

    /**
     * 以 searchLocal 同语义筛选待传单：单据号/备注模糊（contains），其余精确；
     * 日期区间（purchaseBegin/End、reviewBegin/End）按字符串字典序做闭区间
     * （'yyyy-MM-dd HH:mm:ss' 固定宽度，字典序即时间序）。
     */
    private static boolean matchPendingFilter(Map<String, Object> params, GoodsOrderDto p) {
        // No filters means every pending order matches.
        if (params == null || params.isEmpty()) return true;
        if (params.get("waterCode") != null
                && (p.getWaterCode() == null || !p.getWaterCode().contains(String.valueOf(params.get("waterCode"))))) return false;
        // Exact filters compare text forms, so an Integer 5 in the parameters matches a Long 5 on
        // the order.
        if (params.get("status") != null && !String.valueOf(params.get("status")).equals(String.valueOf(p.getStatus()))) return false;
        if (params.get("shopId") != null && !String.valueOf(params.get("shopId")).equals(String.valueOf(p.getShopId()))) return false;
        if (params.get("reviewEmployeeId") != null && !String.valueOf(params.get("reviewEmployeeId")).equals(String.valueOf(p.getReviewEmployeeId()))) return false;
        if (params.get("companyId") != null && !String.valueOf(params.get("companyId")).equals(String.valueOf(p.getCompanyId()))) return false;
        if (params.get("handleEmployeeId") != null && !String.valueOf(params.get("handleEmployeeId")).equals(String.valueOf(p.getHandleEmployeeId()))) return false;
        if (params.get("purchaseEmployeeId") != null && !String.valueOf(params.get("purchaseEmployeeId")).equals(String.valueOf(p.getPurchaseEmployeeId()))) return false;
        if (params.get("remark") != null
                && (p.getRemark() == null || !p.getRemark().contains(String.valueOf(params.get("remark"))))) return false;
        // Purchase and review ranges are checked independently; a range applies only when at least
        // one of its ends is given.
        if (!timeBetween(p.getPurchaseTime(), params.get("purchaseBeginTime"), params.get("purchaseEndTime"))) return false;
        if (!timeBetween(p.getReviewTime(), params.get("reviewBeginTime"), params.get("reviewEndTime"))) return false;
        return true;
    }

    /** 闭区间字符串比较；区间两端缺省即不限定；区间存在时目标时间为空则不命中（与 SQL 区间语义一致） */
    private static boolean timeBetween(String time, Object begin, Object end) {
        if (begin == null && end == null) return true;
        // With any bound present, an order missing that time is excluded, the same way a SQL
        // comparison with NULL matches nothing.
        if (time == null || time.isEmpty()) return false;
        // Plain string comparison: a time holding only the date compares below "that date
        // 00:00:00", because a prefix sorts first, so it fails a begin bound on that same day.
        if (begin != null && time.compareTo(begin + " 00:00:00") < 0) return false;
        // The end bound is padded to 23:59:59, so any full timestamp on the end day still passes.
        if (end != null && time.compareTo(end + " 23:59:59") > 0) return false;
        return true;
    }
}
