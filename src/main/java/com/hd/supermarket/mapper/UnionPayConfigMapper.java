/*
 * Generic tk.mybatis CRUD mapper for UnionPayConfigEntity; declares nothing of its own.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.UnionPayConfigEntity;

import tk.mybatis.mapper.common.Mapper;

public interface UnionPayConfigMapper extends Mapper<UnionPayConfigEntity> {
}
