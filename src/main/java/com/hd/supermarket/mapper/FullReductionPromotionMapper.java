/*
 * Adds CRUD and batch insert for FullReductionPromotionEntity, plus a search that returns
 * FullReductionPromotionDto rows filtered by a parameter map.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.FullReductionPromotionEntity;
import com.hd.supermarket.model.dto.FullReductionPromotionDto;

import java.util.List;
import java.util.Map;

import tk.mybatis.mapper.additional.insert.InsertListMapper;
import tk.mybatis.mapper.common.Mapper;

public interface FullReductionPromotionMapper extends Mapper<FullReductionPromotionEntity>, InsertListMapper<FullReductionPromotionEntity> {
    List<FullReductionPromotionDto> selectDtoByParams(Map<String, Object> searchParam);
}
