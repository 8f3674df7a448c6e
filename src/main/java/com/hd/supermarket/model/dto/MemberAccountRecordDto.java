/*
 * Turns coded member account flow records into display text and a running balance. Each text
 * getter uses the record's numeric code as an index into one of the label arrays, so every code
 * must be non-null and inside its array's bounds. getAfterAmount works out the balance after this
 * entry from the inherited before-balance, amount, category and pay type.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.MemberAccountRecordEntity;
import com.hd.supermarket.util.Utils;
import lombok.Getter;
import lombok.Setter;

import java.math.BigDecimal;

/**
 * 会员账目流水表
 */
@Getter
@Setter
public class MemberAccountRecordDto extends MemberAccountRecordEntity {

    /**
     * 流水类型
     */
    static final String[] WATER_TYPE_TEXT = new String[]{"收入", "支出"};

    /**
     * 流水分类
     */
    public static final String[] WATER_CATEGORY_TEXT = new String[]{"开卡", "充值", "充值赠送", "重新开卡", "押金", "作废", "消费退款", "", "", "", "账户变动", "退卡", "作废", "消费", "充值消费", "次卡购买", "核销", "", "", "", ""};

    /**
     * 支付类型
     */
    public static final String[] PAY_TYPE_TEXT = new String[]{"会员储值", "现金", "银联", "微信", "支付宝", "扫码支付", "", "", "", "", "其他", "", "挂账", "会员储值", "在线支付(美团)", "在线支付(饿了么)", "押金", "积分抵现"};

    /**
     * 状态
     */
    static final String[] STATUS_TEXT = new String[]{"正常", "作废"};

    /** 完成用户*/
    private String employeeName;

    /**
     * A null waterType fails when unboxed, and a value outside 0..1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getWaterTypeText() {
        return WATER_TYPE_TEXT[getWaterType()];
    }

    public String getWaterCategoryText() {
        return WATER_CATEGORY_TEXT[getWaterCategory()];
    }

    /**
     * For categories above 10 the absolute amount is subtracted only when the pay type is 0 or 13,
     * or the category is 11; otherwise the balance is unchanged. For example, category 13, pay
     * type 0, before 100 and amount -30 gives 70.
     */
    public BigDecimal getAfterAmount() {
        BigDecimal amount = getAmount();
        if (super.getWaterCategory() > 10) {
            BigDecimal value = amount.abs();
            if (Utils.ZERO.equals(getPayType()) || Integer.valueOf(13).equals(getPayType()) || Integer.valueOf(11).equals(super.getWaterCategory())) {
                return getBeforeAmount().subtract(value);
            } else {
                return getBeforeAmount();
            }
        } else {
            // Category 6 is always added as a positive amount, category 4 leaves the balance
            // unchanged, and every other category up to 10 adds the signed amount, so before 100
            // plus amount -20 gives 80.
            if (super.getWaterCategory() == 6) {
                amount = amount.abs();
            } else if (super.getWaterCategory() == 4) {
                return getBeforeAmount();
            }
            return getBeforeAmount().add(amount);
        }
    }

    /**
     * An income entry (waterType 0) paid with type 0 shows the placeholder "无" instead of a pay
     * label, except when its category is 6.
     */
    public String getPayTypeText() {
        if (getWaterType() == 0 && getPayType() == 0 && getWaterCategory() != 6) {
            return "无";
        }
        return PAY_TYPE_TEXT[getPayType()];
    }

    public String getStatusText() {
        return STATUS_TEXT[getStatus()];
    }
}
