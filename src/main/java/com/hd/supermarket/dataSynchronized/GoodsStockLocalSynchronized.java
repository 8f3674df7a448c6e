/*
 * Keeps a local copy of the shop's goods stock so stock queries can be answered offline.
 * syncGoodsStock pulls the server list page by page through StockSynchronized, writes each row
 * with replaceInsert, then sets a database property. isFirstSyncFinished reads that property, and
 * needFirstSync combines it with an empty-table check to decide whether a first sync is still due.
 * searchLocal reads the local table and does filtering, totals and paging in memory. It returns an
 * empty list for filters that only the server can evaluate. The SYNCING flag is shared by all
 * callers, so only one sync runs at a time.
 */
package com.hd.supermarket.dataSynchronized;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.config.ApplicationContextProvider;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.mapper.DatebaseMapper;
import com.hd.supermarket.mapper.GoodsStockMapper;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.model.type.DBProps;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 本地档案：把服务端库存分页拉取缓存到本地，库存查询可在本地完成；
 * 同步按 id 覆盖写入，不删除旧数据。
 */
public class GoodsStockLocalSynchronized {

    private static Logger logger = LoggerFactory.getLogger(GoodsStockLocalSynchronized.class);

    /** 同步锁：避免重复触发并发同步 */
    private static final AtomicBoolean SYNCING = new AtomicBoolean(false);

    /**
     * The mapper is fetched from the application context on every call rather than cached in a
     * field.
     */
    private static GoodsStockMapper getMapper() {
        return ApplicationContextProvider.getBean(GoodsStockMapper.class);
    }

    /** 本地档案是否为空 */
    public static boolean isLocalEmpty() {
        try {
            // A null selection counts every row; a null count and any exception (below) are both
            // treated as an empty table.
            Integer count = getMapper().selectCount(null);
            return count == null || count == 0;
        } catch (Exception e) {
            return true; // 查询失败，按空处理
        }
    }

    /** 是否需要首次同步（未完成过 且 本地为空） */
    public static boolean needFirstSync() {
        return !isFirstSyncFinished() && isLocalEmpty();
    }

    /** 读取首次同步完成标记 */
    public static boolean isFirstSyncFinished() {
        try {
            String v = ApplicationContextProvider.getBean(DatebaseMapper.class)
                    .selectBDPropByName(DBProps.GOODS_STOCK_SYNCED.toString());
            // Only the exact string "true" counts as finished; a missing property (null) or any
            // other value means not finished.
            return "true".equals(v);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A failure here is only logged, so the flag stays unset and needFirstSync keeps returning
     * true while the local table is empty.
     */
    private static void markSynced() {
        try {
            ApplicationContextProvider.getBean(DatebaseMapper.class)
                    .updateBDPropByName(DBProps.GOODS_STOCK_SYNCED.toString(), "true");
            logger.info("库存本地档案首次同步标记已写入");
        } catch (Exception e) {
            logger.warn("写入库存本地档案首次同步标记失败", e);
        }
    }

    /**
     * 全量同步（分页拉取 → 按 id INSERT OR REPLACE → 写完成标记）。
     * 断网时不执行。
     */
    public static void syncGoodsStock() {
        if (!NetworkState.isOnline()) {
            logger.info("断网保护：暂停同步");
            return;
        }
        // Atomically flips false to true; a second caller that finds it already true returns at
        // once instead of waiting.
        if (!SYNCING.compareAndSet(false, true)) {
            logger.info("库存本地同步已在进行，跳过重复触发");
            return;
        }
        long start = System.currentTimeMillis();
        try {
            // Pulls only the stock of the shop configured for the logged-in user.
            Long shopId = ConfigProperties.getUserShop().getId().longValue();
            GoodsStockMapper mapper = getMapper();
            int pageSize = 500;
            // 500 rows × 200 pages caps one sync at 100000 rows even if the server never returns a
            // short page.
            int maxPages = 200; // 上限 = 100000 条，防死循环

            int totalInserted = 0;
            for (int p = 0; p < maxPages; p++) {
                Pages<Object> pages = new Pages<>();
                // Pages are requested from 0 upward here, while searchLocal treats curPage as
                // 1-based.
                pages.setCurPage(p);
                pages.setPageSize(pageSize);
                List<GoodsStockDto> list = StockSynchronized.findGoodsStockList(pages, shopId);
                if (Utils.isEmpty(list)) break;
                // 按 id INSERT OR REPLACE
                for (GoodsStockDto dto : list) {
                    try {
                        // Holding the shared SQLite instance's monitor serializes this write with
                        // any other code that locks the same object.
                        synchronized (GetSqlite.getInstance()) {
                            mapper.replaceInsert(dto);
                            totalInserted++;
                        }
                    } catch (Exception e) {
                        // A failed row is skipped and not counted in totalInserted; the sync
                        // carries on with the next row.
                        logger.debug("本地库存写入失败 id=" + dto.getId(), e);
                    }
                }
                // 不足一页说明已是末页，跳出
                if (list.size() < pageSize) break;
            }



            logger.info("库存本地同步完成：写入 {} 条，耗时 {}ms", totalInserted, (System.currentTimeMillis() - start));
            // Runs whenever the loop ends without throwing, even if the page cap was hit or some
            // rows failed.
            markSynced();
        } catch (Exception e) {
            logger.error("库存本地同步失败", e);
        } finally {
            // Always releases the flag, including after an exception, so a later trigger can sync
            // again.
            SYNCING.set(false);
        }
    }

    /**
     * 本地离线查询。
     * 填充：Pages.totalCount、Pages.amount（汇总对象，字段含 remainCount/stockAmount）。
     * 注意："低于下限/超上限/预警天数"等在线专属过滤器无法本地还原，返回空让调用方改走在线。
     */
    public static List<GoodsStockDto> searchLocal(Pages<?> pages, Long shopId) {
        List<GoodsStockDto> result = new ArrayList<>();
        try {
            GoodsStockMapper mapper = getMapper();
            Map<String, Object> params = new HashMap<>();
            // Copies the caller's parameters, so the removals and additions below do not change
            // pages.getParams().
            if (pages.getParams() != null) {
                params.putAll(pages.getParams());
            }
            // 不支持本地过滤的服务端过滤器 → 让调用方走在线
            if (params.containsKey("isLowerLimit") || params.containsKey("isUpperLimit")
                    || params.containsKey("minRemainDays") || params.containsKey("maxRemainDays")) {
                return result;
            }
            // The shop id and status 1 are always added and overwrite any caller values under the
            // same keys.
            params.put("shopId", shopId);
            params.put("status", 1);
            // 分页由本地内存切片完成，去掉分页等参数
            params.remove("page");
            params.remove("count");
            params.remove("ids");

            // Loads every matching row at once; the totals and paging below work on this full
            // list.
            List<GoodsStockDto> all = mapper.search(params);
            if (Utils.isEmpty(all)) {
                // With no rows, totalCount becomes 0 and the amount from any earlier query is left
                // unchanged.
                pages.setTotalCount(0);
                return result;
            }
            // 汇总
            BigDecimal sumRemain = BigDecimal.ZERO, sumAmount = BigDecimal.ZERO;
            for (GoodsStockDto d : all) {
                if (d.getRemainCount() != null) sumRemain = sumRemain.add(d.getRemainCount());
                if (d.getStockAmount() != null) sumAmount = sumAmount.add(d.getStockAmount());
            }
            // totalCount is the full match count, not the size of the returned page.
            pages.setTotalCount(all.size());
            try {
                GoodsStockDto amt = new GoodsStockDto();
                amt.setRemainCount(sumRemain);
                amt.setStockAmount(sumAmount);
                pages.setAmount(amt);
            } catch (Exception ignore) {}

            // 分页内存切片
            int page = pages.getCurPage();
            int size = pages.getPageSize();
            // curPage is 1-based here: page 2 with size 20 gives start 20 and end 40, so rows
            // 20–39 are returned. Page 0 would give −20, which is clamped to 0.
            int start = (page - 1) * size;
            if (start < 0) start = 0;
            int end = start + size;
            int idx = 0;
            // A start past the last row leaves the result empty while totalCount still reports all
            // matches.
            for (GoodsStockDto d : all) {
                if (idx >= start && idx < end) {
                    result.add(d);
                }
                idx++;
            }
            return result;
        } catch (Exception e) {
            logger.error("本地库存查询失败", e);
            return result;
        }
    }


}
