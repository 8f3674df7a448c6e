/*
 * Holds a member's identity, card numbers, balance and integral figures for an order, including
 * the integral given and the integral cashed in on the current order. It is a plain mutable holder
 * with hand-written accessors and no behaviour of its own.
 */
package com.hd.supermarket.model.dto;

import java.math.BigDecimal;

/**
 * Unlike the other DTOs, it extends no entity and uses no Lombok, so any new field needs its
 * accessors written by hand, and it has no equals, hashCode or toString.
 */
public class MemberOrderDto {
    /**会员id*/
    private Integer memberId;
    /**会员姓名*/
    private String memberName;
    /**电话*/
    private String memberPhone;
    /**会员卡号*/
    private String cardNo;
    /**微信卡号*/
    private String wechatCardNo;
    /**账户余额*/
    private BigDecimal balanceAmount;
    /**总积分*/
    private Integer totalIntegral;
    /**账户积分*/
    private Integer surplusIntegral;
    /**本次赠送的积分*/
    private Integer currentIntegral;
    /**本次抵现积分*/
    private Integer cashingIntegral;

    /**
     * The setters do no validation, so null and negative values are stored as given.
     */
    public void setMemberId(final Integer memberId) {
        this.memberId = memberId;
    }

    public void setMemberName(final String memberName) {
        this.memberName = memberName;
    }

    public void setMemberPhone(final String memberPhone) {
        this.memberPhone = memberPhone;
    }

    public void setCardNo(final String cardNo) {
        this.cardNo = cardNo;
    }

    public void setWechatCardNo(final String wechatCardNo) {
        this.wechatCardNo = wechatCardNo;
    }

    public void setBalanceAmount(final BigDecimal balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    public void setTotalIntegral(final Integer totalIntegral) {
        this.totalIntegral = totalIntegral;
    }

    public void setSurplusIntegral(final Integer surplusIntegral) {
        this.surplusIntegral = surplusIntegral;
    }

    public void setCurrentIntegral(final Integer currentIntegral) {
        this.currentIntegral = currentIntegral;
    }

    public void setCashingIntegral(final Integer cashingIntegral) {
        this.cashingIntegral = cashingIntegral;
    }

    /**
     * The getters return the stored values directly and may return null for any field that was
     * never set.
     */
    public Integer getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getMemberPhone() {
        return memberPhone;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getWechatCardNo() {
        return wechatCardNo;
    }

    public BigDecimal getBalanceAmount() {
        return balanceAmount;
    }

    public Integer getTotalIntegral() {
        return totalIntegral;
    }

    public Integer getSurplusIntegral() {
        return surplusIntegral;
    }

    public Integer getCurrentIntegral() {
        return currentIntegral;
    }

    public Integer getCashingIntegral() {
        return cashingIntegral;
    }
}
