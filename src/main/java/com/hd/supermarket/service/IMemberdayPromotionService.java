/*
 * Declares member-day promotion operations. Current discounts come back as a map keyed by Integer,
 * and remote add and delete report through ServiceResult<Integer>, with add taking a whole list at
 * once.
 */
package com.hd.supermarket.service;

import com.hd.supermarket.model.MemberdayPromotionEntity;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;
import com.hd.supermarket.model.dto.ServiceResult;

import java.util.List;
import java.util.Map;

public interface IMemberdayPromotionService extends BaseService<MemberdayPromotionEntity> {
    Map<Integer, OrderDiscountDetailDto> selectCurrentDiscount();

    ServiceResult<Integer> addRemote(List<MemberdayPromotionEntity> memberdayPromotionEntities);

    ServiceResult<Integer> deleteRemote(Integer id);
}
