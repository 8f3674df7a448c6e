/*
 * Calls the server's client-api coupon endpoints and does the local coupon arithmetic for a
 * checkout order. The network methods build a URL from App.Server.SERVER_URL and a merchant id.
 * They post either a signed form or an empty JSON body, and they turn the reply into Pages, lists
 * or ServiceResult values. The receive, search and member lookups pass the coupons they get
 * through updateProductId, which maps server product ids to local commodities. The order methods
 * share state only through the DTOs they change: checkCoupon sets each coupon's enable flag and
 * discountAmount and each goods line's fullPromotionAmount, initCouponSelected reads those to
 * choose coupons, and sumCoupon spreads the chosen discounts over the lines. witeOffCoupon then
 * sends the tempDiscountAmount values that sumCoupon and initCouponSelected leave on the coupons.
 */
package com.hd.supermarket.dataSynchronized;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.dto.CouponWriteOffDto;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.dto.WechatCouponDTO;
import com.hd.supermarket.model.dto.WechatCouponUserDTO;
import com.hd.supermarket.model.type.DiscountType;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every member is static, and the only fields are the logger and one message, so callers share no
 * instance state. All coupon and goods state lives in the DTOs that callers pass in and that the
 * methods change in place.
 */
public class MemberCouponSynchronized {
    private static Logger logger = LoggerFactory.getLogger(MemberCouponSynchronized.class);
    /**
     * This fallback failure text is returned by receiveCoupon and searchCoupon when the server
     * gives no response or no message of its own.
     */
    private static String receiveError = "领取失败";

    /**
     * The caller's Pages object is both input and output. Its paging fields and params go into the
     * request, and on success its totalCount is overwritten from the reply. On a null reply or a
     * non-zero code, totalCount is left as it was and an empty list is returned.
     */
    public static List<WechatCouponDTO> getWeChatCouponList(Pages<?> page) {
        String url = App.Server.SERVER_URL + "supermarket/client-api/getWeChatCouponList";
        JSONObject data = new JSONObject();
        data.put("merchantId", Session.currentSession().getMerchantId());
        data.put("curPage", page.getCurPage());
        data.put("pageSize", page.getPageSize());
        Map<String, Object> params = page.getParams();
        // The condition map is sent as a JSON string inside the form. findCouponList, by contrast,
        // puts a nested JSONObject under the same key.
        data.put("condition", JSON.toJSONString(params));
        // The string that generateSignature returns is the body that httpPost sends as form data,
        // so the signed form replaces the raw data object.
        String signature = Utils.generateSignature(data);
        JSONObject jsonObject = HttpRequestUtils.httpPost(url, signature, HttpRequestUtils.FORM_DATA, 0);
        // A null reply yields a null code, so the equality check below fails and the method falls
        // through to the empty list.
        Integer code = jsonObject == null ? null : jsonObject.getInteger("code");
        if (Utils.ZERO.equals(code)) {
            page.setTotalCount(jsonObject.getInteger("totalCount"));
            // The results array is written back to JSON text and parsed again, which is how it
            // becomes a typed WechatCouponDTO list.
            return JSON.parseArray(JSON.toJSONString(jsonObject.getJSONArray("results")), WechatCouponDTO.class);
        }
        return new ArrayList<>();
    }

    /**
     * All arguments travel in the query string and the POST body is an empty JSON object. Success
     * is judged only by a non-empty data list, never by a code field. Each received coupon then
     * gets local product ids and, for exchange coupons, a ready goods line.
     */
    public static ServiceResult<List<WechatCouponUserDTO>> receiveCoupon(Integer memberId, Integer couponId, Long recordId) {
        Long merchantId = Session.currentSession().getMerchantId();
        // recordId is added only when it passes greaterZero, otherwise the parameter is sent with
        // an empty value. The other values are joined as strings, so a null Integer is written as
        // the text null.
        String url = App.Server.SERVER_URL + "supermarket/client-api/receiveCoupon?memberId=" + memberId + "&couponId=" + couponId + "&merchantId=" + merchantId + "&recordId=" + (Utils.greaterZero(recordId)?recordId:"");
        JSONObject data = new JSONObject();
        JSONObject jsonObject = HttpRequestUtils.httpPost(url, data);
        // The raw reply, or null, is logged before any checks, so failed calls also leave a trace.
        logger.info("memberBatchCard response:" + (jsonObject == null ? null : jsonObject.toJSONString()));
        if (jsonObject == null) {
            return ServiceResult.failure(receiveError);
        }
        List<WechatCouponUserDTO> list = JSONObject.parseArray(jsonObject.getString("data"), WechatCouponUserDTO.class);
        if (Utils.isNotEmpty(list)) {
            updateProductId(list);
            return ServiceResult.success(list);
        }
        // The server's message is used when there is one, and otherwise the generic receive
        // failure text.
        String msg = jsonObject.getString("message");
        return ServiceResult.failure(Utils.isNotEmpty(msg) ? msg : receiveError);
    }

    /**
     * Rewrites coupons in place. A server product id that matches a local commodity's
     * merchantCommodityId is replaced by that commodity's local id and name. Coupons of type 7
     * also get a zero-priced gift goods line. An empty list or no local matches leave every coupon
     * untouched.
     */
    private static void updateProductId(List<WechatCouponUserDTO> list) {
        if (Utils.isEmpty(list)) {
            return;
        }

        // Only product ids that pass greaterZero are looked up. Every element must have a non-null
        // wechatCoupon, because the filter dereferences it.
        List<Long> merchantCommodityIds = list.stream().filter(m -> Utils.greaterZero(m.getWechatCoupon().getProductId())).map(m -> m.getWechatCoupon().getProductId()).collect(Collectors.toList());
        List<Commodity> commodityList = GetSqlite.getInstance().getCommodityService().selectByMerchantCommodityId(merchantCommodityIds);
        // When no commodity matches, the method returns before the loop, so type 7 coupons then
        // get no goodsInfo.
        if (Utils.isEmpty(commodityList)) {
            return;
        }
        // If two commodities share a merchantCommodityId, the merge function keeps the later one.
        Map<Long, Commodity> map = commodityList.stream().collect(Collectors.toMap(m -> m.getMerchantCommodityId(), m -> m, (v1, v2) -> v2));
        // Type 7 is the coupon type that checkCoupon treats as taking one unit of a product,
        // matching the exchange handling elsewhere in this class.
        Integer exchangeCouponType = 7;
        list.forEach(c -> {
            // The id is read before it is overwritten, so the map lookup uses the server id. The
            // check for type 7 below runs even when no commodity matched.
            Long id = c.getWechatCoupon().getProductId();
            if (Utils.greaterZero(id)) {
                Commodity commodity = map.get(id);
                if (commodity != null) {
                    c.getWechatCoupon().setProductId(commodity.getId());
                    c.getWechatCoupon().setProductName(commodity.getName());
                }
                if (exchangeCouponType.equals(c.getWechatCoupon().getCouponType())) {
                    OrderItemDto itemDto = GetSqlite.getInstance().getOrderItemService().parseCommodity(commodity, null);
                    c.setGoodsInfo(itemDto);
                    // The built line is a free unit: quantity 0 and giveQty 1, with the actual,
                    // final and total prices at zero and the whole original price recorded as
                    // discount. For example, an original price of 12.00 gives discountAmount 12.00
                    // and discountTotalAmount 12.00. The discount type id list holds only the
                    // ORDER_COUPON id, and the discount details start empty.
                    itemDto.setSalesType(1);
                    itemDto.setActualPrice(BigDecimal.ZERO);
                    itemDto.setFinalPrice(BigDecimal.ZERO);
                    itemDto.setDiscountAmount(itemDto.getOriginalPrice());
                    itemDto.setTotalAmount(BigDecimal.ZERO);
                    itemDto.setDiscountTotalAmount(itemDto.getOriginalPrice());
                    itemDto.setGiveQty(BigDecimal.ONE);
                    itemDto.setQuantity(BigDecimal.ZERO);
                    itemDto.setDiscountTypeIds(DiscountType.ORDER_COUPON.getId() + "");
                    itemDto.setDiscountDetails(new ArrayList<>());
                }
            }
        });
    }

    /**
     * Looks up a single coupon by couponUserId or couponCode. The ignoreMember=1 flag is sent
     * along with memberId. The reply's data field is parsed as one object and wrapped in a
     * one-element list, so it goes through the same product-id remapping as received coupons.
     */
    public static ServiceResult<List<WechatCouponUserDTO>> searchCoupon(Integer memberId, String couponUserId, String couponCode, Long recordId) {
        Long merchantId = Session.currentSession().getMerchantId();
        String url = App.Server.SERVER_URL + "supermarket/client-api/searchCoupon?memberId=" + memberId + "&couponCode=" + couponCode + "&merchantId=" + merchantId + "&couponUserId=" + couponUserId + "&ignoreMember=1";
        JSONObject data = new JSONObject();
        JSONObject jsonObject = HttpRequestUtils.httpPost(url, data);
        if (jsonObject == null) {
            return ServiceResult.failure(receiveError);
        }
        // A missing or unparseable data field gives null, which becomes a not-found failure
        // instead of an empty success.
        WechatCouponUserDTO couponUserDTO = JSONObject.parseObject(jsonObject.getString("data"), WechatCouponUserDTO.class);
        if (couponUserDTO == null) {
            return ServiceResult.failure("优惠券不存在");
        }
        List<WechatCouponUserDTO> list = new ArrayList<>();
        list.add(couponUserDTO);
        if (Utils.isNotEmpty(list)) {
            updateProductId(list);
            return ServiceResult.success(list);
        }
        String msg = jsonObject.getString("message");
        return ServiceResult.failure(Utils.isNotEmpty(msg) ? msg : receiveError);
    }

    /**
     * Queries the coupons the member can get, using today's date in yyyy-MM-dd form as both
     * beginTime and endTime. The request is a signed form like getWeChatCouponList. The returned
     * Pages has totalCount 0 on every path, because the reply's count is never copied in.
     */
    public static Pages<WechatCouponDTO> findCouponList(Integer memberId, Integer page, Integer pageSize) {
        String beginTime = DateUtils.nowDate("yyyy-MM-dd");
        String endTime = beginTime;
        Long merchantId = Session.currentSession().getMerchantId();
        JSONObject params = new JSONObject();
        params.put("beginTime", beginTime);
        params.put("endTime", endTime);
        JSONObject data = new JSONObject();
        data.put("curPage", page);
        data.put("pageSize", pageSize);
        // The condition is nested as a JSONObject here, not serialized to a string first.
        data.put("condition", params);
        data.put("memberId", memberId);
        data.put("merchantId", merchantId);
        String signature = Utils.generateSignature(data);
        String url = App.Server.SERVER_URL + "supermarket/client-api/getCouponMemberIsGet";
        JSONObject jsonObject = HttpRequestUtils.httpPost(url, signature, HttpRequestUtils.FORM_DATA, 0);
        // The result is pre-filled with an empty list and a zero count, so a null reply or
        // unparseable results still give the caller a usable object.
        Pages<WechatCouponDTO> pages = new Pages<>();
        pages.setResults(new ArrayList<>());
        pages.setTotalCount(0);
        if (jsonObject == null) {
            return pages;
        }
        // The results field is read whatever the reply's code is, and a null parse leaves the
        // empty list in place.
        List<WechatCouponDTO> list = JSONObject.parseArray(jsonObject.getString("results"), WechatCouponDTO.class);
        if (list != null) {
            pages.setResults(list);
        }
        return pages;
    }

    /**
     * Fetches the member's coupons for today with the given state and paging, all in the query
     * string. updateProductId runs only when state fails greaterZero, so the other states keep the
     * server's product ids. As in findCouponList, totalCount stays 0.
     */
    public static Pages<WechatCouponUserDTO> findMemberCoupon(Integer memberId, Integer state, Integer page, Integer pageSize) {
        String beginTime = DateUtils.nowDate("yyyy-MM-dd");
        String endTime = beginTime;
        Long merchantId = Session.currentSession().getMerchantId();
        String url = App.Server.SERVER_URL + "supermarket/client-api/findMemberCoupon?memberId=" + memberId + "&beginTime=" + beginTime + "&state=" + state + "&merchantId=" + merchantId + "&page=" + page + "&pageSize=" + pageSize + "&endTime=" + endTime;
        JSONObject data = new JSONObject();
        JSONObject jsonObject = HttpRequestUtils.httpPost(url, data);
        Pages<WechatCouponUserDTO> pages = new Pages<>();
        pages.setResults(new ArrayList<>());
        pages.setTotalCount(0);
        if (jsonObject == null) {
            return pages;
        }
        List<WechatCouponUserDTO> list = JSONObject.parseArray(jsonObject.getString("data"), WechatCouponUserDTO.class);
        if (list != null) {
            if (!Utils.greaterZero(state)) {
                updateProductId(list);
            }
            pages.setResults(list);
        }
        return pages;
    }

    /**
     * Returns how many coupons with this definition may be stacked in one order. A value that
     * fails greaterZero counts as 1, and a positive Integer such as 3 is returned as 3.
     */
    private static int getSuperposition(WechatCouponDTO couponDTO) {
        return Utils.greaterZero(couponDTO.getSuperposition()) ? couponDTO.getSuperposition().intValue() : 1;
    }

    /**
     * Selects the combination of enabled coupons giving the largest discount and marks them as selected.
     */
    public static BigDecimal initCouponSelected(List<WechatCouponUserDTO> list, List<OrderItemDto> goodsList) {
        // maxAmount is reused. It first tracks the best total for ordinary coupons, is reset, and
        // then tracks the best total for gift coupons. Only the final sumCoupon result is
        // returned.
        BigDecimal maxAmount = BigDecimal.ZERO;
        if (Utils.isEmpty(list)) {
            return maxAmount;
        }
        List<WechatCouponUserDTO> selectList = new ArrayList<>();
        List<WechatCouponUserDTO> tempList = new ArrayList<>();
        List<WechatCouponUserDTO> gitfCouponList = new ArrayList<>();
        // Every coupon is first deselected. Enabled coupons of types 1 to 6 become ordinary
        // candidates. Type 8 coupons become gift candidates with discountAmount set to their
        // balance. Types 7, 9 and any others are never chosen by this method.
        list.forEach(c -> {
            c.setSelected(false);
            if (!c.getEnable()) {
                return;
            }
            int couponType = Utils.initValue(c.getWechatCoupon().getCouponType());
            switch (couponType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    tempList.add(c);
                    break;
                case 8:
                    c.setDiscountAmount(c.getBalanceAmount());
                    gitfCouponList.add(c);
                    break;
            }
        });
        if (Utils.isEmpty(tempList) && Utils.isEmpty(gitfCouponList)) {
            return maxAmount;
        }
        // A greedy search. Each enabled candidate is tried as the seed, and the others are walked
        // in list order and kept only if they raise the trial total. The result therefore depends
        // on the list order, such as the sort that checkCoupon applies.
        for (WechatCouponUserDTO c : tempList) {
            if (!c.getEnable()) {
                continue;
            }
            List<WechatCouponUserDTO> ids = new ArrayList<>();
            ids.add(c);
            // The seed is valued at its own discountAmount without calling sumCoupon, and it is
            // only replaced when a combination computed by sumCoupon does better.
            BigDecimal discountAmount = Utils.initValue(c.getDiscountAmount());
            c.setTempDiscountAmount(discountAmount);
            // The stack limit counts the seed, so it is reduced once before the walk. For a
            // superposition of 2, the map holds 1, and one more coupon with the same definition id
            // can join.
            Integer superposition = Utils.greaterZero(c.getWechatCoupon().getSuperposition()) ? c.getWechatCoupon().getSuperposition().intValue() : 1;
            --superposition;
            Map<String, Integer> superpositionMap = new HashMap<>();
            superpositionMap.put(c.getWechatCoupon().getId() + "", superposition);
            for (WechatCouponUserDTO next : tempList) {
                if (!next.getEnable() || next == c) {
                    continue;
                }
                // Copies of the seed's own definition are limited only by the remaining count in
                // the map. They do not need the isCommon flag.
                if (c.getWechatCoupon().getId().equals(next.getWechatCoupon().getId())) {
                    superposition = superpositionMap.get(c.getWechatCoupon().getId() + "");
                    if (superposition > 0) {
                        ids.add(next);
                        // Each trial recomputes the whole distribution from scratch with only
                        // enabled coupons counted, and it overwrites the goods lines' coupon
                        // fields. The goods state after this loop reflects the last trial, which
                        // is why the final sumCoupon call is needed.
                        BigDecimal totalAmount = sumCoupon(ids, goodsList, true, true);
                        // A candidate is kept only when it strictly raises the total. An equal
                        // total drops it again, so it does not use up stacking capacity.
                        if (totalAmount.compareTo(discountAmount) > 0) {
                            discountAmount = totalAmount;
                            superpositionMap.put(c.getWechatCoupon().getId() + "", --superposition);
                        } else {
                            ids.remove(ids.size() - 1);
                        }
                    }
                    continue;
                }

                // Coupons of different definitions combine only when both pass greaterZero on
                // isCommon. The first time a definition is seen its limit comes from
                // getSuperposition, and each accepted copy lowers the count stored for that
                // definition id.
                if (Utils.greaterZero(c.getWechatCoupon().getIsCommon()) && Utils.greaterZero(next.getWechatCoupon().getIsCommon())) {
                    superposition = superpositionMap.get(next.getWechatCoupon().getId() + "");
                    if (superposition == null) {
                        superposition = getSuperposition(next.getWechatCoupon());
                    }
                    if (superposition > 0) {
                        ids.add(next);
                        BigDecimal totalAmount = sumCoupon(ids, goodsList, true, true);
                        if (totalAmount.compareTo(discountAmount) > 0) {
                            discountAmount = totalAmount;
                            superpositionMap.put(next.getWechatCoupon().getId() + "", --superposition);
                        } else {
                            ids.remove(ids.size() - 1);
                        }
                    }
                }
            }
            // Ties keep the earlier seed. If no seed beats zero, selectList stays empty and only
            // gift coupons can be selected.
            if (discountAmount.compareTo(maxAmount) > 0) {
                selectList = ids;
                maxAmount = discountAmount;
            }
        }
        // The ordinary best total is dropped here because the final amount is recomputed by
        // sumCoupon over the combined selection.
        maxAmount = BigDecimal.ZERO;
        List<WechatCouponUserDTO> giftSelectedList = new ArrayList<>();
        // Gift coupons use the same greedy walk and stacking limits, but their values are simply
        // added. Every eligible companion is kept whether or not it improves anything.
        for (WechatCouponUserDTO c : gitfCouponList) {
            if (!c.getEnable()) {
                continue;
            }
            List<WechatCouponUserDTO> ids = new ArrayList<>();
            ids.add(c);
            BigDecimal discountAmount = Utils.initValue(c.getDiscountAmount());
            c.setTempDiscountAmount(discountAmount);
            Integer superposition = Utils.greaterZero(c.getWechatCoupon().getSuperposition()) ? c.getWechatCoupon().getSuperposition().intValue() : 1;
            --superposition;
            Map<String, Integer> superpositionMap = new HashMap<>();
            superpositionMap.put(c.getWechatCoupon().getId() + "", superposition);
            for (WechatCouponUserDTO next : gitfCouponList) {
                if (!next.getEnable() || next == c) {
                    continue;
                }
                if (c.getWechatCoupon().getId().equals(next.getWechatCoupon().getId())) {
                    superposition = superpositionMap.get(c.getWechatCoupon().getId() + "");
                    if (superposition > 0) {
                        ids.add(next);
                        // For example, a seed with balance 20 and another copy of the same
                        // definition with balance 15 and a limit of 2 give 35.
                        discountAmount = discountAmount.add(next.getDiscountAmount());
                        superpositionMap.put(c.getWechatCoupon().getId() + "", --superposition);
                    }
                    continue;
                }

                if (Utils.greaterZero(c.getWechatCoupon().getIsCommon()) && Utils.greaterZero(next.getWechatCoupon().getIsCommon())) {
                    superposition = superpositionMap.get(next.getWechatCoupon().getId() + "");
                    if (superposition == null) {
                        superposition = getSuperposition(next.getWechatCoupon());
                    }
                    if (superposition > 0) {
                        ids.add(next);
                        discountAmount = discountAmount.add(next.getDiscountAmount());
                        superpositionMap.put(next.getWechatCoupon().getId() + "", --superposition);
                    }
                }
            }
            if (discountAmount.compareTo(maxAmount) > 0) {
                giftSelectedList = ids;
                maxAmount = discountAmount;
            }
        }
        // The chosen gift coupons are ordered by ascending balance and appended after the ordinary
        // ones. sumCoupon applies types 8 and 9 in list order, so the smaller balances are used up
        // first.
        giftSelectedList.sort((c1, c2) -> {
            return c1.getDiscountAmount().compareTo(c2.getDiscountAmount());
        });
        selectList.addAll(giftSelectedList);
        // sumCoupon is called with check false, so the selected list is used exactly as built. The
        // return value is the distributed total, which can be lower than the greedy estimates when
        // line capacity runs out.
        selectList.forEach(c -> c.setSelected(true));
        maxAmount = sumCoupon(selectList, goodsList, false);
        return maxAmount;
    }

    /**
     * Prepends pad until the length reaches len. For example, ("8", 2, "0") gives "08". Strings
     * already long enough are returned unchanged, and a pad longer than one character can
     * overshoot len.
     */
    private static String leftPad(String s, int len, String pad) {
        while (s.length() < len) {
            s = pad + s;
        }
        return s;
    }

    /**
     * Decides for each of the member's coupons whether it can be used on this order now, and what
     * discount it would give. It fills in enable, selected and discountAmount, then sorts the list
     * in place and returns the same list. It also writes each goods line's share of any
     * order-level discount into fullPromotionAmount.
     */
    public static List<WechatCouponUserDTO> checkCoupon(List<WechatCouponUserDTO> memberCouponList, BigDecimal orderAmount, List<OrderItemDto> goodsList, BigDecimal orderDiscountAmount) {
        if (Utils.isEmpty(memberCouponList)) {
            return memberCouponList;
        }

        // The first pass deselects every coupon and enables it only when its state fails
        // greaterZero. It runs before the amount checks, so the early returns below still leave
        // the flags reset.
        memberCouponList.forEach(coupon -> {
            coupon.setSelected(false);
            coupon.setEnable(!Utils.greaterZero(coupon.getState()));
        });
        // A null or negative order amount stops here, so no date, shop or type rules are applied
        // and the flags from the first pass stand.
        if (orderAmount == null) {
            return memberCouponList;
        }
        if (orderAmount.compareTo(BigDecimal.ZERO) < 0) {
            return memberCouponList;
        }
        // The coupon rules use the order amount net of the order-level discount. If nothing is
        // left, the method returns with only the state-based flags.
        if (Utils.greaterZero(orderDiscountAmount)) {
            orderAmount = orderAmount.subtract(orderDiscountAmount);
            if (!Utils.greaterZero(orderAmount)) {
                return memberCouponList;
            }
            // spread the order-level discount over the goods proportionally; the remainder goes to the largest item
            BigDecimal rate = orderDiscountAmount.divide(orderAmount.add(orderDiscountAmount), 3, BigDecimal.ROUND_HALF_UP);
            OrderItemDto max = new OrderItemDto();
            max.setTotalAmount(BigDecimal.ZERO);
            // Example: an order of 3.00 with an order discount of 1.00 over three lines of 1.00
            // each. The net amount is 2.00 and the rate is 1/3 = 0.333, so each line gets 0.33,
            // for 0.99 in all. The left 0.01 goes to the first line, because the largest line is
            // chosen with a strict comparison.
            for (OrderItemDto g : goodsList) {
                g.setFullPromotionAmount(g.getTotalAmount().multiply(rate).setScale(2, BigDecimal.ROUND_HALF_UP));
                if (g.getTotalAmount().compareTo(max.getTotalAmount()) > 0) {
                    max = g;
                }
                // A share never exceeds what is left of the discount. Once the discount is used
                // up, every later line's share is set to zero.
                if (orderDiscountAmount.compareTo(g.getFullPromotionAmount()) >= 0) {
                    orderDiscountAmount = orderDiscountAmount.subtract(g.getFullPromotionAmount());
                } else {
                    g.setFullPromotionAmount(orderDiscountAmount);
                    orderDiscountAmount = BigDecimal.ZERO;
                }
            }
            if (Utils.greaterZero(orderDiscountAmount)) {
                max.setFullPromotionAmount(max.getFullPromotionAmount().add(orderDiscountAmount));
            }
        }
        // Each line's promotion share is passed through initValue here because the category and
        // product rules below subtract it from the line total.
        goodsList.forEach(g -> {
            g.setFullPromotionAmount(Utils.initValue(g.getFullPromotionAmount()));
        });
        // The date values are read once, so every coupon is judged against the same moment. Days
        // as yyyyMMdd integers compare in calendar order. moneyDay is the day of the month without a
        // leading zero.
        final Integer now = Integer.parseInt(DateUtils.nowDate("yyyyMMdd"));
        // The daily date strings are used for the unusable-date and day-of-month checks.
        final String today = DateUtils.nowDate("yyyy-MM-dd");
        final String moneyDay = Integer.parseInt(DateUtils.nowDate("dd")) + "";
        final String weekDay = DateUtils.getWeekDay() + "";
        // The current time as an HHmm integer, for example 09:05 becomes 905, for comparison with
        // the usable time ranges.
        final int time = Integer.parseInt(DateUtils.nowDate("HHmm"));
        // An effectively final copy is needed because the lambda below cannot capture orderAmount,
        // which was reassigned.
        final BigDecimal tempOrderAmount = orderAmount;
        memberCouponList.forEach(coupon -> {
            coupon.setSelected(false);
            coupon.setDiscountAmount(BigDecimal.ZERO);
            // A coupon restricted to shops is disabled when the session's shop is not in its set.
            // An empty set means no shop restriction.
            Set<Long> shopIdSet = coupon.getShopSet();
            if (Utils.isNotEmpty(shopIdSet) && !shopIdSet.contains(Session.currentSession().getShopId())) {
                coupon.setEnable(false);
            }
            if (!coupon.getEnable()) {
                return;
            }
            // A coupon whose isPhysical flag fails greaterZero cannot be used here at all.
            if (!Utils.greaterZero(coupon.getWechatCoupon().getIsPhysical())) {
                coupon.setEnable(false);
                return;
            }
            // totalAmount starts as the whole net order amount. Types 2, 3, 5 and 6 replace it
            // with the subtotal of the matching goods, while type 4 uses this whole-order figure
            // in its percentage below.
            BigDecimal totalAmount = Utils.initValue(tempOrderAmount);
            // The threshold is first checked against the whole order, so a scoped coupon must pass
            // this check and the scoped check below.
            if (Utils.initValue(coupon.getWechatCoupon().getPreferentialCondition()).compareTo(totalAmount) > 0) {
                coupon.setEnable(false);
                return;
            }
            // Only an expiry day strictly before today disables a coupon, so a coupon is still
            // usable on the day it expires. The creation day serves as the first usable day.
            int endDay = Integer.valueOf(DateUtils.dateToDateStr(coupon.getExpireTime(), "yyyyMMdd"));
            if (endDay < now.intValue()) {
                coupon.setEnable(false);
                return;
            }
            int startDay = Integer.valueOf(DateUtils.dateToDateStr(coupon.getCreateTime(), "yyyyMMdd"));
            if (startDay > now.intValue()) {
                coupon.setEnable(false);
                return;
            }
            // Unusable dates are matched as a substring search for today's yyyy-MM-dd text within
            // the stored string.
            if (Utils.isNotEmpty(coupon.getWechatCoupon().getUnUsableDate()) && coupon.getWechatCoupon().getUnUsableDate().indexOf(today) >= 0) {
                coupon.setEnable(false);
                return;
            }
            // The usable dates are split on commas and matched as exact strings. Because moneyDay
            // has no leading zero, an entry of "5" matches on the fifth while "05" never does.
            if (Utils.greaterZero(coupon.getWechatCoupon().getUsableCycle()) && Utils.isNotEmpty(coupon.getWechatCoupon().getUsableDate())) {
                String[] usableDate = coupon.getWechatCoupon().getUsableDate().split(",");
                Set<String> set = new HashSet<>(Arrays.asList(usableDate));
                // A cycle of 1 checks the weekday list, while any other positive cycle checks the
                // list of days of the month. This result replaces the earlier enable flag.
                if (Utils.ONE.equals(coupon.getWechatCoupon().getUsableCycle())) {
                    coupon.setEnable(set.contains(weekDay));
                } else {
                    coupon.setEnable(set.contains(moneyDay));
                }
            }
            // The cycle check can turn the flag false, and a disabled coupon skips the time and
            // type checks.
            if (!coupon.getEnable()) {
                return;
            }
            // For example, "9:00-21:30" becomes start 900 and end 2130. Both ends are inclusive,
            // and the first range that contains the current time ends the loop. If no range
            // matches, the coupon is disabled.
            if (Utils.isNotEmpty(coupon.getWechatCoupon().getUsableTime())) {
                // time ranges look like "H:mm-H:mm", separated by commas
                String[] usableTime = coupon.getWechatCoupon().getUsableTime().split(",");
                boolean inUsableTime = false;
                for (String rangeTime : usableTime) {
                    if (inUsableTime) {
                        break;
                    }
                    String[] t = rangeTime.split("-");
                    String[] startT = t[0].split(":");
                    String[] endT = t[1].split(":");
                    int start = Integer.parseInt(leftPad(startT[0], 2, "0") + leftPad(startT[1], 2, "0"));
                    int end = Integer.parseInt(leftPad(endT[0], 2, "0") + leftPad(endT[1], 2, "0"));

                    inUsableTime = (time >= start && time <= end);
                }
                coupon.setEnable(inUsableTime);
            }
            if (!coupon.getEnable()) {
                return;
            }
            // isMatch and amountMap are local to this one coupon. The map only carries the scoped
            // subtotal from the checking switch to the discount switch for the same coupon.
            boolean isMatch = false;
            Map<String, BigDecimal> amountMap = new HashMap<>();
            // This switch only decides eligibility, and the one after it sets the discount. Types
            // 1 and 4 apply to the whole order, 2 and 5 to categories, 3 and 6 to one product, 7
            // to one exchanged unit, and 8 and 9 to a balance. Any other type is disabled.
            switch (Utils.initValue(coupon.getWechatCoupon().getCouponType())) {
                case 1:
                case 4:
                    // Whole-order coupons need only a preferential value that passes greaterZero,
                    // because the threshold was checked above.
                    if (!Utils.greaterZero(coupon.getWechatCoupon().getPreferential())) {
                        coupon.setEnable(false);
                        break;
                    }
                    coupon.setEnable(true);
                    break;
                case 2:
                case 5:
                    // Sums the net amount, line total minus promotion share, of every line whose
                    // bigCategoryId is in the coupon's comma-separated category list. The
                    // threshold below is then checked against this subtotal.
                    totalAmount = BigDecimal.ZERO;
                    for (OrderItemDto g : goodsList) {
                        String[] categoryIds = coupon.getWechatCoupon().getCategoryIds().split(",");
                        Set<String> set = new HashSet<>();
                        set.addAll(Arrays.asList(categoryIds));
                        if (set.contains(Utils.initValue(g.getBigCategoryId()) + "")) {
                            isMatch = true;
                            totalAmount = totalAmount.add(g.getTotalAmount()).subtract(g.getFullPromotionAmount());
                        }
                    }
                    if (!isMatch) {
                        coupon.setEnable(false);
                        break;
                    }
                    if (!Utils.greaterZero(coupon.getWechatCoupon().getPreferential())) {
                        coupon.setEnable(false);
                        break;
                    }
                    if (Utils.initValue(coupon.getWechatCoupon().getPreferentialCondition()).compareTo(totalAmount) > 0) {
                        coupon.setEnable(false);
                        break;
                    }
                    // The key is made from the type and the raw category id string, and case 5 of
                    // the next switch rebuilds the same key to read the subtotal.
                    amountMap.put("c_" + coupon.getWechatCoupon().getCouponType() + "_" + coupon.getWechatCoupon().getCategoryIds(), totalAmount);
                    coupon.setEnable(true);
                    break;
                case 3:
                case 6:
                    totalAmount = BigDecimal.ZERO;
                    isMatch = false;
                    for (OrderItemDto g : goodsList) {
                        if (Utils.initValue(g.getCommodityId()) == (Utils.initValue(coupon.getWechatCoupon().getProductId()))) {
                            isMatch = true;
                            totalAmount = totalAmount.add(g.getTotalAmount()).subtract(g.getFullPromotionAmount());
                        }
                    }
                    // The product subtotal is stored even when no line matched, but only an
                    // enabled type 6 coupon reads it back.
                    amountMap.put("g_" + coupon.getWechatCoupon().getCouponType() + "_" + coupon.getWechatCoupon().getProductId(), totalAmount);
                    if (!isMatch) {
                        coupon.setEnable(false);
                        break;
                    }
                    if (!Utils.greaterZero(coupon.getWechatCoupon().getPreferential())) {
                        coupon.setEnable(false);
                        break;
                    }
                    if (Utils.initValue(coupon.getWechatCoupon().getPreferentialCondition()).compareTo(totalAmount) > 0) {
                        coupon.setEnable(false);
                        break;
                    }
                    coupon.setEnable(true);
                    break;
                case 7:
                    // An exchange coupon is usable when a line for its product has a quantity that
                    // passes greaterZero. Its discount is the first such line's final price.
                    // getProductId is dereferenced, so an exchange coupon must carry a product id.
                    Optional<OrderItemDto> optional = goodsList.stream().filter(g -> coupon.getWechatCoupon().getProductId().equals(g.getCommodityId()) && Utils.greaterZero(g.getQuantity())).findFirst();
                    if (optional.isPresent()) {
                        coupon.setEnable(true);
                        coupon.setDiscountAmount(optional.get().getFinalPrice());
                    } else {
                        coupon.setEnable(false);
                        coupon.setDiscountAmount(BigDecimal.ZERO);
                    }
                    break;
                // Balance coupons that reach this point are always enabled, and their discount is
                // the remaining balance.
                case 8:
                    coupon.setEnable(true);
                    coupon.setDiscountAmount(coupon.getBalanceAmount());
                    break;
                case 9:
                    if (Utils.greaterZero(coupon.getState())) {
                        coupon.setEnable(false);
                    } else {
                        coupon.setEnable(true);
                    }
                    // Type 9 also uses its balance as the discount, and sumCoupon later caps it by
                    // the consume rate.
                    coupon.setDiscountAmount(coupon.getBalanceAmount());
                    break;
                default:
                    coupon.setEnable(false);
                    break;
            }
            if (!coupon.getEnable()) {
                return;
            }
            // Types 1 to 3 give the fixed preferential amount. Types 4 to 6 give base × (1 −
            // preferential), rounded half-up to 2 places. For example, preferential 0.85 on a base
            // of 200.00 gives 30.00. Type 4 uses the net order amount, while types 5 and 6 use
            // their stored subtotals.
            switch (Utils.initValue(coupon.getWechatCoupon().getCouponType())) {
                case 1:
                case 2:
                case 3:
                    coupon.setDiscountAmount(coupon.getWechatCoupon().getPreferential());
                    break;
                case 4:
                    coupon.setDiscountAmount(totalAmount.multiply(BigDecimal.ONE.subtract(coupon.getWechatCoupon().getPreferential())).setScale(2, BigDecimal.ROUND_HALF_UP));
                    break;
                case 5:
                    BigDecimal amount = Utils.initValue(amountMap.get("c_" + coupon.getWechatCoupon().getCouponType() + "_" + coupon.getWechatCoupon().getCategoryIds()));
                    coupon.setDiscountAmount(amount.multiply(BigDecimal.ONE.subtract(coupon.getWechatCoupon().getPreferential())).setScale(2, BigDecimal.ROUND_HALF_UP));
                    break;
                case 6:
                    amount = Utils.initValue(amountMap.get("g_" + coupon.getWechatCoupon().getCouponType() + "_" + coupon.getWechatCoupon().getProductId()));
                    coupon.setDiscountAmount(amount.multiply(BigDecimal.ONE.subtract(coupon.getWechatCoupon().getPreferential())).setScale(2, BigDecimal.ROUND_HALF_UP));
                    break;
                // Exchange coupons keep the line final price that was set in the checking switch.
                case 7:
                    break;
                case 8:
                case 9:
                    coupon.setDiscountAmount(coupon.getBalanceAmount());
                    break;
                default:
                    coupon.setDiscountAmount(BigDecimal.ZERO);
                    break;
            }
        });
        // Gift coupons come first, in ascending order of discount, and all other coupons follow in
        // descending order of discount. initCouponSelected walks this order, so the best ordinary
        // coupon is tried as a seed after the gifts.
        memberCouponList.sort((c1, c2) -> {
            if (c1.getWechatCoupon().isGiftCoupon() && c2.getWechatCoupon().isGiftCoupon()) {
                return c1.getDiscountAmount().compareTo(c2.getDiscountAmount());
            }
            if (c1.getWechatCoupon().isGiftCoupon()) {
                return -1;
            }
            if (c2.getWechatCoupon().isGiftCoupon()) {
                return 1;
            }
            return c2.getDiscountAmount().compareTo(c1.getDiscountAmount());
        });
        return memberCouponList;
    }

    /**
     * The proportional step of a distribution. The line's room is its maxCouponAmount minus its
     * couponAmount, and its share is room × rate, rounded to 2 places. For example, room 30.00 at
     * rate 0.2500 gives a share of 7.50. With 10.00 still to place, the line takes 7.50 and 2.50
     * is returned. If the share covers what remains, the line takes it all and zero is returned.
     */
    public static BigDecimal assignAvgGoodsCoupon(BigDecimal discountAmount, OrderItemDto g, BigDecimal rate) {
        if (!Utils.greaterZero(discountAmount)) {
            return discountAmount;
        }
        BigDecimal temp = g.getMaxCouponAmount().subtract(g.getCouponAmount());
        if (!Utils.greaterZero(temp)) {
            return discountAmount;
        }
        BigDecimal rateAmount = temp.multiply(rate).setScale(2, BigDecimal.ROUND_HALF_UP);
        if (rateAmount.compareTo(discountAmount) >= 0) {
            g.setCouponAmount(Utils.initValue(g.getCouponAmount()).add(discountAmount));
            discountAmount = BigDecimal.ZERO;
        } else {
            g.setCouponAmount(Utils.initValue(g.getCouponAmount()).add(rateAmount));
            discountAmount = discountAmount.subtract(rateAmount);
        }
        return discountAmount;
    }

    /**
     * The fill step that follows the proportional pass. It gives the line as much of the remaining
     * discount as its room allows. For example, room 1.00 with 2.50 left sets the line to its
     * maximum and returns 1.50, while room 4.00 takes the whole 2.50 and returns zero.
     */
    public static BigDecimal assignGoodsCoupon(BigDecimal discountAmount, OrderItemDto g, WechatCouponUserDTO c) {
        if (!Utils.greaterZero(discountAmount)) {
            return discountAmount;
        }
        BigDecimal temp = g.getMaxCouponAmount().subtract(g.getCouponAmount());
        if (!Utils.greaterZero(temp)) {
            return discountAmount;
        }
        if (temp.compareTo(discountAmount) >= 0) {
            g.setCouponAmount(Utils.initValue(g.getCouponAmount()).add(discountAmount));
            discountAmount = BigDecimal.ZERO;
        } else {
            g.setCouponAmount(Utils.initValue(g.getMaxCouponAmount()));
            discountAmount = discountAmount.subtract(temp);
        }
        return discountAmount;
    }

    /**
     * With isInit false, a check filters the coupons by their selected flag, not their enable
     * flag.
     */
    public static BigDecimal sumCoupon(List<WechatCouponUserDTO> couponList, List<OrderItemDto> goodsList, boolean check) {
        return sumCoupon(couponList, goodsList, check, false);
    }

    /**
     * Distributes the coupon discounts over the goods and returns the total coupon amount.
     */
    public static BigDecimal sumCoupon(List<WechatCouponUserDTO> couponList, List<OrderItemDto> goodsList, boolean check, boolean isInit) {
        // An empty coupon list returns zero before the goods lines are reset, so their earlier
        // coupon fields stay as they were.
        if (Utils.isEmpty(couponList)) {
            return BigDecimal.ZERO;
        }

        // With check on, the coupons are filtered into a new list, by enable during initial
        // selection and otherwise by selected. Without check, every coupon given is applied.
        if (check) {
            couponList = isInit ? couponList.stream().filter(c -> Utils.initValue(c.getEnable())).collect(Collectors.toList()) :
                    couponList.stream().filter(c -> Utils.initValue(c.getSelected())).collect(Collectors.toList());
            if (Utils.isEmpty(couponList)) {
                return BigDecimal.ZERO;
            }
        }
        // Each call resets every line's exchange quantity and coupon amount, so the result never
        // builds on an earlier call. orderAmount becomes the sum of line capacities, and
        // fullPromotionAmount the sum of the promotion shares.
        BigDecimal orderAmount = BigDecimal.ZERO;
        BigDecimal fullPromotionAmount = BigDecimal.ZERO;
        for (OrderItemDto g : goodsList) {
            g.setExchangeQty(BigDecimal.ZERO);
            g.setCouponAmount(BigDecimal.ZERO);
            g.setFullPromotionAmount(Utils.initValue(g.getFullPromotionAmount()));
            // A line's capacity is its total minus its promotion share. For example, a total of
            // 50.00 with a share of 5.00 leaves 45.00 for coupons.
            g.setMaxCouponAmount(g.getTotalAmount().subtract(g.getFullPromotionAmount()));
            orderAmount = orderAmount.add(g.getMaxCouponAmount());
            fullPromotionAmount = g.getFullPromotionAmount().add(fullPromotionAmount);
        }
        // An exchange coupon takes one unit of the first line for its product that still has at
        // least one unexchanged unit. Its discount becomes that line's final price. The line's promotion
        // share is cleared here and spread again below.
        List<WechatCouponUserDTO> exchangeCoupons = couponList.stream().filter(c -> c.getWechatCoupon().isExchange()).collect(Collectors.toList());
        if (Utils.isNotEmpty(exchangeCoupons)) {
            BigDecimal couponAmount = BigDecimal.ZERO;
            // Each exchange coupon is deselected first and selected again only if it finds a free
            // unit. For example, a line with quantity 2 and three coupons for that product: the
            // first two take units, so exchangeQty is 2, and the third stays unselected.
            for (WechatCouponUserDTO c : exchangeCoupons) {
                c.setSelected(false);
                for (OrderItemDto itemDto : goodsList) {
                    if (c.getWechatCoupon().getProductId().equals(itemDto.getCommodityId()) && Utils.initValue(itemDto.getQuantity()).subtract(itemDto.getExchangeQty()).compareTo(BigDecimal.ONE) >= 0) {
                        itemDto.setExchangeQty(itemDto.getExchangeQty().add(BigDecimal.ONE));
                        c.setDiscountAmount(itemDto.getFinalPrice());
                        c.setTempDiscountAmount(c.getDiscountAmount());
                        couponAmount = couponAmount.add(c.getDiscountAmount());
                        c.setSelected(true);
                        itemDto.setCouponAmount(itemDto.getCouponAmount().add(c.getDiscountAmount()));
                        itemDto.setFullPromotionAmount(BigDecimal.ZERO);
                        break;
                    }
                }
            }
            // The promotion is spread again over the value that exchange coupons did not take. The
            // rate is the promotion divided by the capacities minus the exchange amount, to 4
            // places. For example, capacities of 100 with a promotion of 10 and 20 taken by
            // exchange give a rate of 0.1250, and a line with total 60 and coupon 20 gets 5.0000.
            // Each line's share is capped at what is left.
            if (Utils.greaterZero(fullPromotionAmount)) {
                BigDecimal total = orderAmount.subtract(couponAmount);
                if (Utils.greaterZero(total)) {
                    BigDecimal rate = fullPromotionAmount.divide(total, 4, BigDecimal.ROUND_HALF_UP);
                    for (OrderItemDto itemDto : goodsList) {
                        if (!Utils.greaterZero(fullPromotionAmount)) {
                            continue;
                        }
                        BigDecimal diff = rate.multiply(itemDto.getTotalAmount().subtract(itemDto.getCouponAmount()));
                        if (diff.compareTo(fullPromotionAmount) > 0) {
                            itemDto.setFullPromotionAmount(fullPromotionAmount);
                        } else {
                            itemDto.setFullPromotionAmount(diff);
                        }
                        fullPromotionAmount = fullPromotionAmount.subtract(diff);
                    }
                }
            }
            // Promotion that could not be placed is taken back out of the exchange coupons on
            // lines that hold a coupon amount. For example, a leftover of 3.00 on a coupon worth
            // 12.00 leaves the coupon at 9.00. A leftover of 15.00 zeroes the coupon, deselects
            // it, frees its unit, and carries 3.00 on to the next coupon.
            if (Utils.greaterZero(fullPromotionAmount)) {
                for (OrderItemDto itemDto : goodsList) {
                    if (!Utils.greaterZero(fullPromotionAmount)) {
                        break;
                    }
                    if (!Utils.greaterZero(itemDto.getCouponAmount())) {
                        continue;
                    }
                    // Only exchange coupons that are still selected, still have value and match
                    // this line's product can absorb the leftover.
                    List<WechatCouponUserDTO> list = exchangeCoupons.stream().filter(c -> Utils.initValue(c.getSelected()) && Utils.greaterZero(c.getTempDiscountAmount()) && c.getWechatCoupon().getProductId().equals(itemDto.getCommodityId())).collect(Collectors.toList());
                    if (Utils.isNotEmpty(list)) {
                        for (WechatCouponUserDTO c : list) {
                            BigDecimal diff = c.getTempDiscountAmount().subtract(fullPromotionAmount);
                            if (diff.compareTo(BigDecimal.ZERO) >= 0) {
                                c.setTempDiscountAmount(diff);
                                c.setDiscountAmount(diff);

                                if (!Utils.greaterZero(c.getTempDiscountAmount())) {
                                    c.setSelected(false);
                                    itemDto.setExchangeQty(itemDto.getExchangeQty().subtract(BigDecimal.ONE));
                                }
                                itemDto.setCouponAmount(itemDto.getCouponAmount().subtract(fullPromotionAmount));
                                itemDto.setFullPromotionAmount(itemDto.getFullPromotionAmount().add(fullPromotionAmount));
                                fullPromotionAmount = BigDecimal.ZERO;
                            } else {
                                fullPromotionAmount = fullPromotionAmount.subtract(c.getTempDiscountAmount());
                                itemDto.setCouponAmount(itemDto.getCouponAmount().subtract(c.getTempDiscountAmount()));
                                itemDto.setExchangeQty(itemDto.getExchangeQty().subtract(BigDecimal.ONE));
                                itemDto.setFullPromotionAmount(itemDto.getFullPromotionAmount().add(c.getTempDiscountAmount()));
                                c.setTempDiscountAmount(BigDecimal.ZERO);
                                c.setDiscountAmount(BigDecimal.ZERO);
                                c.setSelected(false);
                            }
                        }
                    }
                }
            }
        }

        // Thresholds are checked per coupon definition. The preferentialCondition of every
        // selected copy is added up, so two copies with a condition of 100 need 200 of eligible
        // goods. Any definition that falls short makes the whole combination worth zero. Exchange
        // coupons are not checked.
        if (check) {
            Map<String, BigDecimal> preferentialMap = new HashMap<>();
            Map<String, BigDecimal> goodsAmountMap = new HashMap<>();
            couponList.forEach(c -> {
                if (Utils.greaterZero(c.getWechatCoupon().getPreferentialCondition())) {
                    if (c.getWechatCoupon().isExchange()) {
                        return;
                    }
                    String key = "coupon_" + c.getWechatCoupon().getId();
                    BigDecimal preferentialCondition = Utils.initValue(preferentialMap.get(key));
                    preferentialCondition = preferentialCondition.add(Utils.initValue(c.getWechatCoupon().getPreferentialCondition()));
                    preferentialMap.put(key, preferentialCondition);
                    // The eligible goods amount is computed once per definition, from the first
                    // copy seen, while its condition keeps adding up.
                    if (goodsAmountMap.containsKey(key)) {
                        return;
                    }
                    int couponType = Utils.initValue(c.getWechatCoupon().getCouponType());

                    switch (couponType) {
                        case 1:
                        case 4:
                            // Whole-order coupons measure eligible goods by line capacity, net of
                            // the promotion share, while category and product coupons measure them
                            // by the gross line total.
                            goodsList.forEach(g -> {
                                BigDecimal amount = Utils.initValue(goodsAmountMap.get(key));
                                amount = amount.add(g.getMaxCouponAmount());
                                goodsAmountMap.put(key, amount);
                            });
                            break;
                        case 2:
                        case 5:
                            goodsList.forEach(g -> {
                                String[] categoryIds = c.getWechatCoupon().getCategoryIds().split(",");
                                Set<String> set = new HashSet<>();
                                set.addAll(Arrays.asList(categoryIds));
                                if (set.contains(Utils.initValue(g.getBigCategoryId()) + "")) {
                                    BigDecimal amount = Utils.initValue(goodsAmountMap.get(key));
                                    amount = amount.add(g.getTotalAmount());
                                    goodsAmountMap.put(key, amount);
                                }
                            });
                            break;
                        case 3:
                        case 6:
                            goodsList.forEach(g -> {
                                if (g.getCommodityId().equals(c.getWechatCoupon().getProductId())) {
                                    BigDecimal amount = Utils.initValue(goodsAmountMap.get(key));
                                    amount = amount.add(Utils.initValue(g.getTotalAmount()));
                                    goodsAmountMap.put(key, amount);
                                }
                            });
                            break;
                    }
                }
            });
            boolean match = true;
            // The loop does not stop at the first failure, but any shortfall sets match to false,
            // and the result is the same.
            for (Map.Entry<String, BigDecimal> entry : preferentialMap.entrySet()) {
                BigDecimal goodsAmount = Utils.initValue(goodsAmountMap.get(entry.getKey()));
                BigDecimal value = Utils.initValue(entry.getValue());
                if (goodsAmount.compareTo(value) >= 0) {
                    continue;
                }
                match = false;
            }
            if (!match) {
                return BigDecimal.ZERO;
            }
        }
        // A second check on thresholds across all definitions. For example, conditions of 100 and
        // 50 against total capacity of 120 give 150, which exceeds 120, so the result is zero.
        if (check) {
            BigDecimal amount = BigDecimal.ZERO;
            for (WechatCouponUserDTO c : couponList) {
                if (c.getWechatCoupon().isExchange() || !Utils.greaterZero(c.getWechatCoupon().getPreferentialCondition())) {
                    continue;
                }
                amount = amount.add(c.getWechatCoupon().getPreferentialCondition());
            }
            if (amount.compareTo(orderAmount) == 1) {
                return BigDecimal.ZERO;
            }
        }


        // Distribution runs in a fixed order: product coupons, then category, then whole-order,
        // then balance. Each pass can only use the room left by the passes before it and by the
        // exchange coupons.
        for (WechatCouponUserDTO c : couponList) {
            int couponType = Utils.initValue(c.getWechatCoupon().getCouponType());
            if (couponType == 3 || couponType == 6) {
                BigDecimal discountAmount = c.getDiscountAmount();

                // The product coupon's room is the unused capacity of every line for its product,
                // and the discount is capped at that room.
                BigDecimal totalAmount = Utils.bigSum(goodsList, g -> (Utils.initValue(g.getCommodityId()) == (Utils.initValue(c.getWechatCoupon().getProductId()))) ? g.getMaxCouponAmount().subtract(g.getCouponAmount()) : BigDecimal.ZERO);
                if (discountAmount.compareTo(totalAmount) == 1) {
                    discountAmount = totalAmount;
                }
                // tempDiscountAmount holds the capped figure, and witeOffCoupon later sends it as
                // the coupon's discount.
                c.setTempDiscountAmount(discountAmount);
                if (Utils.greaterZero(totalAmount)) {
                    // The rate is the coupon's discount over the room, to 4 places. For example,
                    // 10.00 over a room of 40.00 gives 0.2500, so lines with room 30.00 and 10.00
                    // get 7.50 and 2.50.
                    BigDecimal rate = c.getDiscountAmount().divide(totalAmount, 4, BigDecimal.ROUND_HALF_UP);
                    for (OrderItemDto g : goodsList) {
                        Long commodityId = g.getCommodityId();
                        if (Utils.greaterZero(commodityId) && commodityId.equals(c.getWechatCoupon().getProductId()) && Utils.greaterZero(discountAmount)) {
                            discountAmount = assignAvgGoodsCoupon(discountAmount, g, rate);
                        }
                    }
                }
                // Whatever the rounded shares missed is then placed in line order. For example,
                // 10.00 over three equal lines at a rate of 0.3333 gives 3.33 each, and the last
                // 0.01 goes to the first line with room.
                for (OrderItemDto g : goodsList) {
                    Long commodityId = g.getCommodityId();
                    if (Utils.greaterZero(commodityId) && commodityId.equals(c.getWechatCoupon().getProductId()) && Utils.greaterZero(discountAmount)) {
                        discountAmount = assignGoodsCoupon(discountAmount, g, c);
                    }
                }
            }
        }

        for (WechatCouponUserDTO c : couponList) {
            int couponType = Utils.initValue(c.getWechatCoupon().getCouponType());
            if (couponType == 2 || couponType == 5) {
                String[] categoryIds = c.getWechatCoupon().getCategoryIds().split(",");
                Set<String> set = new HashSet<>();
                set.addAll(Arrays.asList(categoryIds));
                // Category coupons follow the same proportional-then-fill pattern, limited to
                // lines whose big category is in the coupon's list.
                BigDecimal discountAmount = Utils.initValue(c.getDiscountAmount());
                BigDecimal totalAmount = Utils.bigSum(goodsList, g -> (set.contains(Utils.initValue(g.getBigCategoryId()) + "")) ? g.getMaxCouponAmount().subtract(g.getCouponAmount()) : BigDecimal.ZERO);
                if (discountAmount.compareTo(totalAmount) == 1) {
                    discountAmount = totalAmount;
                }
                c.setTempDiscountAmount(discountAmount);

                if (Utils.greaterZero(totalAmount)) {
                    BigDecimal rate = c.getDiscountAmount().divide(totalAmount, 4, BigDecimal.ROUND_HALF_UP);
                    for (OrderItemDto g : goodsList) {
                        Long bigCategoryId = Utils.initValue(g.getBigCategoryId());
                        // A line whose bigCategoryId fails greaterZero never receives a category
                        // discount, even if the id string is in the coupon's list.
                        if (Utils.greaterZero(bigCategoryId) && set.contains(bigCategoryId + "") && Utils.greaterZero(discountAmount)) {
                            discountAmount = assignAvgGoodsCoupon(discountAmount, g, rate);
                        }
                    }
                }
                for (OrderItemDto g : goodsList) {
                    Long bigCategoryId = Utils.initValue(g.getBigCategoryId());
                    if (Utils.greaterZero(bigCategoryId) && set.contains(bigCategoryId + "") && Utils.greaterZero(discountAmount)) {
                        discountAmount = assignGoodsCoupon(discountAmount, g, c);
                    }
                }
            }
        }
        for (WechatCouponUserDTO c : couponList) {
            int couponType = Utils.initValue(c.getWechatCoupon().getCouponType());
            if (couponType == 1 || couponType == 4) {
                // Whole-order coupons use the room left on every line after the product and
                // category passes.
                BigDecimal discountAmount = Utils.initValue(c.getDiscountAmount());
                BigDecimal totalAmount = Utils.bigSum(goodsList, g -> g.getMaxCouponAmount().subtract(g.getCouponAmount()));
                if (discountAmount.compareTo(totalAmount) == 1) {
                    discountAmount = totalAmount;
                }
                c.setTempDiscountAmount(discountAmount);

                if (Utils.greaterZero(totalAmount)) {
                    BigDecimal rate = c.getDiscountAmount().divide(totalAmount, 4, BigDecimal.ROUND_HALF_UP);
                    for (OrderItemDto g : goodsList) {
                        if (Utils.greaterZero(discountAmount)) {
                            discountAmount = assignAvgGoodsCoupon(discountAmount, g, rate);
                        }
                    }
                }
                for (OrderItemDto g : goodsList) {
                    if (Utils.greaterZero(discountAmount)) {
                        discountAmount = assignGoodsCoupon(discountAmount, g, c);
                    }
                }
            }
        }

        // Balance coupons go last and use whatever room remains. For type 8 the balance is capped
        // at that room.
        for (WechatCouponUserDTO c : couponList) {
            int couponType = Utils.initValue(c.getWechatCoupon().getCouponType());
            if (couponType == 8 || couponType == 9) {
                BigDecimal discountAmount = Utils.initValue(c.getDiscountAmount());
                BigDecimal totalAmount = Utils.bigSum(goodsList, g -> g.getMaxCouponAmount().subtract(g.getCouponAmount()));
                if (couponType == 9) {
                    WechatCouponDTO coupon = c.getWechatCoupon();
                    // For type 9, the limit is consumeRate / Utils.HUNDRED, to 2 places, of the
                    // remaining room. A null rate makes this 1.00, so the whole room is allowed.
                    // For example, a rate of half of HUNDRED on a room of 200 allows 100, so a
                    // balance of 150 is cut to 100.
                    BigDecimal consumeRate = coupon.getConsumeRate() == null ? Utils.HUNDRED : coupon.getConsumeRate();
                    BigDecimal rateAmount = totalAmount.multiply(consumeRate.divide(Utils.HUNDRED, 2, BigDecimal.ROUND_HALF_UP));
                    if (rateAmount.compareTo(discountAmount) == -1) {
                        discountAmount = rateAmount;
                    }
                } else {
                    if (discountAmount.compareTo(totalAmount) == 1) {
                        discountAmount = totalAmount;
                    }
                }
                c.setTempDiscountAmount(discountAmount);

                if (Utils.greaterZero(totalAmount)) {
                    BigDecimal rate = c.getDiscountAmount().divide(totalAmount, 4, BigDecimal.ROUND_HALF_UP);
                    for (OrderItemDto g : goodsList) {
                        if (Utils.greaterZero(discountAmount)) {
                            discountAmount = assignAvgGoodsCoupon(discountAmount, g, rate);
                        }
                    }
                }
                for (OrderItemDto g : goodsList) {
                    if (Utils.greaterZero(discountAmount)) {
                        discountAmount = assignGoodsCoupon(discountAmount, g, c);
                    }
                }
                // A balance coupon that ends with no usable amount is deselected, so callers see
                // it as not applied.
                if (!Utils.greaterZero(c.getTempDiscountAmount())) {
                    c.setSelected(false);
                }
            }
        }
        // The total is read back from the lines, so it includes exchange amounts and reflects
        // every cap, not the coupons' face values.
        return Utils.bigSum(goodsList, g -> g.getCouponAmount());
    }

    /**
     * Reports each of the order's coupons whose state fails greaterZero to the server as used,
     * with its tempDiscountAmount and the order's amounts. The request is a JSON array. When the
     * reply's code equals Utils.ZERO, every coupon in the order gets state ONE, including those
     * already skipped.
     */
    public static ServiceResult<String> witeOffCoupon(OrderInfoDto order) {
        if (Utils.isEmpty(order.getCouponList())) {
            return ServiceResult.success();
        }
        String url = App.Server.SERVER_URL + "supermarket/client-api/couponWriteOff";
        List<CouponWriteOffDto> list = new ArrayList<>();
        Long merchantId = Session.currentSession().getMerchantId();
        BigDecimal realityMoney = order.getTotalAmount();
        // The amount due before discounts is rebuilt as paid plus discount. For example, a total
        // of 85 with a discount of 15 gives 100.
        BigDecimal shouldMoney = order.getTotalAmount().add(order.getDiscountAmount());
        order.getCouponList().forEach(c -> {
            if (Utils.greaterZero(c.getState())) {
                return;
            }
            CouponWriteOffDto dto = new CouponWriteOffDto();
            dto.setShopId(order.getShopId());
            dto.setMerchantId(merchantId);
            dto.setMemberCouponId(c.getId());
            dto.setDiscountAmount(c.getTempDiscountAmount());
            dto.setOrderId(order.getOrderCode());
            dto.setRealityMoney(realityMoney);
            dto.setShouldMoney(shouldMoney);
            list.add(dto);
        });
        // If every coupon already has a state, no request is sent and the call counts as success.
        if (Utils.isEmpty(list)) {
            return ServiceResult.success();
        }
        JSONArray data = (JSONArray) JSONObject.toJSON(list);
        JSONObject jsonObject = HttpRequestUtils.httpPost(url, data);
        if (jsonObject == null) {
            return ServiceResult.failure("服务器异常");
        }
        if (Utils.ZERO.equals(jsonObject.getInteger("code"))) {
            order.getCouponList().forEach(c -> {
                c.setState(Utils.ONE);
            });
            return ServiceResult.success();
        }
        // A message field takes priority over msg. With neither, the failure text is a generic
        // server error plus the reply's code.
        String msg = jsonObject.getString("msg");
        String message = jsonObject.getString("message");
        if (Utils.isNotEmpty(message)) {
            msg = message;
        }
        if (Utils.isEmpty(msg)) {
            msg = "服务器异常:" + jsonObject.getInteger("code");
        }
        return ServiceResult.failure(msg);
    }

    /**
     * Asks the server to issue coupons for a finished order. The null order check comes first
     * because the next two checks dereference the order. The merchant id here comes from the
     * order, not from the session.
     */
    public static ServiceResult<String> couponSend(OrderInfoDto order) {
        if (order == null) {
            return ServiceResult.failure("不符合出券要求");
        }
        if (!Utils.greaterZero(order.getMemberId())) {
            return ServiceResult.failure("不符合出券要求");
        }
        if (!Utils.greaterZero(order.getTotalAmount())) {
            return ServiceResult.failure("不符合出券要求");
        }

        String url = App.Server.SERVER_URL + "supermarket/client-api/couponSend?memberId=" + order.getMemberId() + "&merchantId=" + order.getMerchantId() + "&orderAmount=" + order.getTotalAmount();
        JSONObject data = new JSONObject();
        JSONObject jsonObject = HttpRequestUtils.httpPost(url, data);
        if (jsonObject == null) {
            return ServiceResult.failure("服务器异常");
        }
        // Only a code equal to Utils.ZERO counts as success. The failure message is chosen the
        // same way as in witeOffCoupon.
        if (Utils.ZERO.equals(jsonObject.getInteger("code"))) {
            return ServiceResult.success();
        }
        String msg = jsonObject.getString("msg");
        String message = jsonObject.getString("message");
        if (Utils.isNotEmpty(message)) {
            msg = message;
        }
        if (Utils.isEmpty(msg)) {
            msg = "服务器异常:" + jsonObject.getInteger("code");
        }
        return ServiceResult.failure(msg);
    }

}
