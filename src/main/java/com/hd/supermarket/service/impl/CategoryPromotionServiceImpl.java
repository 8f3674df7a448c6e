/*
 * Keeps category promotions for the current shop in step between a remote service and the local
 * table, and turns active ones into discount details for orders. Remote adds and deletes are
 * posted as JSON arrays stamped with the session's shop and merchant. A delete the remote accepts
 * is then applied locally as a soft delete, while an add is only sent remotely here. Local inserts
 * and data exchange first run validateStatus, which marks promotions whose end date has passed.
 * selectCurrentDiscount reads the shop's promotions, keeps those flagged as promotions, and maps
 * each category id to a basic and a VIP discount entry.
 */
package com.hd.supermarket.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.mapper.CategoryPromotionMapper;
import com.hd.supermarket.model.CategoryPromotionEntity;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.CategoryPromotionDto;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.DiscountType;
import com.hd.supermarket.service.ICategoryPromotionService;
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
public class CategoryPromotionServiceImpl extends BaseServiceImpl<CategoryPromotionEntity, CategoryPromotionMapper> implements ICategoryPromotionService {

    @Override
    public int dataExchange(List<CategoryPromotionEntity> categoryPromotionEntities) {
        // Expired entries are marked before the inherited exchange runs, so stored rows already
        // carry status 2.
        validateStatus(categoryPromotionEntities);
        return super.dataExchange(categoryPromotionEntities);

    }

    @Override
    public List<CategoryPromotionDto> selectDtoByParams(Map<String, Object> params) {
        return mapper.selectDtoByParams(params);
    }

    @Override
    public Map<Long, List<OrderDiscountDetailDto>> selectCurrentDiscount() {
        Map<String, Object> params = new HashMap<>();
        params.put("shopId", Session.currentSession().getShopId());
        // Only entries whose isPromotion() is true are kept; the rest are dropped before mapping.
        List<CategoryPromotionDto> list = selectDtoByParams(params).stream().filter(e -> e.isPromotion()).collect(Collectors.toList());
        Map<Long, List<OrderDiscountDetailDto>> result = new HashMap<>();
        for (CategoryPromotionDto e : list) {
            // Keyed by category id; if two promotions share a category, the later one in the list
            // replaces the earlier.
            result.put(e.getCategoryId(), toOrderDiscountDetailDto(e));
        }
        return result;
    }


    @Override
    public ServiceResult<Integer> addRemote(List<CategoryPromotionDto> list) {
        List<CategoryPromotionEntity> promotionEntities = Utils.copyProperties(list, CategoryPromotionEntity.class);
        promotionEntities.forEach(e -> {
            // Each entity gets the session's shop id as a string in shopIds, plus its merchant id,
            // before posting.
            e.setShopIds(Session.currentSession().getShopId().toString());
            e.setMerchantId(Session.currentSession().getMerchantId());
        });
        try {
            log.info("add promotionEntities param:[{}]", promotionEntities);
            JSONObject resultJson = HttpRequestUtils.httpPost(App.RURL.CATEGORY_PROMOTION_ADD, (JSONArray) JSON.toJSON(promotionEntities));
            log.info("send promotionEntities result:[{}]", resultJson);
            // A null reply counts as failure with no message.
            if (resultJson == null) {
                return ServiceResult.failure(null);
            }
            int code = resultJson.getIntValue("code");
            log.debug("code:{}", code);
            if (code != BaseDto.SUCCESS_CODE) {
                log.debug("fail, code:{}", code);
                // On a non-success code the message comes from result.result; if either level is
                // missing, the failure carries no message.
                resultJson = resultJson.getJSONObject("result");
                if (resultJson != null && resultJson.getString("result") != null) {
                    log.debug(resultJson.getString("result"));
                    return ServiceResult.failure(resultJson.getString("result"));
                } else {
                    return ServiceResult.failure(null);
                }
            }

            // Success reports how many dtos were sent; nothing is written locally here.
            return ServiceResult.success(list.size());
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one from the JSON conversion, becomes a generic save-error
            // failure.
            return ServiceResult.failure(MessageConstant.MSG_SAVE_ERROR);
        }
    }

    /**
     * Marks expired entries, then inserts all rows in one call; the count returned is the list
     * size, not a count reported by the mapper.
     */
    public ServiceResult<Integer> addLocal(List<CategoryPromotionEntity> list) {
        validateStatus(list);
        super.mapper.insertList(list);
        return ServiceResult.success(list.size());
    }

    private void validateStatus(List<CategoryPromotionEntity> categoryPromotionEntities) {
        // The cutoff is midnight at the start of today in the system time zone, in epoch
        // milliseconds.
        long now = LocalDate.now().atStartOfDay().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        categoryPromotionEntities.forEach(e -> {
            // An end date of yesterday 23:59 is before today's midnight and gets status 2, but
            // today 00:00 is not, so a promotion ending today stays as it was. Entries with no end
            // date are untouched, and status is only ever set to 2, never reset.
            if(e.getEndDate() != null && e.getEndDate().getTime() < now){
                e.setStatus(2);
            }
        });
    }

    @Override
    public ServiceResult<Integer> deleteRemote(List<CategoryPromotionDto> list) {
        List<CategoryPromotionEntity> promotionEntities = new ArrayList<>();
        // Iterating dtos as entities requires CategoryPromotionDto to be a subtype of
        // CategoryPromotionEntity; only each id is carried into a new entity.
        for (CategoryPromotionEntity c : list) {
            CategoryPromotionEntity entity = new CategoryPromotionEntity();
            entity.setShopIds(Session.currentSession().getShopId().toString());
            entity.setMerchantId(Session.currentSession().getMerchantId());
            entity.setId(c.getId());
            promotionEntities.add(entity);
        }
        try {
            log.info("delete promotionEntities param:{}", promotionEntities);
            JSONObject resultJson = HttpRequestUtils.httpPost(App.RURL.CATEGORY_PROMOTION_DELETE, (JSONArray) JSON.toJSON(promotionEntities));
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
                    log.debug(resultJson.getString("result"));
                    return ServiceResult.failure(resultJson.getString("result"));
                } else {
                    return ServiceResult.failure(null);
                }
            }
            // The local delete runs only after the remote accepted, and uses these minimal
            // entities.
            return deleteLocal(promotionEntities);
        } catch (Exception e) {
            e.printStackTrace();
            return ServiceResult.failure(MessageConstant.MSG_DELETE_FAILED);
        }
    }

    /**
     * Soft delete: each entry is updated by primary key with isDeleted set, one update per entry;
     * the count is the list size.
     */
    public ServiceResult<Integer> deleteLocal(List<CategoryPromotionEntity> list) {
        list.forEach(e -> {
            e.setIsDeleted(true);
            this.mapper.updateByPrimaryKeySelective(e);
        });
        return ServiceResult.success(list.size());
    }

    /**
     * Returns two entries of the category-promotion type, the basic discount first and the VIP
     * discount second.
     */
    List<OrderDiscountDetailDto> toOrderDiscountDetailDto(CategoryPromotionDto categoryPromotionDto) {
        List<OrderDiscountDetailDto> list = new ArrayList<>();
        OrderDiscountDetailDto orderDiscountDetailDto = new OrderDiscountDetailDto();
        orderDiscountDetailDto.setTypeId(DiscountType.CATEGORY_PROMOTION.getId());
        // If the discount is a fractional type, intValue() drops the fraction, so 8.5 becomes 8.
        orderDiscountDetailDto.setValue(new BigDecimal(categoryPromotionDto.getBasicDiscount().intValue()));
        list.add(orderDiscountDetailDto);
        orderDiscountDetailDto = new OrderDiscountDetailDto();
        orderDiscountDetailDto.setTypeId(DiscountType.CATEGORY_PROMOTION.getId());
        orderDiscountDetailDto.setValue(new BigDecimal(categoryPromotionDto.getVipDiscount().intValue()));
        list.add(orderDiscountDetailDto);
        return list;
    }


}
