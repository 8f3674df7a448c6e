/*
 * Extends the category promotion entity with a category name and derived display values. The
 * status, validity and day values hand the same seven entity fields to Common, which evaluates the
 * dates, times and loop rule.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.common.Common;
import com.hd.supermarket.model.CategoryPromotionEntity;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;

/**
 * 传输分类促销
 */
public class CategoryPromotionDto extends CategoryPromotionEntity {

    /**
     * Indexed directly by getLoopType, so the loop type must be 0, 1 or 2.
     */
    private static String[] LOOP_TYPE_TEXT = {"按星期", "按日期", "按周期"};

    private String categoryName;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * 获取促销状态
     */
    public String getStatusText() {
        return Common.getPromotionStatusText(getStatus(), getBeginDate(), getEndDate(), getBeginTime(), getEndTime(),getLoopType(),getDayValues());
    }

    /**
     * 判断是否正在促销
     */
    public boolean isPromotion() {
        // A status equal to Utils.ONE never counts as promoting, whatever the dates. Otherwise
        // only status index 2 from Common.validityPromotionDate does.
        if (Utils.ONE.equals(getStatus())) {
            return false;
        }
        return getStatusIndex() == 2;
    }

    public String getLoopTypeText(){
        return LOOP_TYPE_TEXT[getLoopType()];
    }

    /**
     * longValue drops any fraction of the stored discount before dividing by Utils.HUNDRED.
     */
    public BigDecimal getBasicDiscountVal() {
        return BigDecimal.valueOf(getBasicDiscount().longValue()).divide(Utils.HUNDRED);
    }

    public BigDecimal getVipDiscountVal() {
        return BigDecimal.valueOf(getVipDiscount().longValue()).divide(Utils.HUNDRED);
    }

    public String getDayValuesText() {
        // Loop type 0 gets its day values formatted by Common.getWeekDays; positive loop types
        // return the raw string.
        if(Utils.greaterZero(getLoopType())) {
            return getDayValues();
        }
        return Common.getWeekDays(getDayValues());
    }

    public Integer getStatusIndex() {
        return Common.validityPromotionDate(getStatus(), getBeginDate(), getEndDate(), getBeginTime(), getEndTime(),getLoopType(),getDayValues());
    }

}
