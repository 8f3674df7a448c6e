/*
 * Maps one row of the MONEY_CATEGORY table through JPA field annotations. Each column is exposed
 * through plain getters and setters that do no checks. The only logic is getValidSort, which
 * replaces a null sort with 0 in the field itself before returning it.
 */
package com.hd.supermarket.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "MONEY_CATEGORY")
public class MoneyCategoryEntity implements Serializable{

	private static final long serialVersionUID = -4096595389601009009L;
	
	/**
	 * No generation strategy is declared, so the caller must set the id before the entity is
	 * persisted.
	 */
	@Id
	@Column(name = "ID", nullable = false, length = 10)
	private Integer id;
	@Column(name = "MERCHANT_ID", nullable = false, length = 10)
	private Integer merchantId;
	@Column(name = "EXCHANGE",  nullable = true)
	private BigDecimal exchange;
	@Column(name = "SORT", nullable = true, length = 10)
	private Integer sort;
	@Column(name = "NAME", nullable = false, length = 50)
	private String name;
	@Column(name = "ISDEFAULT", nullable = false, length = 19)
	private Integer isdefault;
	@Column(name = "CREATE_TIME", nullable = false)
	private Timestamp createTime;
	@Column(name = "UPDATE_TIME", nullable = true)
	private Timestamp updateTime;
	@Column(name = "STATUS", nullable = true)
	private Integer status;
	
	/**
	 * When sort is null this writes 0 into the field, so later getSort calls also return 0. If the
	 * instance is managed by a JPA persistence context, that write makes it dirty and it can be
	 * flushed. Example: a null sort gives 0 and a sort of 5 gives 5.
	 */
	public Integer getValidSort() {
		if (null == sort) {
			sort = 0;
		}
		return sort;
	}
	public Integer getId() {
		return id;
	}
	public Integer getMerchantId() {
		return merchantId;
	}
	public BigDecimal getExchange() {
		return exchange;
	}
	public Integer getSort() {
		return sort;
	}
	public String getName() {
		return name;
	}
	public Integer getIsdefault() {
		return isdefault;
	}
	public Timestamp getCreateTime() {
		return createTime;
	}
	public Timestamp getUpdateTime() {
		return updateTime;
	}
	public Integer getStatus() {
		return status;
	}
	public void setId(final Integer id) {
		this.id = id;
	}
	public void setMerchantId(final Integer merchantId) {
		this.merchantId = merchantId;
	}
	public void setExchange(final BigDecimal exchange) {
		this.exchange = exchange;
	}
	public void setSort(final Integer sort) {
		this.sort = sort;
	}
	public void setName(final String name) {
		this.name = name;
	}
	public void setIsdefault(final Integer isdefault) {
		this.isdefault = isdefault;
	}
	public void setCreateTime(final Timestamp createTime) {
		this.createTime = createTime;
	}
	public void setUpdateTime(final Timestamp updateTime) {
		this.updateTime = updateTime;
	}
	public void setStatus(final Integer status) {
		this.status = status;
	}
	
}
