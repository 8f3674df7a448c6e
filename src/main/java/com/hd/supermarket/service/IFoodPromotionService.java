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
     * @param isMember 是否会员
     * @param foodIdList    商品id
     * @return 商品折扣
     */
    Map<Long, List<OrderDiscountDetailDto>> selectCommodityDiscocunt(boolean isMember, List<Long> foodIdList);

    /**
     * 获取商品折扣
     *
     * @param isMember 是否会员
     * @param promotionType 促销类型
     * @param foodIdList    商品id
     * @return 商品折扣
     */
    Map<Long, List<OrderDiscountDetailDto>> selectCommodityDiscocunt(boolean isMember, Integer promotionType, List<Long> foodIdList);

    /**
     * 获取分类折扣
     *
     * @param isMember 是否会员
     * @param promotionType 促销类型
     * @param categoryIdList    商品分类id
     * @return ditto
     */
    Map<Long, List<OrderDiscountDetailDto>> selectCategoryDiscocunt(boolean isMember, Integer promotionType, List<Long> categoryIdList);

    /**
     * 获取当前折扣商品
     *
     * @param promotionType  促销类型
     * @param foodIdList   商品id
     * @param categoryIdList 分类id
     * @return 商品列表
     */
    List<FoodPromotionDto> selectCurrentPromotion(Integer promotionType, List<Long> foodIdList, List<Long> categoryIdList);

    /**
     * 到折扣详情对象
     *
     * @param isMember     是否会员
     * @param promotionDto 参与促销对象
     * @return 折扣详情对象
     */
    OrderDiscountDetailDto toOrderDiscountDetailDto(boolean isMember, FoodPromotionDto promotionDto);

    /**
     * 获取商品二期
     *
     * @param isMember 是否会员
     * @param promotionType 促销类型
     * @return 菜品折扣
     */
    List<OrderDiscountDetailDto> selectDiscocunt(boolean isMember, int promotionType);

    /**
     * 获取秤商品折扣
     *
     * @return id | object
     */
    Map<Long, FoodPromotionDto> selectEscaleFoodDiscount();
}
