/*
 * JPA entity for UNION_PAY_CONFIG, one row per shop, with hand-written getters and setters. Unlike
 * the other config entities it does not implement Serializable.
 */
package com.hd.supermarket.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 银联配置
 */
@Entity
@Table(name="UNION_PAY_CONFIG")
public class UnionPayConfigEntity {

    /**
     *门店id
     */
    @Id
    @Column(name = "SHOP_ID", unique = true, nullable = false, length = 10)
    private Integer shopId;

    /**
     *appid
     */
    @Column(name = "APPID", nullable = false, length = 100)
    private String appid;

    /**
     * session
     */
    @Column(name = "SESSION", nullable = true, length = 100)
    private String session;

    /**
     * 秘钥
     */
    @Column(name = "SECRETKEY", nullable = true, length = 100)
    private String secretkey;

    /**
     * 状态
     */
    @Column(name = "STATUS", nullable = false, length = 10)
    private Integer status;

    /**
     * 创建时间
     */
    @Column(name = "CREATE_TIME", nullable = false, length = 19)
    private String createTime;

    /**
     * 更新时间
     */
    @Column(name = "UPDATE_TIME", nullable = false, length = 19)
    private String updateTime;

    /**
     * Returns the primary key; the column is unique and non-null, so each shop has at most one
     * row.
     */
    public Integer getShopId() {
        return shopId;
    }

    public String getAppid() {
        return appid;
    }

    /**
     * Session and secret key are the only nullable columns, so either may be null on a stored row.
     */
    public String getSession() {
        return session;
    }

    public String getSecretkey() {
        return secretkey;
    }

    /**
     * Status is declared non-null in the mapping, so it needs a value before saving.
     */
    public Integer getStatus() {
        return status;
    }

    /**
     * Returned as stored text; no date parsing happens here.
     */
    public String getCreateTime() {
        return createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * Setting a different shop id on a loaded entity changes its primary key.
     */
    public void setShopId(Integer shopId) {
        this.shopId = shopId;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setSecretkey(String secretkey) {
        this.secretkey = secretkey;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Creation and update times are both declared non-null, so set both before the first save.
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
