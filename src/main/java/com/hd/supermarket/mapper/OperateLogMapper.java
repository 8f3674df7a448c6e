/*
 * Gives OperateLogEntity the generic tk.mybatis CRUD methods, with no custom queries.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.OperateLogEntity;

import tk.mybatis.mapper.common.Mapper;

public interface OperateLogMapper extends Mapper<OperateLogEntity> {
}
