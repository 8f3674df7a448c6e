/*
 * Invoice request for one order; the merchant and shop ids are Integer here, and goodsInfoList
 * supplies the GoodsInfoEntity lines.
 */
package com.hd.supermarket.model.dto;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * 开具电子发票的请求
 */
@Data
public class InvoiceRecordEntity {
    private Integer merchantId;
    private Integer shopId;
    private String invoiceOrderNo;
    private BigDecimal invoiceAmt;
    /** 开票方式 */
    private String invoiceWay;
    private List<GoodsInfoEntity> goodsInfoList;
}
