/*
 * Manages the current shop's food promotions. Add, delete, disable and enable requests go to the
 * remote back office over HTTP, and confirmed deletes, disables and enables are then written into
 * the local table through the mapper. Stored promotions are turned into OrderDiscountDetailDto
 * entries, which are grouped by commodity or category or sorted by value. Each day's status is
 * refreshed lazily: dataExchange stamps the date in ConfigProperties, and selectDtoByParams
 * rewrites stale statuses whenever that stamp differs from today. A static map of scale promotions
 * by food id is built on demand and cleared by each write method here.
 */
package com.hd.supermarket.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.mapper.FoodPromotionMapper;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.FoodPromotionEntity;
import com.hd.supermarket.model.OrderDiscountDetail;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.FoodPromotionDto;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.DiscountType;
import com.hd.supermarket.service.ICommodityService;
import com.hd.supermarket.service.IFoodPromotionService;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FoodPromotionServiceImpl extends BaseServiceImpl<FoodPromotionEntity, FoodPromotionMapper> implements IFoodPromotionService {

    /**
     * Used only when building gift discounts, to turn a gift item's merchant commodity id into the
     * local commodity and its retail price.
     */
    @Autowired
    private ICommodityService commodityService;

    @Override
    public int dataExchange(List<FoodPromotionEntity> foodPromotionEntities) {
        // Each incoming entity's status is overwritten with getTodayPromotionStatus before saving,
        // so synced rows are stored with today's computed status rather than the one they arrived
        // with.
        foodPromotionEntities.forEach(e -> e.setStatus(e.getTodayPromotionStatus()));
        // The date is stamped only after the save below succeeds, so a failed save leaves
        // today's refresh to selectDtoByParams.
        int result = super.dataExchange(foodPromotionEntities);
        // Only a non-negative result from the base save writes today's date. selectDtoByParams
        // compares this stamp with today to decide whether to rescan every row.
        if (result >= 0) {
            ConfigProperties.setString(ConfigProperties.KEY_FOOD_PROMOTION_STATUS_UPDATE_DATE, DateUtils.dateToDateStr(new Date(), "yyyyMMdd"));
        }
        // The cache is cleared whatever the result, so the next selectEscaleFoodDiscount call
        // rebuilds it from the exchanged rows.
        selectEscaleFoodDiscountMap = null;
        return result;
    }

    @Override
    public ServiceResult<Integer> addRemote(List<FoodPromotionDto> promotionList) {
        try {
            log.info("add foodQuantityPromotionDtoList param:[{}]", promotionList);
            // fastjson's JSON.toJSON turns a List into a JSONArray, which is why the cast holds.
            // Nothing is written locally here; a success returns the size of the entity array the
            // server sends back under result.
            JSONObject resultJson = HttpRequestUtils.httpPost(App.RURL.FOOD_QUANTITY_PROMOTION_ADD, (JSONArray) JSON.toJSON(promotionList));
            log.info("send foodQuantityPromotionDtoList result:[{}]", resultJson);
            if (resultJson == null) {
                return ServiceResult.failure(null);
            }
            int code = resultJson.getIntValue("code");
            log.debug("code:" + code);
            if (code != BaseDto.SUCCESS_CODE) {
                log.debug("fail, code:" + code);
                // On a non-success code, the reply's result is expected to be an object whose own
                // result string is the message. That text becomes the failure payload; if either
                // level is absent, the payload is null.
                resultJson = resultJson.getJSONObject("result");
                if (resultJson==null || resultJson.getString("result") == null) {
                    return ServiceResult.failure(null);
                }
                log.debug(resultJson.getString("result"));
                return ServiceResult.failure(resultJson.getString("result"));
            }
            List<FoodPromotionEntity> list =JSONObject.parseArray (resultJson.getString("result"), FoodPromotionEntity.class);
            return ServiceResult.success(list.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ServiceResult.failure(null);
    }

    @Override
    public ServiceResult<Boolean> deleteRemote(List<FoodPromotionDto> promotionList) {
        try {
            // Only null is rejected here, so an empty list still posts an empty id array.
            // disableRemote and enableRemote reject empty lists.
            if(promotionList == null) {
                return ServiceResult.failure(null);
            }
            log.info("delete foodQuantityPromotion param:[{}]", promotionList);
            List<Long> idList = promotionList.stream().map(e -> e.getId()).collect(Collectors.toList());
            // Only the ids are posted. The session's shop id is appended as a path segment, so a
            // session with a shop is required.
            JSONObject resultJson = HttpRequestUtils.httpPost(App.RURL.FOOD_QUANTITY_PROMOTION_DELETE +"/"+Session.currentSession().getShopId(), (JSONArray) JSON.toJSON(idList));
            log.info("send foodQuantityPromotion result:[{}]", resultJson);
            if (resultJson == null) {
                return ServiceResult.failure(null);
            }
            int code = resultJson.getIntValue("code");
            log.debug("code:" + code);
            if (code != BaseDto.SUCCESS_CODE) {
                log.debug("fail, code:" + code);
                resultJson = resultJson.getJSONObject("result");
                if (resultJson==null || resultJson.getString("result") == null) {
                    return ServiceResult.failure(null);
                }
                log.debug(resultJson.getString("result"));
                return ServiceResult.failure(resultJson.getString("result"));
            }

            // Rows are soft-deleted locally only after the server confirms. A selective update
            // with just id and isDeleted=1 leaves the other columns unchanged. These writes go
            // straight to the mapper, so the cache is cleared once after the loop.
            for (FoodPromotionDto dto : promotionList) {
                FoodPromotionEntity entity = new FoodPromotionEntity();
                entity.setId(dto.getId());
                entity.setIsDeleted(1);
                mapper.updateByPrimaryKeySelective(entity);
            }
            selectEscaleFoodDiscountMap = null;
            return ServiceResult.success(Boolean.TRUE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ServiceResult.failure(null);
    }

    @Override
    public ServiceResult<Boolean> disableRemote(List<FoodPromotionDto> promotionList) {
        try {
            if(promotionList==null || promotionList.isEmpty()) {
                return ServiceResult.failure(null);
            }
            log.info("disable foodQuantityPromotion param:[{}]", promotionList);
            List<Long> idList = promotionList.stream().map(e -> e.getId()).collect(Collectors.toList());
            JSONObject resultJson = HttpRequestUtils.httpPost(App.RURL.FOOD_QUANTITY_PROMOTION_DISABLE +"/"+Session.currentSession().getShopId(), (JSONArray) JSON.toJSON(idList));
            log.info("send foodQuantityPromotion result:[{}]", resultJson);
            if (resultJson == null) {
                return ServiceResult.failure(null);
            }
            int code = resultJson.getIntValue("code");
            log.debug("code:" + code);
            if (code != BaseDto.SUCCESS_CODE) {
                log.debug("fail, code:" + code);
               resultJson = resultJson.getJSONObject("result");
                if (resultJson==null|| resultJson.getString("result") == null) {
                    return ServiceResult.failure(null);
                }
                log.debug(resultJson.getString("result"));
                return ServiceResult.failure(resultJson.getString("result"));
            }
            for (FoodPromotionDto dto : promotionList) {
                FoodPromotionEntity entity = new FoodPromotionEntity();
                entity.setId(dto.getId());
                // A disabled promotion is stored locally as status 1. Only the id and status are
                // set, so the selective update leaves the rest of the row alone.
                entity.setStatus(1);
                mapper.updateByPrimaryKeySelective(entity);
            }
            selectEscaleFoodDiscountMap = null;
           return ServiceResult.success(Boolean.TRUE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ServiceResult.failure(null);
    }

    @Override
    public ServiceResult<Boolean> enableRemote(List<FoodPromotionDto> promotionList) {
        try {
            if(promotionList==null || promotionList.isEmpty()) {
                return ServiceResult.failure(null);
            }
            log.info("enable foodQuantityPromotion param:[{}]", promotionList);
            List<Long> idList = promotionList.stream().map(e -> e.getId()).collect(Collectors.toList());
            JSONObject resultJson = HttpRequestUtils.httpPost(App.RURL.FOOD_QUANTITY_PROMOTION_ENABLE +"/"+Session.currentSession().getShopId(), (JSONArray) JSON.toJSON(idList));
            log.info("send foodQuantityPromotion result:[{}]", resultJson);
            if (resultJson == null) {
                return ServiceResult.failure(null);
            }
            int code = resultJson.getIntValue("code");
            log.debug("code:" + code);
            // Unlike the other remote calls, the success branch comes first here; the failure
            // reply is then unpacked the same way below.
            if (code == BaseDto.SUCCESS_CODE) {
                for (FoodPromotionDto dto : promotionList) {
                    FoodPromotionEntity entity = new FoodPromotionEntity();
                    entity.setId(dto.getId());
                    // Shop id and status 0 are set on the DTO before getTodayPromotionStatus is
                    // read, so that call sees them. Only the id and the resulting status reach the
                    // table.
                    dto.setShopIds(Session.currentSession().getShopId().toString());
                    dto.setStatus(0);
                    entity.setStatus(dto.getTodayPromotionStatus());
                    mapper.updateByPrimaryKeySelective(entity);
                }
                selectEscaleFoodDiscountMap = null;
               return ServiceResult.success(Boolean.TRUE);
            }
            log.debug("fail, code:" + code);
            resultJson = resultJson.getJSONObject("result");
            if (resultJson==null || resultJson.getString("result") == null) {
                return ServiceResult.failure(null);
            }
            log.debug(resultJson.getString("result"));
            return ServiceResult.failure(resultJson.getString("result"));
        } catch (Exception e) {
            e.printStackTrace();
        }
       return ServiceResult.failure(null);
    }

    @Override
    public ServiceResult<Integer> addLocal(List<FoodPromotionEntity> list) {
        // The whole list goes in one mapper call, and the returned count is the list size, not the
        // mapper's row count.
        mapper.insertList(list);
        selectEscaleFoodDiscountMap = null;
        return ServiceResult.success(list.size());
    }

    /**
     * Pushed promotions are written through these two, so they clear the scale cache too.
     */
    @Override
    public int insertSelective(FoodPromotionEntity record) {
        int result = super.insertSelective(record);
        selectEscaleFoodDiscountMap = null;
        return result;
    }

    @Override
    public int updateByPrimaryKeySelective(FoodPromotionEntity record) {
        int result = super.updateByPrimaryKeySelective(record);
        selectEscaleFoodDiscountMap = null;
        return result;
    }

    @Override
    public List<FoodPromotionDto> selectDtoByParams(Map<String, Object> params) {
        // When the key is missing, the fallback date differs from today, so the first call on a
        // fresh install runs the full status scan.
        String oldDateStr = ConfigProperties.getString(ConfigProperties.KEY_FOOD_PROMOTION_STATUS_UPDATE_DATE, "20191224");
        String dateStr = DateUtils.dateToDateStr(new Date(), "yyyyMMdd");
        // The stored date is not updated in this method, so the scan repeats on every call until
        // dataExchange stamps today. These writes use the mapper directly and do not clear the
        // scale cache.
        if (!oldDateStr.equals(dateStr)) {
            List<FoodPromotionEntity> list = mapper.selectAll();
            for (FoodPromotionEntity entity : list) {
                // Only rows whose stored status differs from today's computed value are written
                // back.
                if(!entity.getStatus().equals(entity.getTodayPromotionStatus())) {
                    entity.setStatus(entity.getTodayPromotionStatus());
                    mapper.updateByPrimaryKeySelective(entity);
                }
            }
        }
        return mapper.selectDtoByParams(params);
    }

    @Override
    public FoodPromotionDto parseFoodPromotionDto(Commodity commodity) {
        if(commodity==null) {
            return null;
        }
        FoodPromotionDto dto = new FoodPromotionDto();
        // Every field is read from Session.currentSession(), so a logged-in user with merchant and
        // shop ids is required.
        dto.setMerchantId(Session.currentSession().getMerchantId().intValue());
        dto.setShopIds(Session.currentSession().getShopId().toString());
        dto.setLastOperateId(Session.currentSession().getUserId());
        dto.setEmployeeName(Session.currentSession().getUser().getNickname());
        dto.setEmployeeCode(Session.currentSession().getUser().getCode());
        //商品信息
        dto.setFoodId(commodity.getMerchantCommodityId());
        dto.setFoodName(commodity.getName());
        dto.setFoodNumber(commodity.getCode());
        dto.setBarCode(commodity.getBarCode());
        // Retail price serves as both the regular and the scan price, and member price as the VIP
        // price. All sale prices, discounts and the cost price start at zero, so the result is a
        // blank template for this commodity.
        dto.setPrice(commodity.getRetailPrice());
        dto.setSalesPrice(BigDecimal.ZERO);
        dto.setSalesDiscount(BigDecimal.ZERO);
        dto.setVipPrice(commodity.getMemberPrice());
        dto.setVipSalesPrice(BigDecimal.ZERO);
        dto.setVipSalesDiscount(BigDecimal.ZERO);
        dto.setScanPrice(commodity.getRetailPrice());
        dto.setScanSalesPrice(BigDecimal.ZERO);
        dto.setCostPrice(BigDecimal.ZERO);
        dto.setScanSalesDiscount(BigDecimal.ZERO);
        //默认状态
        dto.setPromotionType(0);
        dto.setIsDiscount(0);
        dto.setStatus(0);
        dto.setIsLimited(0);
        dto.setIsDeleted(0);
        return dto;
    }

    @Override
    public Map<Long, List<OrderDiscountDetailDto>> selectCommodityDiscocunt(boolean isMember, List<Long> foodIdList) {
        // A null promotion type leaves the type out of the query, so promotions of every type are
        // returned.
        return selectCommodityDiscocunt(isMember, null, foodIdList);
    }

    @Override
    public Map<Long, List<OrderDiscountDetailDto>> selectCommodityDiscocunt(boolean isMember, Integer promotionType, List<Long> foodIdList) {
        if (foodIdList== null|| foodIdList.isEmpty()) {
            return new HashMap<>();
        }
        List<FoodPromotionDto> list = selectCurrentPromotion(promotionType, foodIdList, null);
        if (list.isEmpty()) {
            return new HashMap<>();
        }
        // Only DTOs for which isPromotion holds are converted. Results are grouped by commodity
        // id, so a commodity with several promotions maps to a list with one entry per promotion.
        return list.stream().filter(e -> e.isPromotion()).map(dto -> toOrderDiscountDetailDto(isMember, dto)).collect(Collectors.groupingBy(OrderDiscountDetailDto::getCommodityId));
    }

    @Override
    public List<FoodPromotionDto> selectCurrentPromotion(Integer promotionType, List<Long> foodIdList, List<Long> categoryIdList) {
        // Only non-deleted rows of the session's shop are matched. Null or empty id lists and a
        // null type are left out of the parameters, so they do not narrow the query.
        Map<String, Object> params = new HashMap<>();
        params.put("shopId", Session.currentSession().getShopId());
        params.put("isDeleted", 0);
        if (promotionType != null) {
            params.put("promotionType", promotionType);
        }
        if (Utils.isNotEmpty(foodIdList)) {
            params.put("foodIds", foodIdList);
        }
        if (Utils.isNotEmpty(categoryIdList)) {
            params.put("categoryIdList", categoryIdList);
        }
        // This calls the mapper directly, so unlike this class's selectDtoByParams it skips the
        // daily status refresh.
        List<FoodPromotionDto> list = mapper.selectDtoByParams(params);
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    @Override
    public Map<Long, List<OrderDiscountDetailDto>> selectCategoryDiscocunt(boolean isMember, Integer promotionType, List<Long> categoryIdList) {
        if (categoryIdList== null|| categoryIdList.isEmpty()) {
            return new HashMap<>();
        }
        List<FoodPromotionDto> list = selectCurrentPromotion(promotionType, null, categoryIdList);
        if (list.isEmpty()) {
            return new HashMap<>();
        }
        // The same conversion as for commodities, but keyed by category id for promotions selected
        // by category.
        return list.stream().filter(e -> e.isPromotion()).map(dto -> toOrderDiscountDetailDto(isMember, dto)).collect(Collectors.groupingBy(OrderDiscountDetailDto::getCategoryId));
    }

    @Override
    public List<OrderDiscountDetailDto> selectDiscocunt(boolean isMember, int promotionType) {
        List<FoodPromotionDto> list = selectCurrentPromotion(promotionType, null, null);
        if (list.isEmpty()) {
            return new ArrayList<>();
        }
        // Entries are sorted ascending by value, which is a discount rate for discount-type
        // promotions and a price reduction otherwise.
        return list.stream().filter(e -> e.isPromotion()).map(dto -> toOrderDiscountDetailDto(isMember, dto)).sorted(Comparator.comparing(OrderDiscountDetail::getValue)).collect(Collectors.toList());
    }


    /**
     * Cached once per JVM and cleared whenever promotions are saved or changed here, so the
     * first caller's shop is served until restart.
     */
    private static Map<Long, FoodPromotionDto> selectEscaleFoodDiscountMap;

    @Override
    public Map<Long, FoodPromotionDto> selectEscaleFoodDiscount() {
        // The map is built only when it has been cleared. Later calls return the same instance
        // until a write method here sets it to null.
        if (selectEscaleFoodDiscountMap == null) {
            Map<String, Object> params = new HashMap<>();
            params.put("shopId", Session.currentSession().getShopId());
            params.put("promotionType", 0);
            params.put("isDeleted", 0);
            // This goes through this class's selectDtoByParams, so the daily status refresh runs
            // before the scale promotions (type 0) are read.
            List<FoodPromotionDto> list =selectDtoByParams(params);
            list.forEach(e->{
                if (Utils.greaterZero(e.getFoodId())&& Utils.greaterZero(e.getIsDiscount())) {
                    // For discount-type rows, a concrete sale price is derived as price ×
                    // salesDiscount / 100, rounded half-up to two places. For example, price 12.50
                    // with discount 85 gives 1062.50 / 100 = 10.625, which becomes 10.63.
                    e.setSalesPrice(e.getPrice().multiply(e.getSalesDiscount()).divide( Utils.HUNDRED,2,BigDecimal.ROUND_HALF_UP));
                }
            });
            // Rows are sorted ascending by sale price, and the loop below keeps the first row for
            // each food id. Each food therefore maps to its lowest-priced promotion.
            list=list.stream().filter(e -> Utils.greaterZero(e.getFoodId())&&e.isPromotion())
                    .sorted(Comparator.comparing(FoodPromotionEntity::getSalesPrice)).collect(Collectors.toList());

            selectEscaleFoodDiscountMap = new HashMap<>();
            for (FoodPromotionDto foodPromotionDto : list) {
                if (selectEscaleFoodDiscountMap.containsKey(foodPromotionDto.getFoodId())) {
                    continue;
                }
                selectEscaleFoodDiscountMap.put(foodPromotionDto.getFoodId(), foodPromotionDto);
            }
        }
        return selectEscaleFoodDiscountMap;
    }

    /**
     * A stored promotion name always wins. Otherwise, type 0 gets a fixed label; types 1 and 2 put
     * meetQuantity and the member or regular sale price text into one of two patterns; and type 3
     * uses meetAmount when isAmount is above zero, or meetQuantity otherwise, plus the give
     * quantity text. For example, type 2 with meetQuantity 2 and price text 5 gives 第2件5. Any
     * other type returns an empty string.
     */
    String  getPromotionName(boolean  isMember ,FoodPromotionDto promotionDto) {
        if (promotionDto==null) {
            return "";
        }
        if (!Utils.isEmpty(promotionDto.getPromotionName())) {
            return promotionDto.getPromotionName();
        }

        String name="";
        if (promotionDto.getPromotionType() == 0) {
            return "商品促销";
        }if (promotionDto.getPromotionType() == 1 || promotionDto.getPromotionType() == 2) {
            name = promotionDto.getPromotionType() == 1 ? "第%s件起%s" : "第%s件%s";
            if(  isMember){
                return String.format(name, promotionDto.getMeetQuantity(), promotionDto.getVipSalesPriceText());
            }else {
                return String.format(name, promotionDto.getMeetQuantity(), promotionDto.getSalesPriceText());
            }
        }if (promotionDto.getPromotionType() == 3) {
            name = Utils.greaterZero(promotionDto.getIsAmount()) ?"满%s送%s" : "买%s送%s";
            if (Utils.greaterZero(promotionDto.getIsAmount()) ) {
                return String.format(name,promotionDto.getMeetAmount(),promotionDto.getGiveQuantityText());
            }else {
                return String.format(name,promotionDto.getMeetQuantity(),promotionDto.getGiveQuantityText());
            }
        }
        return name;
    }

    @Override
    public OrderDiscountDetailDto toOrderDiscountDetailDto(boolean isMember, FoodPromotionDto promotionDto) {
        if (promotionDto==null) {
            return null;
        }
        // Gift promotions (type 3) count as discount-type, so their values are never computed as
        // price differences.
        boolean isDiscount =Utils.greaterZero( promotionDto.getIsDiscount()) ||promotionDto.getPromotionType() == 3;

        // For price-type promotions, a missing price falls back to the sale price, and the sale
        // price is capped at the price so the difference below is never negative. For example,
        // price 8.00 and sale 9.00 become 8.00 and 8.00, giving a value of 0.00. The VIP sale
        // price is capped only for members. These changes are written into the DTO that was passed
        // in.
        if (!isDiscount) {
            if (promotionDto.getPrice() == null) {
                promotionDto.setPrice(promotionDto.getSalesPrice());
            }
            if (promotionDto.getPrice().compareTo(promotionDto.getSalesPrice()) == -1) {
                promotionDto.setSalesPrice(promotionDto.getPrice());
            }
            if (isMember) {
                if (promotionDto.getVipPrice().compareTo(promotionDto.getVipSalesPrice()) == -1) {
                    promotionDto.setVipSalesPrice(promotionDto.getVipPrice());
                }
            }
        }

        OrderDiscountDetailDto discount = new OrderDiscountDetailDto();
        discount.setPromotionId(promotionDto.getId());
        discount.setPromotionId2(promotionDto.getPromotionId());
        discount.setPromotionType(promotionDto.getPromotionType());
        discount.setMeetAmount(promotionDto.getMeetAmount());
        discount.setMeetQuantity(promotionDto.getMeetQuantity());
        discount.setCommodityId(promotionDto.getFoodId());
        discount.setCategoryId(promotionDto.getCategoryId());
        discount.setGiveCategoryId(promotionDto.getGiveCategoryId());
        // With no separate gift item, the promoted food itself is the gift.
        discount.setGiveCommodityId(promotionDto.getGiveFoodId() == null ? promotionDto.getFoodId() : promotionDto.getGiveFoodId());
        discount.setPromotionName(getPromotionName(isMember,promotionDto));
        discount.setGiveQuantity(promotionDto.getGiveQuantity());
        //不限量
        discount.setLimitedQuantity(promotionDto.getIsLimited() == 0  ?new BigDecimal( Integer.MAX_VALUE) : promotionDto.getLimitedQuantity());

        // This is the raw limit, which the back office holds as 0 when unlimited. Gift promotions
        // overwrite it below.
        discount.setDiscountQuantity(promotionDto.getLimitedQuantity());
        discount.setCurrentGiveQuantity(BigDecimal.ZERO);
        discount.setOriginalPrice(promotionDto.getPrice());
        discount.setCostPrice(promotionDto.getCostPrice());
        // The discount type id depends on both the promotion type and the isDiscount flag computed
        // above.
        discount.setTypeId(DiscountType.getId(promotionDto.getPromotionType(), isDiscount));
        discount.setEndTime(promotionDto.getEndTime());

        // A gift carries no price value. When the gift item differs from the promoted one, its
        // merchant id is swapped for the local commodity id and its retail price. If no commodity
        // is found, the merchant id and the promoted item's price are kept.
        if (promotionDto.getPromotionType() == 3) {
            discount.setValue(BigDecimal.ZERO);

            if (!discount.getGiveCommodityId().equals(discount.getCommodityId())) {
                Commodity commodity=commodityService.selectByMerchantId(discount.getGiveCommodityId());
                if (discount.getLimitedQuantity()== null) {
                    discount.setLimitedQuantity(BigDecimal.ZERO);
                }

                if (commodity !=null) {
                    discount.setGiveCommodityId(commodity.getId());
                    discount.setOriginalPrice(commodity.getRetailPrice());
                }
            }

            // The gift quantity is the smaller of the limit and giveQuantity, compared as whole
            // ints. For example, an unlimited promotion (Integer.MAX_VALUE) giving 1 yields 1, and
            // a limit of 0 yields 0.
            discount.setDiscountQuantity(discount.getLimitedQuantity().intValue() > discount.getGiveQuantity().intValue() ? discount.getGiveQuantity() : discount.getLimitedQuantity());

            return discount;
        }



        // Members use the VIP figures and others the regular ones. The value is the discount rate
        // for discount-type promotions; otherwise it is price minus sale price at two places, so
        // price 10.00 with VIP sale 8.50 gives 1.50.
        if (isMember) {
            discount.setValue(isDiscount ? promotionDto.getVipSalesDiscount() : promotionDto.getPrice().subtract(promotionDto.getVipSalesPrice()).setScale(2, BigDecimal.ROUND_HALF_UP));
        } else {
            discount.setValue(isDiscount ? promotionDto.getSalesDiscount() : promotionDto.getPrice().subtract(promotionDto.getSalesPrice()).setScale(2, BigDecimal.ROUND_HALF_UP));
        }
        return discount;
    }
}
