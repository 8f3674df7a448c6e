/*
 * Carries one product record for an electronic scale, mapped to the electronic_scale_data table:
 * PLU number, codes, name, retail and member prices, units, barcode fields, shelf life, weighing
 * mode, tare, the bound commodity, and the user and date of the download. Every accessor reads or
 * writes its field directly, with no defaults or conversion, so nulls and out-of-range values pass
 * through unchanged. The two category ids are marked transient, so they travel on the object
 * without being mapped to columns. toString lists every field in declaration order, transient ones
 * included.
 */
package com.hd.supermarket.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * The explicit name ties the mapping to the electronic_scale_data table instead of a name derived
 * from the class.
 */
@Table(name = "electronic_scale_data")
public class ElectronicScaleData implements Serializable{
    /**
     * Fixed at 1 so serialized copies stay readable across recompiles; changing it makes earlier
     * serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    // 主键id
    @Id
    private Long id;
    // 商户id
    private Long merchantId;
    // 店铺ID
    private Long shopId;
    // PLU号
    private String pluNo;
    // 水印代码
    private String waterCode;
    // 自编码
    private String code;
    // 所属部门 对应到小类
    private String deptNo;
    // 商品简称
    private String name;
    // 零售价（单价）
    private BigDecimal retailPrice;
    // 会员价
    private BigDecimal originalPrice;
    // 称重单位
    private String weighUnit;
    // 包装单位
    private String packingUnit;
    // 条码类型
    private String barCode;
    // 条码内容
    private String barCodeNo;
    // 保质日期(保存天数)
    private Integer shelfLife;
    // 标签备注
    private String labelNo;
    // 称重模式
    private Integer weighingType;
    // 皮重
    private BigDecimal tare;
    // 绑定商品
    private Long commodityId;
    // 下载日期
    private Date downloadDate;
    // 下载用户
    private Long userId;
    /**
     * Set independently of userId, and nothing here keeps userId, userCode and userName consistent
     * with each other, so a caller that changes one has to set the others too.
     */
    private String userCode;
    private String userName;
    // 大分类id
    @Transient
    private Long bigCategoryId;
    // 小分类id
    @Transient
    private Long smallCategoryId;
    // 一条数据对应的商品状态 0：上架商品 1：下架商品
    private Integer status;

    public void setId(final Long id) {
        this.id = id;
    }

    public void setMerchantId(final Long merchantId) {
        this.merchantId = merchantId;
    }

    public void setShopId(final Long shopId) {
        this.shopId = shopId;
    }

    public void setPluNo(final String pluNo) {
        this.pluNo = pluNo;
    }

    public void setWaterCode(final String waterCode) {
        this.waterCode = waterCode;
    }

    public void setCode(final String code) {
        this.code = code;
    }

    public void setDeptNo(final String deptNo) {
        this.deptNo = deptNo;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Prices are BigDecimal, so a decimal amount such as 12.50 is kept exactly; no rounding or
     * scale is applied on the way in.
     */
    public void setRetailPrice(final BigDecimal retailPrice) {
        this.retailPrice = retailPrice;
    }

    public void setOriginalPrice(final BigDecimal originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setWeighUnit(final String weighUnit) {
        this.weighUnit = weighUnit;
    }

    public void setPackingUnit(final String packingUnit) {
        this.packingUnit = packingUnit;
    }

    public void setBarCode(final String barCode) {
        this.barCode = barCode;
    }

    public void setBarCodeNo(final String barCodeNo) {
        this.barCodeNo = barCodeNo;
    }

    /**
     * Holds a number of days; there is no range check, so null, zero or negative values are stored
     * as given.
     */
    public void setShelfLife(final Integer shelfLife) {
        this.shelfLife = shelfLife;
    }

    public void setLabelNo(final String labelNo) {
        this.labelNo = labelNo;
    }

    public void setWeighingType(final Integer weighingType) {
        this.weighingType = weighingType;
    }

    /**
     * Stored as given, with no check against price or weighing mode; null is allowed.
     */
    public void setTare(final BigDecimal tare) {
        this.tare = tare;
    }

    public void setCommodityId(final Long commodityId) {
        this.commodityId = commodityId;
    }

    public void setDownloadDate(final Date downloadDate) {
        this.downloadDate = downloadDate;
    }

    public void setUserId(final Long userId) {
        this.userId = userId;
    }

    public void setUserCode(final String userCode) {
        this.userCode = userCode;
    }

    public void setUserName(final String userName) {
        this.userName = userName;
    }

    /**
     * Sets a transient value, which stays on this object but is not among the mapped columns, so
     * saving the record does not persist it.
     */
    public void setBigCategoryId(final Long bigCategoryId) {
        this.bigCategoryId = bigCategoryId;
    }

    public void setSmallCategoryId(final Long smallCategoryId) {
        this.smallCategoryId = smallCategoryId;
    }

    /**
     * Nullable Integer, so a record can exist with no status at all besides the two values named
     * on the field.
     */
    public void setStatus(final Integer status) {
        this.status = status;
    }

    public Long getId() {
        return this.id;
    }

    public Long getMerchantId() {
        return this.merchantId;
    }

    public Long getShopId() {
        return this.shopId;
    }

    public String getPluNo() {
        return this.pluNo;
    }

    public String getWaterCode() {
        return this.waterCode;
    }

    public String getCode() {
        return this.code;
    }

    public String getDeptNo() {
        return this.deptNo;
    }

    public String getName() {
        return this.name;
    }

    public BigDecimal getRetailPrice() {
        return this.retailPrice;
    }

    public BigDecimal getOriginalPrice() {
        return this.originalPrice;
    }

    public String getWeighUnit() {
        return this.weighUnit;
    }

    public String getPackingUnit() {
        return this.packingUnit;
    }

    public String getBarCode() {
        return this.barCode;
    }

    public String getBarCodeNo() {
        return this.barCodeNo;
    }

    public Integer getShelfLife() {
        return this.shelfLife;
    }

    public String getLabelNo() {
        return this.labelNo;
    }

    public Integer getWeighingType() {
        return this.weighingType;
    }

    public BigDecimal getTare() {
        return this.tare;
    }

    public Long getCommodityId() {
        return this.commodityId;
    }

    public Date getDownloadDate() {
        return this.downloadDate;
    }

    public Long getUserId() {
        return this.userId;
    }

    public String getUserCode() {
        return this.userCode;
    }

    public String getUserName() {
        return this.userName;
    }

    public Long getBigCategoryId() {
        return this.bigCategoryId;
    }

    public Long getSmallCategoryId() {
        return this.smallCategoryId;
    }

    public Integer getStatus() {
        return this.status;
    }

    /**
     * BigDecimal values print through their own toString, which keeps their scale, so a retail
     * price of 12.50 appears as 12.50; null fields print as null.
     */
    @Override
    public String toString() {
        return "ElectronicScaleData(id=" + this.getId() + ", merchantId=" + this.getMerchantId() + ", shopId=" + this.getShopId() + ", pluNo=" + this.getPluNo() + ", waterCode=" + this.getWaterCode() + ", code=" + this.getCode() + ", deptNo=" + this.getDeptNo() + ", name=" + this.getName() + ", retailPrice=" + this.getRetailPrice() + ", originalPrice=" + this.getOriginalPrice() + ", weighUnit=" + this.getWeighUnit() + ", packingUnit=" + this.getPackingUnit() + ", barCode=" + this.getBarCode() + ", barCodeNo=" + this.getBarCodeNo() + ", shelfLife=" + this.getShelfLife() + ", labelNo=" + this.getLabelNo() + ", weighingType=" + this.getWeighingType() + ", tare=" + this.getTare() + ", commodityId=" + this.getCommodityId() + ", downloadDate=" + this.getDownloadDate() + ", userId=" + this.getUserId() + ", userCode=" + this.getUserCode() + ", userName=" + this.getUserName() + ", bigCategoryId=" + this.getBigCategoryId() + ", smallCategoryId=" + this.getSmallCategoryId() + ", status=" + this.getStatus() + ")";
    }
}
