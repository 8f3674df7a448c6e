/*
 * A persistence data class mapped to the food_sales_promotion table, where each row gives one food
 * item at one shop promotional prices for regular, member and scan purchases. Lombok @Data
 * generates accessors, equals, hashCode and toString from every field. A promotion is bounded by a
 * date range and a daily time window. The window is stored both as strings and as integers of the
 * form hhmmss (10:20:00 becomes 102000), so plain integer comparison orders times correctly.
 */
package com.hd.supermarket.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 *
 * 商品促销信息表
 *
 */
@Table(name = "food_sales_promotion")
@Data
public class FoodSalesPromotionEntity implements Serializable {
    /**
     * 促销ID
     */
    @Id
    private Integer promotionId;

    /**
     * 促销标题
     */
    private String promotionTitle;

    /**
     * 商家ID
     */
    private Integer merchantId;

    /**
     * 门店ID
     */
    private Integer shopId;

    /**
     * 商品ID
     */
    private Long foodId;

    /**
     * 商品促销价
     */
    private BigDecimal salesPrice;

    /**
     * 会员促销价
     */
    private BigDecimal vipSalesPrice;

    /**
     * 扫码促销价
     */
    private BigDecimal scanSalesPrice;

    /**
     * 是否限制数量（1、不限制 2、限制）
     */
    private Integer isLimited;

    /**
     * 限制数量
     */
    private BigDecimal limitedQuantity;

    /**
     * 开始日期
     */
    private Date beginDate;

    /**
     * 结束日期
     */
    private Date endDate;

    /**
     * 开始时间（某天）
     */
    private String beginTime;

    /**
     * 结束时间（某天）
     */
    private String endTime;

    /**
     * 最后操作用户ID
     */
    private Long lastOperateId;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 状态(1、正常；2、禁用）
     */
    private Integer status;

    /**
     * 是否删除（1、未删除；2、已删除）
     */
    private Integer isDeleted;

    /**
     * 是否已上传
     */
    private Integer isUpload;

    /**
     * 循环类型（1、不循环；2、周循环；3、日循环；4、周循环并包含天）
     */
    private Integer loopType;

    /**
     * 具体的循环控制天值
     */
    private String dayValues;

    /**
     * 具体的开始时间时分秒数（如，时间10:20:00，将此取值为102000）
     */
    private Integer beginTimeIntVal;

    /**
     * 具体的结束时间时分秒数（如，时间10:20:00，将此取值为102000）
     */
    private Integer endTimeIntVal;

    /**
     * Fixed at 1 so that serialized instances still load after compatible field changes; a
     * different value makes older serialized data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
}
