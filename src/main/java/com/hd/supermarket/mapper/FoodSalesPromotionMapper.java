/*
 * Adds CRUD and batch insert for FoodSalesPromotionEntity, plus selectDtoByParams, which turns a
 * map of search keys into FoodSalesPromotionDto rows.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.FoodSalesPromotionEntity;
import com.hd.supermarket.model.dto.FoodSalesPromotionDto;

import java.util.List;
import java.util.Map;

import tk.mybatis.mapper.additional.insert.InsertListMapper;
import tk.mybatis.mapper.common.Mapper;

public interface FoodSalesPromotionMapper extends Mapper<FoodSalesPromotionEntity>, InsertListMapper<FoodSalesPromotionEntity> {
    /**
     *  根据参数查询FoodSalesPromotion dto
     * @param searchParam
     * @return
     */
    List<FoodSalesPromotionDto> selectDtoByParams(Map<String, Object> searchParam);
}
