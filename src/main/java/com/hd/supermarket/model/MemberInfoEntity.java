/*
 * JPA entity for table MEMBER_INFO, one row per member profile keyed by memberId, with the
 * merchant, shop, contact, card and validity data used elsewhere. isBirthday is the only logic: it
 * turns the stored birthday and the current day into month-day strings through DateUtils and
 * compares them, so the year never matters. faceFlag and payOpenid have no annotation and are
 * persisted under default column names, while payType is marked @Transient and is held in memory
 * only. All other members are plain getters and setters that assign or return the fields without
 * checks.
 */
package com.hd.supermarket.model;

import com.hd.supermarket.util.DateUtils;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 会员信息表
 */
@Entity
@Table(name = "MEMBER_INFO")
public class MemberInfoEntity implements Serializable {

	/**
	 * Fixed serial version so serialized instances stay compatible across rebuilds.
	 */
	private static final long serialVersionUID = 3874106551183595172L;

	@Id
	@Column(name = "MEMBER_ID",unique=true,nullable = false,length = 10)
	private Integer memberId;
	
	@Column(name = "MERCHANT_ID",nullable = false,length = 10)
	private Integer merchantId;
	
	@Column(name = "SHOP_ID",nullable = false,length = 10)
	private Integer shopId;
	
	@Column(name = "LEVEL_ID",nullable = true,length = 10)
	private Integer levelId;
	
	@Column(name = "MEMBER_NAME",nullable = true,length = 55)
	private String memberName;
	
	/**
	 * A generated column holds 11 characters; the setter accepts longer strings, and the database
	 * decides what happens to them.
	 */
	@Column(name = "MEMBER_PHONE",nullable = true,length = 11)
	private String memberPhone;
	
	@Column(name = "HEAD_IMAGE",nullable = true,length = 255)
	private String headImage;
	
	@Column(name = "SEX",nullable = true,length = 10)
	private Integer sex;
	
	@Column(name = "CARD_NO",nullable = true,length = 55)
	private String cardNo;
	
	@Column(name = "WECHAT_CARD_NO",nullable = true,length = 55)
	private String wechatCardNo;
	
	/**
	 * Up to 100 characters in a generated schema; stored as given.
	 */
	@Column(name = "OPENID",nullable = true,length = 100)
	private String openid;
	
	/**
	 * NOT NULL in the schema, yet a new or partly filled instance can still hold null, which is
	 * why isBirthday checks for it.
	 */
	@Column(name = "BIRTHDAY",nullable = false)
	private Timestamp birthday;
	
	@Column(name = "PASSWORD",nullable = true,length = 255)
	private String password;
	
	/**
	 * validityTime and createTime are also NOT NULL and have no default here, so callers must set
	 * both before insert.
	 */
	@Column(name = "VALIDITY_TIME",nullable = false)
	private Timestamp validityTime;
	
	@Column(name = "IS_VALIDITY",nullable = true,length = 10)
	private Integer isValidity;
	
	@Column(name = "IS_PERMANENTED",nullable = true,length = 10)
	private Integer isPermanented;
	
	@Column(name = "STATUS",nullable = true,length = 10)
	private Integer status;
	
	@Column(name = "LAST_OPERATE_ID",nullable = true,length = 10)
	private Integer lastOperateId;
	
	@Column(name = "CREATE_TIME",nullable = false)
	private Timestamp createTime;
	
	@Column(name = "IS_DELETED",nullable = true,length = 10)
	private Integer isDeleted;
	
	/**
	 * No length given, so a generated column uses the provider's default string length.
	 */
	@Column(name = "member_label",nullable = true)
	private String memberLabel;
	
	@Column(name = "number_plate",nullable = true,length = 50)
	private String numberPlate;
	
	@Column(name = "referrer_id",nullable = true,length = 10)
	private Integer referrerId;
	
	@Column(name = "WECHAT_USER_ID",nullable = true,length = 10)
	private Integer wechatUserId;
	
	// 会员卡类型
	@Column(name = "member_card_type",nullable = true)
	private Integer memberCardType;
	
	// 特殊字段：存放操作人员信息和时间
	@Column(name = "relation",nullable = true,length = 100)
	private String relation;
	
	/**
	 * Text column with no length or format rule in this class.
	 */
	@Column(name = "relation_ids",nullable = true)
	private String relationIds;
	
	// 对应同步中的销售员id
	@Column(name = "employee_id",nullable = true)
	private Long employeeId;
	
	private Integer faceFlag;
	private String payOpenid;
	
	/**
	 * Not stored in MEMBER_INFO, so a value set here is lost once the entity is reloaded;
	 * member_file keeps pay_type as a real column.
	 */
	@Transient
	private Integer payType;
	
	/**
	 * Returns true only when the birthday's month and day, formatted "MM-dd", equal today's
	 * "MM-dd" from DateUtils.nowDate; a null birthday gives false. Because only month and day are
	 * compared, a leap-day birthday matches only in leap years, when today's string can take that
	 * value.
	 */
	public boolean isBirthday(){
		Timestamp tt = this.getBirthday();
		if(tt != null){
			// Both sides use the same "MM-dd" pattern through DateUtils, so the comparison is
			// exact string equality; changing either pattern alone would make it never match.
			String date = DateUtils.stampToDateStr(tt, "MM-dd");
			String today = DateUtils.nowDate("MM-dd");
			if(today.equals(date)){
				return true;
			}
		}
		return false;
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
	public String getHeadImage() {
		return headImage;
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
	public String getOpenid() {
		return openid;
	}
	/**
	 * Returns the stored Timestamp itself, which is mutable, so a caller calling setTime on it
	 * changes this entity's birthday.
	 */
	public Timestamp getBirthday() {
		return birthday;
	}
	public String getPassword() {
		return password;
	}
	public Timestamp getValidityTime() {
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
	public Integer getLastOperateId() {
		return lastOperateId;
	}
	public Timestamp getCreateTime() {
		return createTime;
	}
	public Integer getIsDeleted() {
		return isDeleted;
	}
	public String getMemberLabel() {
		return memberLabel;
	}
	public String getNumberPlate() {
		return numberPlate;
	}
	public Integer getReferrerId() {
		return referrerId;
	}
	public Integer getWechatUserId() {
		return wechatUserId;
	}
	public Integer getMemberCardType() {
		return memberCardType;
	}
	public String getRelation() {
		return relation;
	}
	public String getRelationIds() {
		return relationIds;
	}
	public Long getEmployeeId() {
		return employeeId;
	}
	public Integer getFaceFlag() {
		return faceFlag;
	}
	public String getPayOpenid() {
		return payOpenid;
	}
	public Integer getPayType() {
		return payType;
	}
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
	public void setHeadImage(String headImage) {
		this.headImage = headImage;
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
	public void setOpenid(String openid) {
		this.openid = openid;
	}
	public void setBirthday(Timestamp birthday) {
		this.birthday = birthday;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setValidityTime(Timestamp validityTime) {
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
	public void setLastOperateId(Integer lastOperateId) {
		this.lastOperateId = lastOperateId;
	}
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
	public void setIsDeleted(Integer isDeleted) {
		this.isDeleted = isDeleted;
	}
	public void setMemberLabel(String memberLabel) {
		this.memberLabel = memberLabel;
	}
	public void setNumberPlate(String numberPlate) {
		this.numberPlate = numberPlate;
	}
	public void setReferrerId(Integer referrerId) {
		this.referrerId = referrerId;
	}
	public void setWechatUserId(Integer wechatUserId) {
		this.wechatUserId = wechatUserId;
	}
	public void setMemberCardType(Integer memberCardType) {
		this.memberCardType = memberCardType;
	}
	public void setRelation(String relation) {
		this.relation = relation;
	}
	public void setRelationIds(String relationIds) {
		this.relationIds = relationIds;
	}
	public void setEmployeeId(Long employeeId) {
		this.employeeId = employeeId;
	}
	public void setFaceFlag(Integer faceFlag) {
		this.faceFlag = faceFlag;
	}
	public void setPayOpenid(String payOpenid) {
		this.payOpenid = payOpenid;
	}
	public void setPayType(Integer payType) {
		this.payType = payType;
	}
}
