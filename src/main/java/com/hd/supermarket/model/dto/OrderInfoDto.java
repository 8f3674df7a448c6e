/*
 * Extends the persisted order record with checkout state, most of it transient. Member, authorizer
 * and return-order objects are kept in step with the id and JSON string fields the base record
 * stores: setters write both, and getters rebuild the object from the stored form when it is
 * missing. Discount details are held one per discount type, and clearing the member removes the
 * member-related ones. The class also tracks the earliest promotion end time so callers can tell
 * when discounts must be recomputed.
 */
package com.hd.supermarket.model.dto;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberInfoEntity;
import com.hd.supermarket.model.MemberSettingEntity;
import com.hd.supermarket.model.OrderInfo;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.UserThronesEntity;
import com.hd.supermarket.model.type.DiscountType;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class OrderInfoDto extends OrderInfo {


    /**
     * 会员设置，首次获取时自动加载
     */
    private transient MemberSettingEntity memberSetting;
    /**
     * Cache of the parsed memberInfo JSON; setMember writes both, getMember fills it lazily.
     */
    private transient MemberInfoEntity member;
    private transient BigDecimal fullDiscountAmount; // 满金额减
    private transient BigDecimal manualOff;
    private transient List<OrderItemDto> onceCardOrderItems;        // 次卡订单项

    /**
     * 结算相关
     */
    private transient Map<Long, BigDecimal> commodityQuantityMap;    // 商品数量
    private transient Map<Long, BigDecimal> categoryQuantityMap;    // 分类数量
    private transient Map<Long, BigDecimal> commodityAmountMap;
    private OrderItemDto updateOrderItem;
    private transient Map<Long, BigDecimal> categoryAmountMap;
    /**
     * Holds the earliest end time passed to setLastEndTime, as "HH:mm" or "HH:mm:ss".
     */
    private String lastEndTime; //优惠列表最近的结束时间

    private transient BigDecimal integralPayment;  // 积分付款
    private transient BigDecimal memberPayment;    // 会员付款
    private Boolean isReprint;

    private List<FoodPromotionDto> salePromotionList;

    private List<WechatCouponUserDTO> couponList;

    private List<OrderItemDto> orderItems;

    private List<OrderDiscountDetailDto> discountDetails; //优惠明细

    private List<PaymentRecord> paymentRecords; //支付明细

    private User salespersonUser; //营业员

    private User cashierUser; //收银员

    /* 授权人 */
    private UserThronesEntity userThronesEntity;

    /**
     * Excluded from JPA persistence and, being transient, from Java serialization.
     */
    @Transient
    private transient int retry; //重试次数

    /**
     * Cached object; its JSON copy lives in returnOrderInfoDetails so it can be rebuilt after
     * reload.
     */
    private OrderInfoDto returnOrderInfo; //关联的退单

    public boolean isMemberOrder() {
        // Decided only by memberId, with the same Utils.greaterZero test that
        // getOnceCardOrderItems uses.
        return Utils.greaterZero(getMemberId());
    }

    /**
     * 禁用此方法，不要用此方法设置会员，此方法只在{@link #setMember(MemberInfoDto)}内部使用
     *
     * @param memberId
     * @see #setMember(MemberInfoDto)
     * @deprecated
     */
    @Override
    @Deprecated
    public void setMemberId(Long memberId) {
        super.setMemberId(memberId);
    }

    /**
     * 禁用此方法，不要用此方法设置会员，此方法只在{@link #setMember(MemberInfoDto)}内部使用
     *
     * @param memberInfo
     * @see #setMember(MemberInfoDto)
     * @deprecated
     */
    @Override
    @Deprecated
    public void setMemberInfo(String memberInfo) {
        super.setMemberInfo(memberInfo);
    }

    public void setMember(MemberInfoDto member) {
        this.member = member;
        // With no member or no member id, the order is reset to id 0 and empty info, and
        // member-tied discount details are dropped so no member pricing remains on the order.
        if (member == null || member.getMemberId() == null) {
            this.setMemberId(0L);
            this.setMemberInfo("");
            this.removeMemberDiscount();
        } else {
            this.setMemberId((long) member.getMemberId().intValue());
            // Stores the whole DTO as JSON so getMember and getMemberInfoDto can rebuild it later.
            this.setMemberInfo(JSONObject.toJSONString(member));
        }
    }

    public MemberInfoEntity getMember() {
        // Once cached, the object is returned as is; a later direct change to memberInfo is not
        // re-parsed.
        if (this.member != null) {
            return this.member;
        }
        if (this.memberInfo != null) {
            try {
                this.member = JSONObject.parseObject(this.memberInfo, MemberInfoEntity.class);
            } catch (Exception e) {
                // A parse failure is printed and the method returns null unless a member was
                // cached earlier.
                e.printStackTrace();
            }
        }
        return this.member;
    }

    public MemberInfoDto getMemberInfoDto() {

        // Parses afresh on every call and caches nothing, so changes to the returned object are
        // not kept.
        if (this.memberInfo != null) {
            try {
                return JSONObject.parseObject(this.memberInfo, MemberInfoDto.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sums another order's total and discount into this one, treating null as zero and writing
     * that zero back into both orders; e.g. totals 10 and 5.5 give 15.5. Returns this for
     * chaining.
     */
    public OrderInfoDto add(OrderInfoDto orderInfoDto) {

        if (orderInfoDto.getDiscountAmount() == null) {
            orderInfoDto.setDiscountAmount(BigDecimal.ZERO);
        }

        if (orderInfoDto.getTotalAmount() == null) {
            orderInfoDto.setTotalAmount(BigDecimal.ZERO);
        }

        if (this.getDiscountAmount() == null) {
            this.setDiscountAmount(BigDecimal.ZERO);
        }

        if (this.getTotalAmount() == null) {
            this.setTotalAmount(BigDecimal.ZERO);
        }
        this.setTotalAmount(orderInfoDto.getTotalAmount().add(this.getTotalAmount()));
        this.setDiscountAmount(orderInfoDto.getDiscountAmount().add(this.getDiscountAmount()));
        return this;
    }

    public UserThronesEntity getUserThronesEntity() {

        // The looked-up entity is not stored, so each call without a set entity queries again.
        if (this.userThronesEntity == null && this.getAuthorizerId() != null) {
            return GetSqlite.getInstance().getUserThronesService().selectThronesByUserId(this.getAuthorizerId());
        }
        return userThronesEntity;
    }

    public void setUserThronesEntity(UserThronesEntity userThronesEntity) {
        this.userThronesEntity = userThronesEntity;
        if (userThronesEntity != null) {
            // Keeps authorizerId in step with the entity; passing null clears it.
            this.setAuthorizerId(userThronesEntity.getUserId());
        } else {
            this.setAuthorizerId(null);
        }
    }

    public void setReturnOrderInfo(OrderInfoDto returnOrderInfo) {
        // Null clears only the cached object: returnOrderInfoDetails keeps its earlier JSON, which
        // getReturnOrderInfo then parses.
        if (returnOrderInfo != null) {
            this.setReturnOrderInfoDetails(JSONObject.toJSONString(returnOrderInfo));
        }
        this.returnOrderInfo = returnOrderInfo;
    }

    public OrderInfoDto getReturnOrderInfo() {
        if (this.returnOrderInfo != null) {
            return this.returnOrderInfo;
        }
        if (Utils.isEmpty(this.getReturnOrderInfoDetails())) {
            return null;
        }
        try {
            // The parsed copy is not cached, so each call yields a new object.
            return JSONObject.toJavaObject(JSONObject.parseObject(this.getReturnOrderInfoDetails()), OrderInfoDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void overlayAddDiscountDetail(OrderDiscountDetailDto discountDetail) {

        if (discountDetail == null) {
            return;
        }
        if (discountDetails == null) {
            discountDetails = new ArrayList<>();
        }
        //移除相同类型discount
        this.discountDetails.removeIf(e -> e.getTypeId().equals(discountDetail.getTypeId()));
        this.discountDetails.add(discountDetail);
    }

    public void removeDiscountDetail(Integer discountTypeId) {

        if (discountTypeId == null) {
            return;
        }
        // Creates the list even when there is nothing to remove, so it is non-null after any call
        // with a non-null id.
        if (discountDetails == null) {
            discountDetails = new ArrayList<>();
        }
        //移除相同类型discount
        this.discountDetails.removeIf(e -> e.getTypeId().equals(discountTypeId));
    }

    /**
     * Called by setMember when the member is cleared; product and category promotions are removed
     * along with the member discounts.
     */
    public void removeMemberDiscount() {
        removeDiscountDetail(DiscountType.MEMBER_PRIVILEGE.getId());
        removeDiscountDetail(DiscountType.MEMBER_DISCOUNT.getId());
        removeDiscountDetail(DiscountType.MEMBERDAY_DISCOUNT.getId());
        removeDiscountDetail(DiscountType.FOOD_SALES_PROMOTION.getId());
        removeDiscountDetail(DiscountType.CATEGORY_PROMOTION.getId());
    }

    public void setLastEndTime(String endTime) {
        if(Utils.isEmpty(endTime)){
            return;
        }
        if(Utils.isEmpty(lastEndTime)){
            this.lastEndTime = endTime;
            return;
        }
        // Keeps the earlier time: stored "22:00" and new "18:30" gives "18:30", while a new
        // "23:00" is ignored. A malformed time throws here, unlike in isNeedUpdateDiscount.
        if(LocalTime.parse(lastEndTime,  DateTimeFormatter.ofPattern(this.getTimePattern(lastEndTime))).compareTo(LocalTime.parse(endTime, DateTimeFormatter.ofPattern(this.getTimePattern(endTime)))) > 0){
            this.lastEndTime = endTime;
        }
    }

    private String getTimePattern(String timeStr){
        // Chooses the format by trimmed length: "08:30" (5 chars) uses HH:mm, "08:30:00" (8 chars)
        // uses HH:mm:ss.
        return timeStr.trim().length() > 5 ? "HH:mm:ss" : "HH:mm";
    }


    /**
     * 当前订单是否需要更新优惠规则
     * (优惠列表最近的结束时间早于当前时间时需要更新)
     */
    public boolean isNeedUpdateDiscount() {
        if (Utils.isEmpty(lastEndTime)) {
            return false;
        }
        String pattern = lastEndTime.trim().length() > 5 ? "HH:mm:ss" : "HH:mm";
        try {
            // True once the earliest end time has passed today; e.g. "18:30" at 19:00 is true, and
            // a parse failure yields false.
            return LocalTime.parse(lastEndTime, DateTimeFormatter.ofPattern(pattern)).compareTo(LocalTime.now()) < 0;
        } catch (Exception e) {
            return false;
        }
    }

    public MemberSettingEntity getMemberSetting() {
        // Loaded once from MemberSynchronized; setting null through setMemberSetting forces a
        // reload on the next call.
        if (memberSetting == null) {
            memberSetting = MemberSynchronized.getMemberSetting();
        }
        return memberSetting;
    }

    public void setMemberSetting(MemberSettingEntity memberSettingEntity) {
        this.memberSetting = memberSettingEntity;
    }

    public List<OrderItemDto> getOnceCardOrderItems() {

        if (onceCardOrderItems == null) {
            onceCardOrderItems = new ArrayList<>();
        }
        // Rebuilds the same list instance on every call, so a list held by a caller changes too;
        // non-member orders always get it empty.
        if (Utils.greaterZero(getMemberId())) {
            onceCardOrderItems.clear();
            if (getOrderItems() != null) {
                for (OrderItemDto itemDto : getOrderItems()) {
                    if (itemDto.isOnceCard()) {
                        onceCardOrderItems.add(itemDto);
                    }
                }
            }
        } else {
            onceCardOrderItems.clear();
        }
        return onceCardOrderItems;
    }

    public BigDecimal getCouponMoney() {
        BigDecimal coupon = null;
        try {
            if (Utils.isNotEmpty(this.getDiscountInfoStr())) {
                JSONObject object = JSONObject.parseObject(this.getDiscountInfoStr());
                // Reads the amount under that key in discountInfoStr and negates it, so a stored
                // -5 returns 5; a missing key, empty string or parse error returns null.
                coupon = object.getBigDecimal("优惠券");
                if (coupon != null) {
                    coupon = BigDecimal.ZERO.subtract(coupon);
                }
            }
        } catch (Exception ignored) {

        }

        return coupon;
    }
}
