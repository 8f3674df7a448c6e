/*
 * Query filter for stock documents. Callers set only the fields they filter on and leave the rest
 * null; Lombok generates its accessors.
 */
package com.hd.supermarket.model;

import com.hd.supermarket.model.type.StockType;

import lombok.Data;

/**
 * 进销存单据查询条件，未设置的条件为 null
 */
@Data
public class GoodsOrderOption {
    private Long id;
    private String waterCode;
    private Long shopId;
    /** 调出门店 */
    private Long outShopId;
    private Long companyId;
    /** 单据类型编码，即 stockType.getType() */
    private String type;
    /**
     * The enum form of the document type; type carries its code as text.
     */
    private StockType stockType;
    private Integer status;
    /** 1 为同时查询明细 */
    private Integer includeDetail;
    /** 1 为查询订货数量 */
    private Integer isBookingCount;
    /** 页码，从 1 开始 */
    private Integer start;
    /** 每页条数 */
    private Integer count;
}
