/*
 * Flat merchant settings: a parent link, a self-purchase permission and three SMS fields.
 */
package com.hd.supermarket.model.dto;

import lombok.Data;

/**
 * 商家信息：上级商家与短信参数
 */
@Data
public class MerchantDto {
    /** 上级商家id，大于 0 表示是下级商家 */
    private Integer parentId;
    /** 下级商家是否允许自行采购，大于 0 为允许 */
    private Integer purchase;
    private Integer smsSend;
    private String smsSignature;
    private Integer smsTotal;
}
