package com.hd.supermarket.mapper;

import com.hd.supermarket.model.ElectronicScale;

import tk.mybatis.mapper.additional.insert.InsertListMapper;
import tk.mybatis.mapper.common.Mapper;

/**
 * 电子秤Mapper
 */
public interface ElectronicScaleMapper extends Mapper<ElectronicScale>, InsertListMapper<ElectronicScale> {
    /**
     * 设置为默认的秤
     */
    boolean updateByElectronicScaleTypeSelective(ElectronicScale electronicScale);
}
