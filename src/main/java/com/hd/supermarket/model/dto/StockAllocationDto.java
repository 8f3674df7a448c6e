/*
 * Transfer order or transfer application, told apart by type, with its lines in
 * stockAllocationDetails. outShopId and inShopId, each with a name, identify the two shops.
 * unionApplicationId and unionPurchaseId, each paired with a waterCode, link the document to a
 * related application and to a purchase order.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.BaseModel;
import com.hd.supermarket.model.type.StockAllocationType;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * 调拨单与调拨申请单，属性同 GoodsOrderDto，由库存服务互相转换
 */
@Data
public class StockAllocationDto extends BaseModel {
    private Long merchantId;
    private Long shopId;
    private String shopName;
    private StockAllocationType type;
    private String waterCode;
    /**
     * An Integer status, while purchaseStatus below is a primitive int and reads 0 when unset.
     */
    private Integer status;
    /** 调拨状态 */
    private int purchaseStatus;
    /** 调出门店 */
    private Long outShopId;
    private String outShopName;
    /** 调入门店 */
    private Long inShopId;
    private String inShopName;
    private String reviewTime;
    private Long reviewEmployeeId;
    private String reviewEmployeeName;
    private Long handleEmployeeId;
    private String handleEmployeeName;
    private Long purchaseEmployeeId;
    private String purchaseEmployeeName;
    private String purchaseTime;
    private BigDecimal totalCount;
    private BigDecimal totalAmount;
    /** 关联的调拨申请单 */
    private Long unionApplicationId;
    private String unionApplicationWaterCode;
    /** 关联的采购单 */
    private Long unionPurchaseId;
    private String unionPurchaseWaterCode;
    /** 提交版本，防止重复上传 */
    private String version;
    private List<StockAllocationDetailDto> stockAllocationDetails;
}
