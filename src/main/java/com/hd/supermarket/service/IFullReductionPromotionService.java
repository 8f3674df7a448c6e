/*
 * Full-reduction promotion service on the CRUD base. It adds DTO queries by a parameter map,
 * current discounts, and remote add and delete of promotion lists with an Integer result.
 */
package com.hd.supermarket.service;

import com.hd.supermarket.model.FullReductionPromotionEntity;
import com.hd.supermarket.model.dto.FullReductionPromotionDto;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;
import com.hd.supermarket.model.dto.ServiceResult;

import java.util.List;
import java.util.Map;

public interface IFullReductionPromotionService extends BaseService<FullReductionPromotionEntity>{

    List<FullReductionPromotionDto> selectDtoByParams(Map<String, Object> params);

    /**
     * Returns a flat list, whereas the category promotion service groups current discounts under
     * Long keys.
     */
    List<OrderDiscountDetailDto> selectCurrentDiscount();

    ServiceResult<Integer> addRemote(List<FullReductionPromotionDto> promotions);

    ServiceResult<Integer> deleteRemote(List<FullReductionPromotionDto> promotions);

}
