/*
 * Adds CRUD and batch insert for EmployeeCommissionEntity, plus a map-driven query that returns
 * EmployeeCommissionDto rows by commission method and id.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.EmployeeCommissionEntity;
import com.hd.supermarket.model.dto.EmployeeCommissionDto;

import java.util.List;
import java.util.Map;

import tk.mybatis.mapper.additional.insert.InsertListMapper;
import tk.mybatis.mapper.common.Mapper;

public interface EmployeeCommissionMapper extends Mapper<EmployeeCommissionEntity>, InsertListMapper<EmployeeCommissionEntity> {
    /**
     * 根据提成方式和id查询员工提成
     * @param paramMap
     * @return
     */
    List<EmployeeCommissionDto> selectCommissionByParams(Map<String, Object> paramMap);
}
