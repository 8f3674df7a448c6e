/*
 * Member deposit record: a member leaves a quantity of one commodity at a shop. The record tracks
 * how many were deposited, taken back and left, with a storage period and an expiry time.
 */
package com.hd.supermarket.model;

import java.io.Serializable;
import java.sql.Timestamp;

import lombok.Data;

/**
 * 会员寄存记录：寄存数量、已领取数量与剩余数量
 */
@Data
public class MemberDepositEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private Long merchantId;
    private Long shopId;
    private String initShopName;
    private Integer memberId;
    private Long commodityId;
    private String goods;
    private String goodsCode;
    private String barcode;
    private String unit;
    /**
     * Whole units only. For example, depositing 10 and taking 3 leaves balanceNumber 7 when the
     * writer keeps the three counts in step.
     */
    private Integer depositNumber;
    private Integer getNumber;
    private Integer balanceNumber;
    /** 寄存天数，0 为永久 */
    private Integer validDate;
    /** 到期时间 */
    private Timestamp validTime;
    private String remark;
    private Long operatorId;
    private Integer isDelete;
    private Timestamp createTime;
    private Timestamp updateTime;
}
