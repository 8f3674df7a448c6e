/*
 * Admin login account row holding identity, display and login names, a password with a separate
 * salt, creation time, default and deleted flags and a decimal position. Without @Table or
 * @Column, tk.mybatis derives the table and column names from the class and field names.
 */
package com.hd.supermarket.model;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Id;

import tk.mybatis.mapper.annotation.KeySql;

public class AdminAccount {

    /**
     * After a tk.mybatis insert, useGeneratedKeys writes the database-assigned key back into
     * accountId, so callers can read it from this same object.
     */
    @Id
    @KeySql(useGeneratedKeys = true)
    private Integer accountId;
    private String adminName;
    private String userName;
    private String password;
    /**
     * Kept beside password as its own column; nothing in this class combines the two.
     */
    private String salt;
    private Date createTime;
    /**
     * isDefault and isDeleted are Integer flags, so each may be null as well as hold a value.
     */
    private Integer isDefault;
    private Integer isDeleted;
    private BigDecimal position;

    public Integer getAccountId() {
        return accountId;
    }

    public String getAdminName() {
        return adminName;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getSalt() {
        return salt;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Integer getIsDefault() {
        return isDefault;
    }

    public Integer getIsDeleted() {
        return isDeleted;
    }

    public BigDecimal getPosition() {
        return position;
    }

    public void setAccountId(final Integer accountId) {
        this.accountId = accountId;
    }

    public void setAdminName(final String adminName) {
        this.adminName = adminName;
    }

    public void setUserName(final String userName) {
        this.userName = userName;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setSalt(final String salt) {
        this.salt = salt;
    }

    public void setCreateTime(final Date createTime) {
        this.createTime = createTime;
    }

    public void setIsDefault(final Integer isDefault) {
        this.isDefault = isDefault;
    }

    public void setIsDeleted(final Integer isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setPosition(final BigDecimal position) {
        this.position = position;
    }
}
