/*
 * Exercises the till's mapper layer against its SQLite file through Spring-injected mappers. One
 * test resolves every generic Mapper bean to its entity and checks that each mapped column exists
 * in the live table, then runs the WAL checkpoint and index statements. Another test calls each
 * custom statement once, with small parameter maps built by map. The remaining tests pin down
 * specific behaviour: table counting, raw SQL, the property upsert, the column listing and how
 * dates compare. The two tests that write business rows are transactional, and the property test
 * leaves its row behind.
 */
package com.hd.supermarket.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hd.supermarket.TillTest;
import com.hd.supermarket.model.BichengPayConfigEntity;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.ElectronicScale;
import com.hd.supermarket.model.OrderInfo;
import com.hd.supermarket.model.SQLEntity;
import com.hd.supermarket.model.SuixingPayConfigEntity;
import com.hd.supermarket.model.TypeRankEntity;
import com.hd.supermarket.model.dto.FoodPurchasePriceDto;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.model.dto.StockBackupsDetailDto;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.ResolvableType;
import org.springframework.transaction.annotation.Transactional;

import tk.mybatis.mapper.entity.EntityColumn;
import tk.mybatis.mapper.entity.Example;
import tk.mybatis.mapper.mapperhelper.EntityHelper;

/**
 * The program's persistence setup (application.yml, schema.sql, the tables LocalTableInitializer makes, mapper XML) on
 * the till's SQLite file. The statements that write run in a transaction the test rolls back, so the till's data stays.
 */
class LocalDatabaseTest extends TillTest {

    /**
     * Used to list every Mapper bean and to fetch the mappers that are not injected as fields.
     */
    @Autowired
    private ApplicationContext context;
    @Autowired
    private SQLMapper sqlMapper;
    @Autowired
    private DatebaseMapper datebaseMapper;
    @Autowired
    private CommodityMapper commodityMapper;
    @Autowired
    private OrderInfoMapper orderInfoMapper;

    @Test
    void schemaIsMadeAndTheIndexesAndCheckpointRun() {
        // Working from the beans rather than a fixed list means a newly added mapper is checked
        // with no change here.
        for (Object mapper : context.getBeansOfType(tk.mybatis.mapper.common.Mapper.class).values()) {
            // ResolvableType walks the bean's class up to Mapper<T> and resolves T, the entity
            // whose table and columns EntityHelper then reports.
            Class<?> entity = ResolvableType.forClass(mapper.getClass()).as(tk.mybatis.mapper.common.Mapper.class)
                    .getGeneric(0).resolve();
            String table = EntityHelper.getEntityTable(entity).getName();
            // Names are lowercased on both sides, so a difference only in letter case, such as
            // Name against name, is not reported as a missing column.
            Set<String> columns = sqlMapper.getSqlMsg(table).stream().map(c -> c.getName().toLowerCase())
                    .collect(Collectors.toSet());
            for (EntityColumn column : EntityHelper.getColumns(entity)) {
                // The failure message names table.column, the column the entity maps but the table
                // lacks.
                assertTrue(columns.contains(column.getColumn().toLowerCase()), table + "." + column.getColumn());
            }
        }

        // Their results are not asserted, so this part fails only if one of the statements throws.
        sqlMapper.getAllTableName();
        sqlMapper.checkPointWal();
        sqlMapper.createCommodityIndex();
        sqlMapper.createCommodityAuxCodeIndex();
        sqlMapper.createCommodityNameIndex();
        sqlMapper.createCommoditySpellIndex();
        sqlMapper.createEmployeeIndex();
        sqlMapper.createGoodsSalesIndex();
        sqlMapper.createOrderInfoIndex();
        sqlMapper.createOrderItemIndex();
        sqlMapper.createPaymentRecordIndex();
        sqlMapper.createOrderInfoQueryIndex();
        sqlMapper.createOrderInfoMemberIndex();
        sqlMapper.createOrderInfoOrderCodeIndex();
        sqlMapper.createOrderItemJoinIndex();
        sqlMapper.createOrderItemCreateTimeIndex();
        sqlMapper.createStockOrderLocalIndex();
        sqlMapper.createShiftRecordUploadIndex();
    }

    @Test
    @Transactional
    void everyCustomStatementRuns() {

        // Only the id is set, because the aim is to make the statement execute, not to check what
        // it stores.
        Commodity commodity = new Commodity();
        commodity.setId(1L);
        commodityMapper.batchInsert(Collections.singletonList(commodity));
        FoodPurchasePriceDto price = new FoodPurchasePriceDto();
        price.setGoodsId(1L);
        commodityMapper.batchUpdatePrice(Collections.singletonList(price));
        // The first search runs with query text, both classify ids and the preinstall flag. The
        // second adds the ordering fragment " id desc" under customizeRanking, so search and
        // searchTotal also run with it.
        Map<String, Object> options = map("query", "1");
        options.put("commodityClassifyId1", 1L);
        options.put("commodityClassifyId2", 1L);
        options.put("preinstall", 0);
        commodityMapper.search(options);
        options.put("customizeRanking", " id desc");
        commodityMapper.search(options);
        commodityMapper.searchTotal(options);
        commodityMapper.fastSearchByCode(map("fastQuery", "1"));
        commodityMapper.selectClassifyId1(map("preinstall", 0));
        commodityMapper.getMaxId();
        commodityMapper.getMaxDate();
        commodityMapper.getMissingStock();
        commodityMapper.weightBarCode();
        // These remove the inserted commodity within the same transaction.
        commodityMapper.deleteByParams(map("beginTime", 0L));
        commodityMapper.deleteAll();

        Map<String, Object> classify = map("isPreinstall", true);
        classify.put("companyId", 1L);
        context.getBean(CommodityClassifyMapper.class).searchHasCommodity(classify);
        context.getBean(CommodityClassifyMapper.class).searchAllHasCommodity(map("isWeightGoods", true));

        BichengPayConfigMapper bicheng = context.getBean(BichengPayConfigMapper.class);
        BichengPayConfigEntity bichengConfig = new BichengPayConfigEntity();
        // Shop id 99 is inserted, updated, replaced and then selected by that same id, so each
        // config statement meets a row.
        bichengConfig.setShopId(99);
        bicheng.insertConfig(bichengConfig);
        bicheng.updateConfig(bichengConfig);
        bicheng.replaceInsert(bichengConfig);
        bicheng.selectConfig(99);
        bicheng.deleteConfig();

        SuixingPayConfigMapper suixing = context.getBean(SuixingPayConfigMapper.class);
        SuixingPayConfigEntity suixingConfig = new SuixingPayConfigEntity();
        suixingConfig.setShopId(1);
        suixingConfig.setStatus(0);
        suixing.insertConfig(suixingConfig);
        suixing.updateConfig(suixingConfig);
        suixing.selectConfig(1);
        suixing.deleteConfig();

        GoodsStockMapper goodsStock = context.getBean(GoodsStockMapper.class);
        GoodsStockDto stock = new GoodsStockDto();
        stock.setId(1L);
        // replaceInsert puts a row in place before the max-id, max-update-time and search queries
        // run over it.
        goodsStock.replaceInsert(stock);
        goodsStock.getMaxId();
        goodsStock.getMaxUpdateTime();
        Map<String, Object> stockParams = map("barcode", "1");
        stockParams.put("shopId", 1L);
        stockParams.put("status", 1);
        stockParams.put("customizeRanking", " id desc");
        goodsStock.search(stockParams);
        goodsStock.deleteAll();

        StockBackupsDetailMapper backups = context.getBean(StockBackupsDetailMapper.class);
        StockBackupsDetailDto detail = new StockBackupsDetailDto();
        detail.setGoodsId(1L);
        backups.batchInsert(Collections.singletonList(detail));
        backups.deleteAll();

        TypeRankMapper typeRank = context.getBean(TypeRankMapper.class);
        TypeRankEntity rank = new TypeRankEntity();
        rank.setId(1L);
        rank.setType(0);
        rank.setRankIndex(1);
        // insertList_2 adds the rank, then replaceRank writes the same id, type and rank index
        // again.
        typeRank.insertList_2(Collections.singletonList(rank));
        typeRank.replaceRank(rank);

        OrderItemMapper orderItem = context.getBean(OrderItemMapper.class);
        Map<String, Object> summary = map("shopId", 1L);
        summary.put("startTime", 0L);
        // The range runs from 0 to the current millisecond, so every row time falls inside it.
        summary.put("endTime", System.currentTimeMillis());
        // The commodity filter is passed with its own % signs already around the text.
        summary.put("commodity", "%1%");
        orderItem.selectSalesSummary(summary);
        Map<String, Object> items = map("memberId", 1L);
        items.put("orderType", 0);
        items.put("beginTime", 0L);
        items.put("endTime", System.currentTimeMillis());
        orderItem.selectItemParams(items);
        orderItem.checkGoodsSales();

        Map<String, Object> promotion = map("shopId", 1L);
        promotion.put("isDeleted", 0);
        promotion.put("status", 0);
        promotion.put("promotionType", 0);
        // One map serves all four promotion mappers, holding both list parameters and the text
        // filter.
        promotion.put("foodIds", Collections.singletonList(1L));
        promotion.put("categoryIdList", Collections.singletonList(1L));
        promotion.put("likeContent", "1");
        context.getBean(CategoryPromotionMapper.class).selectDtoByParams(promotion);
        context.getBean(FoodPromotionMapper.class).selectDtoByParams(promotion);
        context.getBean(FoodSalesPromotionMapper.class).selectDtoByParams(promotion);
        context.getBean(FullReductionPromotionMapper.class).selectDtoByParams(promotion);

        Map<String, Object> address = map("orderId", "1");
        address.put("orderIdLike", "1");
        // Here the time bounds are strings, unlike the millisecond longs and Date objects passed
        // elsewhere in this test.
        address.put("beginTime", "2000-01-01 00:00:00");
        address.put("endTime", "2100-01-01 00:00:00");
        address.put("deliveryType", "1");
        address.put("status", "1");
        context.getBean(OrderAddressMapper.class).selectByParams(address);

        Map<String, Object> payments = map("shopId", 1L);
        payments.put("startTime", 0L);
        payments.put("endTime", System.currentTimeMillis());
        payments.put("paymentMethod", "1");
        context.getBean(PaymentRecordMapper.class).selectParams(payments);

        ShiftRecordMapper shiftRecord = context.getBean(ShiftRecordMapper.class);
        // customizeSql changes from maxCreateTime to shiftEndTime between the two calls, so each
        // shift statement runs with a different value; the bounds here are Date objects.
        Map<String, Object> shifts = map("customizeSql", "maxCreateTime");
        shifts.put("type", 0);
        shifts.put("beginTime", new Date(0L));
        shifts.put("endTime", new Date());
        shiftRecord.selectByParams(shifts);
        shifts.put("customizeSql", "shiftEndTime");
        shiftRecord.selectDtoByParams(shifts);

        ElectronicScale scale = new ElectronicScale();
        scale.setElectronicScaleType("1");
        scale.setShopId(1L);
        // No matching scale or commission row is needed; both statements only have to execute.
        context.getBean(ElectronicScaleMapper.class).updateByElectronicScaleTypeSelective(scale);
        Map<String, Object> commission = map("type", 1);
        commission.put("id", 1L);
        context.getBean(EmployeeCommissionMapper.class).selectCommissionByParams(commission);
    }

    @Test
    void checkSqlExistCountsTheTable() {
        // The result is a count: 1 for the existing commodity table and 0 for a name with no
        // table.
        assertEquals(1, sqlMapper.checkSqlExist("commodity"));
        assertEquals(0, sqlMapper.checkSqlExist("no_such_table"));
    }

    @Test
    void excSqlRunsTheGivenStatement() {
        // The table is created, found by name in getAllTableName, then dropped, so the file ends
        // up without it.
        sqlMapper.excSql("CREATE TABLE _backup_test (a INTEGER)");
        assertTrue(sqlMapper.getAllTableName().contains("_backup_test"));
        sqlMapper.excSql("DROP TABLE if EXISTS '_backup_test' ");
        assertEquals(0, sqlMapper.checkSqlExist("_backup_test"));
    }

    @Test
    void updateBDPropByNameInsertsThenUpdates() {
        // Writing false first and then true shows that the second call overwrites the first. The
        // row stays in the file with the value true, since this test is not transactional.
        datebaseMapper.updateBDPropByName("LOCAL_DATABASE_TEST", "false");
        datebaseMapper.updateBDPropByName("LOCAL_DATABASE_TEST", "true");
        assertEquals("true", datebaseMapper.selectBDPropByName("LOCAL_DATABASE_TEST"));
    }

    @Test
    void getSqlMsgReturnsOneRowPerColumn() {
        // For an entity with N mapped columns, order_item must have exactly N + 1, so any other
        // added column breaks this count.
        List<String> names = sqlMapper.getSqlMsg("order_item").stream().map(SQLEntity::getName).collect(Collectors.toList());
        // the entity's columns, and youxin_upload_retry_count that SQLSync makes sure of
        assertEquals(EntityHelper.getColumns(com.hd.supermarket.model.OrderItem.class).size() + 1, names.size());
        assertTrue(names.contains("upload_retry_count") && names.contains("youxin_upload_retry_count"));
    }

    @Test
    @Transactional
    void datesAreMillisecondsComparedWithLongs() {
        OrderInfo order = new OrderInfo();
        order.setOrderCode("date-test");
        // The payment time is 1000 ms after the epoch, so it is below 2000 and not below 500. Both
        // counts come out right only if the Date is stored as a millisecond number.
        order.setPaymentTime(new Date(1_000L));
        orderInfoMapper.insertSelective(order);
        Example before = new Example(OrderInfo.class);
        before.and().andEqualTo("orderCode", "date-test").andLessThan("paymentTime", 2_000L);
        Example after = new Example(OrderInfo.class);
        after.and().andEqualTo("orderCode", "date-test").andLessThan("paymentTime", 500L);
        assertEquals(1, orderInfoMapper.selectCountByExample(before));
        assertEquals(0, orderInfoMapper.selectCountByExample(after));
    }

    /**
     * Returns a mutable HashMap so callers can put more keys afterwards; Collections.singletonMap
     * would refuse those puts.
     */
    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
