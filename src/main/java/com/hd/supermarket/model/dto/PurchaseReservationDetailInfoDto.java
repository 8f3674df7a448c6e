/*
 * Widens a reservation detail line with header data of its reservation, such as shop, type,
 * employees, times and company, so one object carries both.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.type.PurchaseReservationType;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PurchaseReservationDetailInfoDto extends PurchaseReservationDetailDto {
    private String shopName ;// 门店名称
    private PurchaseReservationType type; //采购预约类型
    private String waterCode;
    private String reviewTime;
    private String reviewEmployeeName;
    private String handleEmployeeName;
    private String warehouseKeeperName;
    private String purchaseEmployeeName;
    private String purchaseTime;
    /**
     * Being a primitive int, status can never be null and reads 0 until it is set.
     */
    private int status;
    private String companyName;
}
