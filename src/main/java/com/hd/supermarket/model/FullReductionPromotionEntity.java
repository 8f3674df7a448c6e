/*
 * Mapped full-reduction promotion: an order reaching meetAmount gets discountAmount off, within a
 * date range, a daily time window and a repeat rule, in the shops listed in shopIds. Lombok
 * generates its accessors.
 */
package com.hd.supermarket.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 满减促销：订单满 meetAmount 减 discountAmount
 */
@Data
@Table(name = "full_reduction_promotion")
public class FullReductionPromotionEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private Integer id;
    private Integer merchantId;
    /** 参与的门店id，逗号分隔 */
    private String shopIds;
    private String promotionName;
    /**
     * For example, meetAmount 100 with discountAmount 20 takes a 120 order down to 100.
     */
    private BigDecimal meetAmount;
    private BigDecimal discountAmount;
    private Date beginDate;
    private Date endDate;
    private String beginTime;
    private String endTime;
    /** 0按星期 1按日期 2按周期 */
    private Integer dateType;
    /**
     * Day list read according to dateType, like dayValues in CategoryPromotionEntity.
     */
    private String dateValues;
    /** 1 为停用 */
    private Integer status;
    /**
     * Integer here, unlike the Boolean isDeleted in CategoryPromotionEntity.
     */
    private Integer isDeleted;
    private Date createTime;
}
