/*
 * Maps the member_level_local table, which stores each member level as a JSON string alongside its
 * merchant and a sync time, through plain getters and setters.
 */
package com.hd.supermarket.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 应用内会员等级字典表
 */
@Entity
@Table(name = "member_level_local")
public class MemberLevelLocalEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    @Column(name = "merchant_id")
    private Integer merchantId;
    /**
     * Only levelId is the key, so merchantId is not part of a row's identity and two rows with the
     * same levelId refer to the same entity.
     */
    @Id
    @Column(name = "level_id")
    private Integer levelId;
    @Column(name = "data_json")
    private String dataJson;
    /**
     * syncTime is held as a String, so its format is whatever the writer supplies.
     */
    @Column(name = "sync_time")
    private String syncTime;

    public void setMerchantId(final Integer merchantId) {
        this.merchantId = merchantId;
    }

    public void setLevelId(final Integer levelId) {
        this.levelId = levelId;
    }

    public void setDataJson(final String dataJson) {
        this.dataJson = dataJson;
    }

    public void setSyncTime(final String syncTime) {
        this.syncTime = syncTime;
    }

    public Integer getMerchantId() {
        return merchantId;
    }

    public Integer getLevelId() {
        return levelId;
    }

    public String getDataJson() {
        return dataJson;
    }

    public String getSyncTime() {
        return syncTime;
    }
}
