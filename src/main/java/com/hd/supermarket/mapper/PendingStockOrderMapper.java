/*
 * Generic tk.mybatis CRUD mapper for PendingStockOrderEntity; declares nothing of its own.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.PendingStockOrderEntity;

import tk.mybatis.mapper.common.Mapper;

public interface PendingStockOrderMapper extends Mapper<PendingStockOrderEntity> {
}
