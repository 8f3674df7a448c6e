/*
 * Maps one row of the MEMBER_INTEGRAL_RECORD table to a plain bean holding a member's integral
 * entry for a merchant and shop, with its before value, source, type, category, status, remarks
 * and audit fields. The class has no logic: callers fill the fields through the setters and read
 * them back through the getters, and the persistence layer maps each field to the column named in
 * its annotation. Nothing here checks values, so nullable = false takes effect only when the row
 * is written.
 */
package com.hd.supermarket.model;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "MEMBER_INTEGRAL_RECORD")
public class MemberIntegralRecordEntity implements Serializable {
	/**
	 * Kept fixed so that serialized copies stay readable; changing it makes instances serialized
	 * under the current value fail to deserialize.
	 */
	private static final long serialVersionUID = 2366822789672588586L;
	/**
	 * The key has no generated-value annotation, so a caller must assign recordId before the row
	 * is inserted.
	 */
	@Id
	@Column(name = "RECORD_ID", unique = true, nullable = false, length = 20)
	private Long recordId;
	// 商家id
	@Column(name = "MERCHANT_ID", nullable = false, length = 10)
	private Integer merchantId;
	// 店铺id
	@Column(name = "SHOP_ID", nullable = false, length = 10)
	private Integer shopId;
	/**
	 * The length attribute on this and the other numeric columns has no effect, because JPA
	 * applies length only to string columns.
	 */
	@Column(name = "MEMBER_ID", nullable = false, length = 10)
	private Integer memberId;
	@Column(name = "SOURCE_ID", nullable = true, length = 20)
	private String sourceId;
	@Column(name = "RECORD_TYPE", nullable = true, length = 10)
	private Integer recordType;
	@Column(name = "RECORD_CATEGORY", nullable = true, length = 10)
	private Integer recordCategory;
	@Column(name = "INTEGRAL", nullable = true, length = 10)
	private Integer integral;
	@Column(name = "BEFORE_INTEGRAL", nullable = true, length = 10)
	private Integer beforeIntegral;
	/**
	 * The field and column keep the spelling statuc; a renamed field must keep this column name in
	 * its annotation or it will stop mapping to the existing column.
	 */
	@Column(name = "STATUC", nullable = true, length = 10)
	private Integer statuc;
	/**
	 * The 65535 length only shapes generated DDL; the setter accepts longer text and leaves any
	 * limit to the database.
	 */
	@Column(name = "REMARKS", nullable = true, length = 65535)
	private String remarks;
	/**
	 * Both timestamps are declared non-nullable, yet nothing in the class fills them, so each
	 * insert needs createTime and updateTime set first.
	 */
	@Column(name = "CREATE_TIME", nullable = false)
	private Timestamp createTime;
	@Column(name = "UPDATE_TIME", nullable = false)
	private Timestamp updateTime;
	@Column(name = "LAST_OPERATE_ID", nullable = true, length = 10)
	private Integer lastOperateId;
	@Column(name = "IS_DELETED", nullable = true, length = 10)
	private Integer isDeleted;

	/**
	 * Setters store the given reference as is, with no check against the column limits or the
	 * non-null rules.
	 */
	public void setRecordId(final Long recordId) {
		this.recordId = recordId;
	}

	public void setMerchantId(final Integer merchantId) {
		this.merchantId = merchantId;
	}

	public void setShopId(final Integer shopId) {
		this.shopId = shopId;
	}

	public void setMemberId(final Integer memberId) {
		this.memberId = memberId;
	}

	public void setSourceId(final String sourceId) {
		this.sourceId = sourceId;
	}

	public void setRecordType(final Integer recordType) {
		this.recordType = recordType;
	}

	public void setRecordCategory(final Integer recordCategory) {
		this.recordCategory = recordCategory;
	}

	public void setIntegral(final Integer integral) {
		this.integral = integral;
	}

	public void setBeforeIntegral(final Integer beforeIntegral) {
		this.beforeIntegral = beforeIntegral;
	}

	public void setStatuc(final Integer statuc) {
		this.statuc = statuc;
	}

	public void setRemarks(final String remarks) {
		this.remarks = remarks;
	}

	public void setCreateTime(final Timestamp createTime) {
		this.createTime = createTime;
	}

	public void setUpdateTime(final Timestamp updateTime) {
		this.updateTime = updateTime;
	}

	public void setLastOperateId(final Integer lastOperateId) {
		this.lastOperateId = lastOperateId;
	}

	public void setIsDeleted(final Integer isDeleted) {
		this.isDeleted = isDeleted;
	}

	public Long getRecordId() {
		return this.recordId;
	}

	public Integer getMerchantId() {
		return this.merchantId;
	}

	public Integer getShopId() {
		return this.shopId;
	}

	public Integer getMemberId() {
		return this.memberId;
	}

	public String getSourceId() {
		return this.sourceId;
	}

	public Integer getRecordType() {
		return this.recordType;
	}

	public Integer getRecordCategory() {
		return this.recordCategory;
	}

	public Integer getIntegral() {
		return this.integral;
	}

	public Integer getBeforeIntegral() {
		return this.beforeIntegral;
	}

	public Integer getStatuc() {
		return this.statuc;
	}

	public String getRemarks() {
		return this.remarks;
	}

	public Timestamp getCreateTime() {
		return this.createTime;
	}

	public Timestamp getUpdateTime() {
		return this.updateTime;
	}

	public Integer getLastOperateId() {
		return this.lastOperateId;
	}

	public Integer getIsDeleted() {
		return this.isDeleted;
	}
}
