/*
 * Business-contact file row, mapped with javax.persistence annotations to table company_file, with
 * each field bound to its snake_case column. It carries identity and ownership keys, contact type
 * and category, contact and banking details, settlement terms, receivable and prepaid amounts, a
 * pinyin name, a wholesale level, and sync bookkeeping in updatedTime, dataHash and syncTime.
 * Every field is a nullable wrapper or String with a plain setter and getter. No method computes,
 * converts or validates anything, so callers supply every format and keep the fields consistent.
 */
package com.hd.supermarket.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "company_file")
public class CompanyFileEntity implements Serializable {


    /**
     * Serializable with a fixed version of 1; changing it stops earlier serialized copies from
     * deserializing.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 主键
     */
    @Id
    @Column(name = "id")
    private Long id;

    /**
     * 所属商户Id
     */
    @Column(name = "merchant_id")
    private Long merchantId;

    /**
     * 所属门店Id
     */
    @Column(name = "shop_id")
    private Long shopId;

    /**
     * 往来单位类型
     */
    @Column(name = "contact_type")
    private Integer contactType;

    /**
     * 往来单位编码
     */
    @Column(name = "company_code")
    private String companyCode;

    /**
     * 往来单位名称
     */
    @Column(name = "company_name")
    private String companyName;

    /**
     * 往来单位分类id
     */
    @Column(name = "company_classify_id")
    private Long companyClassifyId;

    /**
     * 联系人
     */
    @Column(name = "link_man")
    private String linkMan;

    /**
     * 联系人电话
     */
    @Column(name = "link_man_tel")
    private String linkManTel;

    /**
     * 地址
     */
    @Column(name = "address")
    private String address;

    /**
     * 微信号
     */
    @Column(name = "wechat_account")
    private String wechatAccount;

    /**
     * QQ
     */
    @Column(name = "qq")
    private String qq;

    /**
     * 电子邮箱
     */
    @Column(name = "email")
    private String email;

    /**
     * 传真
     */
    @Column(name = "fax")
    private String fax;

    /**
     * 开户行
     */
    @Column(name = "bank_open")
    private String bankOpen;

    /**
     * 银行账户
     */
    @Column(name = "bank_account")
    private String bankAccount;

    /**
     * 税号
     */
    @Column(name = "tax_number")
    private String taxNumber;

    /**
     * 结算周期
     */
    @Column(name = "settlement_cycle")
    private String settlementCycle;

    /**
     * 备注
     */
    @Column(name = "notes")
    private String notes;

    /**
     * 状态
     */
    @Column(name = "status")
    private Integer status;

    /**
     * 应收金额
     */
    @Column(name = "collect_amount")
    private String collectAmount;

    /**
     * 预付金额
     */
    @Column(name = "prepaid_amount")
    private String prepaidAmount;

    /**
     * 往来单位名称拼音
     */
    @Column(name = "pinyin")
    private String pinyin;

    /**
     * 批发级别
     */
    @Column(name = "wholesale_level")
    private Integer wholesaleLevel;
    /**
     * 往来单位类型
     */
    @Column(name = "company_type")
    private Integer companyType;

    /**
     * 修改时间
     */
    @Column(name = "updated_time")
    private String updatedTime;

    /**
     * 数据哈希值
     */
    @Column(name = "data_hash")
    private String dataHash;

    /**
     * 同步时间
     */
    @Column(name = "sync_time")
    private String syncTime;

    /**
     * Setters store values verbatim, including null; codes, names and phone numbers are not
     * trimmed or normalised.
     */
    public void setId(final Long id) {
        this.id = id;
    }

    public void setMerchantId(final Long merchantId) {
        this.merchantId = merchantId;
    }

    public void setShopId(final Long shopId) {
        this.shopId = shopId;
    }

    /**
     * contactType and companyType are separate Integer columns, each set independently; nothing
     * here keeps them in step.
     */
    public void setContactType(final Integer contactType) {
        this.contactType = contactType;
    }

    public void setCompanyCode(final String companyCode) {
        this.companyCode = companyCode;
    }

    public void setCompanyName(final String companyName) {
        this.companyName = companyName;
    }

    /**
     * Holds a bare category id; this class does not load or check any category.
     */
    public void setCompanyClassifyId(final Long companyClassifyId) {
        this.companyClassifyId = companyClassifyId;
    }

    public void setLinkMan(final String linkMan) {
        this.linkMan = linkMan;
    }

    public void setLinkManTel(final String linkManTel) {
        this.linkManTel = linkManTel;
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    public void setWechatAccount(final String wechatAccount) {
        this.wechatAccount = wechatAccount;
    }

    public void setQq(final String qq) {
        this.qq = qq;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public void setFax(final String fax) {
        this.fax = fax;
    }

    public void setBankOpen(final String bankOpen) {
        this.bankOpen = bankOpen;
    }

    /**
     * Bank account and tax number are free-form Strings, so leading zeros and separators are kept
     * exactly as given.
     */
    public void setBankAccount(final String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public void setTaxNumber(final String taxNumber) {
        this.taxNumber = taxNumber;
    }

    public void setSettlementCycle(final String settlementCycle) {
        this.settlementCycle = settlementCycle;
    }

    public void setNotes(final String notes) {
        this.notes = notes;
    }

    public void setStatus(final Integer status) {
        this.status = status;
    }

    /**
     * Amounts are Strings, not numbers. No arithmetic or parsing happens here, so callers must
     * convert them, and a malformed value is stored as given.
     */
    public void setCollectAmount(final String collectAmount) {
        this.collectAmount = collectAmount;
    }

    public void setPrepaidAmount(final String prepaidAmount) {
        this.prepaidAmount = prepaidAmount;
    }

    /**
     * pinyin is not derived from companyName here; it changes only when this setter is called.
     */
    public void setPinyin(final String pinyin) {
        this.pinyin = pinyin;
    }

    public void setWholesaleLevel(final Integer wholesaleLevel) {
        this.wholesaleLevel = wholesaleLevel;
    }

    public void setCompanyType(final Integer companyType) {
        this.companyType = companyType;
    }

    /**
     * updatedTime and syncTime are Strings, so their format is whatever the writer used; comparing
     * them as dates requires parsing first.
     */
    public void setUpdatedTime(final String updatedTime) {
        this.updatedTime = updatedTime;
    }

    /**
     * Nothing in this class computes or compares the hash; it holds exactly what was last passed
     * in.
     */
    public void setDataHash(final String dataHash) {
        this.dataHash = dataHash;
    }

    public void setSyncTime(final String syncTime) {
        this.syncTime = syncTime;
    }

    /**
     * Getters return the stored references directly; the String fields are immutable, so callers
     * cannot change this object through them.
     */
    public Long getId() {
        return this.id;
    }

    public Long getMerchantId() {
        return this.merchantId;
    }

    public Long getShopId() {
        return this.shopId;
    }

    /**
     * Nullable Integer; unboxing it to int without a null check throws NullPointerException.
     */
    public Integer getContactType() {
        return this.contactType;
    }

    public String getCompanyCode() {
        return this.companyCode;
    }

    public String getCompanyName() {
        return this.companyName;
    }

    public Long getCompanyClassifyId() {
        return this.companyClassifyId;
    }

    public String getLinkMan() {
        return this.linkMan;
    }

    public String getLinkManTel() {
        return this.linkManTel;
    }

    public String getAddress() {
        return this.address;
    }

    public String getWechatAccount() {
        return this.wechatAccount;
    }

    public String getQq() {
        return this.qq;
    }

    public String getEmail() {
        return this.email;
    }

    public String getFax() {
        return this.fax;
    }

    public String getBankOpen() {
        return this.bankOpen;
    }

    public String getBankAccount() {
        return this.bankAccount;
    }

    public String getTaxNumber() {
        return this.taxNumber;
    }

    public String getSettlementCycle() {
        return this.settlementCycle;
    }

    public String getNotes() {
        return this.notes;
    }

    public Integer getStatus() {
        return this.status;
    }

    /**
     * Returns the raw string; an empty or null amount is passed through rather than treated as
     * zero.
     */
    public String getCollectAmount() {
        return this.collectAmount;
    }

    public String getPrepaidAmount() {
        return this.prepaidAmount;
    }

    public String getPinyin() {
        return this.pinyin;
    }

    /**
     * wholesaleLevel is a nullable Integer; unboxing an unset value to int throws
     * NullPointerException.
     */
    public Integer getWholesaleLevel() {
        return this.wholesaleLevel;
    }

    public Integer getCompanyType() {
        return this.companyType;
    }

    public String getUpdatedTime() {
        return this.updatedTime;
    }

    public String getDataHash() {
        return this.dataHash;
    }

    /**
     * Returns null when no sync time was ever set.
     */
    public String getSyncTime() {
        return this.syncTime;
    }
}
