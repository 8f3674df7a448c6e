/*
 * Gives DiscountPlanEntity generic CRUD plus batch list insert, with no custom statements.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.DiscountPlanEntity;

import tk.mybatis.mapper.additional.insert.InsertListMapper;
import tk.mybatis.mapper.common.Mapper;

public interface DiscountPlanMapper extends Mapper<DiscountPlanEntity>, InsertListMapper<DiscountPlanEntity> {
}
