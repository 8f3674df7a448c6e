package com.hd.supermarket.model.dto;

import lombok.Getter;
import lombok.Setter;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 商品销售量统计
 *
 */
@Setter
@Getter
public class GoodsSalesVolumeDto {

    /**
     * 商品id
     */
    private Long goodsId;

    /**
     * 条形码
     */
    private String barcode;

    /**
     * 编码
     */
    private String code;
    /**
     * 商品名称
     */
    private String goodsName;
    /**
     * 周期内商品销售量
     */
    private BigDecimal salesVolumn;

    /**
     * 记录日期
     */
    private String salesDate;
    /**
     * 根据日期和商品id 统计的销售量
     */
    private Map<String, BigDecimal> salesData;

}
