/*
 * Transfer line with the usual count and amount pairs; packageQuantity and packageTotalQuantity
 * add a case count beside the unit counts.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.BaseModel;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 调拨单明细，属性同 GoodsItemDto；调出、调入门店各有自己的商品id
 */
@Data
public class StockAllocationDetailDto extends BaseModel {
    /**
     * Goods id in the sending shop; inGoodsId holds the matching id in the receiving shop.
     */
    private Long outGoodsId;
    private Long inGoodsId;
    private String barcode;
    private String goodsName;
    private String unit;
    private String standard;
    private BigDecimal price;
    private BigDecimal totalCount;
    private BigDecimal totalAmount;
    private BigDecimal giveCount;
    private BigDecimal giveAmount;
    private BigDecimal effectiveCount;
    private BigDecimal effectiveAmount;
    /** 箱规 */
    private BigDecimal packageQuantity;
    /** 总件数 */
    private BigDecimal packageTotalQuantity;
}
