/*
 * Mapped discount plan row whose type decides how value1 and value2 are read, e.g. buy value1 and
 * get value2 free.
 */
package com.hd.supermarket.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 折扣方案：type 区分方案种类（如买 value1 送 value2、满 value1 返 value2）
 */
@Data
@Table(name = "discount_plan")
public class DiscountPlanEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private Long id;
    private Integer type;
    /**
     * BigDecimal keeps the plan's quantities and amounts exact.
     */
    private BigDecimal value1;
    private BigDecimal value2;
    private Date createTime;
}
