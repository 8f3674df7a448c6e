/*
 * Mapped entity for a category promotion. Three percentage discounts apply to one category within
 * a date range, a daily time window and a repeat rule, across the shops listed in shopIds. Lombok
 * generates its accessors.
 */
package com.hd.supermarket.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 分类促销：某分类下的商品按基础、会员、扫码三种折扣（百分数）在促销时段内打折
 */
@Data
@Table(name = "category_promotion")
public class CategoryPromotionEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private Integer id;
    private Long merchantId;
    /** 参与的门店id，逗号分隔 */
    private String shopIds;
    private Long categoryId;
    /** 基础折扣，如 90 为九折 */
    private Integer basicDiscount;
    /**
     * Same percentage scale as basicDiscount: vipDiscount for members, scanDiscount for scan
     * payment.
     */
    private Integer vipDiscount;
    private Integer scanDiscount;
    private Date beginDate;
    private Date endDate;
    /**
     * Daily window as text. beginTimeIntVal and endTimeIntVal hold integer forms alongside it.
     */
    private String beginTime;
    private String endTime;
    private Integer beginTimeIntVal;
    private Integer endTimeIntVal;
    /** 0按星期 1按日期 2按周期 */
    private Integer loopType;
    private String dayValues;
    /** 1 为停用 */
    private Integer status;
    /**
     * Boolean here, while FullReductionPromotionEntity uses an Integer isDeleted.
     */
    private Boolean isDeleted;
    private Date createTime;
}
