/*
 * Maps one row of MOBILE_PAY_CONFIG: a mobile-payment merchant identifier and password linked to a
 * merchant and optionally a shop, with a soft-delete flag and creation and update times. Fields
 * are set and read through plain accessors, and nothing fills the timestamps or isDeleted. A
 * caller must therefore set isDeleted to 0 itself to match the documented default.
 */
package com.hd.supermarket.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "MOBILE_PAY_CONFIG")
public class MobilePayConfigEntity implements Serializable {
    private static final long serialVersionUID = -8675815584895013148L;
    // id
    @Id
    @Column(name = "ID", unique = true, nullable = false, length = 10)
    private Integer           id;
    // 商家id
    @Column(name = "MERCHANT_ID", nullable = true, length = 10)
    private Integer           merchantId;
    // 商铺id
    @Column(name = "SHOP_ID", nullable = true, length = 10)
    private Integer           shopId;
    // MER_ID
    @Column(name = "MER_ID", nullable = true, length = 255)
    private String            merId;
    // MER_PWD
    @Column(name = "MER_PWD", nullable = true, length = 100)
    private String            merPwd;
    // 是否删除（0：否，1：是）默认为否
    @Column(name = "IS_DELETED", nullable = true, length = 10)
    private Integer           isDeleted;
    // 创建时间
    @Column(name = "CREATE_TIME", nullable = true, length = 19)
    private Date              createTime;
    // 更新时间
    @Column(name = "UPDATE_TIME", nullable = true, length = 19)
    private Date              updateTime;

    /**
     * Each setter assigns directly; final parameters only stop the method body from reassigning
     * them and put no limit on the values.
     */
    public void setId(final Integer id) {
        this.id = id;
    }

    /**
     * MERCHANT_ID and SHOP_ID are both nullable, so a config can be tied to a merchant alone, with
     * shopId left null.
     */
    public void setMerchantId(final Integer merchantId) {
        this.merchantId = merchantId;
    }

    public void setShopId(final Integer shopId) {
        this.shopId = shopId;
    }

    public void setMerId(final String merId) {
        this.merId = merId;
    }

    /**
     * Stored exactly as given, up to 100 characters; no transformation happens in this class.
     */
    public void setMerPwd(final String merPwd) {
        this.merPwd = merPwd;
    }

    /**
     * 1 marks the row as deleted while it stays in the table; nothing here filters such rows out.
     */
    public void setIsDeleted(final Integer isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setCreateTime(final Date createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(final Date updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getId() {
        return this.id;
    }

    public Integer getMerchantId() {
        return this.merchantId;
    }

    public Integer getShopId() {
        return this.shopId;
    }

    public String getMerId() {
        return this.merId;
    }

    public String getMerPwd() {
        return this.merPwd;
    }

    public Integer getIsDeleted() {
        return this.isDeleted;
    }

    public Date getCreateTime() {
        return this.createTime;
    }

    public Date getUpdateTime() {
        return this.updateTime;
    }
}
