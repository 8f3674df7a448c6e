/*
 * Serializable holder for one recharge scheme; Lombok @Data supplies accessors, equals, hashCode
 * and toString.
 */
package com.hd.supermarket.model;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 会员充值方案：充 rechargeMoney 送 giveMoney 和 giveIntegral
 */
@Data
public class MemberRechargeSchemeEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    private BigDecimal rechargeMoney;
    private BigDecimal giveMoney;
    /**
     * Primitive int, so an unset bonus reads as 0 and never as null.
     */
    private int giveIntegral;
    private Integer status;
    private String beginTime;
    private String endTime;
}
