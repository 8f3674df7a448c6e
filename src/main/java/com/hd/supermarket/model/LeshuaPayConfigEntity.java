/*
 * Maps one row of the LESHUA_PAY_CONFIG table to a JPA entity that pairs a local merchant and shop
 * with an external merchant id, shop number, POS number and two key strings. It only stores and
 * returns these values.
 */
package com.hd.supermarket.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "LESHUA_PAY_CONFIG")
public class LeshuaPayConfigEntity implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable after compatible edits;
     * changing it makes them fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -9074369558224920000L;

    @Id
    @Column(name = "ID", unique = true, nullable = false, length = 10)
    private Integer id;

    /**
     * JPA applies length only to string columns, so it has no effect on these Integer columns;
     * these ids are Integer, unlike the Long ids in GoodsStock, and Long.equals(Integer) returns
     * false even for the same number.
     */
    @Column(name = "MERCHANT_ID", nullable = true, length = 10)
    private Integer merchantId;

    @Column(name = "SHOP_ID", nullable = true, length = 10)
    private Integer shopId;

    @Column(name = "LESHUA_MERCHANT_ID", nullable = true, length = 100)
    private String leshuaMerchantId;

    @Column(name = "LESHUA_SHOP_NO", nullable = true, length = 100)
    private String leshuaShopNo;

    @Column(name = "LESHUA_POS_NO", nullable = true, length = 100)
    private String leshuaPosNo;

    /**
     * Both key columns are nullable, so a row can exist without them and readers must handle null.
     */
    @Column(name = "TRANSACTION_KEY", nullable = true, length = 255)
    private String transactionKey;

    @Column(name = "NOTIFICATION_KEY", nullable = true, length = 255)
    private String notificationKey;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMerchantId(Integer merchantId) {
        this.merchantId = merchantId;
    }

    public void setShopId(Integer shopId) {
        this.shopId = shopId;
    }

    public void setLeshuaMerchantId(String leshuaMerchantId) {
        this.leshuaMerchantId = leshuaMerchantId;
    }

    public void setLeshuaShopNo(String leshuaShopNo) {
        this.leshuaShopNo = leshuaShopNo;
    }

    public void setLeshuaPosNo(String leshuaPosNo) {
        this.leshuaPosNo = leshuaPosNo;
    }

    public void setTransactionKey(String transactionKey) {
        this.transactionKey = transactionKey;
    }

    public void setNotificationKey(String notificationKey) {
        this.notificationKey = notificationKey;
    }

    public Integer getId() {
        return id;
    }

    public Integer getMerchantId() {
        return merchantId;
    }

    public Integer getShopId() {
        return shopId;
    }

    public String getLeshuaMerchantId() {
        return leshuaMerchantId;
    }

    public String getLeshuaShopNo() {
        return leshuaShopNo;
    }

    public String getLeshuaPosNo() {
        return leshuaPosNo;
    }

    /**
     * Returns the stored string unchanged, null when the column is null.
     */
    public String getTransactionKey() {
        return transactionKey;
    }

    public String getNotificationKey() {
        return notificationKey;
    }

}
