/*
 * Extends CompanyInfo with account fields; it uses only @Getter and @Setter, so this class adds no
 * equals or hashCode of its own.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.CompanyInfo;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

/**
 * 往来单位（供应商/客户）连同预付款、单位类型等账户信息
 */
@Getter
@Setter
public class CompanyInfoDto extends CompanyInfo {
    private static final long serialVersionUID = 1L;

    /** 预付款 */
    private BigDecimal prepaidAmount;
    private Integer companyType;
    private String updatedTime;
}
