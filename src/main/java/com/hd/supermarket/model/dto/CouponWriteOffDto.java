/*
 * Carries what a coupon write-off needs: the member coupon, the order, and that order's should,
 * discount and actual money.
 */
package com.hd.supermarket.model.dto;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 会员优惠券核销参数
 */
@Data
public class CouponWriteOffDto {
    private Long merchantId;
    private Long shopId;
    private Integer memberCouponId;
    private String orderId;
    private BigDecimal shouldMoney;
    private BigDecimal discountAmount;
    private BigDecimal realityMoney;
}
