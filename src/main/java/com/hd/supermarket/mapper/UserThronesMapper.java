/*
 * Generic CRUD for UserThronesEntity plus tk.mybatis insertList, which inserts many rows in one
 * statement.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.UserThronesEntity;

import tk.mybatis.mapper.additional.insert.InsertListMapper;
import tk.mybatis.mapper.common.Mapper;

public interface UserThronesMapper extends Mapper<UserThronesEntity>, InsertListMapper<UserThronesEntity> {
}
