/*
 * Schema upkeep through statements bound by method name: reads SQL metadata for a named table,
 * runs a caller-built SQL string, checks a table's presence, lists table names and creates
 * indexes.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.SQLEntity;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SQLMapper {
    List<SQLEntity> getSqlMsg(@Param("tableName") String tableName);

    void excSql(@Param("sql")String sql);
    void checkPointWal ();

    Integer checkSqlExist(@Param("tableName") String tableName);

    List<String> getAllTableName();

    /**
     * Each create*Index method takes no arguments and returns nothing, so which indexes exist
     * depends solely on which of these methods a caller invokes.
     */
    void createCommodityIndex();

    void createCommodityAuxCodeIndex();

    void createCommodityNameIndex();

    void createCommoditySpellIndex();

    void createEmployeeIndex();

    void createGoodsSalesIndex();

    void createOrderInfoIndex();

    void createOrderItemIndex();

    void createPaymentRecordIndex();

    void createOrderInfoQueryIndex();

    void createOrderInfoMemberIndex();

    void createOrderInfoOrderCodeIndex();

    void createOrderItemJoinIndex();

    void createOrderItemCreateTimeIndex();

    void createStockOrderLocalIndex();

    void createShiftRecordUploadIndex();
}
