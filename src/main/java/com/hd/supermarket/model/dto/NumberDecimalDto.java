/*
 * Holds the price and selection flag of a menu form entry, with plain accessors.
 */
package com.hd.supermarket.model.dto;

import java.math.BigDecimal;

/**
 * 菜单选择 - [数量、时价、单价] 表单对象
*/
public class NumberDecimalDto {
    private BigDecimal price;
    /**
     * A Boolean wrapper, so it stays null until set, and unboxing it before then throws.
     */
    private Boolean isSelect;

    public BigDecimal getPrice() {
        return price;
    }

    public Boolean getIsSelect() {
        return isSelect;
    }

    public void setPrice(final BigDecimal price) {
        this.price = price;
    }

    public void setIsSelect(final Boolean isSelect) {
        this.isSelect = isSelect;
    }
}
