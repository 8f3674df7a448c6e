/*
 * Holds one merchant's member-program settings as a flat bean bound to the member_setting table.
 * The settings cover points from consumption and recharge, recharge-driven level upgrades,
 * commission rates for employees and for three referrer levels (kept separately for promotion and
 * for consumption), consume deduction, point offset, coin purse, gifts, birthday points and
 * card-number sync. Most settings are an Integer switch, where the field comments fix 1 as on and
 * 0 as off, paired with a rate or value. Every setter assigns directly, with no checks, defaults
 * or cross-field logic. Nothing clears a value when its switch is off, so readers should check the
 * switch before using its value.
 */
package com.hd.supermarket.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

@Table(name = "member_setting")
public class MemberSettingEntity implements Serializable {
	/**
	 * Kept constant so serialized copies stay readable after compatible field additions; changing
	 * it makes earlier serialized copies fail to deserialize with InvalidClassException.
	 */
	private static final long	serialVersionUID	= 1L;
	/**
	 * merchantId is the identifier, so settings are keyed by merchant; shopId below is an ordinary
	 * column and not part of the key.
	 */
	@Id
	// 商家id
	private Integer				merchantId;

	//  店铺id
	private Integer				shopId;

	// 消费积分,1开启
	private Integer				isConsumptionIntegral;

	// 消费是否包含余额,1包含
	private Integer				isContainBalance;

	// 砍价是否计算积分，1计算
	private Integer				isBargainIntegral;

	// 消费比例
	private Integer				comsumptionProportion;

	// 是否充值积分，1充
	private Integer				isRechargeIntegral;

	// 充值比例
	private Integer				rechargeProportion;

	// 是否充值升级等级，1升
	private Integer				isUpgradeLevel;

	// 创建时间
	@Column(name = "CREATE_TIME", nullable = true)
	private Timestamp			createTime;
	/**
	 * 是否开启员工推广佣金，0未开启，1开启，默认0
	 */
	@Column(name = "is_employee_commission", nullable = true, length = 2)
	private Integer				isEmployeeCommission;
	
	/**
	 *  员工推广佣金提成比例,5%就存5
	 */
	@Column(name = "employee_commission_proportion", nullable = true, length = 8)
	private BigDecimal			employeeCommissionProportion;
	/**
	 * 是否开启第一级推荐人抽成，0未开启，1开启，默认0
	 */
	@Column(name = "is_referrer_one_commission", nullable = true, length = 8)
	private Integer				isReferrerOneCommission;

	/**
	 * 第一级推荐人抽成比例,5%就存5
	 */
	@Column(name = "referrer_one_commission_proportion", nullable = true, length = 8)
	private BigDecimal			referrerOneCommissionProportion;

	/**
	 * 是否开启第二级推荐人抽成，0未开启，1开启，默认0
	 */
	@Column(name = "is_referrer_two_commission", nullable = true, length = 8)
	private Integer				isReferrerTwoCommission;

	/**
	 * 第二级推荐人抽成比例,5%就存5
	 */
	@Column(name = "referrer_two_commission_proportion", nullable = true, length = 8)
	private BigDecimal			referrerTwoCommissionProportion;

	/**
	 * 是否开启第三级推荐人抽成，0未开启，1开启，默认0
	 */
	@Column(name = "is_referrer_three_commission", nullable = true, length = 8)
	private Integer				isReferrerThreeCommission;

	/**
	 * 第三级推荐人抽成比例,5%就存5
	 */
	@Column(name = "referrer_three_commission_proportion", nullable = true, length = 8)
	private BigDecimal			referrerThreeCommissionProportion;

	/**
	 * 是否开启员工推广消费佣金，0未开启，1开启，默认0
	 */
	@Column(name = "is_employee_Consume_commission", nullable = true, length = 2)
	private Integer				isEmployeeConsumeCommission;
	
	/**
	 * 员工推广消费佣金提成比例,5%就存5
	 */
	@Column(name = "employee_Consume_commission_proportion", nullable = true, length = 8)
	private BigDecimal			employeeConsumeCommissionProportion;
	
	/**
	 * 是否开启第一级推荐人消费佣金，0未开启，1开启，默认0
	 */
	@Column(name = "is_referrer_one_Consume_commission", nullable = true, length = 8)
	private Integer				isReferrerOneConsumeCommission;

	/**
	 * 第一级推荐人消费佣金提成比例,5%就存5
	 */
	@Column(name = "referrer_one_Consume_commission_proportion", nullable = true, length = 8)
	private BigDecimal			referrerOneConsumeCommissionProportion;

	/**
	 * 是否开启第二级推荐人消费佣金，0未开启，1开启，默认0
	 */
	@Column(name = "is_referrer_two_Consume_commission", nullable = true, length = 8)
	private Integer				isReferrerTwoConsumeCommission;

	/**
	 * 第二级推荐消费人佣金提成比例,5%就存5
	 */
	@Column(name = "referrer_two_Consume_commission_proportion", nullable = true, length = 8)
	private BigDecimal			referrerTwoConsumeCommissionProportion;

	/**
	 * 是否开启第三级推荐人消费佣金，0未开启，1开启，默认0
	 */
	@Column(name = "is_referrer_three_Consume_commission", nullable = true, length = 8)
	private Integer				isReferrerThreeConsumeCommission;

	/**
	 * 第三级推荐人消费佣金提成比例,5%就存5
	 */
	@Column(name = "referrer_three_Consume_commission_proportion", nullable = true, length = 8)
	private BigDecimal			referrerThreeConsumeCommissionProportion;
	
	/**
	 * 是否开启验证码，0未开启，1开启，默认0
	 */
	@Column(name = "is_send_verification_code", nullable = true)
	private Integer				isSendVerificationCode;
	/**
	 * 是否开启跨门店消费
	 */
	@Column(name = "IS_ACROSS_STORE_CONSUME", nullable = false)
	private Integer            isAcrossStoreConsume;
	/**
	 * 会员消费抵扣设置方式
	 * deductType = 1 按比例抵扣消费 ; 
     * deductType = 2 按固定金额抵扣消费
	 */
	@Column(name = "MEMBER_CONSUME_DEDUCT_TYPE", nullable = false)
	private Integer            memberConsumeDeductType;
	/**
	 * 会员消费抵扣设置
	 * 如是比例，就存5
	 */
	@Column(name = "MEMBER_CONSUME_DEDUCT_VALUE", nullable = false)
	private BigDecimal        memberConsumeDeductValue;
	
	/**
	 * 消费金额赠送比例
	 */
	@Column(name = "CONSUME_AMOUNT_RATIO", nullable = false)
	private BigDecimal        consumeAmountRatio;

	/**
	 * 是否开启积分抵值
	 */
	@Column(name = "IS_OPEN_POINT_CREDIT", nullable = false)
	private Integer            isOpenPointCredit;
	/**
	 * 积分抵值比例(多少积分抵1元)
	 */
	@Column(name = "POINT_CREDIT", nullable = false)
	private BigDecimal          pointCredit;

	/**
	 * 是否开启会员零钱包【0未开启，1已开启】
	 */
	@Column(name = "IS_OPEN_COIN_PURSE", nullable = false)
	private Integer              isOpenCoinPurse;

	/**
	 * 是否开启会员消费赠送
	 */
	@Column(name = "IS_GIVE_AMOUNT")
	private Integer              isGiveAmount;
	
	private Integer faceFlag;

	public Integer getFaceFlag() {
		return faceFlag;
	}

	public void setFaceFlag(Integer faceFlag) {
		this.faceFlag = faceFlag;
	}
	
	/**
	 * This column and the deduct, ratio, point-credit, coin-purse, birthday and card-sync columns
	 * are declared nullable=false. The Java fields start null and the setters accept null, so
	 * callers must fill them before an insert.
	 */
	public Integer getIsAcrossStoreConsume() {
		return isAcrossStoreConsume;
	}

	public void setIsAcrossStoreConsume(Integer isAcrossStoreConsume) {
		this.isAcrossStoreConsume = isAcrossStoreConsume;
	}
	
	/**
	 * The field comment gives 1 for ratio deduction and 2 for fixed-amount deduction; any other
	 * number passes through unchecked, so consumers need their own fallback.
	 */
	public Integer getMemberConsumeDeductType() {
		return memberConsumeDeductType;
	}

	public void setMemberConsumeDeductType(Integer memberConsumeDeductType) {
		this.memberConsumeDeductType = memberConsumeDeductType;
	}

	/**
	 * Read together with getMemberConsumeDeductType. With type 1, a stored 5 stands for a 5
	 * percent deduction; with type 2 it is the fixed amount. BigDecimal also allows fractional
	 * values such as 2.5.
	 */
	public BigDecimal getMemberConsumeDeductValue() {
		return memberConsumeDeductValue;
	}

	public void setMemberConsumeDeductValue(BigDecimal memberConsumeDeductValue) {
		this.memberConsumeDeductValue = memberConsumeDeductValue;
	}
	
	/**
	 * BigDecimal keeps its scale, so 1.50 and 1.5 are unequal under equals but equal under
	 * compareTo; use compareTo when testing this ratio against a constant.
	 */
	public BigDecimal getConsumeAmountRatio() {
		return consumeAmountRatio;
	}

	public void setConsumeAmountRatio(BigDecimal consumeAmountRatio) {
		this.consumeAmountRatio = consumeAmountRatio;
	}

	/**
	 * A standalone switch with no paired value. The field comment names 0 as the default, but the
	 * field has no initializer, so a freshly built instance returns null until it is set or
	 * loaded.
	 */
	public Integer getIsSendVerificationCode() {
		return isSendVerificationCode;
	}

	public void setIsSendVerificationCode(Integer isSendVerificationCode) {
		this.isSendVerificationCode = isSendVerificationCode;
	}

	/**
	 * The consumption-commission group (employee plus three referrer levels) mirrors the
	 * promotion-commission group field for field. Each entry is a 0/1 switch followed by a
	 * BigDecimal rate in percent units.
	 */
	public Integer getIsEmployeeConsumeCommission() {
		return isEmployeeConsumeCommission;
	}

	public void setIsEmployeeConsumeCommission(Integer isEmployeeConsumeCommission) {
		this.isEmployeeConsumeCommission = isEmployeeConsumeCommission;
	}

	/**
	 * Percent units: 5 means 5 percent, so 2.5 percent is stored as 2.5, which BigDecimal holds
	 * exactly.
	 */
	public BigDecimal getEmployeeConsumeCommissionProportion() {
		return employeeConsumeCommissionProportion;
	}

	public void setEmployeeConsumeCommissionProportion(BigDecimal employeeConsumeCommissionProportion) {
		this.employeeConsumeCommissionProportion = employeeConsumeCommissionProportion;
	}

	/**
	 * Each referrer level has its own switch, so level two can be on while level one is off;
	 * nothing in this class ties the levels together.
	 */
	public Integer getIsReferrerOneConsumeCommission() {
		return isReferrerOneConsumeCommission;
	}

	public void setIsReferrerOneConsumeCommission(Integer isReferrerOneConsumeCommission) {
		this.isReferrerOneConsumeCommission = isReferrerOneConsumeCommission;
	}

	public BigDecimal getReferrerOneConsumeCommissionProportion() {
		return referrerOneConsumeCommissionProportion;
	}

	public void setReferrerOneConsumeCommissionProportion(BigDecimal referrerOneConsumeCommissionProportion) {
		this.referrerOneConsumeCommissionProportion = referrerOneConsumeCommissionProportion;
	}

	public Integer getIsReferrerTwoConsumeCommission() {
		return isReferrerTwoConsumeCommission;
	}

	public void setIsReferrerTwoConsumeCommission(Integer isReferrerTwoConsumeCommission) {
		this.isReferrerTwoConsumeCommission = isReferrerTwoConsumeCommission;
	}

	public BigDecimal getReferrerTwoConsumeCommissionProportion() {
		return referrerTwoConsumeCommissionProportion;
	}

	public void setReferrerTwoConsumeCommissionProportion(BigDecimal referrerTwoConsumeCommissionProportion) {
		this.referrerTwoConsumeCommissionProportion = referrerTwoConsumeCommissionProportion;
	}

	/**
	 * The third and last consumption level; its switch and rate are null until set, like the other
	 * levels.
	 */
	public Integer getIsReferrerThreeConsumeCommission() {
		return isReferrerThreeConsumeCommission;
	}

	public void setIsReferrerThreeConsumeCommission(Integer isReferrerThreeConsumeCommission) {
		this.isReferrerThreeConsumeCommission = isReferrerThreeConsumeCommission;
	}

	public BigDecimal getReferrerThreeConsumeCommissionProportion() {
		return referrerThreeConsumeCommissionProportion;
	}

	public void setReferrerThreeConsumeCommissionProportion(BigDecimal referrerThreeConsumeCommissionProportion) {
		this.referrerThreeConsumeCommissionProportion = referrerThreeConsumeCommissionProportion;
	}

	/**
	 * The field comment gives 0 as the default, yet there is no initializer, so this returns null
	 * on a new instance rather than 0.
	 */
	public Integer getIsEmployeeCommission() {
		return isEmployeeCommission;
	}

	public void setIsEmployeeCommission(Integer isEmployeeCommission) {
		this.isEmployeeCommission = isEmployeeCommission;
	}

	/**
	 * The promotion rate is a separate field from getEmployeeConsumeCommissionProportion, so
	 * setting one leaves the other untouched.
	 */
	public BigDecimal getEmployeeCommissionProportion() {
		return employeeCommissionProportion;
	}

	public void setEmployeeCommissionProportion(BigDecimal employeeCommissionProportion) {
		this.employeeCommissionProportion = employeeCommissionProportion;
	}

	public Integer getIsReferrerOneCommission() {
		return isReferrerOneCommission;
	}

	public void setIsReferrerOneCommission(Integer isReferrerOneCommission) {
		this.isReferrerOneCommission = isReferrerOneCommission;
	}

	public BigDecimal getReferrerOneCommissionProportion() {
		return referrerOneCommissionProportion;
	}

	public void setReferrerOneCommissionProportion(BigDecimal referrerOneCommissionProportion) {
		this.referrerOneCommissionProportion = referrerOneCommissionProportion;
	}

	public Integer getIsReferrerTwoCommission() {
		return isReferrerTwoCommission;
	}

	public void setIsReferrerTwoCommission(Integer isReferrerTwoCommission) {
		this.isReferrerTwoCommission = isReferrerTwoCommission;
	}

	public BigDecimal getReferrerTwoCommissionProportion() {
		return referrerTwoCommissionProportion;
	}

	public void setReferrerTwoCommissionProportion(BigDecimal referrerTwoCommissionProportion) {
		this.referrerTwoCommissionProportion = referrerTwoCommissionProportion;
	}

	public Integer getIsReferrerThreeCommission() {
		return isReferrerThreeCommission;
	}

	public void setIsReferrerThreeCommission(Integer isReferrerThreeCommission) {
		this.isReferrerThreeCommission = isReferrerThreeCommission;
	}

	public BigDecimal getReferrerThreeCommissionProportion() {
		return referrerThreeCommissionProportion;
	}

	public void setReferrerThreeCommissionProportion(BigDecimal referrerThreeCommissionProportion) {
		this.referrerThreeCommissionProportion = referrerThreeCommissionProportion;
	}

	/**
	 * No generation strategy is declared for the identifier, so it is null on a new instance until
	 * a caller assigns it.
	 */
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

	public Integer getIsConsumptionIntegral() {
		return isConsumptionIntegral;
	}

	public void setIsConsumptionIntegral(Integer isConsumptionIntegral) {
		this.isConsumptionIntegral = isConsumptionIntegral;
	}

	/**
	 * An Integer, unlike the BigDecimal commission rates, so only whole numbers fit and a ratio
	 * such as 1.5 cannot be stored. The accessor keeps the field's spelling, so property-name
	 * bindings must use comsumptionProportion.
	 */
	public Integer getComsumptionProportion() {
		return comsumptionProportion;
	}

	public void setComsumptionProportion(Integer comsumptionProportion) {
		this.comsumptionProportion = comsumptionProportion;
	}

	public Integer getIsRechargeIntegral() {
		return isRechargeIntegral;
	}

	public void setIsRechargeIntegral(Integer isRechargeIntegral) {
		this.isRechargeIntegral = isRechargeIntegral;
	}

	/**
	 * Also an Integer holding whole numbers only; it pairs with the isRechargeIntegral switch
	 * above.
	 */
	public Integer getRechargeProportion() {
		return rechargeProportion;
	}

	public void setRechargeProportion(Integer rechargeProportion) {
		this.rechargeProportion = rechargeProportion;
	}

	/**
	 * A switch on its own; no recharge threshold for the upgrade is held in this class.
	 */
	public Integer getIsUpgradeLevel() {
		return isUpgradeLevel;
	}

	public void setIsUpgradeLevel(Integer isUpgradeLevel) {
		this.isUpgradeLevel = isUpgradeLevel;
	}

	/**
	 * Typed as java.sql.Timestamp, unlike the java.util.Date fields in the other entities here.
	 * The column is nullable and nothing in the class fills it, so it stays null unless a caller
	 * sets it.
	 */
	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public Integer getIsContainBalance() {
		return isContainBalance;
	}

	public void setIsContainBalance(Integer isContainBalance) {
		this.isContainBalance = isContainBalance;
	}

	public Integer getIsBargainIntegral() {
		return isBargainIntegral;
	}

	public void setIsBargainIntegral(Integer isBargainIntegral) {
		this.isBargainIntegral = isBargainIntegral;
	}

	/**
	 * Switch for the point offset; the rate is read separately through getPointCredit.
	 */
	public Integer getIsOpenPointCredit() {
		return isOpenPointCredit;
	}

	public void setIsOpenPointCredit(Integer isOpenPointCredit) {
		this.isOpenPointCredit = isOpenPointCredit;
	}

	/**
	 * The number of points worth one yuan, so 100 means 100 points offset one yuan. Zero is not
	 * rejected here, and BigDecimal division by zero throws ArithmeticException, so a caller
	 * dividing by this value must handle that case.
	 */
	public BigDecimal getPointCredit() {
		return pointCredit;
	}

	public void setPointCredit(BigDecimal pointCredit) {
		this.pointCredit = pointCredit;
	}

	public Integer getIsOpenCoinPurse() {
		return isOpenCoinPurse;
	}

	public void setIsOpenCoinPurse(Integer isOpenCoinPurse) {
		this.isOpenCoinPurse = isOpenCoinPurse;
	}

	public Integer getIsGiveAmount() {
		return isGiveAmount;
	}

	public void setIsGiveAmount(Integer isGiveAmount) {
		this.isGiveAmount = isGiveAmount;
	}

	/**
	 * 是否开启生日积分赠送【1:开启 关闭:0】
	 */
	@Column(name = "is_birthday_integral", nullable = false, length = 2)
	private Integer              isBirthdayIntegral;

	/**
	 * 生日积分赠送倍数
	 */
	@Column(name = "birthday_integral_multiple", nullable = false, length = 2)
	private BigDecimal              birthdayIntegralMultiple;

	public Integer getIsBirthdayIntegral() {
		return isBirthdayIntegral;
	}

	public void setIsBirthdayIntegral(Integer isBirthdayIntegral) {
		this.isBirthdayIntegral = isBirthdayIntegral;
	}

	/**
	 * A multiplier rather than a percent: 2 means double points and 1.5 means one and a half
	 * times, unlike the percent-unit commission rates.
	 */
	public BigDecimal getBirthdayIntegralMultiple() {
		return birthdayIntegralMultiple;
	}

	public void setBirthdayIntegralMultiple(BigDecimal birthdayIntegralMultiple) {
		this.birthdayIntegralMultiple = birthdayIntegralMultiple;
	}

	/**
	 * The field is declared below these accessors; Java resolves fields from anywhere in the
	 * class, so its position has no effect.
	 */
	public Integer getCardNoSyncFlag() {
		return cardNoSyncFlag;
	}

	public void setCardNoSyncFlag(Integer cardNoSyncFlag) {
		this.cardNoSyncFlag = cardNoSyncFlag;
	}

	/**
	 * 卡号同步标志（0：不需要同步，1：需要同步）
	 */
	@Column(name = "card_no_sync_flag", nullable = false, length = 2)
	private Integer              cardNoSyncFlag;
}
