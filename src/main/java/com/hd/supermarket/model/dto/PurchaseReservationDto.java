/*
 * Purchase reservation header with its lines in purchaseReservationDetails. It has the same
 * reviewer, handler, warehouse keeper and purchaser id and name pairs as a purchase order, but no
 * bill link. For printing, PurchaseReservationService.toGoodsOrderDto turns it into a
 * GoodsOrderDto, and the type is first mapped to a StockType that also gives the title.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.BaseModel;
import com.hd.supermarket.model.type.PurchaseReservationType;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * 采购预约单，属性同 GoodsOrderDto，由库存服务互相转换
 */
@Data
public class PurchaseReservationDto extends BaseModel {
    private Long merchantId;
    private Long shopId;
    private String shopName;
    private Long companyId;
    private String companyName;
    private PurchaseReservationType type;
    private String waterCode;
    private Integer status;
    private String reviewTime;
    private Long reviewEmployeeId;
    private String reviewEmployeeName;
    private Long handleEmployeeId;
    private String handleEmployeeName;
    private Long warehouseKeeperId;
    private String warehouseKeeperName;
    private Long purchaseEmployeeId;
    private String purchaseEmployeeName;
    private String purchaseTime;
    private BigDecimal totalCount;
    private BigDecimal totalAmount;
    /** 审核意见 */
    private String umpireNote;
    /** 提交版本，防止重复上传 */
    private String version;
    private List<PurchaseReservationDetailDto> purchaseReservationDetails;
}
