/*
 * One labelled amount row; Print.shiftSection prints text on the left and value on the right.
 */
package com.hd.supermarket.model.dto;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 一行“名称：金额”数据，交班明细等处使用
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RowDataDto {
    private String text;
    private BigDecimal value;
    /** 对应的支付方式id，没有时为 null */
    private Integer paymentMethod;

    public RowDataDto(String text, BigDecimal value) {
        // Delegates to the all-args constructor and leaves the payment method null.
        this(text, value, null);
    }
}
