/*
 * Manages fresh-food promotions, keeping a local table in step with a remote server. The remote
 * add, delete and stop calls post the list as a JSON array and read the reply's code. Only on
 * success do they change local rows: add stores the server's returned records through addLocal,
 * delete sets the deleted flag, and stop sets status 1. addLocal first soft-deletes local rows
 * that have the same food and begin date, then inserts the new rows. The read methods take the
 * session shop's rows with status 0 and not deleted, and key them by food id, either as pairs of
 * order discount details or as the promotion rows themselves.
 */
package com.hd.supermarket.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.mapper.FoodSalesPromotionMapper;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.FoodSalesPromotionEntity;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.FoodSalesPromotionDto;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.DiscountType;
import com.hd.supermarket.service.IFoodSalesPromotionService;
import com.hd.supermarket.util.HttpRequestUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * 生鲜类促销
 */
@Service
public class FoodSalesPromotionServiceImpl
        extends BaseServiceImpl<FoodSalesPromotionEntity, FoodSalesPromotionMapper>
        implements IFoodSalesPromotionService {

    /**
     * 同一商品只保留一条促销信息
     * @param foodSalesPromotionEntities 待接收商品促销信息
     */
    @Override
    public int dataExchange(List<FoodSalesPromotionEntity> foodSalesPromotionEntities) {
        // A null list is handed to the base class unchanged, without being cleared or
        // deduplicated.
        if (foodSalesPromotionEntities != null) {
            // 每次添加缓存数据的时候将促销id设为null
            foodSalesPromotionEntities.forEach(entity -> entity.setPromotionId(null));
            // The TreeSet compares by food id only, so it keeps the first entity for each food id
            // in list order and drops later ones. The result comes out sorted by food id: ids 7,
            // 3, 7 become 3, 7, and the kept 7 is the first one. Food ids must be non-null for the
            // comparator to work.
            foodSalesPromotionEntities = foodSalesPromotionEntities.stream()
                    .collect(Collectors.collectingAndThen(
                            Collectors.toCollection(() -> new
                                    TreeSet<>(Comparator.comparing(entity -> entity.getFoodId()))), ArrayList::new));
        }
       return super.dataExchange(foodSalesPromotionEntities);
    }

    /**
     * 远程添加商品促销信息
     * @param foodSalesPromotionList 待添加商品促销信息
     */
    @Override
    public ServiceResult<Integer> addRemote(List<FoodSalesPromotionEntity> foodSalesPromotionList) {
        try {
            log.info("add foodSalesPromotionDtoList param:[{}]", foodSalesPromotionList);

            // fastjson serializes a List as a JSONArray, which is why the cast holds.
            JSONObject resultJson = HttpRequestUtils.httpPost(App.RURL.FOOD_SALES_PROMOTION_ADD, (JSONArray) JSON.toJSON(foodSalesPromotionList));

            log.info("send foodSalesPromotionDtoList result:[{}]", resultJson);

            // A null reply becomes a failure with no message.
            if (resultJson == null) {
                return ServiceResult.failure(null);
            }

            int code = resultJson.getIntValue("code");
            log.debug("code:{}", code);

            // On any non-success code, the message is read from result.result, for example
            // {"code": x, "result": {"result": "msg"}}. If that nested text is absent, the failure
            // carries no message.
            if (code != BaseDto.SUCCESS_CODE) {
                log.debug("fail, code:{}", code);
                resultJson = resultJson.getJSONObject("result");
                if (resultJson != null && resultJson.getString("result") != null) {
                    log.debug(resultJson.getString("result"));
                    return ServiceResult.failure(resultJson.getString("result"));
                }
                return ServiceResult.failure(null);
            }
            // What is saved locally is the server's returned array, not the caller's list, so
            // local rows match what the server accepted.
            List<FoodSalesPromotionEntity> list = JSON.parseArray(resultJson.getString("result"), FoodSalesPromotionEntity.class);
            // 远程返回成功，本地保存数据
            return addLocal(list);
        } catch (Exception e) {
            // Any exception, including a failed cast or parse, ends in a failure with no message,
            // and nothing is written locally.
            e.printStackTrace();
            return ServiceResult.failure(null);
        }
    }

    /**
     * 远程删除指定商品促销
     * @param foodSalesPromotionList  待删除商品促销信息
     */
    @Override
    public ServiceResult<Boolean> delteRemote(List<FoodSalesPromotionDto> foodSalesPromotionList) {
        try {
            log.info("delte foodSalesPromotion param:[{}]", foodSalesPromotionList);
            JSONObject resultJson = HttpRequestUtils.httpPost(App.RURL.FOOD_SALES_PROMOTION_DELETE, (JSONArray) JSON.toJSON(foodSalesPromotionList));
            log.info("send foodSalesPromotion result:[{}]", resultJson);
            if (resultJson == null) {
                return ServiceResult.failure(null);
            }

            int code = resultJson.getIntValue("code");
            log.debug("code:{}", code);

            if (code != BaseDto.SUCCESS_CODE) {
                log.debug("fail, code:{}", code);
                resultJson = resultJson.getJSONObject("result");
                if (resultJson != null && resultJson.getString("result") != null) {
                    log.debug(resultJson.getString("result"));
                    return ServiceResult.failure(resultJson.getString("result"));
                }
                return ServiceResult.failure(null);
            }

            // 远程返回成功，本地删除
            for (FoodSalesPromotionDto dto : foodSalesPromotionList){
                // A new entity holding only the id and the flag lets the selective update change
                // just the deleted flag of that row.
                FoodSalesPromotionEntity entity = new FoodSalesPromotionEntity();
                entity.setPromotionId(dto.getPromotionId());
                // 做删除标记
                entity.setIsDeleted(1);
                // The row count returned by the update is not checked, so an id with no local row
                // still ends in success(true).
                mapper.updateByPrimaryKeySelective(entity);
            }
            return ServiceResult.success(true);
        } catch (Exception e) {
            e.printStackTrace();
            return ServiceResult.failure(null);
        }
    }

    /**
     * 远程停止指定商品促销
     * @param foodSalesPromotionList  待停止商品促销信息
     */
    @Override
    public ServiceResult<Boolean> stopRemote(List<FoodSalesPromotionDto> foodSalesPromotionList) {
        try {
            log.info("delte foodSalesPromotion param:[{}]", foodSalesPromotionList);
            JSONObject resultJson = HttpRequestUtils.httpPost(App.RURL.FOOD_SALES_PROMOTION_STOP, (JSONArray) JSON.toJSON(foodSalesPromotionList));
            log.info("send foodSalesPromotion result:[{}]", resultJson);
            if (resultJson == null) {
                return ServiceResult.failure(null);
            }

            int code = resultJson.getIntValue("code");
            log.debug("code:{}", code);

            if (code != BaseDto.SUCCESS_CODE) {
                log.debug("fail, code:{}", code);
                resultJson = resultJson.getJSONObject("result");
                if (resultJson != null && resultJson.getString("result") != null) {
                    log.debug(resultJson.getString("result"));
                    return ServiceResult.failure(resultJson.getString("result"));
                }
                return ServiceResult.failure(null);
            }
            // 远程返回成功，缓存处理
            for (FoodSalesPromotionDto dto : foodSalesPromotionList){
                FoodSalesPromotionEntity entity = new FoodSalesPromotionEntity();
                entity.setPromotionId(dto.getPromotionId());
                // Status 1 takes the row out of selectCurrentDiscount and selectTodayDiscount,
                // because both ask only for status 0.
                entity.setStatus(1);
                mapper.updateByPrimaryKeySelective(entity);
            }
            return ServiceResult.success(true);
        } catch (Exception e) {
            e.printStackTrace();
            return ServiceResult.failure(null);
        }
    }

    /**
     * 远程添加商品促销之后的本地添加处理
     * @param list 待商品促销信息
     */
    @Override
    public ServiceResult<Integer> addLocal(List<FoodSalesPromotionEntity> list) {

        // 同一商品、同一开始时间的已有促销做删除标记
        checkSalePromotion(list);

        // 添加
        mapper.insertList(list);

        // The list must be non-null, since checkSalePromotion streams it. The count returned is
        // the list size, not the value that insertList returns.
        return ServiceResult.success(list.size());
    }

    /**
     * 按条件查询商品促销
     * @param params  参数
     */
    @Override
    public List<FoodSalesPromotionDto> selectDtoByParams(Map<String, Object> params) {
       return mapper.selectDtoByParams(params);
    }

    /**
     * Commodity -> FoodSalesPromotionDto
     * @param commodity  商品
     */
    @Override
    public FoodSalesPromotionDto parseFoodSalesPromotionDto(Commodity commodity) {
        // A null commodity gives null rather than an empty dto.
        if (commodity  == null) return null;
        FoodSalesPromotionDto dto = new FoodSalesPromotionDto();
        // Needs a current session with a merchant, a shop and a user. The Long ids are narrowed to
        // int.
        dto.setMerchantId(Session.currentSession().getMerchantId().intValue());
        dto.setShopId(Session.currentSession().getShopId().intValue());
        dto.setLastOperateId(Session.currentSession().getUserId());
        dto.setEmployeeName(Session.currentSession().getUser().getNickname());
        dto.setEmployeeCode(Session.currentSession().getUser().getCode());

        dto.setFoodId(commodity.getId());
        dto.setFoodName(commodity.getName());
        dto.setFoodNumber(commodity.getCode());
        dto.setBarCode(commodity.getBarCode());
        dto.setPrice(commodity.getRetailPrice());
        // The sale prices start at zero, and the scan price reuses the retail price. The new dto
        // is active (status 0), not limited and not deleted.
        dto.setSalesPrice(BigDecimal.ZERO);
        dto.setVipPrice(commodity.getMemberPrice());
        dto.setVipSalesPrice(BigDecimal.ZERO);
        dto.setScanPrice(commodity.getRetailPrice());
        dto.setScanSalesPrice(BigDecimal.ZERO);
        dto.setStatus(0);
        dto.setIsLimited(0);
        dto.setIsDeleted(0);
        return dto;
    }

    /**
     * 已有促销中与待保存促销商品及开始时间相同的做删除标记
     * @param foodSalesPromotionDtoList 待保存商品信息
     *
     */
    @Override
    public void checkSalePromotion(List<FoodSalesPromotionEntity> foodSalesPromotionDtoList){
        // selectAll applies no shop, status or deleted filter, so every local row is compared,
        // including ones already flagged.
        List<FoodSalesPromotionEntity> salesPromotions = GetSqlite.getInstance().getFoodSalesPromotionService().selectAll();
        // Maps each incoming food id to its begin date. When a food id repeats, the first entry's
        // date wins. A null begin date makes toMap throw.
        Map<Long, Date> salesData = foodSalesPromotionDtoList.stream().collect(Collectors.toMap(FoodSalesPromotionEntity::getFoodId, FoodSalesPromotionEntity::getBeginDate, (k1, k2) -> k1));
        // Only exact matches on both food id and begin date are picked. Say the incoming rows hold
        // food 5 with date D, and the existing rows are id 10 (food 5, D) and id 11 (food 5, E).
        // Only id 10 is picked.
        List<Integer> removePromotions = salesPromotions.stream().filter(p -> salesData.containsKey(p.getFoodId()) && salesData.get(p.getFoodId()).equals(p.getBeginDate())).map(FoodSalesPromotionEntity::getPromotionId).collect(Collectors.toList());

        if (removePromotions.size() > 0 ) {
            // One entity is reused for every update. Only the promotion id changes on each pass,
            // and the deleted flag stays 1.
            FoodSalesPromotionEntity updateEntity = new FoodSalesPromotionEntity();
            updateEntity.setIsDeleted(1);
            for (Integer promotionId: removePromotions){
                updateEntity.setPromotionId(promotionId);
                // 将所有需要删除的设置为软删除
                GetSqlite.getInstance().getFoodSalesPromotionService().updateByPrimaryKeySelective(updateEntity);
            }
        }
    }

    /**
     * 获取当前可用的商品折扣
     */
    @Override
    public Map<Long, List<OrderDiscountDetailDto>> selectCurrentDiscount() {
        // Takes the session shop's rows with status 0 that are not deleted. isPromotion then
        // decides which of them apply now.
        Map<String, Object> params = new HashMap<>();
        params.put("shopId", Session.currentSession().getShopId());
        params.put("status", 0);
        params.put("isDeleted", 0);
        List<FoodSalesPromotionDto> list = selectDtoByParams(params);
        // Each food id maps to a two-element list. If a food id appears twice, the first row the
        // query returns is kept.
        return list.stream().filter(e->e.isPromotion())
                .collect(Collectors.toMap(FoodSalesPromotionEntity::getFoodId,
                        promotion -> toOrderDiscountDetailDto(promotion), (data, data2) -> data));
    }

    /**
     * 获取今日可用的商品折扣
     */
    @Override
    public Map<Long, FoodSalesPromotionDto> selectTodayDiscount() {
        Map<String, Object> params = new HashMap<>();
        params.put("shopId", Session.currentSession().getShopId());
        params.put("status", 0);
        params.put("isDeleted", 0);
        List<FoodSalesPromotionDto> list = selectDtoByParams(params);
        // Same shop, status and deleted filter as selectCurrentDiscount, narrowed by
        // isTodayPromotion. The first row is kept for a duplicate food id.
        return list.stream().filter(e -> e.isTodayPromotion()).collect(Collectors.toMap(FoodSalesPromotionEntity::getFoodId, promotion -> promotion, (t, t2) -> t));
    }

    /**
     * 获取当前对应的商品折扣
     */
    List<OrderDiscountDetailDto> toOrderDiscountDetailDto(FoodSalesPromotionDto promotionDto){
        // Builds two entries of the same type. The first is price minus salesPrice and the second
        // is price minus vipSalesPrice. With price 10, salesPrice 8 and vipSalesPrice 7, the
        // values are 2 then 3.
        List<OrderDiscountDetailDto>  list = new ArrayList<>();
        OrderDiscountDetailDto orderDiscountDetailDto = new OrderDiscountDetailDto();
        orderDiscountDetailDto.setTypeId(DiscountType.FOOD_SALES_PROMOTION.getId());
        //如果不限量直接返回最大值
        orderDiscountDetailDto.setDiscountQuantity(promotionDto.getIsLimited() == 0 ? new BigDecimal(Integer.MAX_VALUE) : promotionDto.getLimitedQuantity());
        orderDiscountDetailDto.setValue(promotionDto.getPrice().subtract(promotionDto.getSalesPrice()));
        list.add(orderDiscountDetailDto);
        orderDiscountDetailDto = new OrderDiscountDetailDto();
        //如果不限量直接返回最大值
        orderDiscountDetailDto.setDiscountQuantity(promotionDto.getIsLimited() == 0 ? new  BigDecimal(Integer.MAX_VALUE): promotionDto.getLimitedQuantity());
        orderDiscountDetailDto.setTypeId(DiscountType.FOOD_SALES_PROMOTION.getId());
        orderDiscountDetailDto.setValue(promotionDto.getPrice().subtract(promotionDto.getVipSalesPrice()));
        list.add(orderDiscountDetailDto);

        return list;
    }
}
