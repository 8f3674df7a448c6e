package com.hd.supermarket.model.dto;

import lombok.Data;

import java.math.BigDecimal;

/**
 * @ Description   :   打印小票使用类
 **/
@Data
public class OrderBillDto {

    private String orderCode; // 订单号

    /**
     * Held as already formatted text, not a date type.
     */
    private String dateTime; // 时间

    private BigDecimal shouldmoney; // 应收款

    private BigDecimal smallchange; // 找零

    private BigDecimal discountAmount; // 折扣

    private BigDecimal realitymoney; // 实收

    private BigDecimal taxAmount; // 税额

}
