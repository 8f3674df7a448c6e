/*
 * Generic tk.mybatis CRUD mapper for StockOrderLocalEntity; declares nothing of its own.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.StockOrderLocalEntity;

import tk.mybatis.mapper.common.Mapper;

public interface StockOrderLocalMapper extends Mapper<StockOrderLocalEntity> {
}
