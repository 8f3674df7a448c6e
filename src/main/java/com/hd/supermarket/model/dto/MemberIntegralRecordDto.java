/*
 * Turns coded member integral flow records into display labels and derives the integral balance
 * after each entry. Labels come from indexing the type and category arrays, and the shared Config
 * status array, with the record's numeric codes, so each code must be non-null and in range.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.config.Config;
import com.hd.supermarket.model.MemberIntegralRecordEntity;
import com.hd.supermarket.util.Utils;
import lombok.Getter;
import lombok.Setter;

/**
 * 会员积分流水表
 */
@Getter
@Setter
public class MemberIntegralRecordDto extends MemberIntegralRecordEntity {

    /**
     * 流水类型
     */
    static final String[] RECORD_TYPE_TEXT = new String[]{"获取", "使用"};

    /**
     * 流水分类
     */
    public static final String[] RECORD_CATEGORY_TEXT = new String[]{"开卡赠送", "充值赠送", "调整赠送", "消费赠送", "退货扣除", "退卡", "", "", "", "", "", "调整扣除", "反结账扣除", "积分抵现", "", "", "", "", "", ""};

    /** 完成用户*/
    private String employeeName;

    public String getRecordTypeText() {
        return RECORD_TYPE_TEXT[getRecordType()];
    }

    public String getRecordCategoryText() {
        return RECORD_CATEGORY_TEXT[getRecordCategory()];
    }

    /**
     * A recordType of 0 adds the entry's integral and any other type subtracts it, so a
     * before-balance of 100 with 20 gives 120 or 80. Null values fail when unboxed.
     */
    public Integer getAfterIntegral() {
        return Utils.ZERO.equals(getRecordType()) ? getBeforeIntegral() + getIntegral() : getBeforeIntegral() - getIntegral();
    }

    /**
     * The index comes from the inherited getStatuc accessor, used exactly as named.
     */
    public String getStatusText() {
        return Config.COMMON_STATUS_TEST[getStatuc()];
    }
}
