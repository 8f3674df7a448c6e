/*
 * Maps one row of the memberday_promotion table and derives display values from it on each getter
 * call. The status index and status text are both handed to Common helpers together with the same
 * seven schedule fields: status, the two dates, the two times, loopType and dayValues. The
 * loop-type text is picked by index from a comma-separated constant, and the day text depends on
 * loopType. The @Transient fields are not mapped to columns.
 */
package com.hd.supermarket.model;

import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.util.Utils;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;

/**
 * 会员日促销：某会员等级在促销时段内按 discount（百分数）打折
 */
@Data
@Table(name = "memberday_promotion")
public class MemberdayPromotionEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private Integer id;
    private Long merchantId;
    /** 参与的门店id，逗号分隔 */
    private String shopIds;
    /** 会员等级id */
    private Integer levelId;
    /** 会员日折扣，如 90 为九折 */
    private Integer discount;
    private Date beginDate;
    private Date endDate;
    private String beginTime;
    private String endTime;
    private Integer beginTimeIntVal;
    private Integer endTimeIntVal;
    /** 0按星期 1按日期 2按周期 */
    private Integer loopType;
    private String dayValues;
    /** 1 为停用，2 为已过期 */
    private Integer status;
    private Boolean isDeleted;
    private Date createTime;
    private Date updateTime;

    /** 会员等级名称，仅显示用 */
    @Transient
    private String levelName;
    /** 会员等级原折扣，仅显示用 */
    @Transient
    private String levelDiscount;

    /** 促销状态序号，2 为正在促销 */
    public Integer getStatusIndex() {
        // Computed on every call from the current field values; nothing is cached on the entity.
        return Common.validityPromotionDate(status, beginDate, endDate, beginTime, endTime, loopType, dayValues);
    }

    public String getStatusText() {
        return Common.getPromotionStatusText(status, beginDate, endDate, beginTime, endTime, loopType, dayValues);
    }

    public String getLoopTypeText() {
        if (loopType == null) return "";
        // loopType is used directly as the array index, so a value past the last entry of the
        // split constant throws ArrayIndexOutOfBoundsException.
        return MessageConstant.TEXT_LOOP_TYPE.split(",")[loopType];
    }

    public String getDayValuesText() {
        // 按日期、按周期直接显示，按星期转成星期文字
        if (Utils.greaterZero(loopType)) {
            return dayValues;
        }
        // Every loopType that Utils.greaterZero rejects ends up here, so Common.getWeekDays
        // receives the raw dayValues string.
        return Common.getWeekDays(dayValues);
    }
}
