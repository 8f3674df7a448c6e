/*
 * Loss line valued at cost: costPrice with totalCount and totalAmount, without the give or
 * effective fields that purchase lines carry.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.BaseModel;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 报损单明细，属性同 GoodsItemDto
 */
@Data
public class StockLossDetailDto extends BaseModel {
    private Long goodsId;
    private String barcode;
    private String goodsName;
    private String unit;
    private String standard;
    private BigDecimal costPrice;
    private BigDecimal totalCount;
    private BigDecimal totalAmount;
}
