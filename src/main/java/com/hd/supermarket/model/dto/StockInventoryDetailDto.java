/*
 * Count line of a stocktake: the counted quantity sits beside the backup quantity, and their
 * difference and its value are stored fields that are not computed here.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.BaseModel;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 盘点单明细，属性同 GoodsItemDto：盘点数量与备份时库存的差异
 */
@Data
public class StockInventoryDetailDto extends BaseModel {
    private Long goodsId;
    private String barcode;
    private String goodsName;
    private String unit;
    private String standard;
    private BigDecimal costPrice;
    /** 盘点数量 */
    private BigDecimal count;
    /** 备份时的库存 */
    private BigDecimal backupsCount;
    private BigDecimal differenceCount;
    private BigDecimal differenceAmount;
    private BigDecimal totalAmount;
}
