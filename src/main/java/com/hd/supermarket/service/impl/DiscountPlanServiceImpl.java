/*
 * Exposes discount-plan persistence as a Spring service, taking all behaviour from BaseServiceImpl
 * with DiscountPlanMapper and adding nothing of its own.
 */
package com.hd.supermarket.service.impl;

import com.hd.supermarket.mapper.DiscountPlanMapper;
import com.hd.supermarket.model.DiscountPlanEntity;
import com.hd.supermarket.service.IDiscountPlanService;

import org.springframework.stereotype.Service;

@Service
public class DiscountPlanServiceImpl extends BaseServiceImpl<DiscountPlanEntity,DiscountPlanMapper> implements IDiscountPlanService {
}
