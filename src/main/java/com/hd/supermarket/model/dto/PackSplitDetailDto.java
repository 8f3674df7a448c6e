/*
 * Carries one goods line of a split/merge record between layers: goods identity and descriptive
 * fields, cost price and quantity totals as BigDecimal, packaging or consumable figures selected
 * by packageType, and a nested list of MaterialDto entries. It holds no logic of its own.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.BaseModel;
import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

/**
 * Lombok generates getters, setters, toString, equals and hashCode for every field here, including
 * the package-private materials list. With the default callSuper=false, equals and hashCode ignore
 * fields inherited from BaseModel.
 */
@Data
public class PackSplitDetailDto extends BaseModel {
    /**
     * 拆分合并编号
     */
    private Long PackSplitId;
    /**
     * 商品编号
     */
    private Long goodsId;

    /**
     * 商品食材编号
     */
    private Long merchantFoodId;

    /**
     * 商品条码
     */
    private String barcode;

    /**
     * 商品助记符
     */
    private String spell;

    /**
     * 商品名称
     */
    private String goodsName;

    /**
     * 商品单位
     */
    private String unit;

    /**
     * 商品规格
     */
    private String standard;

    /**
     * 商品类别编号
     */
    private String categoryId;

    /**
     * 成本价
     */
    private BigDecimal costPrice;

    /**
     * 核算数量
     */
    private BigDecimal effectiveCount;

    /**
     * 赠送数量
     */
    private BigDecimal giveCount;

    /**
     * 金额合计
     */
    private BigDecimal totalAmount;

    /**
     * 合计数量
     */
    private BigDecimal totalCount;

    /**
     * 包装数量/耗材数量
     */
    private BigDecimal materialCount;

    /**
     * 包装耗材合计参考
     */
    private BigDecimal materialQuantityCount;

    /**
     * 直属门店编号
     */
    private Long actualId;

    /**
     * 类型（包装/耗材）
     */
    private Integer packageType;
    /**
     * 包装数量
     */
    private BigDecimal packageQuantity;

    /**
     * 耗材列表
     */
    List<MaterialDto> materials;
}
