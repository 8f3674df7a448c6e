/*
 * Entity keyed by shopId holding a store's device payment account: store id and key, cashier id,
 * and a status. Lombok generates its accessors.
 */
package com.hd.supermarket.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 设备支付（小草支付）配置，主键为门店id
 */
@Data
@Entity
@Table(name = "DEVICE_PAY_CONFIG")
public class DevicePayConfigEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private Integer shopId;
    private String storeId;
    private String storeKey;
    private String cashierId;
    private Integer status;
    /**
     * Times are kept as strings, in whatever format the writer uses.
     */
    private String createTime;
    private String updateTime;
}
