/*
 * Holds one line of a sales order as a plain mutable bean: merchant, shop, order and commodity
 * identifiers, quantities, several prices, discount, tax and total amounts, upload bookkeeping and
 * points settings. The class computes nothing. Every getter returns the stored field and every
 * setter stores its argument unchanged, so keeping the amounts consistent with each other is up to
 * callers. Fields marked @Transient, such as category names and stock flags, exist only in memory
 * and are skipped by the mapper. The id key is filled from the database after an insert through
 * tk.mybatis key generation.
 */
package com.hd.supermarket.model;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Transient;

import tk.mybatis.mapper.annotation.KeySql;

/**
 * Declares no equals or hashCode of its own, so two items with the same id are equal only if they
 * are the same object. Unlike PaymentRecord, it does not implement Serializable.
 */
public class OrderItem {

    @Id
    @KeySql(useGeneratedKeys = true)
    private Long id;

    /**
     * 商家ID
     */
    private Long merchantId;

    /**
     * 门店ID
     */
    private Long shopId;

    /**
     * 销售单id
     */
    private Long orderId;

    /**
     * 销售单code
     */
    private String orderCode;

    /**
     * 货品id
     */
    private Long commodityId;

    /**
     * 货品名称
     */
    private String commodityName;

    /**
     * 货品barcode
     */
    private String commodityBarcode;

    /**
     * 货品单位
     */
    private String commodityUnit;

    /**
     * 货品类型 0=普通商品 1=称重商品
     */
    private Integer commodityType;

    /**
     * 是否退货
     */
    private Integer salesType;

    /**
     * 导购员id
     */
    private Long salespersonId;

    /**
     * 数量
     */
    private BigDecimal quantity;

    /**
     * 退货数量
     */
    private BigDecimal returnQty;

    /**
     * 赠送数量
     */
    private BigDecimal giveQty;

    /**
     * 标准售价
     */
    private BigDecimal originalPrice;

    /**
     * 实际售价(折扣后)
     */
    private BigDecimal actualPrice;

    /**
     * 最终售价(减单折扣后)
     */
    private BigDecimal finalPrice;

    /**
     * 折扣金额
     */
    private BigDecimal discountAmount;

    /**
     * 折扣总金额
     */
    private BigDecimal discountTotalAmount;

    /**
     * 税率
     */
    private BigDecimal taxRate;

    /**
     * 税费
     */
    private BigDecimal taxAmount;

    /**
     * 税费总计
     */
    private BigDecimal taxTotalAmount;

    /**
     * 总金额
     */
    private BigDecimal totalAmount;

    /**
     * 成本售价
     */
    private BigDecimal costPrice;

    /**
     * 折扣的多个ids
     */
    private String discountTypeIds;

    /**
     * 促销id
     */
    private String promotionIds;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 经营者id
     */
    private Long authorizerId;

    /**
     * 统计时间
     */
    private Date statisticsTime;

    /**
     * 最后更新时间
     */
    private Date lastUpdateTime;

    /**
     * 是否已删除
     */
    private Boolean  deleted ;

    /**
     *序号
     */
    private Integer unionSeq;

    /**
     * 是否已上传
     */
    private Boolean uploaded;

    /**
     * 上传重试计数
     */
    private Integer uploadRetryCount;

    /**
     * 备注
     */
    private String remark;

    /**
     * 大分类
     */
    private Long bigCategoryId;

    /**
     * 小分类
     */
    private Long smallCategoryId;

    /**
     * 积分规则多选：0:不可积分 1:积分占比 2:兑换积分
     */
    private Integer isIntegral;

    /**
     * 积分占比 已废弃不再使用
     */
    @Deprecated
    private BigDecimal proportionIntegral;

    /**
     * 兑换积分
     */
    private BigDecimal integral;

    /**
     * 设备id
     */
    @javax.persistence.Transient
    private String deviceId;
    private String pcIndex;

    /**
     * Stores the reference directly, like every other setter, with no rounding or scale change. A
     * caller that needs a fixed scale must set it on the value before passing it in.
     */
    public void setActualPrice(BigDecimal val) {
        this.actualPrice = val;
    }
    /**
     * 过渡字段 0、正常1、售罄
     */
    @javax.persistence.Transient
    private Integer status;

    /**
     * 折扣类型(ID,类型,比例,金额,次数) 例:改价再赋值时数组(0,1,0.9,1,0)
     */
    private String discountObj;

    /**
     * 货品大类名称
     */
    @Transient
    private String bigCategoryName;

    /**
     * 货品小类名称
     */
    @Transient
    private String smallCategoryName;

    /**
     * 过渡字段：税率类型:1 :基础税率 2:混合税率
     */
    @javax.persistence.Transient
    private Integer taxType;

    /**
     * 是否可用库存:1 可用 0 不可用
     */
    @javax.persistence.Transient
    private Integer stockFlag;
    /**
     * 是否可勾选:0:能 1:不能
     */
    @javax.persistence.Transient
    private Integer checkoutFlag;

    /**
     * 库存数量
     */
    @javax.persistence.Transient
    private BigDecimal stockCount;

    public Long getId() {
        return id;
    }

    public Long getMerchantId() {
        return merchantId;
    }

    public Long getShopId() {
        return shopId;
    }

    public Long getOrderId() {
        return orderId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public Long getCommodityId() {
        return commodityId;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public String getCommodityBarcode() {
        return commodityBarcode;
    }

    public String getCommodityUnit() {
        return commodityUnit;
    }

    /**
     * Returns the raw code. The field comment documents 0 and 1, but nothing here rejects other
     * values or null, so readers must handle both.
     */
    public Integer getCommodityType() {
        return commodityType;
    }

    public Integer getSalesType() {
        return salesType;
    }

    public Long getSalespersonId() {
        return salespersonId;
    }

    /**
     * Being BigDecimal, quantity, returnQty and giveQty can hold fractions such as 0.355 as well
     * as whole counts. None of them is checked against another here.
     */
    public BigDecimal getQuantity() {
        return quantity;
    }

    public BigDecimal getReturnQty() {
        return returnQty;
    }

    public BigDecimal getGiveQty() {
        return giveQty;
    }

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public BigDecimal getActualPrice() {
        return actualPrice;
    }

    /**
     * originalPrice, actualPrice and finalPrice are stored independently. Nothing in this class
     * derives one from another or from the discount fields, so changing one leaves the others as
     * they were.
     */
    public BigDecimal getFinalPrice() {
        return finalPrice;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public BigDecimal getDiscountTotalAmount() {
        return discountTotalAmount;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public BigDecimal getTaxTotalAmount() {
        return taxTotalAmount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public BigDecimal getCostPrice() {
        return costPrice;
    }

    public String getDiscountTypeIds() {
        return discountTypeIds;
    }

    public String getPromotionIds() {
        return promotionIds;
    }

    /**
     * Returns the stored Date object itself, not a copy, so calling setTime on the result changes
     * this item's createTime. The same holds for statisticsTime and lastUpdateTime.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public Long getAuthorizerId() {
        return authorizerId;
    }

    public Date getStatisticsTime() {
        return statisticsTime;
    }

    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * A Boolean wrapper, so an unset flag reads as null rather than false. Unboxing it into a
     * boolean without a null check throws NullPointerException, and the same applies to uploaded.
     */
    public Boolean getDeleted() {
        return deleted;
    }

    public Integer getUnionSeq() {
        return unionSeq;
    }

    public Boolean getUploaded() {
        return uploaded;
    }

    public Integer getUploadRetryCount() {
        return uploadRetryCount;
    }

    public String getRemark() {
        return remark;
    }

    public Long getBigCategoryId() {
        return bigCategoryId;
    }

    public Long getSmallCategoryId() {
        return smallCategoryId;
    }

    /**
     * Returns the raw points-rule code. The documented values 0, 1 and 2 are not enforced, and
     * null is possible.
     */
    public Integer getIsIntegral() {
        return isIntegral;
    }

    /**
     * Although deprecated, it is still returned and still printed by toString, so it remains part
     * of the bean's visible state.
     */
    @Deprecated
    public BigDecimal getProportionIntegral() {
        return proportionIntegral;
    }

    public BigDecimal getIntegral() {
        return integral;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPcIndex() {
        return pcIndex;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * Returned as the raw string. Splitting the (ID, type, ratio, amount, count) groups described
     * on the field is left to the caller.
     */
    public String getDiscountObj() {
        return discountObj;
    }

    public String getBigCategoryName() {
        return bigCategoryName;
    }

    public String getSmallCategoryName() {
        return smallCategoryName;
    }

    public Integer getTaxType() {
        return taxType;
    }

    /**
     * The two flags run in opposite senses. stockFlag uses 1 for usable and 0 for not, while
     * checkoutFlag uses 0 for selectable and 1 for not, so the same number means opposite things
     * in each.
     */
    public Integer getStockFlag() {
        return stockFlag;
    }

    public Integer getCheckoutFlag() {
        return checkoutFlag;
    }

    public BigDecimal getStockCount() {
        return stockCount;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setMerchantId(final Long merchantId) {
        this.merchantId = merchantId;
    }

    public void setShopId(final Long shopId) {
        this.shopId = shopId;
    }

    public void setOrderId(final Long orderId) {
        this.orderId = orderId;
    }

    public void setOrderCode(final String orderCode) {
        this.orderCode = orderCode;
    }

    public void setCommodityId(final Long commodityId) {
        this.commodityId = commodityId;
    }

    public void setCommodityName(final String commodityName) {
        this.commodityName = commodityName;
    }

    public void setCommodityBarcode(final String commodityBarcode) {
        this.commodityBarcode = commodityBarcode;
    }

    public void setCommodityUnit(final String commodityUnit) {
        this.commodityUnit = commodityUnit;
    }

    public void setCommodityType(final Integer commodityType) {
        this.commodityType = commodityType;
    }

    public void setSalesType(final Integer salesType) {
        this.salesType = salesType;
    }

    public void setSalespersonId(final Long salespersonId) {
        this.salespersonId = salespersonId;
    }

    /**
     * Stores the value without checking sign or scale. Nothing prevents returnQty or giveQty from
     * exceeding it.
     */
    public void setQuantity(final BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setReturnQty(final BigDecimal returnQty) {
        this.returnQty = returnQty;
    }

    public void setGiveQty(final BigDecimal giveQty) {
        this.giveQty = giveQty;
    }

    public void setOriginalPrice(final BigDecimal originalPrice) {
        this.originalPrice = originalPrice;
    }


    public void setFinalPrice(final BigDecimal finalPrice) {
        this.finalPrice = finalPrice;
    }

    public void setDiscountAmount(final BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setDiscountTotalAmount(final BigDecimal discountTotalAmount) {
        this.discountTotalAmount = discountTotalAmount;
    }

    public void setTaxRate(final BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public void setTaxAmount(final BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public void setTaxTotalAmount(final BigDecimal taxTotalAmount) {
        this.taxTotalAmount = taxTotalAmount;
    }

    public void setTotalAmount(final BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setCostPrice(final BigDecimal costPrice) {
        this.costPrice = costPrice;
    }

    public void setDiscountTypeIds(final String discountTypeIds) {
        this.discountTypeIds = discountTypeIds;
    }

    public void setPromotionIds(final String promotionIds) {
        this.promotionIds = promotionIds;
    }

    public void setCreateTime(final Date createTime) {
        this.createTime = createTime;
    }

    public void setAuthorizerId(final Long authorizerId) {
        this.authorizerId = authorizerId;
    }

    public void setStatisticsTime(final Date statisticsTime) {
        this.statisticsTime = statisticsTime;
    }

    public void setLastUpdateTime(final Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setDeleted(final Boolean deleted) {
        this.deleted = deleted;
    }

    public void setUnionSeq(final Integer unionSeq) {
        this.unionSeq = unionSeq;
    }

    public void setUploaded(final Boolean uploaded) {
        this.uploaded = uploaded;
    }

    public void setUploadRetryCount(final Integer uploadRetryCount) {
        this.uploadRetryCount = uploadRetryCount;
    }

    public void setRemark(final String remark) {
        this.remark = remark;
    }

    public void setBigCategoryId(final Long bigCategoryId) {
        this.bigCategoryId = bigCategoryId;
    }


    public void setSmallCategoryId(final Long smallCategoryId) {
        this.smallCategoryId = smallCategoryId;
    }

    public void setIsIntegral(final Integer isIntegral) {
        this.isIntegral = isIntegral;
    }

    /**
     * Still settable and still printed, even though the field comment marks it as no longer used.
     */
    @Deprecated
    public void setProportionIntegral(final BigDecimal proportionIntegral) {
        this.proportionIntegral = proportionIntegral;
    }

    public void setIntegral(final BigDecimal integral) {
        this.integral = integral;
    }

    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPcIndex(final String pcIndex) {
        this.pcIndex = pcIndex;
    }

    public void setStatus(final Integer status) {
        this.status = status;
    }

    public void setDiscountObj(final String discountObj) {
        this.discountObj = discountObj;
    }

    public void setBigCategoryName(final String bigCategoryName) {
        this.bigCategoryName = bigCategoryName;
    }


    public void setSmallCategoryName(final String smallCategoryName) {
        this.smallCategoryName = smallCategoryName;
    }

    public void setTaxType(final Integer taxType) {
        this.taxType = taxType;
    }

    public void setStockFlag(final Integer stockFlag) {
        this.stockFlag = stockFlag;
    }

    public void setCheckoutFlag(final Integer checkoutFlag) {
        this.checkoutFlag = checkoutFlag;
    }

    public void setStockCount(final BigDecimal stockCount) {
        this.stockCount = stockCount;
    }

    @Override
    public String toString() {
        return "OrderItem(" +
                "id=" + getId() +
                ", merchantId=" + getMerchantId() +
                ", shopId=" + getShopId() +
                ", orderId=" + getOrderId() +
                ", orderCode=" + getOrderCode() +
                ", commodityId=" + getCommodityId() +
                ", commodityName=" + getCommodityName() +
                ", commodityBarcode=" + getCommodityBarcode() +
                ", commodityUnit=" + getCommodityUnit() +
                ", commodityType=" + getCommodityType() +
                ", salesType=" + getSalesType() +
                ", salespersonId=" + getSalespersonId() +
                ", quantity=" + getQuantity() +
                ", returnQty=" + getReturnQty() +
                ", giveQty=" + getGiveQty() +
                ", originalPrice=" + getOriginalPrice() +
                ", actualPrice=" + getActualPrice() +
                ", finalPrice=" + getFinalPrice() +
                ", discountAmount=" + getDiscountAmount() +
                ", discountTotalAmount=" + getDiscountTotalAmount() +
                ", taxRate=" + getTaxRate() +
                ", taxAmount=" + getTaxAmount() +
                ", taxTotalAmount=" + getTaxTotalAmount() +
                ", totalAmount=" + getTotalAmount() +
                ", costPrice=" + getCostPrice() +
                ", discountTypeIds=" + getDiscountTypeIds() +
                ", promotionIds=" + getPromotionIds() +
                ", createTime=" + getCreateTime() +
                ", authorizerId=" + getAuthorizerId() +
                ", statisticsTime=" + getStatisticsTime() +
                ", lastUpdateTime=" + getLastUpdateTime() +
                ", deleted=" + getDeleted() +
                ", unionSeq=" + getUnionSeq() +
                ", uploaded=" + getUploaded() +
                ", uploadRetryCount=" + getUploadRetryCount() +
                ", remark=" + getRemark() +
                ", bigCategoryId=" + getBigCategoryId() +
                ", smallCategoryId=" + getSmallCategoryId() +
                ", isIntegral=" + getIsIntegral() +
                ", proportionIntegral=" + getProportionIntegral() +
                ", integral=" + getIntegral() +
                ", deviceId=" + getDeviceId() +
                ", pcIndex=" + getPcIndex() +
                ", status=" + getStatus() +
                ", discountObj=" + getDiscountObj() +
                ", bigCategoryName=" + getBigCategoryName() +
                ", smallCategoryName=" + getSmallCategoryName() +
                ", taxType=" + getTaxType() +
                ", stockFlag=" + getStockFlag() +
                ", checkoutFlag=" + getCheckoutFlag() +
                ", stockCount=" + getStockCount() +
                ")";
    }
}
