/*
 * Serializable bean describing a business partner of a shop under a merchant: contact details,
 * bank and tax data, settlement terms, the assigned salesperson, an external accounting
 * classification and a pinyin key. Every field is private and is reached only through the
 * hand-written getters and setters below. None of them checks, converts or derives a value; each
 * one stores or returns the field as it is. Only the id field carries a persistence annotation.
 */
package com.hd.supermarket.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Id;

/**
 * 快递公司表
 */
public class ExpressCompany implements Serializable{
/**
 * Fixing the serial version means serialized instances can still be read after fields are added or
 * removed, as long as this value stays unchanged.
 */
private static final long serialVersionUID = 1L;

    /** 主键id */
    @Id
	private Long id;
	
    /** 商家id */
	private Long merchantId;
	
    /** 门店id */
	private Long shopId;
	
    /** 类别id */
	private Long categoryId;
	
    /** 业务类型 0供应商 1采购商 2供采商 */
	private Integer contactType;
	
    /** 厂商编号 */
	private String companyCode;
	
    /** 厂商名称 */
	private String companyName;
	
    /** 联系人 */
	private String linkMan;
	
    /** 联系电话 */
	private String linkManTel;
	
    /** 厂商地址 */
	private String address;
	
    /** 微信账号 */
	private String wechatAccount;
	
    /** QQ账号 */
	private String qq;
	
    /** 邮箱 */
	private String email;
	
    /** 传真 */
	private String fax;
	
    /** 营业执照路径 */
	private String businessLicensePath;
	
    /** 开户行 */
	private String bankOpen;
	
    /** 银行账号 */
	private String bankAccount;
	
    /** 结算周期 */
	private String settlementCycle;
	
    /** 结算日 */
	private Date settlementDate;
	
    /** 税号 */
	private String taxNumber;
	
    /** 代收金额 */
	private BigDecimal collectAmount;
	
    /** 备注 */
	private String notes;
	
    /** 状态 */
	private int status;
	
    /** 业务员id */
	private Long salesmanId;
	
    /** 业务员名称 */
	private String salesmanName;
	
    /** 分类id  1金蝶2管家婆*/
	private Integer companyClassifyId;
	
    /** 分类名称  1金蝶2管家婆*/
	private String companyClassifyName;
	
    /** 上下游厂商 1采购商 2供应商 */
	private Integer supplierId;
	
    /** 拼音 */
	private String pinyin;
	
    /** 是否自定义拼音 */
	private Boolean customPinyin;
	

	
	/** 主键id */
	public Long getId(){
		return id;
	}
	
    /** 商家id */
	public Long getMerchantId(){
		return merchantId;
	}
	
    /** 门店id */
	public Long getShopId(){
		return shopId;
	}
	
    /** 类别id */
	public Long getCategoryId(){
		return categoryId;
	}
	
    /** 业务类型 0供应商 1采购商 2供采商 */
	public Integer getContactType(){
		return contactType;
	}
	
    /** 厂商编号 */
	public String getCompanyCode(){
		return companyCode;
	}
	
    /** 厂商名称 */
	public String getCompanyName(){
		return companyName;
	}
	
    /** 联系人 */
	public String getLinkMan(){
		return linkMan;
	}
	
    /** 联系电话 */
	public String getLinkManTel(){
		return linkManTel;
	}
	
    /** 厂商地址 */
	public String getAddress(){
		return address;
	}
	
    /** 微信账号 */
	public String getWechatAccount(){
		return wechatAccount;
	}
	
    /** QQ账号 */
	public String getQq(){
		return qq;
	}
	
    /** 邮箱 */
	public String getEmail(){
		return email;
	}
	
    /** 传真 */
	public String getFax(){
		return fax;
	}
	
    /** 营业执照路径 */
	public String getBusinessLicensePath(){
		return businessLicensePath;
	}
	
    /** 开户行 */
	public String getBankOpen(){
		return bankOpen;
	}
	
    /** 银行账号 */
	public String getBankAccount(){
		return bankAccount;
	}
	
    /** 结算周期 */
	public String getSettlementCycle(){
		return settlementCycle;
	}
	
    /** 结算日 */
	public Date getSettlementDate(){
		// Returns the stored Date object itself, so a caller that mutates the returned value also
		// changes this bean's settlement date.
		return settlementDate;
	}
	
    /** 税号 */
	public String getTaxNumber(){
		return taxNumber;
	}
	
    /** 代收金额 */
	public BigDecimal getCollectAmount(){
		// BigDecimal is immutable, so handing out the stored reference cannot alter this bean; the
		// scale is whatever the setter received.
		return collectAmount;
	}
	
    /** 备注 */
	public String getNotes(){
		return notes;
	}
	
    /** 状态 */
	public int getStatus(){
		// Status is a primitive int, so an unset bean reports 0 here, while the other numeric
		// getters return null when nothing was set.
		return status;
	}
	
    /** 业务员id */
	public Long getSalesmanId(){
		return salesmanId;
	}
	
    /** 业务员名称 */
	public String getSalesmanName(){
		return salesmanName;
	}
	
    /** 分类id  1金蝶2管家婆*/
	public Integer getCompanyClassifyId(){
		return companyClassifyId;
	}
	
    /** 分类名称  1金蝶2管家婆*/
	public String getCompanyClassifyName(){
		return companyClassifyName;
	}
	
    /** 上下游厂商 1采购商 2供应商 */
	public Integer getSupplierId(){
		return supplierId;
	}
	
    /** 拼音 */
	public String getPinyin(){
		return pinyin;
	}
	
    /** 是否自定义拼音 */
	public Boolean getCustomPinyin(){
		// The Boolean may be null as well as true or false, so callers that unbox it directly will
		// throw NullPointerException when it was never set.
		return customPinyin;
	}

	public void setId(Long id){
		this.id = id;
	}
	
	public void setMerchantId(Long merchantId){
		this.merchantId = merchantId;
	}
	
	public void setShopId(Long shopId){
		this.shopId = shopId;
	}
	
	public void setCategoryId(Long categoryId){
		this.categoryId = categoryId;
	}
	
	/**
	 * Any Integer is accepted, including null and values outside the codes listed on the field,
	 * because no range check is done.
	 */
	public void setContactType(Integer contactType){
		this.contactType = contactType;
	}
	
	public void setCompanyCode(String companyCode){
		this.companyCode = companyCode;
	}
	
	/**
	 * Changing the name leaves pinyin and customPinyin untouched, so whoever renames a company
	 * must update the pinyin key separately.
	 */
	public void setCompanyName(String companyName){
		this.companyName = companyName;
	}
	
	public void setLinkMan(String linkMan){
		this.linkMan = linkMan;
	}
	
	public void setLinkManTel(String linkManTel){
		this.linkManTel = linkManTel;
	}
	
	public void setAddress(String address){
		this.address = address;
	}
	
	public void setWechatAccount(String wechatAccount){
		this.wechatAccount = wechatAccount;
	}
	
	public void setQq(String qq){
		this.qq = qq;
	}
	
	public void setEmail(String email){
		this.email = email;
	}
	
	public void setFax(String fax){
		this.fax = fax;
	}
	
	public void setBusinessLicensePath(String businessLicensePath){
		this.businessLicensePath = businessLicensePath;
	}
	
	public void setBankOpen(String bankOpen){
		this.bankOpen = bankOpen;
	}
	
	public void setBankAccount(String bankAccount){
		this.bankAccount = bankAccount;
	}
	
	public void setSettlementCycle(String settlementCycle){
		this.settlementCycle = settlementCycle;
	}
	
	/**
	 * Keeps the caller's Date reference rather than a copy, so later changes to that object show
	 * through getSettlementDate.
	 */
	public void setSettlementDate(Date settlementDate){
		this.settlementDate = settlementDate;
	}
	
	public void setTaxNumber(String taxNumber){
		this.taxNumber = taxNumber;
	}
	
	public void setCollectAmount(BigDecimal collectAmount){
		this.collectAmount = collectAmount;
	}
	
	public void setNotes(String notes){
		this.notes = notes;
	}
	
	/**
	 * Takes a primitive int, so passing a null Integer unboxes and throws NullPointerException
	 * before the assignment runs.
	 */
	public void setStatus(int status){
		this.status = status;
	}
	
	public void setSalesmanId(Long salesmanId){
		this.salesmanId = salesmanId;
	}
	
	public void setSalesmanName(String salesmanName){
		this.salesmanName = salesmanName;
	}
	
	/**
	 * The classification id and name are set independently, and nothing here keeps the two
	 * consistent with each other.
	 */
	public void setCompanyClassifyId(Integer companyClassifyId){
		this.companyClassifyId = companyClassifyId;
	}
	
	public void setCompanyClassifyName(String companyClassifyName){
		this.companyClassifyName = companyClassifyName;
	}
	
	public void setSupplierId(Integer supplierId){
		this.supplierId = supplierId;
	}
	
	public void setPinyin(String pinyin){
		this.pinyin = pinyin;
	}
	
	/**
	 * Only records whether the pinyin was entered by hand; it neither computes nor clears the
	 * pinyin value itself.
	 */
	public void setCustomPinyin(Boolean customPinyin){
		this.customPinyin = customPinyin;
	}

}
