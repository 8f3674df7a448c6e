/*
 * Adds food, price and employee fields to a promotion entity and derives display text from the
 * entity's values. Each text getter reads the inherited fields, and several of them print "-" or
 * an empty string when a value is unset or not positive. The begin and end time setters keep the
 * string times and their integer forms in step. Whether the promotion applies now or today is
 * decided by Common validity checks, which must return 2.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.model.FoodPromotionEntity;
import com.hd.supermarket.util.Utils;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.math.BigDecimal;

@Setter
@Getter
@EqualsAndHashCode
@ToString
public class FoodPromotionDto extends FoodPromotionEntity {

    private Long foodNumber;
    private BigDecimal price;
    private BigDecimal vipPrice;
    private BigDecimal scanPrice;
    private String employeeName;
    private String employeeCode;


    /**
     * A null isAllFood counts as yes, so only an explicit 0 yields the "no" text.
     */
    public String getIsAllFoodText() {
        if (getIsAllFood() != null && getIsAllFood() == 0) {
            return MessageConstant.TEXT_NO;
        } else {
            return MessageConstant.TEXT_YES;
        }
    }

    public String getShopText() {
        // defaultShopIds is read as a comma-separated list: "3,5" splits into two ids and gives
        // the merchant text, while a single id or null gives the shop text.
        if (this.getDefaultShopIds() != null && this.getDefaultShopIds().split(",").length > 1) {
            return MessageConstant.TEXT_MERCHANT;
        } else {
            return MessageConstant.TEXT_SHOP;
        }
    }

    public String getLimitedText() {
        return Utils.ONE.equals(getIsLimited()) ? Utils.formatNumber(getLimitedQuantity()) : "-";
    }

    public String getMeetQuantityText() {
        return Utils.greaterZero(getMeetQuantity()) ? Utils.formatNumber(getMeetQuantity()) : "-";
    }

    public String getGiveQuantityText() {
        return Utils.greaterZero(getGiveQuantity()) ? Utils.formatNumber(getGiveQuantity()) : "-";
    }

    public String getMeetAmountText() {
        return Utils.greaterZero(getMeetAmount()) ? Utils.formatMoney(getMeetAmount()) : "-";
    }

    /**
     * Types 1 and 2 pick that entry of the comma-split TEXT_PROMOTION_TYPE and format it with
     * meetQuantity. Type 0 or any type of 3 and above gives an empty string.
     */
    public String getPromotionTypeText() {
        if (getPromotionType() == 0)
            return "";
        if (getPromotionType() < 3)
            return String.format(MessageConstant.TEXT_PROMOTION_TYPE.split(",")[getPromotionType()], getMeetQuantity());
        return "";
    }

    public String getDayValuesText() {
        // A positive loop type returns dayValues unchanged. Otherwise dayValues is passed through
        // Common.getWeekDays to build week-day text.
        if (Utils.greaterZero(getLoopType())) {
            return getDayValues();
        } else {
            return Common.getWeekDays(getDayValues());
        }
    }

    @Override
    public void setBeginTime(String beginTime) {
        // The integer value is derived before the string is stored, so the two fields always
        // describe the same time once this setter has run.
        super.setBeginTimeIntVal(Common.getTimeIntVal(beginTime));
        super.setBeginTime(beginTime);
    }

    @Override
    public void setEndTime(String endTime) {
        super.setEndTimeIntVal(Common.getTimeIntVal(endTime));
        super.setEndTime(endTime);
    }

    @Override
    public Integer getBeginTimeIntVal() {
        // A time that was never set reads as 0, so callers comparing these values never receive
        // null.
        Integer val = super.getBeginTimeIntVal();
        if (val == null)
            val = 0;
        return val;
    }

    @Override
    public Integer getEndTimeIntVal() {
        Integer val = super.getEndTimeIntVal();
        if (val == null)
            val = 0;
        return val;
    }

    public String getStatusText() {
        return Common.getPromotionStatusText(this.getTodayPromotionStatus());
    }

    public Integer getStatusIndex() {
        return this.getTodayPromotionStatus();
    }

    public boolean isPromotion() {
        // A status equal to Utils.ONE returns false without checking any dates.
        if (Utils.ONE.equals(getStatus())) return false;
        return (Common.validityPromotionDate(getStatus(), getBeginDate(), getEndDate(), getBeginTime(), getEndTime(), getLoopType(), getDayValues()) == 2);
    }

    public boolean isTodayPromotion() {
        if (Utils.ONE.equals(getStatus())) return false;
        return (Common.validityTodayPromotionDate(getStatus(), getBeginDate(), getEndDate(), getLoopType(), getDayValues()) == 2);
    }

    /**
     * In discount mode the whole-number part of the percentage is shown, capped at 100: 85.9 gives
     * "85%" and 120 gives "100%". A value below 1 gives "" unless showZero is set, in which case
     * it gives "0%". In price mode, a null or non-positive price gives "", and any other price is
     * formatted as money.
     */
    private static String toText(boolean showZero, Integer isDiscount, BigDecimal price, BigDecimal discoutValue) {
        if (Utils.greaterZero(isDiscount)) {
            if (discoutValue == null) return "";
            if (discoutValue.intValue() <= 0) {
                if (!showZero) return "";
                discoutValue = BigDecimal.ZERO;
            }
            if (discoutValue.intValue() > 100) {
                discoutValue = Utils.HUNDRED;
            }
            return discoutValue.intValue() + "%";
        }
        if (price == null || !Utils.greaterZero(price)) {
            return "";
        }
        return Utils.formatMoney(price);
    }

    private boolean showZero() {
        // Only promotion type 5 shows a zero discount as "0%".
        return getPromotionType() == 5;
    }

    public String getSalesPriceText() {
        return toText(showZero(), this.getIsDiscount(), this.getSalesPrice(), this.getSalesDiscount());
    }

    public String getVipSalesPriceText() {
        return toText(showZero(), this.getIsDiscount(), this.getVipSalesPrice(), this.getVipSalesDiscount());
    }

    public String getScanSalesPriceText() {
        return toText(showZero(), this.getIsDiscount(), this.getScanSalesPrice(), this.getScanSalesDiscount());
    }

    public String getLoopTypeText() {
        if (getLoopType() == null) return "";
        // The loop type is used as an index into the comma-split TEXT_LOOP_TYPE list. A null loop
        // type gives an empty string.
        return MessageConstant.TEXT_LOOP_TYPE.split(",")[getLoopType()];
    }
}
