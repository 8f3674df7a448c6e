/*
 * Stocktake header tied to a backup through unionBackupsId and backupsWaterCode, with its counted
 * lines in stockInventoryDetails. Print.printStockInventory converts it through
 * StockInventoryService.toGoodsOrderDto, using StockType.stock_inventory.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.BaseModel;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * 盘点单，属性同 GoodsOrderDto，由库存服务互相转换
 */
@Data
public class StockInventoryDto extends BaseModel {
    private Long merchantId;
    private Long shopId;
    private String shopName;
    private String waterCode;
    /**
     * A primitive int, unlike the Integer status of the other document DTOs, so it reads 0 when
     * unset.
     */
    private int status;
    private String createTime;
    private Long createEmployeeId;
    private String createEmployeeName;
    private Long handleEmployeeId;
    private String handleEmployeeName;
    private String reviewTime;
    private Long reviewEmployeeId;
    private String reviewEmployeeName;
    /** 关联的库存备份 */
    private Long unionBackupsId;
    private String backupsWaterCode;
    /** 合并到的盘点单，大于 0 表示已合并 */
    private Long mergeId;
    private BigDecimal totalCount;
    /** 提交版本，防止重复上传 */
    private String version;
    private List<StockInventoryDetailDto> stockInventoryDetails;
}
