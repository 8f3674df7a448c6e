/*
 * Settlement sheet that arrives together with its lines: companySettlementDetails holds the
 * settled items and paymentRecordDetails the payment records.
 */
package com.hd.supermarket.model.dto;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * 往来单位结算单，连同结算的账单与费用项
 */
@Data
public class CompanySettlement {
    private String waterCode;
    private String shopName;
    private String companyName;
    private BigDecimal totalAmount;
    private BigDecimal totalFreightCharge;
    /**
     * Primitive int, so an unset status reads as 0.
     */
    private int status;
    private String createTime;
    private String createEmployeeName;
    private String reviewTime;
    private String reviewEmployeeName;
    private String remark;
    private List<CompanySettlementDetail> companySettlementDetails;
    private List<PaymenRecordDto> paymentRecordDetails;
}
