/*
 * Adds CRUD and batch insert for OrderDiscountDetail. Its InsertListMapper comes from the special
 * package, unlike the additional.insert one the other mappers here use.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.OrderDiscountDetail;

import tk.mybatis.mapper.common.Mapper;
import tk.mybatis.mapper.common.special.InsertListMapper;

public interface OrderDiscountDetailMapper extends Mapper<OrderDiscountDetail>, InsertListMapper<OrderDiscountDetail> {}
