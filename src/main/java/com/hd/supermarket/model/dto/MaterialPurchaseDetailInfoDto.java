/*
 * Carries display fields for a purchase-order detail view on top of the inherited detail data:
 * shop, supplier, the names of the people involved, timestamps kept as strings, and a numeric
 * status code; Lombok generates every getter and setter.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.type.MaterialPurchaseType;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MaterialPurchaseDetailInfoDto extends MaterialPurchaseDetailDto {
    /**门店名称*/
    private String shopName;
    /**采购单类型*/
    private MaterialPurchaseType type;

    /**流水号*/
    private String waterCode;

    /**审核时间*/
    private String reviewTime;
    /**审核人名称*/
    private String reviewEmployeeName;

    /**处理人名称*/
    private String handleEmployeeName;
    /**仓库管理员名称*/
    private String warehouseKeeperName;
    /**采购员名称*/
    private String purchaseEmployeeName;
    /**采购时间*/
    private String purchaseTime;
    /**
     * 状态（0.等待提交入库；1.待审核；2.审核未通过；3.等待出库；4.配送中；5.等待入库；6.待处理；7.已退货；8.已入库）
     */
    private int status;

    /**供应商*/
    private String companyName;
}
