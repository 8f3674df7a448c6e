/*
 * Adds CRUD and batch insert for CommodityClassify, plus two map-filtered searches. One returns
 * only categories that have commodities, and the other also includes those without any.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.CommodityClassify;

import java.util.List;
import java.util.Map;

import tk.mybatis.mapper.additional.insert.InsertListMapper;
import tk.mybatis.mapper.common.Mapper;

public interface CommodityClassifyMapper extends Mapper<CommodityClassify>, InsertListMapper<CommodityClassify> {
    /**
     * 有商品的分类
     * @param searchParam
     * @return
     */
    List<CommodityClassify> searchHasCommodity(Map<String, Object> searchParam);

    /**
     * 查询所有有商品和没有商品的分类
     * @param searchParam
     * @return
     */
    List<CommodityClassify> searchAllHasCommodity(Map<String, Object> searchParam);
}
