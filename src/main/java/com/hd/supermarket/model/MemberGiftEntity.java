/*
 * A gift that members can redeem for points plus an amount, offered by a merchant's shop between
 * beginTime and expireTime.
 */
package com.hd.supermarket.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import lombok.Data;

/**
 * 积分兑换礼品：兑换需要的积分（integral）与加付金额（amount）
 */
@Data
public class MemberGiftEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private Integer merchantId;
    private Integer shopId;
    private String giftName;
    /**
     * Points needed for this gift; MemberGiftDetailEntity records what each redemption actually
     * deducted.
     */
    private Integer integral;
    private BigDecimal amount;
    private Date beginTime;
    private Date expireTime;
    private Integer status;
    private Timestamp createTime;
    private Timestamp updateTime;
}
