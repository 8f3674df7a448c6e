/*
 * Purchase order line built on BaseModel. Lombok @Data on this subclass generates equals and
 * hashCode over these fields only, without calling the BaseModel versions.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.BaseModel;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 采购单明细，属性同 GoodsItemDto，另有成本与利润
 */
@Data
public class MaterialPurchaseDetailDto extends BaseModel {
    private Long goodsId;
    private String barcode;
    private String goodsName;
    private String unit;
    private String standard;
    private BigDecimal price;
    private BigDecimal costPrice;
    private BigDecimal totalCount;
    private BigDecimal totalAmount;
    private BigDecimal giveCount;
    private BigDecimal giveAmount;
    private BigDecimal effectiveCount;
    private BigDecimal effectiveAmount;
    private BigDecimal costAmount;
    private BigDecimal profit;
    /** 利润率 */
    private BigDecimal profitRatio;
    /** 保质期 */
    private Integer shelfLife;
    /**
     * produceDate and expireDate are plain strings, kept beside the Integer shelfLife; the cost,
     * profit and ratio fields are stored values and are not computed here.
     */
    private String produceDate;
    private String expireDate;
}
