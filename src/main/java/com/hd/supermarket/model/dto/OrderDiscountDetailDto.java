/*
 * Adds promotion rule fields to a discount detail record and derives the discounted unit price,
 * the per-unit discount and the line discount total from the inherited original price, discount
 * value and quantity.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.OrderDiscountDetail;
import com.hd.supermarket.model.type.DiscountType;
import com.hd.supermarket.util.Utils;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Objects;

@Data
public class OrderDiscountDetailDto extends OrderDiscountDetail {

    private Long promotionId2;
    Long commodityId;
    Long categoryId;
    Long giveCommodityId;
    Long giveCategoryId;
    BigDecimal meetAmount; //满金额
    BigDecimal meetQuantity; //满数量
    BigDecimal giveQuantity; //赠送数量

    BigDecimal currentGiveQuantity; //当前赠送数量

    private BigDecimal limitedQuantity; //限购数量


    String promotionName; //促销名称
    Integer promotionType;
    String promotionInfo; //促销规则描述
    boolean isAllFood; //是否全部品类
    String endTime;

    public BigDecimal calculationDiscount() {//计算折扣后的单价
        // These checks run before any field is set, even on the price-edit path that ignores them.
        Objects.requireNonNull(getOriginalPrice(), "original price is null");
        Objects.requireNonNull(getValue(), "discount value is null");
        Objects.requireNonNull(getDiscountQuantity(), "discount quantity is null");

        DiscountType discountType = DiscountType.valueOf(super.getTypeId());
        // A manual price edit returns the stored discount price as it is, and leaves the amounts
        // unchanged.
        if (DiscountType.EDIT_AMOUNT_DISCOUNT.getId() == discountType.getId()) {//改价
            return getDiscountPrice();
        }
        BigDecimal discountPrice = null;
        boolean isFixed = discountType.isFixed();//是否是固定金额，不是就为固定折扣
        if (isFixed) {//固定金额
            // A fixed type takes the value off each unit: 10.00 − 2.50 gives 7.50.
            discountPrice = getOriginalPrice().subtract(getValue()).setScale(2, BigDecimal.ROUND_HALF_UP);//单价减去折扣价
        } else {
            // Otherwise the value is a rate over Utils.HUNDRED: with value 85, 10.00 gives 8.50,
            // rounded half up to 2 places.
            discountPrice = getOriginalPrice().multiply(getValue()).divide(Utils.HUNDRED, 2, BigDecimal.ROUND_HALF_UP);// 单价乘以折扣
        }
        setDiscountPrice(discountPrice);
        // This reads back the price just set: 10.00 − 8.50 gives 1.50.
        setDiscountAmount(getOriginalPrice().subtract(getDiscountPrice()));//单价减去折扣单价
        // The per-unit discount is scaled by quantity: 3 × 1.50 gives 4.50.
        setDiscountTotalAmount(getDiscountQuantity().multiply(getDiscountAmount()).setScale(2, BigDecimal.ROUND_HALF_UP));
        return discountPrice;
    }
}
