/*
 * Adds order amounts, order info, remarks and checkout type to the order address entity, and turns
 * the inherited numeric status and delivery type into display labels by array lookup.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.OrderAddressEntity;
import com.hd.supermarket.model.OrderInfo;
import lombok.Getter;
import lombok.Setter;

import java.math.BigDecimal;

@Getter
@Setter
public class OrderAddressDto extends OrderAddressEntity {

    //订单状态说明，按状态值取
    public static final String[] statusInfo = {"未下单", "已下单", "派送中", "已送达", "已结账", "已拒单", "退单中"};

    //送货方式说明，按送货类型取
    public static final String[] deliveryInfo = {"到店自取", "送货上门"};

    /**
     * Holds one value per statusInfo index, so status 3 maps to 1.
     */
    public static Integer[] MALL_STATUS = {-1, 3, 3, 1, 2, 2, 5};

    private BigDecimal totalAmount; //总计金额 商品总计金额

    private BigDecimal payAmount; //支付金额
    private BigDecimal discountAmount; //折扣金额

    private BigDecimal deliveryAmount; //配送费

    private OrderInfo orderInfo; //订单信息

    private String remarks; //用于其他备注

    private Integer checkoutType;// 结账方式

    public String getStatusInfo() {
        // The status is used directly as an index: 2 gives 派送中, and null or anything outside 0 to
        // 6 throws.
        return statusInfo[getStatus()];
    }

    public String getDeliveryInfo() {
        // The delivery type must be 0 or 1.
        return deliveryInfo[getDeliveryType()];
    }
}
