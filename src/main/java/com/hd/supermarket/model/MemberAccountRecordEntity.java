/*
 * JPA entity for table MEMBER_ACCOUNT_RECORD, where each row is one account movement of a member,
 * keyed by recordId and tied to required merchant, shop and member ids. The class has no logic of
 * its own: the persistence provider reads and writes the annotated fields directly, and callers
 * fill the rest through plain setters before saving. Amount columns use BigDecimal so decimal
 * values stay exact. The one unmapped field, payOpenid, goes with an instance in memory but is
 * never stored in the table.
 */
package com.hd.supermarket.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/***
 * 微信用户账户明细记录实体类
 * 
 */
@Entity
@Table(name = "MEMBER_ACCOUNT_RECORD")
public class MemberAccountRecordEntity implements Serializable{

	/**
	 * Fixed so that Java serialization treats instances as the same class after recompiling;
	 * changing it makes older serialized copies fail to deserialize.
	 */
	private static final long serialVersionUID = 5459802632671925955L;

	@Id
	@Column(name = "RECORD_ID",unique=true,nullable = false,length = 20)
	private Long recordId;
	
	/**
	 * nullable = false here and on shopId and memberId only affects generated schema (NOT NULL),
	 * so a null reaches the database and is rejected at flush; the entity itself checks nothing.
	 * Under JPA, length applies only to string columns, so it has no effect on these Integer
	 * columns.
	 */
	@Column(name = "MERCHANT_ID",nullable = false,length = 10)
	private Integer merchantId;
	
	@Column(name = "SHOP_ID",nullable = false,length = 10)
	private Integer shopId;
	
	@Column(name = "MEMBER_ID",nullable = false,length = 10)
	private Integer memberId;
	
	@Column(name = "ORDER_ID",nullable = true,length = 20)
	private String orderId;
	
	/**
	 * When the schema is generated, the column holds at most 55 characters; the setter does not
	 * trim or check longer values.
	 */
	@Column(name = "WATER_CODE",nullable = true,length = 55)
	private String waterCode;
	
	@Column(name = "PAY_TYPE",nullable = true,length = 10)
	private Integer payType;
	
	/**
	 * No precision or scale is given, so the generated numeric column uses the provider's
	 * defaults, which may round values with more decimal places than that default.
	 */
	@Column(name = "PAY_AMOUNT",nullable = true)
	private BigDecimal payAmount;
	
	@Column(name = "SOURCE_ID",nullable = true,length = 20)
	private String sourceId;
	
	@Column(name = "WATER_TYPE",nullable = true,length = 10)
	private Integer waterType;
	
	@Column(name = "WATER_CATEGORY",nullable = true,length = 10)
	private Integer waterCategory;
	
	@Column(name = "AMOUNT",nullable = true)
	private BigDecimal amount;
	
	/**
	 * Stored next to amount as a separate column; nothing in this class derives one from the
	 * other, so the code that creates the record must supply both.
	 */
	@Column(name = "BEFORE_AMOUNT",nullable = true)
	private BigDecimal beforeAmount;
	
	@Column(name = "STATUS",nullable = true,length = 10)
	private Integer status;
	
	/**
	 * Length 65535 makes a generated schema choose a large text type for remarks.
	 */
	@Column(name = "REMARKS",nullable = true,length = 65535)
	private String remarks;
	
	/**
	 * createTime, updateTime and statisticsTime are all NOT NULL and have no default in the
	 * entity, so each must be set before the first insert.
	 */
	@Column(name = "CREATE_TIME",nullable = false)
	private Timestamp createTime;
	
	@Column(name = "UPDATE_TIME",nullable = false)
	private Timestamp updateTime;
	
	@Column(name = "LAST_OPERATE_ID",nullable = true,length = 10)
	private Integer lastOperateId;
	
	@Column(name = "IS_DELETED",nullable = true,length = 10)
	private Integer isDeleted;
	
	/**
	 * Lower-case column name, unlike most columns above; quoting and case rules of the database
	 * decide whether this matters.
	 */
	@Column(name = "statistics_time",nullable = false)
	private Timestamp statisticsTime;
		
	// 订单金额使用赠送余额数量
	@Column(name = "give_balance_pay",nullable = true)
	private BigDecimal giveBalancePay;
	
	// 订单金额使用充值余额数量
	@Column(name = "recharge_balance_pay",nullable = true)
	private BigDecimal rechargeBalancePay;
	
	// 订单金额使用积分数量
	@Column(name = "integral_amount",nullable = true)
	private BigDecimal integralAmount;
	
	@Column(name = "salesman_id",nullable = true,length = 10)
	private Integer salesmanId;
	
	@Transient
	private String payOpenid;
	
	/**
	 * Plain assignment with no checks; this is the only way the key gets a value before persist.
	 */
	public void setRecordId(Long recordId) {
		this.recordId = recordId;
	}

	public void setMerchantId(Integer merchantId) {
		this.merchantId = merchantId;
	}

	public void setShopId(Integer shopId) {
		this.shopId = shopId;
	}

	public void setMemberId(Integer memberId) {
		this.memberId = memberId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setWaterCode(String waterCode) {
		this.waterCode = waterCode;
	}

	public void setPayType(Integer payType) {
		this.payType = payType;
	}

	public void setPayAmount(BigDecimal payAmount) {
		this.payAmount = payAmount;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public void setWaterType(Integer waterType) {
		this.waterType = waterType;
	}

	public void setWaterCategory(Integer waterCategory) {
		this.waterCategory = waterCategory;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public void setBeforeAmount(BigDecimal beforeAmount) {
		this.beforeAmount = beforeAmount;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public void setUpdateTime(Timestamp updateTime) {
		this.updateTime = updateTime;
	}

	public void setLastOperateId(Integer lastOperateId) {
		this.lastOperateId = lastOperateId;
	}

	public void setIsDeleted(Integer isDeleted) {
		this.isDeleted = isDeleted;
	}

	public void setStatisticsTime(Timestamp statisticsTime) {
		this.statisticsTime = statisticsTime;
	}

	public void setGiveBalancePay(BigDecimal giveBalancePay) {
		this.giveBalancePay = giveBalancePay;
	}

	public void setRechargeBalancePay(BigDecimal rechargeBalancePay) {
		this.rechargeBalancePay = rechargeBalancePay;
	}

	public void setIntegralAmount(BigDecimal integralAmount) {
		this.integralAmount = integralAmount;
	}

	public void setSalesmanId(Integer salesmanId) {
		this.salesmanId = salesmanId;
	}

	public void setPayOpenid(String payOpenid) {
		this.payOpenid = payOpenid;
	}

	public Long getRecordId() {
		return recordId;
	}

	public Integer getMerchantId() {
		return merchantId;
	}

	public Integer getShopId() {
		return shopId;
	}

	public Integer getMemberId() {
		return memberId;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getWaterCode() {
		return waterCode;
	}

	public Integer getPayType() {
		return payType;
	}

	public BigDecimal getPayAmount() {
		return payAmount;
	}

	public String getSourceId() {
		return sourceId;
	}

	public Integer getWaterType() {
		return waterType;
	}

	public Integer getWaterCategory() {
		return waterCategory;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public BigDecimal getBeforeAmount() {
		return beforeAmount;
	}

	public Integer getStatus() {
		return status;
	}

	public String getRemarks() {
		return remarks;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public Timestamp getUpdateTime() {
		return updateTime;
	}

	public Integer getLastOperateId() {
		return lastOperateId;
	}

	public Integer getIsDeleted() {
		return isDeleted;
	}

	public Timestamp getStatisticsTime() {
		return statisticsTime;
	}

	public BigDecimal getGiveBalancePay() {
		return giveBalancePay;
	}

	public BigDecimal getRechargeBalancePay() {
		return rechargeBalancePay;
	}

	public BigDecimal getIntegralAmount() {
		return integralAmount;
	}

	public Integer getSalesmanId() {
		return salesmanId;
	}

	public String getPayOpenid() {
		return payOpenid;
	}
	
}
