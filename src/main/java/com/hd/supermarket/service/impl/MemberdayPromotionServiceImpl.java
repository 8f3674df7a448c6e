/*
 * Manages member-day promotions both in the local table and on the remote server. dataExchange and
 * addLocal mark entries that ended before today before saving them. selectCurrentDiscount builds a
 * member-level-to-discount map from rows that are not deleted and have status index 2. addRemote
 * posts copies stamped with the session's merchant and shop ids, returning a count without writing
 * locally. deleteRemote asks the server first and only soft-deletes the local row when the server
 * reports success.
 */
package com.hd.supermarket.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.mapper.MemberdayPromotionMapper;
import com.hd.supermarket.model.MemberdayPromotionEntity;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.DiscountType;
import com.hd.supermarket.service.IMemberdayPromotionService;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.springframework.stereotype.Service;

@Service
public class MemberdayPromotionServiceImpl extends BaseServiceImpl<MemberdayPromotionEntity, MemberdayPromotionMapper> implements IMemberdayPromotionService {

    @Override
    public int dataExchange(List<MemberdayPromotionEntity> categoryPromotionEntities) {
        // validateStatus changes statuses on the caller's list in place before the base class
        // stores it.
        validateStatus(categoryPromotionEntities);
        return super.dataExchange(categoryPromotionEntities);
    }


    @Override
    public Map<Integer, OrderDiscountDetailDto> selectCurrentDiscount() {
        MemberdayPromotionEntity promotionEntity = new MemberdayPromotionEntity();
        promotionEntity.setIsDeleted(false);
        List<MemberdayPromotionEntity> promotionEntities = mapper.select(promotionEntity);
        // The filter uses getStatusIndex rather than getStatus, the field that validateStatus
        // sets.
        List<MemberdayPromotionEntity> list = promotionEntities.stream().filter(m -> 2 == m.getStatusIndex().intValue()).collect(Collectors.toList());

        Map<Integer, OrderDiscountDetailDto> result = new HashMap<>();
        // Rows sharing a levelId overwrite each other, so the last one in query order wins.
        for (MemberdayPromotionEntity dto : list) {
            result.put(dto.getLevelId(), toOrderDiscountDetailDto(dto));
        }

        return result;
    }


    @Override
    public ServiceResult<Integer> addRemote(List<MemberdayPromotionEntity> list) {
        // Session ids are stamped on copies, leaving the caller's list untouched; the success
        // count is taken from the original list's size.
        List<MemberdayPromotionEntity> promotionEntities = Utils.copyProperties(list, MemberdayPromotionEntity.class);
        promotionEntities.forEach(e -> {
            e.setShopIds(Session.currentSession().getShopId().toString());
            e.setMerchantId(Session.currentSession().getMerchantId());
        });
        try {
            log.info("add promotionEntities param:[{}]", promotionEntities);
            // The URL is formatted from the merchant id and the shop id string, and the copies are
            // sent as a JSON array body.
            JSONObject resultJson = HttpRequestUtils.httpPost(String.format(App.RURL.MEMBERDAY_PROMOTION_ADD, Session.currentSession().getMerchantId().intValue(), Session.currentSession().getShopId().toString()), (JSONArray) JSON.toJSON(promotionEntities));
            log.info("send promotionEntities result:[{}]", resultJson);

            if (resultJson == null) {
                return ServiceResult.failure(null);
            }

            int code = resultJson.getIntValue("code");
            log.debug("code:{}", code);
            // On a non-success code, the error text is read from the nested result.result field,
            // and failure(null) is returned when it is absent.
            if (code != BaseDto.SUCCESS_CODE) {
                log.debug("fail, code:{}", code);
                resultJson = resultJson.getJSONObject("result");
                if (resultJson != null && resultJson.getString("result") != null) {
                    log.debug(resultJson.getString("result"));
                    return ServiceResult.failure(resultJson.getString("result"));
                }
                return ServiceResult.failure(null);
            }
            return ServiceResult.success(list.size());
        } catch (Exception e) {
            e.printStackTrace();
            return ServiceResult.failure(MessageConstant.MSG_SAVE_ERROR);
        }
    }

    public ServiceResult<Integer> addLocal(List<MemberdayPromotionEntity> list) {
        validateStatus(list);
        mapper.insertList(list);
        return ServiceResult.success(list.size());
    }

    private void validateStatus(@NotNull List<MemberdayPromotionEntity> list) {
        // now is the start of today in the system time zone, in epoch milliseconds. Example: an
        // end date of yesterday 23:59 is earlier and is marked 2, while any time today is left
        // unchanged.
        long now = LocalDate.now().atStartOfDay().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

        list.forEach(e -> {
            if (e.getEndDate() != null && e.getEndDate().getTime() < now) {
                e.setStatus(2);
            }
        });
    }


    @Override
    public ServiceResult<Integer> deleteRemote(@NotNull Integer id) {
        try {

            JSONObject params = new JSONObject();// 参数封装，参与签名
            params.put("merchantId", Session.currentSession().getMerchantId());
            params.put("shopId", Session.currentSession().getShopId());
            // The signature is built from the merchant and shop ids only, while the promotion id
            // travels in the URL as form data.
            String signature = Utils.generateSignature(params);

            JSONObject resultJson = HttpRequestUtils.httpPost(String.format(App.RURL.MEMBERDAY_PROMOTION_DELETE, String.valueOf(id)), signature, HttpRequestUtils.FORM_DATA, 0);

            // 处理响应结果
            log.info("send promotionEntities result:{}", resultJson);

            if (resultJson == null) {
                return ServiceResult.failure(null);
            }

            int code = resultJson.getIntValue("code");
            log.debug("code:{}", code);
            if (code != BaseDto.SUCCESS_CODE) {
                // Unlike addRemote, this endpoint's error text is read from the top-level "msg"
                // key.
                return ServiceResult.failure(resultJson.getString("msg"));
            }

            // The local soft delete runs only after the server accepts, and its result carries the
            // number of updated rows.
            return deleteLocal(id);
        } catch (Exception e) {
            e.printStackTrace();
            log.info("memberday deleteRemote:" + e.getMessage());
            return ServiceResult.failure(MessageConstant.MSG_DELETE_FAILED);

        }
    }

    /**
     * Because updateByPrimaryKeySelective writes only non-null fields, the row keeps all its data
     * apart from isDeleted.
     */
    public ServiceResult<Integer> deleteLocal(Integer id) {
        MemberdayPromotionEntity entity = new MemberdayPromotionEntity();
        entity.setId(id);
        entity.setIsDeleted(true);
        return ServiceResult.success(mapper.updateByPrimaryKeySelective(entity));
    }

    private OrderDiscountDetailDto toOrderDiscountDetailDto(MemberdayPromotionEntity memberdayPromotionEntity) {
        OrderDiscountDetailDto orderDiscountDetailDto = new OrderDiscountDetailDto();
        orderDiscountDetailDto.setTypeId(DiscountType.MEMBERDAY_DISCOUNT.getId());
        // intValue drops any fractional part of the discount, so a discount of 8.5 is reported as
        // 8.
        orderDiscountDetailDto.setValue(new BigDecimal(memberdayPromotionEntity.getDiscount().intValue()));
        return orderDiscountDetailDto;
    }


}
