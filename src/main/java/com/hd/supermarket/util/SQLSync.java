/*
 * Keeps the local SQLite tables in step with table definitions served by the cloud, and does
 * database housekeeping around that. executeSQLSync first locks on GetSqlite.getInstance() and in
 * that block drops expired backup tables, may delete operation flow records, creates indexes, adds
 * retry-count columns and runs a WAL checkpoint. It then fetches CREATE statements over HTTP
 * without the lock, and under the lock again passes each table's column names to sqlMapper, which
 * rebuilds a table only when the cloud has columns it lacks. The static isDel flag records that
 * data was dropped, so that a separate execVacuum call knows to run VACUUM.
 */
package com.hd.supermarket.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.model.SQLEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 检测字段，数据库升级
 */
public class SQLSync {

    private static Logger logger = LoggerFactory.getLogger(SQLSync.class);

    /**
     * Set to true by delBackupTable when it drops a table, or taken from flowDeleted while still
     * false. Nothing in this class sets it back to false, so once it is true every execVacuum call
     * vacuums.
     */
    private static Boolean isDel = Boolean.FALSE;

    public static void executeSQLSync() {
        try {
            // execVacuum locks on the same object, so its VACUUM cannot run in the middle of this
            // schema work.
            synchronized (GetSqlite.getInstance()) {
                //先删除过期备份表
                delBackupTable();
                if (!Utils.checkFlowSaveShop()) {
                    //删除操作流水
                    Boolean flowDeleted = GetSqlite.getInstance().getOrderService().flowDeleted();
                    if (!isDel) {
                        isDel = flowDeleted;
                    }
                }
                excutIndex();
                // Runs before the cloud comparison below. If the cloud statement for order_info,
                // order_item or payment_record does not list these two columns, sqlMapper sees
                // them as local-only and leaves that table alone.
                ensureUploadRetryCountColumn();
                excuteWalCheckpoint();
            }
            // 从云端获取建表语句
            String url = App.Server.SERVER_URL + "dbColumnSync/getYunShangSql";
            // The network call is made outside the lock, so other code that synchronizes on the
            // same object is not held up while it waits.
            String doGet = HttpRequestUtils.doGet(url);
            JSONObject parseObject = JSON.parseObject(doGet);
            String returnCode = parseObject.getString("returnCode");
            // Any returnCode other than ok leaves every table as it is; exceptions from parsing
            // are caught at the end of the method.
            if ("ok".equals(returnCode)) {
                JSONArray dataList = parseObject.getJSONArray("data");
                synchronized (GetSqlite.getInstance()) {
                    for (int i = 0; i < dataList.size(); i++) {
                        List<String> list = new ArrayList<>();
                        // text holds the table name and text1 the full SQL. text1 may carry
                        // another statement before its CREATE, which sqlMapper relies on when the
                        // table does not exist.
                        String table = dataList.getJSONObject(i).getString("text");
                        String text = dataList.getJSONObject(i).getString("text1");
                        // 建表语句括号内的部分
                        String substring = text.substring(text.indexOf("(") + 1, text.lastIndexOf(")")).trim();
                        // 获取每一行
                        String[] column = substring.split(",");
                        for (String string : column) {
                            string = string.trim();
                            // 只取双引号包裹的字段名
                            if (string.contains("\"")) {
                                String subColumn = string.substring(string.indexOf("\"") + 1, string.lastIndexOf("\""));
                                if (!list.contains(subColumn)) {
                                    list.add(subColumn);
                                }
                            }
                        }
                        // 对该表做增删改
                        sqlMapper(table, list, text);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param tableName       表名
     * @param column    字段列表
     * @param text 创建表的sql语句
     * 云端有新增字段时重建表，并同步原表数据
     */
    public static void sqlMapper(String tableName, List<String> column, String text) {

        // Local column names in the order getSqlMsg returns them; the data copy below lists them
        // in this order.
        List<String> localColumn = new ArrayList<>();
        List<SQLEntity> sqlMsg = GetSqlite.getInstance().getSqlMapper().getSqlMsg(tableName);
        for (SQLEntity sqlEntity : sqlMsg) {
            String name = sqlEntity.getName();
            localColumn.add(name);
        }
        // 获取只存在于云上的列表
        List<String> cloudOnly = getColumnOnly(column, localColumn);
        // 获取只存在本地的列表
        List<String> localOnly = getColumnOnly(localColumn, column);
        // 存在本地独有字段时跳过
        if (!Utils.isEmpty(localOnly)) {
            // Any local-only column makes this call do nothing for the table except this log line.
            // When both lists are empty, the names match and nothing happens either, whatever the
            // column order.
            logger.info("本地独有字段，本次跳过：" + localOnly);
        }else {
            if (!Utils.isEmpty(cloudOnly)) {
                logger.info("云端新增字段：" + cloudOnly);
                // A count above 0 means the table is rebuilt with its data kept; otherwise it is
                // simply dropped and created.
                Integer num = GetSqlite.getInstance().getSqlMapper().checkSqlExist(tableName);
                // 不可以直接select * 赋值，因为字段顺序可能混乱，会导致insert报错
                if (num > 0) {
                    StringBuilder sb = new StringBuilder();
                    //拼接字段
                    for (String columns : localColumn) {
                        // The last entry is found by comparing names, which gives a quoted list
                        // such as "id","name" with no trailing comma.
                        if (columns.equals(localColumn.get(localColumn.size() - 1))) {
                            sb.append("\"").append(columns).append("\"");
                        } else {
                            sb.append("\"").append(columns).append("\"").append(",");
                        }
                    }
                    //重建表
                    String backupTable = "_" + tableName + "_" + DateUtils.nowDate("yyyyMMddHHmmss");
                    //更改原表名，前面加下划线、后面加时间作为备份
                    String SQLAlter = "ALTER TABLE 'main'.'" + tableName + "' RENAME TO '" + backupTable + "'";
                    GetSqlite.getInstance().getSqlMapper().excSql(SQLAlter);
                    logger.info(SQLAlter);
                    try {
                        //创建新表
                        String SQLCreate = text.substring(text.indexOf("CREATE"), text.length());
                        GetSqlite.getInstance().getSqlMapper().excSql(SQLCreate);
                        logger.info(SQLCreate);
                        //把原表的数据插入到新表中
                        String SQLInsert = "insert into 'main'.'" + tableName + "' ( " + sb.toString() + " ) select " + sb.toString() + " from  '" + backupTable + "'";
                        GetSqlite.getInstance().getSqlMapper().excSql(SQLInsert);
                        logger.info(SQLInsert);
                    } catch (RuntimeException e) {
                        // 重建失败时恢复原表
                        GetSqlite.getInstance().getSqlMapper().excSql("DROP TABLE IF EXISTS 'main'.'" + tableName + "'");
                        GetSqlite.getInstance().getSqlMapper().excSql("ALTER TABLE 'main'.'" + backupTable + "' RENAME TO '" + tableName + "'");
                        throw e;
                    }
                } else {
                    // 直接删除表重新创建
                    String SQLDrop = text.substring(0, text.indexOf("CREATE") - 1);
                    GetSqlite.getInstance().getSqlMapper().excSql(SQLDrop);
                    logger.info(SQLDrop);
                    String SQLCreate = text.substring(text.indexOf("CREATE"), text.length());
                    GetSqlite.getInstance().getSqlMapper().excSql(SQLCreate);
                    logger.info(SQLCreate);
                }
            }
        }

    }

    /**
     * @param listA 对比的集合 A
     * @param listB 对比的集合 B
     * @return listA中不在listB里的字段集合
     */
    private static List<String> getColumnOnly(List<String> listA, List<String> listB) {
        // Keeps listA's order and any duplicates; each step is a linear contains, so the cost
        // grows with the product of the two sizes.
        List<String> listC = new ArrayList<>();
        for (String a : listA) {
            if (!listB.contains(a)) {
                listC.add(a);
            }
        }
        return listC;
    }

    /**
     * @description 含_old_的表直接删除，以下划线开头的备份表超过3天的删除
     */
    private static void delBackupTable() {
        // A single try covers the whole loop, so a failure on one table ends the loop, and later
        // tables are checked on the next run.
        try {
            List<String> allTableName = GetSqlite.getInstance().getSqlMapper().getAllTableName();
            Date sevenDate = DateUtils.dateAdd(-3);
            for (String tableName : allTableName) {
                // Names containing _old_ are dropped at once, whatever their age.
                if (tableName.contains("_old_")) {
                    //存在即删除
                    isDel = Boolean.TRUE;
                    String sql = String.format("DROP TABLE if EXISTS '%s' ", tableName);
                    GetSqlite.getInstance().getSqlMapper().excSql(sql);
                } else {
                    boolean startsWith = tableName.startsWith("_");
                    if (startsWith) {
                        int lastIndexOf = tableName.lastIndexOf("_");
                        String backupTime = tableName.substring(lastIndexOf + 1);
                        // Only names whose text after the last underscore has exactly 14
                        // characters are read as a timestamp; other tables whose names start with
                        // an underscore are kept.
                        if (backupTime.length() == "yyyyMMddHHmmss".length()) {
                            Date backupDate = DateUtils.dateStrToDate(backupTime, "yyyyMMddHHmmss");
                            if (backupDate.before(sevenDate)) {
                                isDel = Boolean.TRUE;
                                String sql = String.format("DROP TABLE if EXISTS '%s' ", tableName);
                                GetSqlite.getInstance().getSqlMapper().excSql(sql);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void execVacuum() {
        // Does nothing until isDel is set. VACUUM rebuilds the whole database file, so it runs
        // under the same lock as executeSQLSync.
        if (isDel) {
            synchronized (GetSqlite.getInstance()) {
                String sql = "VACUUM;";
                GetSqlite.getInstance().getSqlMapper().excSql(sql);
                System.out
                        .println(DateUtils.nowDateTime() + "execVacuum success");
            }
        }
    }

    /**
     * 创建常用查询的索引，单个失败不影响其他
     */
    private static void excutIndex() {
        List<Runnable> indexTasks = new ArrayList<>();
        indexTasks.add(() -> GetSqlite.getInstance().getSqlMapper().createCommodityAuxCodeIndex());
        indexTasks.add(() -> GetSqlite.getInstance().getSqlMapper().createCommodityNameIndex());
        indexTasks.add(() -> GetSqlite.getInstance().getSqlMapper().createCommoditySpellIndex());
        indexTasks.add(() -> GetSqlite.getInstance().getSqlMapper().createCommodityIndex());
        indexTasks.add(() -> GetSqlite.getInstance().getSqlMapper().createEmployeeIndex());
        indexTasks.add(() -> GetSqlite.getInstance().getSqlMapper().createGoodsSalesIndex());
        indexTasks.add(() -> GetSqlite.getInstance().getSqlMapper().createOrderInfoIndex());
        indexTasks.add(() -> GetSqlite.getInstance().getSqlMapper().createOrderInfoQueryIndex());
        indexTasks.add(() -> GetSqlite.getInstance().getSqlMapper().createOrderInfoMemberIndex());
        indexTasks.add(() -> GetSqlite.getInstance().getSqlMapper().createOrderInfoOrderCodeIndex());
        indexTasks.add(() -> GetSqlite.getInstance().getSqlMapper().createOrderItemIndex());
        indexTasks.add(() -> GetSqlite.getInstance().getSqlMapper().createOrderItemJoinIndex());
        indexTasks.add(() -> GetSqlite.getInstance().getSqlMapper().createOrderItemCreateTimeIndex());
        indexTasks.add(() -> GetSqlite.getInstance().getSqlMapper().createPaymentRecordIndex());
        indexTasks.add(() -> GetSqlite.getInstance().getSqlMapper().createShiftRecordUploadIndex());
        for (Runnable task : indexTasks) {
            try {
                task.run();
            } catch (Exception e) {
                // Only the message is logged, not the stack trace.
                logger.warn("create index failed: {}", e.getMessage());
            }
        }
    }

    /**
     * Starts at 0, so the first call after startup always runs a checkpoint.
     */
    private static Long lastWalCheckpoint = 0L;

    private static void excuteWalCheckpoint() {
        try {
            long now = System.currentTimeMillis();
            // At most one checkpoint per hour (3,600,000 ms). The time is stored before the
            // checkpoint runs, so after a failed checkpoint the next try still waits a full hour.
            if (now - lastWalCheckpoint > 3600_000L) {
                lastWalCheckpoint = now;
                GetSqlite.getInstance().getSqlMapper().checkPointWal();
                logger.info("wal checkpoint(TRUNCATE) executed");
            }
        } catch (Exception e) {
            logger.warn("wal checkpoint failed: {}", e.getMessage());
        }
    }

    private static void ensureUploadRetryCountColumn() {
        String[] tables = {"order_info", "order_item", "payment_record"};
        for (String tableName : tables) {
            // Each table has its own try, so a failure on one table does not stop the other two
            // from being checked.
            try {
                List<SQLEntity> columns = GetSqlite.getInstance().getSqlMapper().getSqlMsg(tableName);
                boolean exists = false;
                boolean youxinExists = false;
                // A null column list counts as no columns, so both ALTER statements are tried.
                if (columns != null) {
                    for (SQLEntity entity : columns) {
                        // Column names are matched without regard to case, so an existing column
                        // in other case is not added again.
                        if ("upload_retry_count".equalsIgnoreCase(entity.getName())) {
                            exists = true;
                        }
                        if ("youxin_upload_retry_count".equalsIgnoreCase(entity.getName())) {
                            youxinExists = true;
                        }
                    }
                }
                if (!exists) {
                    String sql = String.format("ALTER TABLE '%s' ADD COLUMN \"upload_retry_count\" INTEGER DEFAULT 0", tableName);
                    GetSqlite.getInstance().getSqlMapper().excSql(sql);
                    logger.info("新增列:" + sql);
                }
                if (!youxinExists) {
                    String sql = String.format("ALTER TABLE '%s' ADD COLUMN \"youxin_upload_retry_count\" INTEGER DEFAULT 0", tableName);
                    GetSqlite.getInstance().getSqlMapper().excSql(sql);
                    logger.info("新增列:" + sql);
                }
            } catch (Exception e) {
                logger.error("ensureUploadRetryCountColumn " + tableName, e);
            }
        }
    }

}
