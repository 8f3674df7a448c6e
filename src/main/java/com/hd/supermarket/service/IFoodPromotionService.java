package com.hd.supermarket.service;

import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.FoodPromotionEntity;
import com.hd.supermarket.model.dto.FoodPromotionDto;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;
import com.hd.supermarket.model.dto.ServiceResult;

import java.util.List;
import java.util.Map;

public interface IFoodPromotionService extends BaseService<FoodPromotionEntity> {

    /**
     * addRemote takes DTOs while addLocal takes entities. addRemote returns an Integer, while the
     * other remote calls return a Boolean.
     */
    ServiceResult<Integer> addRemote(List<FoodPromotionDto> promotions);

    ServiceResult<Boolean> deleteRemote(List<FoodPromotionDto> promotions);

    ServiceResult<Boolean> disableRemote(List<FoodPromotionDto> promotions);

    ServiceResult<Boolean> enableRemote(List<FoodPromotionDto> promotions);

    ServiceResult<Integer> addLocal(List<FoodPromotionEntity> promotions);

    /**
     * params is an untyped Map, so the keys depend on what the implementation reads.
     */
    List<FoodPromotionDto> selectDtoByParams(Map<String, Object> params);

    /**
     * 获取商品时间参数
     *
     * @param commodity 菜品
     * @return 菜品折扣价
     */
    FoodPromotionDto parseFoodPromotionDto(Commodity commodity);

    /**
     * 获取商品折扣
     *
     * @param isFood 是否菜 否则为商品
     * @param ids    商品id或商品分类id
     * @return 商品折扣
     */
    Map<Long, List<OrderDiscountDetailDto>> selectCommodityDiscocunt(boolean isFood, List<Long> ids);

    /**
     * 获取商品折扣
     *
     * @param isFood 是否菜 否则为商品
     * @param shopId 门店id
     * @param ids    商品id或商品分类id
     * @return 商品折扣
     */
    Map<Long, List<OrderDiscountDetailDto>> selectCommodityDiscocunt(boolean isFood, Integer shopId, List<Long> ids);

    /**
     * 获取分类折扣
     *
     * @param isFood 是否菜 否则为商品
     * @param shopId 门店id
     * @param ids    商品id或商品分类id
     * @return ditto
     */
    Map<Long, List<OrderDiscountDetailDto>> selectCategoryDiscocunt(boolean isFood, Integer shopId, List<Long> ids);

    /**
     * 获取当前折扣商品
     *
     * @param shopId         门店id
     * @param commodityIds   商品id
     * @param categroyIdList 分类id
     * @return 商品列表
     */
    List<FoodPromotionDto> selectCurrentPromotion(Integer shopId, List<Long> commodityIds, List<Long> categroyIdList);

    /**
     * 到折扣详情对象
     *
     * @param isFood    是否菜品
     * @param promotion 参与促销对象
     * @return 折扣详情对象
     */
    OrderDiscountDetailDto toOrderDiscountDetailDto(boolean isFood, FoodPromotionDto promotion);

    /**
     * 获取商品二期
     *
     * @param isEscale 是否计算秤商品 否则计算非秤商品
     * @param shopId   门店id
     * @return 菜品折扣
     */
    List<OrderDiscountDetailDto> selectDiscocunt(boolean isEscale, int shopId);

    /**
     * 获取秤商品折扣
     *
     * @return id | object
     */
    Map<Long, FoodPromotionDto> selectEscaleFoodDiscount();
}
