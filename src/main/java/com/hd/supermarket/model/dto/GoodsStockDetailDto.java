/*
 * Besides the shop and goods ids, each record names its source document by waterCode and sourceId
 * and its kind by recordType and recordCategory.
 */
package com.hd.supermarket.model.dto;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 上传的一条库存变动记录；服务端按 detailUUID 逐条返回 code 与 message
 */
@Data
public class GoodsStockDetailDto {
    private Long id;
    private Long merchantId;
    private Long shopId;
    private Long goodsId;
    private String waterCode;
    private BigDecimal count;
    private Integer recordType;
    private Integer recordCategory;
    private Long sourceId;
    private Date recordTime;
    private String detailUUID;
    private Integer code;
    private String message;
}
