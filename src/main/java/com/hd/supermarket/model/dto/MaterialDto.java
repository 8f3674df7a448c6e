/*
 * Adds purchase and stock totals, shelf-life and dated fields to the inherited material record,
 * with Lombok @Data generating accessors, equals and hashCode.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.MaterialEntity;
import lombok.Data;

import java.math.BigDecimal;

@Data
public class MaterialDto extends MaterialEntity {

    /**总数量*/
    private BigDecimal totalCount;
    /**总金额*/
    private BigDecimal totalAmount;

    /**保质期*/
    private Integer shelfLife;
    /**生产日期*/
    private String produceDate;
    /**过期时间*/
    private String expireDate;
    /**录入时间*/
    private String createDate;
    /**备注*/
    private String remark;
}
