/*
 * Persistence entity for one store's payment-provider credentials, keyed by shopId. Lombok's @Data
 * generates getters, setters, equals, hashCode and toString.
 */
package com.hd.supermarket.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;

/**
 * 必诚付配置，每个门店一条
 */
@Data
@Entity
@Table(name = "BICHENG_PAY_CONFIG")
public class BichengPayConfigEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private Integer shopId;
    /** 只在同步到服务端时带上，不存本地 */
    @Transient
    private Integer merchantId;
    /**
     * userId, terminalId and appId identify this store to the payment provider, alongside the key
     * pair below.
     */
    private String userId;
    private String terminalId;
    private String appId;
    private String privateKey;
    private String publicKey;
    /** 0 启用，1 停用 */
    private Integer status;
    /**
     * Times are held as strings, not dates, so their format is set by whoever writes them.
     */
    private String createTime;
    private String updateTime;
}
