/*
 * Purchase-in or purchase-return order together with its lines. The employee id and name pairs
 * record the reviewer, handler, warehouse keeper and purchaser. companyBill, unionPurchaseId and
 * unionPurchaseWaterCode link the order to a bill and to a purchase reservation. For printing,
 * MaterialPurchaseService.toGoodsOrderDto turns it into a GoodsOrderDto.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.BaseModel;
import com.hd.supermarket.model.type.MaterialPurchaseType;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * 采购单（进货、退货），属性同 GoodsOrderDto，由库存服务互相转换
 */
@Data
public class MaterialPurchaseDto extends BaseModel {
    private Long merchantId;
    private Long shopId;
    private String shopName;
    private Long companyId;
    private String companyName;
    /**
     * An enum; Print.printMaterialPurchase maps it to a StockType, which supplies both the printed
     * title and the conversion type.
     */
    private MaterialPurchaseType type;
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
    /** 所在账单 */
    private CompanyBillDto companyBill;
    /** 关联的采购预约单 */
    private Long unionPurchaseId;
    private String unionPurchaseWaterCode;
    /** 提交版本，防止重复上传 */
    private String version;
    private List<MaterialPurchaseDetailDto> materialPurchaseDetails;
}
