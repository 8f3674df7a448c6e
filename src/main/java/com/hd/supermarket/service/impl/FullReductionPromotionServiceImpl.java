/*
 * Manages full-reduction promotions, where an order that meets an amount gets a fixed discount.
 * Remote add and delete stamp each entity with the session's shop id, as text, and its merchant
 * id, then post the entities as a JSON array and check the reply code the same way on both paths.
 * A successful delete soft-deletes the same entity objects locally. A successful add only returns
 * the count and writes nothing locally. addLocal marks promotions that ended before today with
 * status 2 and then inserts them. selectCurrentDiscount turns each applicable promotion of the
 * current shop into one order discount detail.
 */
package com.hd.supermarket.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.mapper.FullReductionPromotionMapper;
import com.hd.supermarket.model.FullReductionPromotionEntity;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.FullReductionPromotionDto;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.DiscountType;
import com.hd.supermarket.service.IFullReductionPromotionService;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class FullReductionPromotionServiceImpl
        extends BaseServiceImpl<FullReductionPromotionEntity, FullReductionPromotionMapper>
        implements IFullReductionPromotionService {
    @Override
    public List<FullReductionPromotionDto> selectDtoByParams(Map<String, Object> params) {
        return mapper.selectDtoByParams(params);
    }

    /**
     * Unlike the fresh-food promotions, no status filter is applied here; only the shop and the
     * deleted flag. isPromotion decides which rows apply.
     */
    @Override
    public List<OrderDiscountDetailDto> selectCurrentDiscount() {
        Map<String, Object> params = new HashMap<>();
        params.put("shopId", Session.currentSession().getShopId());
        params.put("isDeleted", 0);
        List<FullReductionPromotionDto> list = selectDtoByParams(params);
        return list.stream().filter(e -> e.isPromotion()).map(p -> toOrderDiscountDetailDto(p)).collect(Collectors.toList());
    }

    @Override
    public ServiceResult<Integer> addRemote(List<FullReductionPromotionDto> list) {
        // The copied entities, not the caller's dtos, are what get the shop and merchant stamp and
        // are posted.
        List<FullReductionPromotionEntity> promotionEntities =  Utils.copyProperties(list,FullReductionPromotionEntity.class);
        promotionEntities.forEach(e->{
            // shopIds is set to the single current shop id as text, whatever the dto held.
            e.setShopIds(Session.currentSession().getShopId().toString());
            e.setMerchantId(Session.currentSession().getMerchantId().intValue());
        });
        try {
            log.info("add promotionEntities param:[{}]", promotionEntities);
            JSONObject resultJson = HttpRequestUtils.httpPost(App.RURL.FULL_REDUCTION_PROMOTION_ADD, (JSONArray) JSON.toJSON(promotionEntities));
            log.info("send promotionEntities result:[{}]", resultJson);
            if (resultJson == null) {
                return ServiceResult.failure(null);
            }

            int code = resultJson.getIntValue("code");
            log.debug("code:{}", code);

            if (code != BaseDto.SUCCESS_CODE) {
                log.debug("fail, code:{}", code);
                resultJson = resultJson.getJSONObject("result");
                if (resultJson != null && resultJson.getString("result") != null) {
                    log.debug( resultJson.getString("result"));
                    return ServiceResult.failure(resultJson.getString("result"));
                }
                return ServiceResult.failure(null);
            }
            // On success only the input size is returned. No local insert is made on this path.
            return ServiceResult.success(list.size());
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the other failure paths here, an exception returns the save-error message
            // constant rather than null.
            return ServiceResult.failure(MessageConstant.MSG_SAVE_ERROR);
        }
    }
    @Override
    public ServiceResult<Integer> deleteRemote(List<FullReductionPromotionDto> list) {
        // Each entity carries only shop, merchant and id, read from the dto through its entity
        // type. That keeps the request payload and the later selective update small.
        List<FullReductionPromotionEntity> promotionEntities =  new ArrayList<>();
        for (FullReductionPromotionEntity c:list){
            FullReductionPromotionEntity entity = new FullReductionPromotionEntity();
            entity.setShopIds(Session.currentSession().getShopId().toString());
            entity.setMerchantId(Session.currentSession().getMerchantId().intValue());
            entity.setId(c.getId());
            promotionEntities.add(entity);
        }
        try {
            log.info("delete promotionEntities param:{}", promotionEntities);
            JSONObject resultJson = HttpRequestUtils.httpPost(App.RURL.FULL_REDUCTION_PROMOTION_DELETE, (JSONArray) JSON.toJSON(promotionEntities));
            log.info("send promotionEntities result:{}", resultJson);
            if (resultJson == null) {
                return ServiceResult.failure(null);
            }

            int code = resultJson.getIntValue("code");
            log.debug("code:{}", code);

            if (code != BaseDto.SUCCESS_CODE) {
                log.debug("fail, code:{}", code);
                resultJson = resultJson.getJSONObject("result");
                if (resultJson != null && resultJson.getString("result") != null) {
                    log.debug( resultJson.getString("result"));
                    return ServiceResult.failure(resultJson.getString("result"));
                }
                return ServiceResult.failure(null);
            }

            // The same objects that were posted are soft-deleted locally. Their shop and merchant
            // values are written too, because they are non-null.
            return deleteLocal(promotionEntities);
        } catch (Exception e) {
            e.printStackTrace();
            return ServiceResult.failure(MessageConstant.MSG_DELETE_FAILED);
        }
    }

    /**
     * Changes the passed entities in place. The returned count is the list size, not the number of
     * rows updated.
     */
    public ServiceResult<Integer> deleteLocal(List<FullReductionPromotionEntity> list) {
        list.forEach(e->{
            e.setIsDeleted(1);
           mapper.updateByPrimaryKeySelective(e);
        });
        return ServiceResult.success(list.size());
    }

    public ServiceResult<Integer> addLocal(List<FullReductionPromotionEntity> list) {
        // Expired promotions must be marked before the insert so that they are stored with status
        // 2.
        validateStatus(list);
        mapper.insertList(list);
        return ServiceResult.success(list.size());
    }

    // 结束日期早于今天零点的促销状态置为 2
    private void validateStatus(List<FullReductionPromotionEntity> categoryPromotionEntities) {
        // Start of today in the system time zone, as epoch milliseconds. An end date of yesterday
        // at 23:59 is earlier and gets status 2; an end date of today at 00:00 is not.
        long now = LocalDate.now().atStartOfDay().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        categoryPromotionEntities.forEach(e->{
            // A null end date, or one from today on, keeps whatever status it already had.
            if (e.getEndDate()!=null && e.getEndDate().getTime() < now){
                e.setStatus(2);
            }
        });
    }

    /**
     * One detail per promotion, with a quantity of 1. For a meet amount of 100 and a discount of
     * 20, value and discountAmount are 20 and discountPrice is 80. A null meet amount would throw
     * on the subtraction.
     */
    OrderDiscountDetailDto toOrderDiscountDetailDto(FullReductionPromotionDto promotionDto){
        OrderDiscountDetailDto orderDiscountDetailDto = new OrderDiscountDetailDto();
        orderDiscountDetailDto.setTypeId(DiscountType.FULL_REDUCTION.getId());
        orderDiscountDetailDto.setDiscountQuantity(BigDecimal.ONE);
        orderDiscountDetailDto.setPromotionName(promotionDto.getPromotionName());
        orderDiscountDetailDto.setOriginalPrice(promotionDto.getMeetAmount());
        orderDiscountDetailDto.setValue(promotionDto.getDiscountAmount());
        orderDiscountDetailDto.setDiscountPrice(promotionDto.getMeetAmount().subtract(promotionDto.getDiscountAmount()));
        orderDiscountDetailDto.setDiscountAmount(promotionDto.getDiscountAmount());
        return orderDiscountDetailDto;
    }

}
