/*
 * Flat read model for one sold goods line of a member's order, carrying quantities, prices,
 * discount and cashier references.
 */
package com.hd.supermarket.model.dto;

import java.math.BigDecimal;
import java.sql.Timestamp;

import lombok.Data;

/**
 * 会员的商品消费明细
 */
@Data
public class FoodSalesDetialDto {
    private Long id;
    private String orderId;
    private String orderCode;
    private Integer status;
    private Integer bigCategoryId;
    private String categoryName;
    private String barcode;
    private String foodName;
    private String unit;
    private BigDecimal qty;
    /**
     * An Integer count, while qty and returnfoodnumber are BigDecimal.
     */
    private Integer givefoodnumber;
    private BigDecimal returnfoodnumber;
    private BigDecimal originalPrice;
    private BigDecimal price;
    private BigDecimal discountAmount;
    /** 优惠类型id，逗号分隔 */
    private String discountTypeIds;
    private BigDecimal amount;
    /** 每份加价 */
    private BigDecimal addCost;
    private Long authorizerId;
    private Long cashierId;
    /**
     * Typed as java.sql.Timestamp, which keeps sub-second precision.
     */
    private Timestamp createTime;
}
