/*
 * A persistence class mapped to the goods_sales table, where each row records a sold quantity of
 * one goods item at one shop. The type is 1 for a user sale or 2 for evening market, and evening
 * market rows may lack an order ID. With only getters, setters and toString generated, equals and
 * hashCode stay identity-based.
 */
package com.hd.supermarket.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 *
 * 商品销售数，记录用户的销售记录和晚市订单记录
 *
 */
@Table(name = "goods_sales")
@Getter
@Setter
@ToString
public class GoodsSalesEntity implements Serializable {
    /**
     * 主键ID
     */
    @Id
    private Integer id;

    /**
     * 商家ID
     */
    private Integer itemId;

    /**
     * 门店ID
     */
    private Integer shopId;

    /**
     * 商品ID
     */
    private Long goodsId;

    /**
     * 销售数量
     */
    private BigDecimal salesCount;

    /**
     * 类型,1用户销售，2晚市
     */
    private Integer type;

    /**
     * 订单ID（订单ID无时，该记录有可能是晚市数据）
     */
    private Long orderId;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 无头提交错误次数
     */
    private Integer submitErrorCount;

    /**
     * 是否已提交到无头
     */
    private Integer isSubmit;

    /**
     * 最后一次提交时间
     */
    private Date lastSubmitTime;

    /**
     * Pinned to 1 so that serialized instances of this class stay compatible with each other.
     */
    private static final long serialVersionUID = 1L;
}
