/*
 * Extends the member record with account, integral and card-category summaries, and derives
 * display values from them. The member price level is looked up once from the shared level list by
 * levelId and then cached. The status getters and getHandleStats combine the stored status with
 * isOverdue, which reads the permanence flag, the validity flag and the expiry time. Getters
 * marked @JSONField(serialize = false) are left out of fastjson output.
 */
package com.hd.supermarket.model.dto;

import com.alibaba.fastjson.annotation.JSONField;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberInfoEntity;
import com.hd.supermarket.model.MemberLevelEntity;
import com.hd.supermarket.util.Utils;
import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

@Getter
@Setter
public class MemberInfoDto extends MemberInfoEntity implements Serializable {
    /**总消费金额*/
    private BigDecimal totalAmount;
    /**总余额*/
    private BigDecimal balanceAmount;
    /**累计消费*/
    private BigDecimal consumeAmount;
    /**押金*/
    private BigDecimal cashPledge;
    /**总积*/
    private Integer totalIntegral;
    /**剩余积分*/
    private Integer surplusIntegral;
    /**消费总积*/
    private Integer consumeIntegral;
    /**会员卡卡名称*/
    private String categoryName;
    /**折扣*/
    private BigDecimal discount;
    /**是否累积*/
    private Integer isAccumulate;
    /**折扣类型（1.会员价；2.打折）*/
    private Integer discountType;
    /**办理金额*/
    private BigDecimal cardAmount;
    /**有效天数*/
    private Integer effectiveDays;
    /** 充值总金额*/
    private BigDecimal rechargeAmount;
    /** 赠送总金额*/
    private BigDecimal giveAmount;
    /** 充值余额*/
    private BigDecimal rechargeBalanceAmount;
    /** 赠送余额*/
    private BigDecimal giveBalanceAmount;
    /** 押金余额*/
    private Integer depositNum;
    /** 次卡余额*/
    private Integer onceCardNum;
    /** 积分抵扣账户余额 */
    private BigDecimal pointCreditAmount;
    /**会员价等级*/
    @Setter(AccessLevel.NONE)
    private Integer memberPriceLevel;

    /** 所属门店*/
    private String shopName;
    /** 推荐人*/
    private String referrerOneName;
    /** 开卡*/
    private String employeeName;

    private String payOpenid;

    /**
     * A null levelId caches 1. If there is no matching level, or the lookup throws (the exception
     * is swallowed), the method returns null and searches again on the next call. Lombok generates
     * no setter, so this lookup is the only way the field gets set.
     */
    public Integer getMemberPriceLevel() {
        if (memberPriceLevel != null) return memberPriceLevel;
        if (this.getLevelId() == null) {
            memberPriceLevel = 1;
            return memberPriceLevel;
        }
        try {
            List<MemberLevelEntity> list = MemberSynchronized.getMemberLevels();
            for (MemberLevelEntity v : list) {
                if (this.getLevelId().equals(v.getLevelId())) {
                    memberPriceLevel = v.getMemberPriceLevel();
                    break;
                }
            }
        } catch (Exception e) {
        }
        return memberPriceLevel;
    }

    static final String[] STATIS_TEXT = new String[]{"正常", "已停用", "已退卡"};

    /**
     * A discountType of 1 returns "会员价". Otherwise a discount above 1 reads "无折扣", and 0.85
     * becomes 85 plus "折". The discount must be non-null whenever discountType is not 1.
     */
    @JSONField(serialize = false)
    public String getDiscoutText() {
        if (Utils.ONE.equals(discountType)) {
            return "会员价";
        }

        return discount.compareTo(BigDecimal.ONE) == 1 ? "无折扣" : (discount.multiply(Utils.HUNDRED).intValue() + "折");
    }

    /**
     * A status of 0 that is not permanent and has passed its validity shows "已过期"; any other
     * status indexes STATIS_TEXT, which covers 0..2.
     */
    @JSONField(serialize = false)
    public String getStatusText() {
        return Utils.ZERO.equals(getStatus()) && !this.isPermanented() && isOverdue() ? "已过期" : STATIS_TEXT[getStatus()];
    }

    /**
     * 已退卡：2 正常：0 已停用：1 已过期：3
     */
    public Integer getHandleStats() {
        // The same rule as getStatusText, but as a code: an expired status 0 becomes 3, and every
        // other status is returned unchanged.
        return Utils.ZERO.equals(getStatus()) && !this.isPermanented() && isOverdue() ? 3 : getStatus();
    }

    public String getSexText() {
        return Utils.ONE.equals(getSex()) ? "女" : "男";
    }

    public boolean isDisabled() {
        return getStatus() == 1;
    }

    public boolean isReturnCard() {
        return getStatus() == 2;
    }

    public boolean isAccumulateIntegral() {
        return Utils.ZERO.equals(isAccumulate);
    }

    /**
     * Checks run in order: permanent is never overdue, an isValidity of 1 is always overdue, a
     * missing validity time is not overdue, and otherwise the current time is compared with the
     * validity time.
     */
    public boolean isOverdue() {
        if (this.isPermanented()) {
            return false;
        }
        if (Utils.ONE.equals(this.getIsValidity())) {
            return true;
        }
        return this.getValidityTime() == null ? false : new Date().after(this.getValidityTime());
    }

    /**
     * A stored isPermanented of 0 means permanent, and any other value, including null, means not
     * permanent.
     */
    public boolean isPermanented() {
        return Utils.ZERO.equals(super.getIsPermanented());
    }
}
