/*
 * Maps the MEMBER_LEVEL table, where each row describes a level for a merchant and shop: its name,
 * integral thresholds, initial amounts, validity days, initial coupon, discount settings and audit
 * fields. Every member is a plain getter and setter pair except getIsAccumulate, which substitutes
 * zero for an unset value. Two fields, memberPriceLevel and couponName, carry no column
 * annotation, so their mapping rests on default naming rather than an explicit column name.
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
@Table(name = "MEMBER_LEVEL")
public class MemberLevelEntity implements Serializable {

	/**
	 * Fixed serial version; serialized copies reload only while it matches the value they were
	 * written with.
	 */
	private static final long serialVersionUID = 8797629816711210398L;
	/**
	 * 主键
	 */
	@Id
	@Column(name = "LEVEL_ID", unique = true, nullable = false, length = 10)
	private Integer levelId;
	/**
	 * 商家ID
	 */
	@Column(name = "MERCHANT_ID", nullable = false, length = 10)
	private Integer merchantId;
	/**
	 * 店铺ID
	 */
	@Column(name = "SHOP_ID", nullable = false, length = 10)
	private Integer shopId;
	/**
	 * 类别名称
	 */
	@Column(name = "CATEGORY_NAME", nullable = true, length = 55)
	private String categoryName;
	/**
	 * 初选积分
	 */
	@Column(name = "INIT_INTEGRAL", nullable = true, length = 10)
	private Integer initIntegral;
	/**
	 * 升级积分
	 */
	@Column(name = "LEVEL_INTEGRAL", nullable = true, length = 10)
	private Integer levelIntegral;
	/**
	 * 初始金额
	 */
	@Column(name = "INIT_AMOUNT", nullable = true, length = 10)
	private BigDecimal initAmount;
	/**
	 * 初始储值
	 */
	@Column(name = "CARD_AMOUNT", nullable = true, length = 10)
	private BigDecimal cardAmount;
	/**
	 * 有效期
	 */
	@Column(name = "effective_days", nullable = true, length = 10)
	private Integer effectiveDays;
	/**
	 * 初始优惠券
	 */
	@Column(name = "INIT_COUPON_ID", nullable = true, length = 10)
	private Integer initCouponId;
	/**
	 * 折扣率
	 */
	@Column(name = "DISCOUNT", nullable = true)
	private BigDecimal discount;
	private Integer memberPriceLevel;

	/**
	 * 是否累积
	 */
	@Column(name = "IS_ACCUMULATE", nullable = true, length = 10)
	private BigDecimal isAccumulate;
	/**
	 * 创建时间
	 */
	@Column(name = "CREATE_TIME", nullable = false)
	private Timestamp createTime;
	/**
	 * 最后操作人ID
	 */
	@Column(name = "LAST_OPERATE_ID", nullable = true, length = 10)
	private Integer lastOperateId;
	/**
	 * 是否删除
	 */
	@Column(name = "IS_DELETED", nullable = true, length = 10)
	private Integer isDeleted;
	/**
	 * 折扣类型
	 */
	@Column(name = "DISCOUNT_TYPE", nullable = true, length = 10)
	private Integer discountType;

	private String couponName;

	/**
	 * This and the other plain accessors pass the stored reference straight through, returning
	 * null for any field that was never set or loaded.
	 */
	public Integer getLevelId() {
		return levelId;
	}

	public void setLevelId(Integer levelId) {
		this.levelId = levelId;
	}

	public Integer getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(Integer merchantId) {
		this.merchantId = merchantId;
	}

	public Integer getShopId() {
		return shopId;
	}

	public void setShopId(Integer shopId) {
		this.shopId = shopId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public Integer getInitIntegral() {
		return initIntegral;
	}

	public void setInitIntegral(Integer initIntegral) {
		this.initIntegral = initIntegral;
	}

	public BigDecimal getInitAmount() {
		return initAmount;
	}

	public void setInitAmount(BigDecimal initAmount) {
		this.initAmount = initAmount;
	}

	public BigDecimal getCardAmount() {
		return cardAmount;
	}

	public void setCardAmount(BigDecimal cardAmount) {
		this.cardAmount = cardAmount;
	}

	public Integer getEffectiveDays() {
		return effectiveDays;
	}

	public void setEffectiveDays(Integer effectiveDays) {
		this.effectiveDays = effectiveDays;
	}

	public Integer getInitCouponId() {
		return initCouponId;
	}

	public void setInitCouponId(Integer initCouponId) {
		this.initCouponId = initCouponId;
	}

	public Integer getLevelIntegral() {
		return levelIntegral;
	}

	public void setLevelIntegral(Integer levelIntegral) {
		this.levelIntegral = levelIntegral;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public Integer getLastOperateId() {
		return lastOperateId;
	}

	public void setLastOperateId(Integer lastOperateId) {
		this.lastOperateId = lastOperateId;
	}

	public Integer getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(Integer isDeleted) {
		this.isDeleted = isDeleted;
	}

	/**
	 * Returns BigDecimal.ZERO when the field is null, so callers can compare or add without a null
	 * check; the field itself stays null, so a fresh entity reports 0 here yet persists a null
	 * IS_ACCUMULATE. Example: new MemberLevelEntity().getIsAccumulate() gives 0, and after
	 * setIsAccumulate(BigDecimal.ONE) it gives 1.
	 */
	public BigDecimal getIsAccumulate() {
		if(isAccumulate == null){
			return BigDecimal.ZERO;
		}
		return isAccumulate;
	}

	/**
	 * Accepts null, which getIsAccumulate then reads back as zero.
	 */
	public void setIsAccumulate(BigDecimal isAccumulate) {
		this.isAccumulate = isAccumulate;
	}

	public Integer getDiscountType() {
		return discountType;
	}

	public void setDiscountType(Integer discountType) {
		this.discountType = discountType;
	}

	public Integer getMemberPriceLevel() {
		return memberPriceLevel;
	}

	public void setMemberPriceLevel(Integer memberPriceLevel) {
		this.memberPriceLevel = memberPriceLevel;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

}
