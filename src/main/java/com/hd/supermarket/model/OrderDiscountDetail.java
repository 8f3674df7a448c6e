/*
 * Holds one discount line applied to an order or an order item, with Lombok generating getters and
 * setters for each field.
 */
package com.hd.supermarket.model;

import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class OrderDiscountDetail {
    @Id
    private Long id;  // 设置id字段为主键

    private Long merchantId; //商户id
    private Long shopId; //店铺id
    private String orderId; // 订单id
    private Long orderItemId; // 订单详情Id
    private Integer typeId; // 类型（0第三方平台优惠，1单品优惠，2电子优惠券，3满减优惠券，4订单优惠）
    private Long partyId; // 参与优惠的对象ID（商品ID/品牌ID/门店ID）
    private Long promotionId; // 电子优惠券批次ID/满减优惠券ID
    private BigDecimal value; // 电子优惠券面值（单位：元）/满减优惠券满减金额（单位：元）
    private BigDecimal originalPrice; // 商品原价
    private BigDecimal costPrice; // 商品成本价
    private BigDecimal discountPrice; // 折扣后的价格
    private BigDecimal discountAmount; // 折扣金额
    private BigDecimal discountTotalAmount; // 折扣总金额
    private BigDecimal discountQuantity; // 折扣数量
    private Date createTime; // 创建时间
    private Date statisticsTime; // 统计时间
    private Boolean deleted; // 是否删除

    /**
     * Because this setter is written by hand, Lombok does not generate it. The price is passed
     * through Utils.parseMoney and that result is stored, while every other BigDecimal setter
     * stores its value as given.
     */
    public void setDiscountPrice(BigDecimal discountPrice) {
        this.discountPrice = Utils.parseMoney(discountPrice);
    }

}
