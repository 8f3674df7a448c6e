/*
 * Generic tk.mybatis CRUD mapper for ShopEntity; declares nothing of its own.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.ShopEntity;

import tk.mybatis.mapper.common.Mapper;

public interface ShopMapper extends Mapper<ShopEntity> {
}
