/*
 * Line of a purchase reservation: it has the same goods, price, count and amount fields as a
 * purchase line, without the cost and profit fields, and adds bookingCount.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.BaseModel;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 采购预约单明细，属性同 GoodsItemDto
 */
@Data
public class PurchaseReservationDetailDto extends BaseModel {
    private Long goodsId;
    private String barcode;
    private String goodsName;
    private String unit;
    private String standard;
    /**
     * Unit price; totalAmount, giveAmount and effectiveAmount are stored beside it and are not
     * computed in this class.
     */
    private BigDecimal price;
    private BigDecimal totalCount;
    private BigDecimal totalAmount;
    private BigDecimal giveCount;
    private BigDecimal giveAmount;
    private BigDecimal effectiveCount;
    private BigDecimal effectiveAmount;
    /** 在途数量 */
    private BigDecimal bookingCount;
    /** 保质期 */
    private Integer shelfLife;
    private String produceDate;
    private String expireDate;
}
