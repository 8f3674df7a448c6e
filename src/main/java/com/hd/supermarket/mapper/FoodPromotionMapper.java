/*
 * Adds CRUD and batch insert for FoodPromotionEntity, plus a search that returns FoodPromotionDto
 * rows filtered by keys in a map.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.FoodPromotionEntity;
import com.hd.supermarket.model.dto.FoodPromotionDto;

import java.util.List;
import java.util.Map;

import tk.mybatis.mapper.additional.insert.InsertListMapper;
import tk.mybatis.mapper.common.Mapper;

public interface FoodPromotionMapper extends Mapper<FoodPromotionEntity>, InsertListMapper<FoodPromotionEntity> {
    /**
     * 查询菜品打折dto
     * @param searchParam
     * @return
     */
    List<FoodPromotionDto> selectDtoByParams(Map<String, Object> searchParam);
}
