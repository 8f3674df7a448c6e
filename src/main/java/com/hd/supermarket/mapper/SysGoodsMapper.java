/*
 * Generic tk.mybatis CRUD mapper for SysGoods; declares nothing of its own.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.SysGoods;

import tk.mybatis.mapper.common.Mapper;

public interface SysGoodsMapper extends Mapper<SysGoods>  {
}
