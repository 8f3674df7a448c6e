package com.hd.supermarket.mapper;

import com.hd.supermarket.model.ElectronicScaleData;

import tk.mybatis.mapper.additional.insert.InsertListMapper;
import tk.mybatis.mapper.common.Mapper;

/**
 * 电子秤数据Mapper
 */
public interface ElectronicScaleDataMapper  extends Mapper<ElectronicScaleData>, InsertListMapper<ElectronicScaleData> {
}
