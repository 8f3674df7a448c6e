/*
 * Declares writing operation log entries, by type name alone or with a numeric type and employee
 * ids. Entries are read back page by page through a PageInfo and an Example filter.
 */
package com.hd.supermarket.service;

import com.github.pagehelper.PageInfo;
import com.hd.supermarket.model.OperateLogEntity;

import tk.mybatis.mapper.entity.Example;

public interface IOperateLogService extends BaseService<OperateLogEntity> {

    void orderOperate(String typeName, Long authorizationEmployeeId, String reamrks);

    void insertOperate(Integer type, String typeName, Integer employeeId, Integer authorizationEmployeeId, String reamrks);

    PageInfo<OperateLogEntity> selectPages(PageInfo<OperateLogEntity> pageInfo, Example example);
}
