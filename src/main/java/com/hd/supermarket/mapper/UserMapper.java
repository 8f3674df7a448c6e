/*
 * Generic CRUD for User plus tk.mybatis batch insertList.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.User;

import tk.mybatis.mapper.additional.insert.InsertListMapper;
import tk.mybatis.mapper.common.Mapper;

public interface UserMapper extends Mapper<User>, InsertListMapper<User> {
}
