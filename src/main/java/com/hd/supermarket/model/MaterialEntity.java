/*
 * Mapped bill-of-materials row: one material used by a finished product and how much of it goes
 * into each unit. The material's code, barcode, name, spelling, category, packing unit and cost
 * price are carried alongside.
 */
package com.hd.supermarket.model;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 商品（merchantFoodId）用到的材料（materialFoodId）及其用量
 */
@Data
@Table(name = "material")
public class MaterialEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private Long id;
    /** 成品的商家商品id */
    private Long merchantFoodId;
    /** 材料的商家商品id */
    private Long materialFoodId;
    /** 材料的本店商品id */
    private Long goodsId;
    private Long code;
    private String barCode;
    private String name;
    private String spell;
    private Long categoryId;
    private String packingUnit;
    private BigDecimal costPrice;
    /** 每份成品用的材料数量 */
    private BigDecimal quantity;
}
