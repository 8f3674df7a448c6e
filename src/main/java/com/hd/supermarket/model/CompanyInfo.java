package com.hd.supermarket.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Id;

public class CompanyInfo implements Serializable {
    /**
     * Fixed at 1 so serialized copies stay readable after field changes that keep Java
     * serialization compatible. Renaming or retyping a field still breaks them.
     */
    private static final long serialVersionUID = 1L;
    // 主键id
    @Id
    private Long id;
    // 商户id
    private Long merchantId;
    // 店铺id
    private Long shopId;
    // 公司名称
    private String companyName;
    // 公司分类id
    private Long companyClassifyId;
    // 公司分类名称
    private String companyClassifyName;
    // 联系人类型 0.供应商 1.客户
    private int contactType;
    // 状态：1-启用 2-禁用
    Integer status;
    // 公司编码
    private String companyCode;
    // 联系人
    private String linkMan;
    // 联系人手机
    private String linkManTel;
    // 地址
    private String address;
    // 微信账号
    private String wechatAccount;
    // qq账号
    private String qq;
    // 电子邮箱
    private String email;
    // 传真
    private String fax;
    // 营业执照路径
    private String businessLicensePath;
    // 开户行
    private String bankOpen;
    // 银行账号
    private String bankAccount;
    // 结算周期
    private String settlementCycle;
    // 结算日期
    private Date settlementDate;
    // 税号
    private String taxNumber;
    // 期初欠款
    private BigDecimal collectAmount;
    // 描述
    private String notes;
    // 业务员id
    private Long salesmanId;
    // 业务员名字
    private String salesmanName;
    // 关联商家id
    private Integer supplierId;
    // 批发级别
    private Integer wholesaleLevel;
    // 拼音码
    private String pinyin;
    // 自定义拼音码：0-false 1-true
    private Boolean customPinyin;

    /**
     * 获取主键id
     *
     * @return id - 主键id
     */
    public Long getId() {
        // Null until the caller sets it or a stored row is loaded.
        return id;
    }

    /**
     * 获取商户id
     *
     * @return merchant_id - 商户id
     */
    public Long getMerchantId() {
        return merchantId;
    }

    /**
     * 获取店铺id
     *
     * @return shop_id - 店铺id
     */
    public Long getShopId() {
        return shopId;
    }

    /**
     * 获取公司名称
     *
     * @return company_name - 公司名称
     */
    public String getCompanyName() {
        return companyName;
    }

    /**
     * 获取公司分类id
     *
     * @return company_classify_id - 公司分类id
     */
    public Long getCompanyClassifyId() {
        return companyClassifyId;
    }

    /**
     * 获取公司分类名称
     *
     * @return company_classify_name - 公司分类名称
     */
    public String getCompanyClassifyName() {
        return companyClassifyName;
    }

    /**
     * 获取联系人类型 0.供应商 1.客户
     *
     * @return contact_type - 联系人类型 0.供应商 1.客户
     */
    public int getContactType() {
        // Primitive int, so a new object that never had this set reads 0, which means supplier,
        // and it can never be null. A check for a missing type cannot tell an unset value from a
        // supplier.
        return contactType;
    }

    /**
     * 获取状态
     *
     * @return status - 状态
     */
    public Integer getStatus() {
        // Boxed, so null means not set and is distinct from 1 (enabled) and 2 (disabled). Unboxing
        // a null result into an int throws NullPointerException.
        return status;
    }

    /**
     * 获取公司编码
     *
     * @return company_code - 公司编码
     */
    public String getCompanyCode() {
        return companyCode;
    }

    /**
     * 获取联系人
     *
     * @return link_man - 联系人
     */
    public String getLinkMan() {
        return linkMan;
    }

    /**
     * 获取联系人手机
     *
     * @return link_man_tel - 联系人手机
     */
    public String getLinkManTel() {
        return linkManTel;
    }

    /**
     * 获取地址
     *
     * @return address - 地址
     */
    public String getAddress() {
        return address;
    }

    /**
     * 获取微信账号
     *
     * @return wechat_account - 微信账号
     */
    public String getWechatAccount() {
        return wechatAccount;
    }

    /**
     * 获取qq账号
     *
     * @return qq - qq账号
     */
    public String getQq() {
        return qq;
    }

    /**
     * 获取电子邮箱
     *
     * @return email - 电子邮箱
     */
    public String getEmail() {
        return email;
    }

    /**
     * 获取传真
     *
     * @return fax - 传真
     */
    public String getFax() {
        return fax;
    }

    /**
     * 获取营业执照路径
     *
     * @return business_license_path - 营业执照路径
     */
    public String getBusinessLicensePath() {
        return businessLicensePath;
    }

    /**
     * 获取开户行
     *
     * @return bank_open - 开户行
     */
    public String getBankOpen() {
        return bankOpen;
    }

    /**
     * 获取银行账号
     *
     * @return bank_account - 银行账号
     */
    public String getBankAccount() {
        return bankAccount;
    }

    /**
     * 获取结算周期
     *
     * @return settlement_cycle - 结算周期
     */
    public String getSettlementCycle() {
        return settlementCycle;
    }

    /**
     * 获取结算日期
     *
     * @return settlement_date - 结算日期
     */
    public Date getSettlementDate() {
        // Returns the stored Date object itself, so changing the returned object also changes this
        // record's settlement date.
        return settlementDate;
    }

    /**
     * 获取税号
     *
     * @return tax_number - 税号
     */
    public String getTaxNumber() {
        return taxNumber;
    }

    /**
     * 获取期初欠款
     *
     * @return collect_amount - 期初欠款
     */
    public BigDecimal getCollectAmount() {
        // Opening debt as a BigDecimal, null when unset. Compare amounts with compareTo, because
        // equals also compares scale and treats 5.0 and 5.00 as different.
        return collectAmount;
    }

    /**
     * 获取描述
     *
     * @return notes - 描述
     */
    public String getNotes() {
        return notes;
    }

    /**
     * 获取业务员id
     *
     * @return salesman_id - 业务员id
     */
    public Long getSalesmanId() {
        return salesmanId;
    }

    /**
     * 获取业务员名字
     *
     * @return salesman_name - 业务员名字
     */
    public String getSalesmanName() {
        return salesmanName;
    }

    /**
     * 获取关联商家id
     *
     * @return supplier_id - 关联商家id
     */
    public Integer getSupplierId() {
        // Held as Integer while the other ids are Long, so it only holds values up to
        // Integer.MAX_VALUE.
        return supplierId;
    }

    /**
     * 获取批发级别
     *
     * @return wholesale_level - 批发级别
     */
    public Integer getWholesaleLevel() {
        return wholesaleLevel;
    }

    /**
     * 获取拼音码
     *
     * @return pinyin - 拼音码
     */
    public String getPinyin() {
        return pinyin;
    }

    /**
     * 获取自定义拼音码
     *
     * @return custom_pinyin - 自定义拼音码
     */
    public Boolean getCustomPinyin() {
        // Boxed Boolean for the 0/1 flag, so it can be null when unset. Test it with
        // Boolean.TRUE.equals rather than unboxing it.
        return customPinyin;
    }

    /**
     * 设置主键id
     *
     * @param id 主键id
     */
    public void setId(final Long id) {
        this.id = id;
    }

    /**
     * 设置商户id
     *
     * @param merchantId 商户id
     */
    public void setMerchantId(final Long merchantId) {
        this.merchantId = merchantId;
    }

    /**
     * 设置店铺id
     *
     * @param shopId 店铺id
     */
    public void setShopId(final Long shopId) {
        this.shopId = shopId;
    }

    /**
     * 设置公司名称
     *
     * @param companyName 公司名称
     */
    public void setCompanyName(final String companyName) {
        this.companyName = companyName;
    }

    /**
     * 设置公司分类id
     *
     * @param companyClassifyId 公司分类id
     */
    public void setCompanyClassifyId(final Long companyClassifyId) {
        this.companyClassifyId = companyClassifyId;
    }

    /**
     * 设置公司分类名称
     *
     * @param companyClassifyName 公司分类名称
     */
    public void setCompanyClassifyName(final String companyClassifyName) {
        this.companyClassifyName = companyClassifyName;
    }

    /**
     * 设置联系人类型 0.供应商 1.客户
     *
     * @param contactType 联系人类型 0.供应商 1.客户
     */
    public void setContactType(final int contactType) {
        // Any int is accepted here without a check against 0 and 1.
        this.contactType = contactType;
    }

    /**
     * 设置状态
     *
     * @param status 状态
     */
    public void setStatus(final Integer status) {
        // Any value, including null, is stored without a check against 1 and 2.
        this.status = status;
    }

    /**
     * 设置公司编码
     *
     * @param companyCode 公司编码
     */
    public void setCompanyCode(final String companyCode) {
        this.companyCode = companyCode;
    }

    /**
     * 设置联系人
     *
     * @param linkMan 联系人
     */
    public void setLinkMan(final String linkMan) {
        this.linkMan = linkMan;
    }

    /**
     * 设置联系人手机
     *
     * @param linkManTel 联系人手机
     */
    public void setLinkManTel(final String linkManTel) {
        this.linkManTel = linkManTel;
    }

    /**
     * 设置地址
     *
     * @param address 地址
     */
    public void setAddress(final String address) {
        this.address = address;
    }

    /**
     * 设置微信账号
     *
     * @param wechatAccount 微信账号
     */
    public void setWechatAccount(final String wechatAccount) {
        this.wechatAccount = wechatAccount;
    }

    /**
     * 设置qq账号
     *
     * @param qq qq账号
     */
    public void setQq(final String qq) {
        this.qq = qq;
    }

    /**
     * 设置电子邮箱
     *
     * @param email 电子邮箱
     */
    public void setEmail(final String email) {
        this.email = email;
    }

    /**
     * 设置传真
     *
     * @param fax 传真
     */
    public void setFax(final String fax) {
        this.fax = fax;
    }

    /**
     * 设置营业执照路径
     *
     * @param businessLicensePath 营业执照路径
     */
    public void setBusinessLicensePath(final String businessLicensePath) {
        this.businessLicensePath = businessLicensePath;
    }

    /**
     * 设置开户行
     *
     * @param bankOpen 开户行
     */
    public void setBankOpen(final String bankOpen) {
        this.bankOpen = bankOpen;
    }

    /**
     * 设置银行账号
     *
     * @param bankAccount 银行账号
     */
    public void setBankAccount(final String bankAccount) {
        this.bankAccount = bankAccount;
    }

    /**
     * 设置结算周期
     *
     * @param settlementCycle 结算周期
     */
    public void setSettlementCycle(final String settlementCycle) {
        this.settlementCycle = settlementCycle;
    }

    /**
     * 设置结算日期
     *
     * @param settlementDate 结算日期
     */
    public void setSettlementDate(final Date settlementDate) {
        // Stores the caller's Date object as is, so later changes the caller makes to it show up
        // in this record.
        this.settlementDate = settlementDate;
    }

    /**
     * 设置税号
     *
     * @param taxNumber 税号
     */
    public void setTaxNumber(final String taxNumber) {
        this.taxNumber = taxNumber;
    }

    /**
     * 设置期初欠款
     *
     * @param collectAmount 期初欠款
     */
    public void setCollectAmount(final BigDecimal collectAmount) {
        this.collectAmount = collectAmount;
    }

    /**
     * 设置描述
     *
     * @param notes 描述
     */
    public void setNotes(final String notes) {
        this.notes = notes;
    }

    /**
     * 设置业务员id
     *
     * @param salesmanId 业务员id
     */
    public void setSalesmanId(final Long salesmanId) {
        this.salesmanId = salesmanId;
    }

    /**
     * 设置业务员名字
     *
     * @param salesmanName 业务员名字
     */
    public void setSalesmanName(final String salesmanName) {
        this.salesmanName = salesmanName;
    }

    /**
     * 设置关联商家id
     *
     * @param supplierId 关联商家id
     */
    public void setSupplierId(final Integer supplierId) {
        this.supplierId = supplierId;
    }

    /**
     * 设置批发级别
     *
     * @param wholesaleLevel 批发级别
     */
    public void setWholesaleLevel(final Integer wholesaleLevel) {
        this.wholesaleLevel = wholesaleLevel;
    }

    /**
     * 设置拼音码
     *
     * @param pinyin 拼音码
     */
    public void setPinyin(final String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * 设置自定义拼音码
     *
     * @param customPinyin 自定义拼音码
     */
    public void setCustomPinyin(final Boolean customPinyin) {
        this.customPinyin = customPinyin;
    }
}
