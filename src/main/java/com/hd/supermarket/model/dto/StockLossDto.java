/*
 * Loss report header with its lines in stockLossDetails; Print.printStockLoss converts it through
 * StockLossService.toGoodsOrderDto and prints it as a goods order.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.BaseModel;
import com.hd.supermarket.model.type.StockLossType;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * 报损单，属性同 GoodsOrderDto，由库存服务互相转换
 */
@Data
public class StockLossDto extends BaseModel {
    private Long merchantId;
    private Long shopId;
    private String shopName;
    /**
     * Kept on the header, but the print path passes the fixed StockType.stock_loss_loss and does
     * not read this field.
     */
    private StockLossType type;
    private String waterCode;
    private Integer status;
    private String createTime;
    private Long createEmployeeId;
    private String createEmployeeName;
    private Long handleEmployeeId;
    private String handleEmployeeName;
    private String reviewTime;
    private Long reviewEmployeeId;
    private String reviewEmployeeName;
    private BigDecimal totalCount;
    private BigDecimal totalAmount;
    /** 提交版本，防止重复上传 */
    private String version;
    private List<StockLossDetailDto> stockLossDetails;
}
