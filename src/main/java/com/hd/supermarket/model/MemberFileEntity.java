/*
 * JPA entity for table member_file holding one flat row of member data per memberId. Each column
 * is mapped by name only, with no nullable or length settings, so a generated schema uses provider
 * defaults and the class accepts any value, including null. Dates and money are kept as String and
 * points as Integer, so callers convert values when they copy them in or read them out. Apart from
 * the key, the class is a passive holder: getters and setters only assign and return fields, and
 * the dataHash and syncTime columns are stored exactly as the caller sets them.
 */
package com.hd.supermarket.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * @Description：会员信息同步实体类
 */
@Entity
@Table(name="member_file")
public class MemberFileEntity  implements Serializable {

	/**
	 * Fixed serial version: recompiling keeps serialized instances compatible until the field
	 * layout changes in ways Java serialization rejects.
	 */
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name="member_id")
	private Integer memberId;

	@Column(name="merchant_id")
	private Integer merchantId;
	
	@Column(name="shop_id")
	private Integer shopId;
	
	@Column(name="level_id")
	private Integer levelId;
	 
	@Column(name="member_name")
	private String memberName;
	
	@Column(name="member_phone")
	private String memberPhone;
	
	@Column(name="sex")
	private Integer sex;
	
	@Column(name="card_no")
	private String cardNo;
	
	@Column(name="wechat_card_no")
	private String wechatCardNo;
	
	/**
	 * birthday, validityTime and createTime are Strings here while MemberInfoEntity keeps
	 * Timestamps for the same names; this class does no parsing or formatting, so whatever text
	 * format the caller uses is what gets stored.
	 */
	@Column(name="birthday")
	private String birthday;
	
	@Column(name="validity_time")
	private String validityTime;
	
	@Column(name="is_validity")
	private Integer isValidity;
	
	@Column(name="is_permanented")
	private Integer isPermanented;
	
	@Column(name="status")
	private Integer status;
	
	@Column(name="create_time")
	private String createTime;
	
	@Column(name="is_deleted")
	private Integer isDeleted;

	@Column(name="member_card_type")
	private Integer memberCardType;
	
	@Column(name="referrer_id")
	private Integer referrerId;
	
	/**
	 * Long, matching employeeId in MemberInfoEntity, while every other id in this class is
	 * Integer.
	 */
	@Column(name="employee_id")
	private Long employeeId;
	
	@Column(name="face_flag")
	private Integer faceFlag;
	
	@Column(name="pay_type")
	private Integer payType;
	
	/**
	 * Money is held as text: adding up totals needs parsing, such as new BigDecimal("12.50"), and
	 * a non-numeric string then throws NumberFormatException in the calling code, not here.
	 */
	@Column(name="total_amount")
	private String totalAmount;
	
	@Column(name="balance_amount")
	private String balanceAmount;
	
	@Column(name="consume_amount")
	private String consumeAmount;
	
	/**
	 * Same String form as the other amounts; no currency scale is enforced, so "5" and "5.00" are
	 * stored as different text.
	 */
	@Column(name="cash_pledge")
	private String cashPledge;
	
	/**
	 * Point counts are Integer, unlike the String money fields; an unset value stays null, so
	 * callers that unbox to int must handle null.
	 */
	@Column(name="total_integral")
	private Integer totalIntegral;
	
	@Column(name="surplus_integral")
	private Integer surplusIntegral;
	
	@Column(name="consume_integral")
	private Integer consumeIntegral;
	
	@Column(name="category_name")
	private String categoryName;
	
	/**
	 * Held as text like the amounts; this class does not define any range or scale for it.
	 */
	@Column(name="discount")
	private String discount;
	
	/**
	 * The four recharge and give amounts below are independent String columns; nothing here checks
	 * that they add up to balanceAmount or totalAmount.
	 */
	@Column(name="recharge_amount")
	private String rechargeAmount;
	
	@Column(name="give_amount")
	private String giveAmount;
	
	@Column(name="recharge_balance_amount")
	private String rechargeBalanceAmount;
	
	@Column(name="give_balance_amount")
	private String giveBalanceAmount;
	
	/**
	 * Integer column stored as given; the class does not limit its values.
	 */
	@Column(name="member_price_level")
	private Integer memberPriceLevel;
	
	/**
	 * Stored verbatim; the entity never computes or compares this value, so any hashing is up to
	 * the code that fills the row.
	 */
	@Column(name="data_hash")
	private String dataHash;
	
	/**
	 * Plain text like the other time fields, set by the caller; the entity does not stamp it on
	 * save.
	 */
	@Column(name="sync_time")
	private String syncTime;

	/**
	 * Sets the primary key; changing it on a managed instance is not allowed by JPA and is usually
	 * rejected at flush.
	 */
	public void setMemberId(Integer memberId) {
		this.memberId = memberId;
	}

	public void setMerchantId(Integer merchantId) {
		this.merchantId = merchantId;
	}

	public void setShopId(Integer shopId) {
		this.shopId = shopId;
	}

	public void setLevelId(Integer levelId) {
		this.levelId = levelId;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public void setMemberPhone(String memberPhone) {
		this.memberPhone = memberPhone;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setWechatCardNo(String wechatCardNo) {
		this.wechatCardNo = wechatCardNo;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setValidityTime(String validityTime) {
		this.validityTime = validityTime;
	}

	public void setIsValidity(Integer isValidity) {
		this.isValidity = isValidity;
	}

	public void setIsPermanented(Integer isPermanented) {
		this.isPermanented = isPermanented;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setIsDeleted(Integer isDeleted) {
		this.isDeleted = isDeleted;
	}

	public void setMemberCardType(Integer memberCardType) {
		this.memberCardType = memberCardType;
	}

	public void setReferrerId(Integer referrerId) {
		this.referrerId = referrerId;
	}

	public void setEmployeeId(Long employeeId) {
		this.employeeId = employeeId;
	}

	public void setFaceFlag(Integer faceFlag) {
		this.faceFlag = faceFlag;
	}

	public void setPayType(Integer payType) {
		this.payType = payType;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public void setBalanceAmount(String balanceAmount) {
		this.balanceAmount = balanceAmount;
	}

	public void setConsumeAmount(String consumeAmount) {
		this.consumeAmount = consumeAmount;
	}

	public void setCashPledge(String cashPledge) {
		this.cashPledge = cashPledge;
	}

	public void setTotalIntegral(Integer totalIntegral) {
		this.totalIntegral = totalIntegral;
	}

	public void setSurplusIntegral(Integer surplusIntegral) {
		this.surplusIntegral = surplusIntegral;
	}

	public void setConsumeIntegral(Integer consumeIntegral) {
		this.consumeIntegral = consumeIntegral;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public void setRechargeAmount(String rechargeAmount) {
		this.rechargeAmount = rechargeAmount;
	}

	public void setGiveAmount(String giveAmount) {
		this.giveAmount = giveAmount;
	}

	public void setRechargeBalanceAmount(String rechargeBalanceAmount) {
		this.rechargeBalanceAmount = rechargeBalanceAmount;
	}

	public void setGiveBalanceAmount(String giveBalanceAmount) {
		this.giveBalanceAmount = giveBalanceAmount;
	}

	public void setMemberPriceLevel(Integer memberPriceLevel) {
		this.memberPriceLevel = memberPriceLevel;
	}

	public void setDataHash(String dataHash) {
		this.dataHash = dataHash;
	}

	public void setSyncTime(String syncTime) {
		this.syncTime = syncTime;
	}

	public Integer getMemberId() {
		return memberId;
	}

	public Integer getMerchantId() {
		return merchantId;
	}

	public Integer getShopId() {
		return shopId;
	}

	public Integer getLevelId() {
		return levelId;
	}

	public String getMemberName() {
		return memberName;
	}

	public String getMemberPhone() {
		return memberPhone;
	}

	public Integer getSex() {
		return sex;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getWechatCardNo() {
		return wechatCardNo;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getValidityTime() {
		return validityTime;
	}

	public Integer getIsValidity() {
		return isValidity;
	}

	public Integer getIsPermanented() {
		return isPermanented;
	}

	public Integer getStatus() {
		return status;
	}

	public String getCreateTime() {
		return createTime;
	}

	public Integer getIsDeleted() {
		return isDeleted;
	}

	public Integer getMemberCardType() {
		return memberCardType;
	}

	public Integer getReferrerId() {
		return referrerId;
	}

	public Long getEmployeeId() {
		return employeeId;
	}

	public Integer getFaceFlag() {
		return faceFlag;
	}

	public Integer getPayType() {
		return payType;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public String getBalanceAmount() {
		return balanceAmount;
	}

	public String getConsumeAmount() {
		return consumeAmount;
	}

	public String getCashPledge() {
		return cashPledge;
	}

	public Integer getTotalIntegral() {
		return totalIntegral;
	}

	public Integer getSurplusIntegral() {
		return surplusIntegral;
	}

	public Integer getConsumeIntegral() {
		return consumeIntegral;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getDiscount() {
		return discount;
	}

	public String getRechargeAmount() {
		return rechargeAmount;
	}

	public String getGiveAmount() {
		return giveAmount;
	}

	public String getRechargeBalanceAmount() {
		return rechargeBalanceAmount;
	}

	public String getGiveBalanceAmount() {
		return giveBalanceAmount;
	}

	public Integer getMemberPriceLevel() {
		return memberPriceLevel;
	}

	public String getDataHash() {
		return dataHash;
	}

	public String getSyncTime() {
		return syncTime;
	}
	
	
}
