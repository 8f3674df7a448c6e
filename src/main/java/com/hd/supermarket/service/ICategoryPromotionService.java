/*
 * Category promotion service on top of the CRUD base. It adds DTO queries by a parameter map and
 * the current discounts grouped under a Long key. Remote add and delete take a promotion list and
 * report an Integer result.
 */
package com.hd.supermarket.service;

import com.hd.supermarket.model.CategoryPromotionEntity;
import com.hd.supermarket.model.dto.CategoryPromotionDto;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;
import com.hd.supermarket.model.dto.ServiceResult;

import java.util.List;
import java.util.Map;

public interface ICategoryPromotionService extends BaseService<CategoryPromotionEntity> {

    List<CategoryPromotionDto> selectDtoByParams(Map<String, Object> params);

    Map<Long, List<OrderDiscountDetailDto>> selectCurrentDiscount();

    ServiceResult<Integer> addRemote(List<CategoryPromotionDto> promotions);

    ServiceResult<Integer> deleteRemote(List<CategoryPromotionDto> promotions);
}
