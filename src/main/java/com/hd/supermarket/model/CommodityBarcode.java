/*
 * Barcode row linking one barcode string to a commodity under a merchant, with a creation time.
 * The class has no mapping annotations and only plain accessors.
 */
package com.hd.supermarket.model;

import java.util.Date;

public class CommodityBarcode {

    private Long id;
    /**
     * 所属账户id
     */
    private Long merchantId;
    /**
     * 商品id
     */
    private Long commodityId;
    /**
     * 码内容
     */
    private String barcode;
    /**
     * 创建时间
     */
    private Date createTime;

    public Long getId() {
        return id;
    }

    public Long getMerchantId() {
        return merchantId;
    }

    public Long getCommodityId() {
        return commodityId;
    }

    public String getBarcode() {
        return barcode;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    /**
     * merchantId and commodityId are bare Long ids; nothing here checks that they match an
     * existing merchant or commodity.
     */
    public void setMerchantId(final Long merchantId) {
        this.merchantId = merchantId;
    }

    public void setCommodityId(final Long commodityId) {
        this.commodityId = commodityId;
    }

    /**
     * The barcode is stored exactly as passed; no trimming, format check or length check happens
     * here.
     */
    public void setBarcode(final String barcode) {
        this.barcode = barcode;
    }

    public void setCreateTime(final Date createTime) {
        this.createTime = createTime;
    }
}
