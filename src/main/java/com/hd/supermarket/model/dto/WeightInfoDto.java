/*
 * Display state for the weight panel; weight, price and amount are already-formatted strings.
 */
package com.hd.supermarket.model.dto;

import lombok.Data;

/**
 * 副屏显示的称重信息
 */
@Data
public class WeightInfoDto {
    private boolean visable;
    private boolean weightCommodity;
    private String name;
    private String weight;
    private String price;
    private String amount;
}
