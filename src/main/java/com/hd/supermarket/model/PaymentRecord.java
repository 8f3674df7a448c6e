/*
 * Holds one payment row tied to a source document: party and source type codes, method, amount,
 * scan-pay data, an exchange rate for an alternative method, and upload bookkeeping. Most
 * accessors are plain. The getters for otherMethodName, methodExchange and methodExchangeAmount
 * supply fallbacks when paymentMethod equals the otherMethod constant and the stored field is
 * null. Every setter stores its raw value, so a fallback exists only when a field is read and
 * disappears once a real value is set. methodName and sumAmount are kept out of Java serialization
 * and fastjson output, while deviceId and paymentMethodId are skipped by the mapper.
 */
package com.hd.supermarket.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.hd.supermarket.model.dto.PaymenRecordDto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Transient;

/**
 * Implements Serializable, but the transient keyword on methodName and sumAmount means those two
 * come back null after the object is deserialized.
 */
public class PaymentRecord implements Serializable {

    @Id
    private Long id;

    @JSONField(serialize = false)
    private transient String methodName;

    /**
     * Carries the same two exclusions as methodName, so a value set here never reaches a
     * serialized copy.
     */
    @JSONField(serialize = false)
    private transient BigDecimal sumAmount;

    /**
     * 商家ID
     */
    private Long merchantId;

    /**
     * 门店ID
     */
    private Long shopId;

    /**
     * 0:Unknown, 1:SalesReceipt, 2:Prepaid, 3:Expense 
     */
    private Integer recordType;

    /**
     * 对方id：会员id/供应商/人员 按照record type区分
     */
    private Long partyId;

    /**
     * 来源单id : 销售单ID/预存款id
     */
    private Long sourceId;

    /**
     * 0:Unknown, 1:Member, 2:Supplier, 3:User
     */
    private Integer sourceType;

    /**
     * 支付方式
     */
    private Integer paymentMethod;

    @javax.persistence.Transient
    private Integer paymentMethodId;

    /**
     * 金额
     */
    private BigDecimal paymentAmount;

    /**
     * 是否扫码支付
     */
    private Boolean scanPay;

    /**
     * 扫码支付code
     */
    private String scanPayCode;

    /**
     * 支付配置
     */
    private Integer payConfig;

    /**
     * 特殊支付方式名称
     */
    private String otherMethodName;

    /**
     * 换算比例
     */
    private BigDecimal methodExchange;

    /**
     * 换算金额
     */
    private BigDecimal methodExchangeAmount;

    /**
     * 记录：微信/支付宝支付号、其他信息
     */
    private String unionJsonObj;

    /**
     * 状态
     */
    private Integer status;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 统计时间
     */
    private Date statisticsTime;

    /**
     * 最后更新时间
     */
    private Date lastUpdateTime;

    /**
     * 最后更新操作人ID
     */
    private Long lastUpdateId;

    /**
     * 是否删除：0 否 1 是
     */
    private Boolean deleted;

    /**
     * 备注信息
     */
    private String remarks;

    /**
     * 是否已上传：0 否, 1 是
     */
    private Boolean uploaded;

    /**
     * 上传重试次数
     */
    private Integer uploadRetryCount;

    /**
     * 设备id
     */
    @javax.persistence.Transient
    private String deviceId;

    private String uniqueIndex;

    /**
     * Compared as otherMethod.equals(paymentMethod), so a null paymentMethod never matches and the
     * fallbacks below stay off.
     */
    private static final Integer otherMethod=9;

    /**
     * When paymentMethod is 9 and no name was stored, the name comes from
     * PaymenRecordDto.getPaymentMethodName(9). For any other method, or when a name is stored, the
     * field is returned as is, null included.
     */
    public String getOtherMethodName(){
        if(otherMethod.equals(this.paymentMethod) && (otherMethodName == null)){
            return PaymenRecordDto.getPaymentMethodName(paymentMethod);
        }
        return otherMethodName;
    }

    /**
     * Defaults the rate to 1 in the otherMethod case, a factor that leaves amounts unscaled. For
     * example, paymentMethod 9 with methodExchange null yields 1, while any other method with a
     * null rate yields null.
     */
    public BigDecimal getMethodExchange(){
        if(otherMethod.equals(this.paymentMethod) && (methodExchange == null)){
            return new BigDecimal(1);
        }
        return methodExchange;
    }

    /**
     * Falls back to paymentAmount itself, consistent with the rate of 1 above. For example,
     * paymentMethod 9, paymentAmount 25.50 and a null methodExchangeAmount return 25.50. If
     * paymentAmount is also null, the result is null.
     */
    public BigDecimal getMethodExchangeAmount(){
        if(otherMethod.equals(this.paymentMethod) && (methodExchangeAmount == null)){
            return paymentAmount;
        }
        return methodExchangeAmount;
    }

    public Long getId() {
        return id;
    }

    public String getMethodName() {
        return methodName;
    }

    public BigDecimal getSumAmount() {
        return sumAmount;
    }

    public Long getMerchantId() {
        return merchantId;
    }

    public Long getShopId() {
        return shopId;
    }

    public Integer getRecordType() {
        return recordType;
    }

    public Long getPartyId() {
        return partyId;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public Integer getSourceType() {
        return sourceType;
    }

    public Integer getPaymentMethod() {
        return paymentMethod;
    }

    public Integer getPaymentMethodId() {
        return paymentMethodId;
    }

    public BigDecimal getPaymentAmount() {
        return paymentAmount;
    }

    public Boolean getScanPay() {
        return scanPay;
    }

    public String getScanPayCode() {
        return scanPayCode;
    }

    public Integer getPayConfig() {
        return payConfig;
    }

    public String getUnionJsonObj() {
        return unionJsonObj;
    }

    public Integer getStatus() {
        return status;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Date getStatisticsTime() {
        return statisticsTime;
    }

    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    public Long getLastUpdateId() {
        return lastUpdateId;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public String getRemarks() {
        return remarks;
    }

    public Boolean getUploaded() {
        return uploaded;
    }

    public Integer getUploadRetryCount() {
        return uploadRetryCount;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getUniqueIndex() {
        return uniqueIndex;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setMethodName(final String methodName) {
        this.methodName = methodName;
    }

    public void setSumAmount(final BigDecimal sumAmount) {
        this.sumAmount = sumAmount;
    }

    public void setMerchantId(final Long merchantId) {
        this.merchantId = merchantId;
    }

    public void setShopId(final Long shopId) {
        this.shopId = shopId;
    }

    public void setRecordType(final Integer recordType) {
        this.recordType = recordType;
    }

    public void setPartyId(final Long partyId) {
        this.partyId = partyId;
    }

    public void setSourceId(final Long sourceId) {
        this.sourceId = sourceId;
    }

    public void setSourceType(final Integer sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Changing the method to or from 9 turns the three fallback getters on or off for whichever of
     * those fields are still null.
     */
    public void setPaymentMethod(final Integer paymentMethod) {
        this.paymentMethod = paymentMethod;
    }


    public void setPaymentMethodId(final Integer paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    public void setPaymentAmount(final BigDecimal paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public void setScanPay(final Boolean scanPay) {
        this.scanPay = scanPay;
    }

    public void setScanPayCode(final String scanPayCode) {
        this.scanPayCode = scanPayCode;
    }

    public void setPayConfig(final Integer payConfig) {
        this.payConfig = payConfig;
    }

    /**
     * Stores the raw value. Passing null brings back the fallback name whenever paymentMethod is
     * 9.
     */
    public void setOtherMethodName(final String otherMethodName) {
        this.otherMethodName = otherMethodName;
    }

    /**
     * Stores the raw rate. Setting null brings back the default of 1 under method 9.
     */
    public void setMethodExchange(final BigDecimal methodExchange) {
        this.methodExchange = methodExchange;
    }

    /**
     * Stores the raw amount. Setting null makes the getter return paymentAmount again under method
     * 9.
     */
    public void setMethodExchangeAmount(final BigDecimal methodExchangeAmount) {
        this.methodExchangeAmount = methodExchangeAmount;
    }

    public void setUnionJsonObj(final String unionJsonObj) {
        this.unionJsonObj = unionJsonObj;
    }

    public void setStatus(final Integer status) {
        this.status = status;
    }

    public void setCreateTime(final Date createTime) {
        this.createTime = createTime;
    }

    public void setStatisticsTime(final Date statisticsTime) {
        this.statisticsTime = statisticsTime;
    }

    public void setLastUpdateTime(final Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setLastUpdateId(final Long lastUpdateId) {
        this.lastUpdateId = lastUpdateId;
    }

    public void setDeleted(final Boolean deleted) {
        this.deleted = deleted;
    }

    public void setRemarks(final String remarks) {
        this.remarks = remarks;
    }

    public void setUploaded(final Boolean uploaded) {
        this.uploaded = uploaded;
    }

    public void setUploadRetryCount(final Integer uploadRetryCount) {
        this.uploadRetryCount = uploadRetryCount;
    }

    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUniqueIndex(final String uniqueIndex) {
        this.uniqueIndex = uniqueIndex;
    }

    /**
     * Reads through the getters, so for paymentMethod 9 the printed otherMethodName,
     * methodExchange and methodExchangeAmount show the fallback values rather than the null
     * fields. Fields excluded from serialization are still printed.
     */
    @Override
    public String toString() {
        return "PaymentRecord(" +
                "id=" + getId() +
                ", methodName=" + getMethodName() +
                ", sumAmount=" + getSumAmount() +
                ", merchantId=" + getMerchantId() +
                ", shopId=" + getShopId() +
                ", recordType=" + getRecordType() +
                ", partyId=" + getPartyId() +
                ", sourceId=" + getSourceId() +
                ", sourceType=" + getSourceType() +
                ", paymentMethod=" + getPaymentMethod() +
                ", paymentMethodId=" + getPaymentMethodId() +
                ", paymentAmount=" + getPaymentAmount() +
                ", scanPay=" + getScanPay() +
                ", scanPayCode=" + getScanPayCode() +
                ", payConfig=" + getPayConfig() +
                ", otherMethodName=" + getOtherMethodName() +
                ", methodExchange=" + getMethodExchange() +
                ", methodExchangeAmount=" + getMethodExchangeAmount() +
                ", unionJsonObj=" + getUnionJsonObj() +
                ", status=" + getStatus() +
                ", createTime=" + getCreateTime() +
                ", statisticsTime=" + getStatisticsTime() +
                ", lastUpdateTime=" + getLastUpdateTime() +
                ", lastUpdateId=" + getLastUpdateId() +
                ", deleted=" + getDeleted() +
                ", remarks=" + getRemarks() +
                ", uploaded=" + getUploaded() +
                ", uploadRetryCount=" + getUploadRetryCount() +
                ", deviceId=" + getDeviceId() +
                ", uniqueIndex=" + getUniqueIndex() +
                ")";
    }
}
