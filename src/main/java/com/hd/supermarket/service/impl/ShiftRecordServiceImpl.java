/*
 * Query service for shift records that passes the caller's parameter map straight to the inherited
 * mapper, which does the filtering; one query returns entities and the other returns DTOs.
 */
package com.hd.supermarket.service.impl;

import com.hd.supermarket.mapper.ShiftRecordMapper;
import com.hd.supermarket.model.ShiftRecordEntity;
import com.hd.supermarket.model.dto.ShiftRecordDto;
import com.hd.supermarket.service.IShiftRecordService;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class ShiftRecordServiceImpl extends BaseServiceImpl<ShiftRecordEntity, ShiftRecordMapper> implements IShiftRecordService {
    @Override
    public List<ShiftRecordEntity> selectByParams(Map<String, Object> params) {
        return mapper.selectByParams(params);
    }

    @Override
    public List<ShiftRecordDto> selectDtoByParams(Map<String, Object> params) {
        return mapper.selectDtoByParams(params);
    }
}
