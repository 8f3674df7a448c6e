/*
 * Stores Commodity rows using generic CRUD and insertList, plus custom statements for batch
 * insert, search, counting, bulk deletes, maximum id and date, missing stock and batch price
 * updates. search, fastSearchByCode and searchTotal all receive their filter map under the name
 * options, so the mapped SQL must reach keys through that prefix.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.dto.FoodPurchasePriceDto;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.additional.insert.InsertListMapper;
import tk.mybatis.mapper.common.Mapper;

public interface CommodityMapper extends Mapper<Commodity>, InsertListMapper<Commodity> {
    /**
     * A custom batch insert that sits beside the inherited insertList. The int result is the row
     * count MyBatis returns.
     */
    int batchInsert(List<Commodity> commodities);

    List<Long> selectClassifyId1(Map<String, Object> searchParams);

    void deleteByParams(Map<String, Object> deleteParams);

    Long getMaxId();

    Long getMaxDate();

    List<Long> getMissingStock();

    /**
     * 查询商品
     *
     * @param searchParams
     */
    List<Commodity> search(@Param("options") Map<String, Object> searchParams);

    /**
     * 快速查找商品（根据条码）
     *
     * @param searchParams
     * @return
     */
    List<Commodity> fastSearchByCode(@Param("options") Map<String, Object> searchParams);

    /**
     * 查询商品数量
     *
     * @param searchParams
     */
    Long searchTotal(@Param("options") Map<String, Object> searchParams);

    /**
     * 获取所有称重条码
     *
     * @return
     */
    List<String> weightBarCode();

    /**
     * 删除所有数据
     */
    void deleteAll();

    /**
     * 批量更新价格
     */
    void batchUpdatePrice(List<FoodPurchasePriceDto> list);
}
