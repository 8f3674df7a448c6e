/*
 * Generic tk.mybatis CRUD mapper for SqliteSequence; declares nothing of its own.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.SqliteSequence;

import tk.mybatis.mapper.common.Mapper;

public interface SqliteSequenceMapper extends Mapper<SqliteSequence> {
}
