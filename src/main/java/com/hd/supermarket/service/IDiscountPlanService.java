/*
 * Discount plan service that adds nothing to the generic CRUD base.
 */
package com.hd.supermarket.service;

import com.hd.supermarket.model.DiscountPlanEntity;

public interface IDiscountPlanService extends BaseService<DiscountPlanEntity> {

}
