/*
 * Adds generic CRUD and batch insertList for CategoryPromotionEntity, plus a search that returns
 * CategoryPromotionDto rows filtered by keys in a map.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.CategoryPromotionEntity;
import com.hd.supermarket.model.dto.CategoryPromotionDto;

import java.util.List;
import java.util.Map;

import tk.mybatis.mapper.additional.insert.InsertListMapper;
import tk.mybatis.mapper.common.Mapper;

public interface CategoryPromotionMapper extends Mapper<CategoryPromotionEntity>, InsertListMapper<CategoryPromotionEntity> {
    /**
     * 查询商品打折dto
     * @param searchParam
     * @return
     */
    List<CategoryPromotionDto> selectDtoByParams(Map<String, Object> searchParam);
}
