/*
 * Gives MemberFileEntity the generic tk.mybatis CRUD methods, with no custom queries.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.MemberFileEntity;

import tk.mybatis.mapper.common.Mapper;

public interface MemberFileMapper extends Mapper<MemberFileEntity> {
}
