/*
 * Holds the settings of one electronic scale as a mutable bean: its owner (merchant, shop,
 * device), connection details, label and barcode numbers, and the decimal places used for amounts,
 * quantities, prices and weights. Two getters change what they return instead of echoing the
 * field: getDeptGroup turns a stored "0" into an empty string, and getAmountDecimal returns 2 when
 * nothing was stored. toString reads through the getters, so it shows these adjusted values rather
 * than the raw fields.
 */
package com.hd.supermarket.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Id;

import tk.mybatis.mapper.annotation.KeySql;

public class ElectronicScale implements Serializable{

    /**
     * A fixed serialVersionUID keeps instances serialized earlier readable after the class is
     * recompiled; changing it makes those instances fail to deserialize.
     */
    private static final long serialVersionUID = -4243738043157801152L;
    /**
     * With useGeneratedKeys the database assigns the id on insert and the generated value is
     * written back into this field, so a new scale is saved with a null id.
     */
    @Id
    @KeySql(useGeneratedKeys = true)
    private Integer id;
    private Long merchantId;
    private String deviceId;
    private String scaleNo;
    private String scaleType;
    private String connectType;
    private Long shopId;
    private String electronicScaleType;
    private String ipAddress;
    private String barCodeNo;
    private String weightNo;
    private String countNo;
    private String lableNo;
    /**
     * Nullable, unlike the three int decimal fields below; a null here is reported as 2 by
     * getAmountDecimal.
     */
    private Integer amountDecimal;
    /**
     * These primitive ints have initializers, so a newly built scale reports 3, 2 and 3 decimal
     * places until a setter or mapping overwrites them, and they can never be null.
     */
    private int quantityDecimal = 3;
    private int priceDecimal = 2;
    private int weightDecimal = 3;
    private Date lastSendTime;
    private Integer download;
    /**
     * 0: 未连接 1：已连接
     */
    private int status;
    private Integer port;
    private String deptGroup;

    
    /**
     * Only the exact string "0" is turned into an empty string; null and every other value are
     * returned unchanged, so "0" yields "" while "01" comes back as "01".
     */
    public String getDeptGroup() {
        if ("0".equals(this.deptGroup)) {
            return "";
        }
        return deptGroup;
    }

    /**
     * Falls back to 2 only when the field is null, so callers always get a number; a stored 0 is
     * returned as 0, not replaced.
     */
    public Integer getAmountDecimal() {
        if (this.amountDecimal == null) {
            return 2;
        }
        return amountDecimal;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    public void setMerchantId(final Long merchantId) {
        this.merchantId = merchantId;
    }

    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    public void setScaleNo(final String scaleNo) {
        this.scaleNo = scaleNo;
    }

    public void setScaleType(final String scaleType) {
        this.scaleType = scaleType;
    }

    public void setConnectType(final String connectType) {
        this.connectType = connectType;
    }

    public void setShopId(final Long shopId) {
        this.shopId = shopId;
    }

    public void setElectronicScaleType(final String electronicScaleType) {
        this.electronicScaleType = electronicScaleType;
    }

    public void setIpAddress(final String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setBarCodeNo(final String barCodeNo) {
        this.barCodeNo = barCodeNo;
    }

    public void setWeightNo(final String weightNo) {
        this.weightNo = weightNo;
    }

    public void setCountNo(final String countNo) {
        this.countNo = countNo;
    }

    public void setLableNo(final String lableNo) {
        this.lableNo = lableNo;
    }

    /**
     * Accepts null, in which case the field and getAmountDecimal differ: the field stays null
     * while the getter reports 2.
     */
    public void setAmountDecimal(final Integer amountDecimal) {
        this.amountDecimal = amountDecimal;
    }

    public void setQuantityDecimal(final int quantityDecimal) {
        this.quantityDecimal = quantityDecimal;
    }

    public void setPriceDecimal(final int priceDecimal) {
        this.priceDecimal = priceDecimal;
    }

    public void setWeightDecimal(final int weightDecimal) {
        this.weightDecimal = weightDecimal;
    }

    public void setLastSendTime(final Date lastSendTime) {
        this.lastSendTime = lastSendTime;
    }

    public void setDownload(final Integer download) {
        this.download = download;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public void setPort(final Integer port) {
        this.port = port;
    }

    /**
     * Stores the value as given, including "0"; the mapping of "0" to an empty string happens only
     * in the getter.
     */
    public void setDeptGroup(final String deptGroup) {
        this.deptGroup = deptGroup;
    }

    public Integer getId() {
        return this.id;
    }

    public Long getMerchantId() {
        return this.merchantId;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getScaleNo() {
        return this.scaleNo;
    }

    public String getScaleType() {
        return this.scaleType;
    }

    public String getConnectType() {
        return this.connectType;
    }

    public Long getShopId() {
        return this.shopId;
    }

    public String getElectronicScaleType() {
        return this.electronicScaleType;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public String getBarCodeNo() {
        return this.barCodeNo;
    }

    public String getWeightNo() {
        return this.weightNo;
    }

    public String getCountNo() {
        return this.countNo;
    }

    public String getLableNo() {
        return this.lableNo;
    }

    public int getQuantityDecimal() {
        return this.quantityDecimal;
    }

    public int getPriceDecimal() {
        return this.priceDecimal;
    }

    public int getWeightDecimal() {
        return this.weightDecimal;
    }

    public Date getLastSendTime() {
        return this.lastSendTime;
    }

    public Integer getDownload() {
        return this.download;
    }

    public int getStatus() {
        return this.status;
    }

    public Integer getPort() {
        return this.port;
    }

    /**
     * Because it uses the getters, a null amountDecimal prints as 2 and a deptGroup of "0" prints
     * as empty, not as the stored values.
     */
    @Override
    public String toString() {
        return "ElectronicScale(id=" + this.getId() + ", merchantId=" + this.getMerchantId() + ", deviceId=" + this.getDeviceId() + ", scaleNo=" + this.getScaleNo() + ", scaleType=" + this.getScaleType() + ", connectType=" + this.getConnectType() + ", shopId=" + this.getShopId() + ", electronicScaleType=" + this.getElectronicScaleType() + ", ipAddress=" + this.getIpAddress() + ", barCodeNo=" + this.getBarCodeNo() + ", weightNo=" + this.getWeightNo() + ", countNo=" + this.getCountNo() + ", lableNo=" + this.getLableNo() + ", amountDecimal=" + this.getAmountDecimal() + ", quantityDecimal=" + this.getQuantityDecimal() + ", priceDecimal=" + this.getPriceDecimal() + ", weightDecimal=" + this.getWeightDecimal() + ", lastSendTime=" + this.getLastSendTime() + ", download=" + this.getDownload() + ", status=" + this.getStatus() + ", port=" + this.getPort() + ", deptGroup=" + this.getDeptGroup() + ")";
    }

}
