/*
 * Declares two queries over the same kind of parameter map: one returns ShiftRecordEntity rows and
 * the other returns ShiftRecordDto objects.
 */
package com.hd.supermarket.service;

import com.hd.supermarket.model.ShiftRecordEntity;
import com.hd.supermarket.model.dto.ShiftRecordDto;

import java.util.List;
import java.util.Map;

public interface IShiftRecordService extends BaseService<ShiftRecordEntity> {
    List<ShiftRecordEntity> selectByParams(Map<String, Object> params);
    List<ShiftRecordDto> selectDtoByParams(Map<String, Object> params);

}
