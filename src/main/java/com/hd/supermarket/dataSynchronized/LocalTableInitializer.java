/*
 * Runs once at startup to create the local cache tables, one after another in a fixed order. Each
 * table's own ensure method is wrapped, so an exception is logged with the table name and the
 * remaining tables are still attempted.
 */
package com.hd.supermarket.dataSynchronized;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 启动期本地缓存表初始化入口：顺序确保所有本地缓存表存在。
 */
public class LocalTableInitializer {

    private static Logger logger = LoggerFactory.getLogger(LocalTableInitializer.class);

    /**
     * 顺序调用所有本地表 ensure。单张表失败只记录日志，不影响其余表。
     */
    public static void ensureAllLocalTables() {
        long start = System.currentTimeMillis();
        logger.info("本地缓存表初始化开始（首次部署全新环境时此处将逐张建表）");
        // The string is only the label used in the error log; the method reference does the real
        // work.
        ensure("member_file", MemberFileSynchronized::ensureLocalTable);
        ensure("member_level_local", MemberSynchronized::ensureMemberLevelTable);
        ensure("company_file", CompanyFileSynchronized::ensureTable);
        ensure("stock_order_local", StockOrderLocalSynchronized::ensureTable);
        ensure("pending_stock_order", PendingStockOrderService::ensureTable);
        ensure("member_operation_record", MemberOperationService::ensureTable);
        logger.info("本地缓存表初始化完成，耗时 {}ms", (System.currentTimeMillis() - start));
    }

    /**
     * Catches Exception only, so an Error thrown by an ensure action still stops the whole
     * sequence.
     */
    private static void ensure(String table, Runnable ensureAction) {
        try {
            ensureAction.run();
        } catch (Exception e) {
            logger.error("启动期本地缓存表初始化失败：{}", table, e);
        }
    }
}
