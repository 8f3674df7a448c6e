/*
 * Adds food, price, employee and quantity-tracking fields to a single-item sales promotion entity.
 * Status and validity are computed by Common from the inherited dates, times and loop settings.
 * fillQuantity sets up a quantity budget, checkQuantity tests whether any of it remains, and
 * consumeQuantity reduces it as items are sold.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.common.Common;
import com.hd.supermarket.model.FoodSalesPromotionEntity;
import com.hd.supermarket.util.Utils;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.math.BigDecimal;

/**
 * @ClassName FoodSalesPromotionDto
 * @Description 商品单品促销
 */

@Setter
@Getter
@EqualsAndHashCode
@ToString
public class FoodSalesPromotionDto extends FoodSalesPromotionEntity {
    /**
     * Indexed directly by loopType, so only the values 0, 1 and 2 resolve to a label.
     */
    private static String[] LOOP_TYPE_TEXT = new String[]{"按星期", "按日期", "按周期"};

    private String foodName;
    private Long foodNumber;
    private String barCode;

    private BigDecimal price;
    private BigDecimal vipPrice;
    private BigDecimal scanPrice;

    private String employeeName;
    private String employeeCode;

    private BigDecimal effectiveQuantity;
    private BigDecimal totalQuantity;

    /**
     * Used as the quantity budget when the promotion is not limited.
     */
    final static BigDecimal MAX_QUANTITY;

    static {
        MAX_QUANTITY = BigDecimal.valueOf(999);
    }

    public String getLimiteText() {
        return Utils.ONE.equals(getIsLimited()) ? Utils.formatNumber(getLimitedQuantity()) : "-";
    }

    public String getDayValuesText() {
        if (Utils.greaterZero(getLoopType())) {
            return getDayValues();
        } else {
            return Common.getWeekDays(getDayValues());
        }
    }

    public String getStatusText() {
        return Common.getPromotionStatusText(getStatus(), getBeginDate(), getEndDate(), getBeginTime(), getEndTime(), getLoopType(), getDayValues());
    }

    public Integer getStatusIndex() {
        return Common.validityPromotionDate(getStatus(), getBeginDate(), getEndDate(), getBeginTime(), getEndTime(), getLoopType(), getDayValues());
    }

    public boolean isPromotion() {
        // A status of 1 returns false before any date check runs. Otherwise the promotion counts
        // only when getStatusIndex returns 2.
        if (getStatus() == 1) return false;
        return (getStatusIndex() == 2);
    }

    public boolean isTodayPromotion() {
        if (Utils.ONE.equals(getStatus())) return false;
        return (Common.validityTodayPromotionDate(getStatus(), getBeginDate(), getEndDate(), getLoopType(), getDayValues()) == 2);
    }

    /**
     * Must run before checkQuantity or consumeQuantity, because effectiveQuantity starts as null.
     * A limited promotion copies its limitedQuantity into both totals.
     */
    public void fillQuantity() {
        this.totalQuantity = (Utils.ZERO.equals(super.getIsLimited())) ? MAX_QUANTITY : super.getLimitedQuantity();
        this.effectiveQuantity = this.totalQuantity;
    }

    /**
     * An unlimited promotion always passes. A limited one passes only while stock remains: with a
     * limit of 5, consuming 3 leaves 2 and passes, and consuming 2 more leaves 0 and fails.
     */
    public boolean checkQuantity() {
        return (Utils.ZERO.equals(super.getIsLimited()) || effectiveQuantity.compareTo(BigDecimal.ZERO) == 1);
    }

    public void consumeQuantity(BigDecimal quantity) {
        // The subtraction has no floor, so the remaining quantity can go below zero.
        this.effectiveQuantity = effectiveQuantity.subtract(quantity);
    }

    public String getLoopTypeText() {
        return LOOP_TYPE_TEXT[getLoopType()];
    }
}
