/*
 * Generic tk.mybatis CRUD mapper for PrintList; declares nothing of its own.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.PrintList;

import tk.mybatis.mapper.common.Mapper;

public interface PrintListMapper extends Mapper<PrintList> {
}
