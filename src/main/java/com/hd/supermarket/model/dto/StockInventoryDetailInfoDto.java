/*
 * Report row that extends a stocktake line with document fields and a retail-price view of the
 * same difference; it has accessors only, so no equals or hashCode are added.
 */
package com.hd.supermarket.model.dto;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

/**
 * 盘点明细连同单据信息与零售价差异，报表使用
 */
@Getter
@Setter
public class StockInventoryDetailInfoDto extends StockInventoryDetailDto {
    private String shopName;
    private String waterCode;
    private String backupsWaterCode;
    private BigDecimal costAmount;
    private BigDecimal retailPrice;
    private BigDecimal retailAmount;
    private BigDecimal retailDifferenceAmount;
    private String createTime;
    private String reviewTime;
    private String reviewEmployeeName;
    private int status;
}
