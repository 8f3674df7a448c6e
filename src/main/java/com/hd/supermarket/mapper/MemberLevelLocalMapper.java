/*
 * Gives MemberLevelLocalEntity the generic tk.mybatis CRUD methods, with no custom queries.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.MemberLevelLocalEntity;

import tk.mybatis.mapper.common.Mapper;

public interface MemberLevelLocalMapper extends Mapper<MemberLevelLocalEntity> {
}
