/*
 * Maps the member_operation_record table, one row per member operation, with the member, card
 * number, amount, integral, order code, operation time, sync status, creation time and a payload
 * string. It is a plain bean whose only behaviour comes from its annotations, chiefly the key
 * handling on insert. Amounts and times are stored as strings, so their format is set by whoever
 * fills them.
 */
package com.hd.supermarket.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import tk.mybatis.mapper.annotation.KeySql;

/**
 * 会员操作记录实体类
 */
@Entity
@Table(name = "member_operation_record")
public class MemberOperationEntity implements Serializable{
    private static final long serialVersionUID=1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @KeySql(useGeneratedKeys = true)
    @Column(name = "id")
    private Long id;
    @Column(name = "operation_type")
    private Integer operationType;
    @Column(name = "member_id")
    private Integer memberId;
    @Column(name = "member_name")
    private String memberName;
    @Column(name = "card_no")
    private String cardNo;
    /**
     * amount is a String, so no numeric check or rounding happens here; a value like 12.50 is
     * stored exactly as the text it was given.
     */
    @Column(name = "amount")
    private String amount;
    @Column(name = "integral")
    private Integer integral;
    @Column(name = "order_code")
    private String orderCode;
    @Column(name = "operate_time")
    private String operateTime;
    @Column(name = "sync_status")
    private Integer syncStatus;
    @Column(name = "create_time")
    private String createTime;
    /**
     * payload holds free text with no declared length; the class does not parse or validate it.
     */
    @Column(name = "payload")
    private String payload;

    public void setId(final Long id) {
        this.id = id;
    }

    public void setOperationType(final Integer operationType) {
        this.operationType = operationType;
    }

    public void setMemberId(final Integer memberId) {
        this.memberId = memberId;
    }

    public void setMemberName(final String memberName) {
        this.memberName = memberName;
    }

    public void setCardNo(final String cardNo) {
        this.cardNo = cardNo;
    }

    public void setAmount(final String amount) {
        this.amount = amount;
    }

    public void setIntegral(final Integer integral) {
        this.integral = integral;
    }

    public void setOrderCode(final String orderCode) {
        this.orderCode = orderCode;
    }

    public void setOperateTime(final String operateTime) {
        this.operateTime = operateTime;
    }

    public void setSyncStatus(final Integer syncStatus) {
        this.syncStatus = syncStatus;
    }

    public void setCreateTime(final String createTime) {
        this.createTime = createTime;
    }

    public void setPayload(final String payload) {
        this.payload = payload;
    }

    public Long getId() {
        return this.id;
    }

    public Integer getOperationType() {
        return this.operationType;
    }

    public Integer getMemberId() {
        return this.memberId;
    }

    public String getMemberName() {
        return this.memberName;
    }

    public String getCardNo() {
        return this.cardNo;
    }

    public String getAmount() {
        return this.amount;
    }

    public Integer getIntegral() {
        return this.integral;
    }

    public String getOrderCode() {
        return this.orderCode;
    }

    public String getOperateTime() {
        return this.operateTime;
    }

    public Integer getSyncStatus() {
        return this.syncStatus;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public String getPayload() {
        return this.payload;
    }
}
