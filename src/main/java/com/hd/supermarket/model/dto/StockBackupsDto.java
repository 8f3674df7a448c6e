/*
 * Backup header that carries the shop, creator and status together with its snapshot lines.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.BaseModel;

import java.util.List;

import lombok.Data;

/**
 * 库存备份（盘点前的库存快照）；all、startIndex（从 0 起）、count 为取用备份明细的范围
 */
@Data
public class StockBackupsDto extends BaseModel {
    private Long merchantId;
    private Long shopId;
    private String shopName;
    private String waterCode;
    private Integer status;
    private String createTime;
    private Long createEmployeeId;
    private String createEmployeeName;
    /** true 为备份全部商品 */
    private boolean all;
    /**
     * startIndex and count are Integer and may be null, while all is a primitive boolean that
     * defaults to false; Lombok names its getter isAll.
     */
    private Integer startIndex;
    private Integer count;
    private List<StockBackupsDetailDto> stockBackupsDetails;
}
