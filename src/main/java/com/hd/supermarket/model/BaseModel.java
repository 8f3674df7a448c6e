/*
 * Common base for persisted records: id and owner keys, a soft-delete flag, a free-form payload
 * string, who and when for creation and last update, a remark and a version counter. toString
 * renders every one of these fields.
 */
package com.hd.supermarket.model;

import java.util.Date;

public class BaseModel {
    private Long id;
    private Long owner;
    /**
     * Primitive boolean, so it is never null and starts false; its getter is isDeleted rather than
     * getDeleted.
     */
    private boolean deleted;
    /**
     * payload is an opaque String; this class neither parses nor validates it.
     */
    private String payload;
    private String createdBy;
    private Date createdTime;
    private String updatedBy;
    private Date updatedTime;
    private String remark;

    public Long getId() {
        return this.id;
    }

    public Long getOwner() {
        return this.owner;
    }

    public boolean isDeleted() {
        return this.deleted;
    }

    public String getPayload() {
        return this.payload;
    }

    public String getCreatedBy() {
        return this.createdBy;
    }

    public Date getCreatedTime() {
        return this.createdTime;
    }

    public String getUpdatedBy() {
        return this.updatedBy;
    }

    public Date getUpdatedTime() {
        return this.updatedTime;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setOwner(final Long owner) {
        this.owner = owner;
    }

    public void setDeleted(final boolean deleted) {
        this.deleted = deleted;
    }

    public void setPayload(final String payload) {
        this.payload = payload;
    }

    public void setCreatedBy(final String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedTime(final Date createdTime) {
        this.createdTime = createdTime;
    }

    public void setUpdatedBy(final String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public void setUpdatedTime(final Date updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setRemark(final String remark) {
        this.remark = remark;
    }
    /**
     * 版本号，初始为1
     */
    private Integer checkVersion = 1;

    /**
     * Accepts null, which replaces the starting value of 1 and makes getCheckVersion return null.
     */
    public void setCheckVersion(final Integer checkVersion) {
        this.checkVersion = checkVersion;
    }

    @Override
    public String toString() {
        // Built from getters, so a subclass that overrides a getter changes this text. A subclass
        // that does not override toString still prints the BaseModel( prefix and none of its own
        // fields.
        return "BaseModel(id=" + this.getId() + ", owner=" + this.getOwner() + ", deleted=" + this.isDeleted() + ", payload=" + this.getPayload() + ", createdBy=" + this.getCreatedBy() + ", createdTime=" + this.getCreatedTime() + ", updatedBy=" + this.getUpdatedBy() + ", updatedTime=" + this.getUpdatedTime() + ", remark=" + this.getRemark() + ", checkVersion=" + this.getCheckVersion() + ")";
    }

    public Integer getCheckVersion() {
        return this.checkVersion;
    }
}
