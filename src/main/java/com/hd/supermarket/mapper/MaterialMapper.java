/*
 * Gives MaterialEntity the generic tk.mybatis CRUD methods, with no custom queries.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.MaterialEntity;

import tk.mybatis.mapper.common.Mapper;

public interface MaterialMapper extends Mapper<MaterialEntity> {
}
