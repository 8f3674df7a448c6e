/*
 * Deprecated food sales promotion service on the CRUD base. It covers remote add, delete and stop
 * of promotion batches and local add. It also has DTO queries, per-commodity promotion parsing, a
 * check over a promotion list, and current and today discount maps.
 */
package com.hd.supermarket.service;

import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.FoodSalesPromotionEntity;
import com.hd.supermarket.model.dto.FoodSalesPromotionDto;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;
import com.hd.supermarket.model.dto.ServiceResult;

import java.util.List;
import java.util.Map;

/**
 * @Description: 菜品促销服务接口
 */
@Deprecated
public interface IFoodSalesPromotionService extends BaseService<FoodSalesPromotionEntity> {

    ServiceResult<Integer> addRemote(List<FoodSalesPromotionEntity> entityList);

    /**
     * delteRemote is spelled as declared, and implementors and callers must use that exact name.
     */
    ServiceResult<Boolean> delteRemote(List<FoodSalesPromotionDto> dtoList);

    ServiceResult<Boolean> stopRemote(List<FoodSalesPromotionDto> dtoList);

    ServiceResult<Integer> addLocal(List<FoodSalesPromotionEntity> entityList);

    List<FoodSalesPromotionDto> selectDtoByParams(Map<String, Object> params);

    /**
     * 获取商品时间参数
     *
     * @param commodity 菜品
     * @return 菜品折扣价
     */
    FoodSalesPromotionDto parseFoodSalesPromotionDto(Commodity commodity);

    /**
     * 检查参与促销菜品
     *
     * @param saleList 菜品列表
     */
    void checkSalePromotion(List<FoodSalesPromotionEntity> saleList);

    Map<Long, List<OrderDiscountDetailDto>> selectCurrentDiscount();

    /**
     * Unlike selectCurrentDiscount, which maps a Long key to a list of details, this maps a Long
     * key to a single DTO.
     */
    Map<Long, FoodSalesPromotionDto> selectTodayDiscount();
}
