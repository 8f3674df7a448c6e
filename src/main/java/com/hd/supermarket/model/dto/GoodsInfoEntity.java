/*
 * One goods line of an invoice request; goodsTaxRate is kept as a string, while price and quantity
 * are BigDecimal.
 */
package com.hd.supermarket.model.dto;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 电子发票中的一行商品
 */
@Data
public class GoodsInfoEntity {
    private String goodsId;
    private String goodsName;
    private String goodsCode;
    private String goodsTaxRate;
    private BigDecimal goodsPrice;
    private BigDecimal goodsNum;
}
