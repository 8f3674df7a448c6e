/*
 * Carries one settlement record between a shop and a company: who handled and reviewed it, money
 * totals, status, detail lines, payment records and company info. Lombok generates getters,
 * setters, equals, hashCode and toString from the fields. The one handwritten getter takes the
 * place of Lombok's for payment records.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.type.CompanySettlementType;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 与厂商结算表
 * </p>
 *
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class CompanySettlementDto  {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String payload;

    private Long owner;

    private Integer deleted;

    private String createdBy;

    private String createdTime;

    private String updatedBy;

    private String updatedTime;

    /**
     * 集团id
     */
    private Long merchantId;

    /**
     * 店id
     */
    private Long shopId;

    /**
     * 店名
     */
    private String shopName;

    /**
     * 厂商id
     */
    private Long companyId;

    /**
     * 厂商名称
     */
    private String companyName;

    /**
     * 类型
     */
    private CompanySettlementType type;

    /**
     * 流水号
     */
    private String waterCode;

    /**
     * 复核时间
     */
    private String reviewTime;

    /**
     * 复核员id
     */
    private Long reviewEmployeeId;
    /**
     * 复核员姓名
     */
    private String reviewEmployeeName;


    /**
     * 负责员id
     */
    private Long handleEmployeeId;
    /**
     * 负责员姓名
     */
    private String handleEmployeeName;

    /**
     * 仓管id
     */
    private Long warehouseKeeperId;

    /**
     * 仓管名称
     */
    private String warehouseKeeperName;

    /**
     * 创建人id
     */
    private Long createEmployeeId;

    /**
     * 创建人名称
     */
    private String createEmployeeName;

    /**
     * 创建时间
     */
    private String createTime;

    /**
     * 版本
     */
    private String version;

    /**
     * 总金额
     */
    private BigDecimal totalAmount;

    /**
     * 支付总金额
     */
    private BigDecimal payAmount;
    /**
     * 赠送总金额
     */
    private BigDecimal freeAmount;
    /**
     * 总运费
     */
    private BigDecimal totalFreightCharge;
    /**
     * 总其他费用
     */
    private BigDecimal totalOtherCharge;
    /**
     * 预付款总支出
     */
    private BigDecimal prepaidAmount;
    /**
     * 状态
     */
    private int status;

    /**
     * Unlike the payment records, this list has no lazy default, so its getter returns null until
     * a list is set.
     */
    private List<CompanySettlementDetailDto> companySettlementDetails;

    /**
     * Setting this to null is allowed: the next read through the getter replaces it with a fresh
     * empty list.
     */
    private List<PaymenRecordDto> paymentRecordDetails;

    /**
     * Creates an empty list on first read, so callers can loop over it or add to it without a null
     * check. Because that same list is stored and returned on later reads, items added through the
     * returned list stay on this object.
     */
    public List<PaymenRecordDto> getPaymentRecordDetails() {
        if(paymentRecordDetails==null){
            paymentRecordDetails = new ArrayList<>();
        }
        return paymentRecordDetails;
    }

    /**
     * Stays null unless a caller sets it.
     */
    private CompanyInfoDto companyInfoDto;
}
