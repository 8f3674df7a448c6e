/*
 * Adds display helpers to a promotion record. The schedule text, status text and status index each
 * come from the inherited status, date range, time range, date type and date values through
 * Common, and isPromotion builds on the status index.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.common.Common;
import com.hd.supermarket.model.FullReductionPromotionEntity;
import com.hd.supermarket.util.Utils;

public class FullReductionPromotionDto extends FullReductionPromotionEntity {
    /**
     * Indexed directly by getDateType() in getLoopTypeText, so only date types 0 to 2 have text.
     */
    private static String[] LOOP_TYPE_TEXT = {"按星期","按日期","按周期"};

    public String getDateValuesText(){
        //如果dateType大于0，显示日期字符串
        //如果dateType是0，显示星期字符串
        if (Utils.greaterZero(getDateType())){
            return getDateValues();
        }else {
            return Common.getWeekDays(getDateValues());
        }
    }
    public String getStatusText() {

        return Common.getPromotionStatusText(this.getStatus(), this.getBeginDate(), this.getEndDate(), this.getBeginTime(),
                this.getEndTime(), this.getDateType(), this.getDateValues());
    }

    public Integer getStatusIndex(){
        return Common.validityPromotionDate(this.getStatus(), this.getBeginDate(), this.getEndDate(), this.getBeginTime(),
                this.getEndTime(), this.getDateType(), this.getDateValues());
    }

    public boolean isPromotion() {
        if (this.getStatus() == 1) {
            return false;
        }

        // A status of 1 returns false before Common is consulted; otherwise the promotion is
        // active only when the status index is 2.
        return this.getStatusIndex() == 2;
    }

    public String getLoopTypeText() {
        return LOOP_TYPE_TEXT[this.getDateType()];
    }

}
