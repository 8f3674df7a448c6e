/*
 * Record of one member gift redemption: which gift and how many, points deducted and points left,
 * any amount paid and by which method, plus exchange type, status, code and expiry.
 */
package com.hd.supermarket.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import lombok.Data;

/**
 * 会员礼品兑换记录
 */
@Data
public class MemberGiftDetailEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer merchantId;
    private Integer shopId;
    private Integer memberId;
    private Integer giftId;
    private String goods;
    private Integer giftNumber;
    /** 扣除的积分 */
    private Integer integral;
    /** 兑换后剩余积分 */
    private Integer balanceIntegral;
    /**
     * The money part of the redemption, a BigDecimal so amounts stay exact.
     */
    private BigDecimal amount;
    private Integer paymentMethod;
    private Integer exchangeType;
    private Integer exchangeStatus;
    private String exchangeCode;
    private Date exchangeOvertime;
    private String remark;
    private Timestamp createTime;
    private Timestamp updateTime;
}
