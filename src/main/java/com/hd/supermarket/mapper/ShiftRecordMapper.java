/*
 * Shift records: generic CRUD for ShiftRecordEntity plus two queries taking a parameter map, one
 * returning entities and the other ShiftRecordDto views.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.ShiftRecordEntity;
import com.hd.supermarket.model.dto.ShiftRecordDto;

import java.util.List;
import java.util.Map;

import tk.mybatis.mapper.common.Mapper;

public interface ShiftRecordMapper extends Mapper<ShiftRecordEntity> {

    List<ShiftRecordEntity> selectByParams(Map<String, Object> params);

    List<ShiftRecordDto> selectDtoByParams(Map<String, Object> params);
}
