/*
 * Holds a supplier bill record (ids, parties, shipping details and money fields) and works out
 * payable amounts from its stored totals. The amount getters build on each other:
 * getTotalNeedPayAmount adds the total and the charges, getTotalPayAmount subtracts the discount
 * from that, and getSurplusPayAmount and getCheckoutStatus compare the result with the paid
 * amount. Each value is worked out on magnitudes and then signed: positive when
 * Utils.greaterZero(totalAmount) holds, negated otherwise. These getters write zero into null
 * money fields and store their results in the transient fields, so reading them changes the
 * object; equals and hashCode go through them.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.type.MaterialPurchaseType;
import com.hd.supermarket.util.Utils;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * Lombok generates accessors and toString only for members not written by hand, so the amount
 * getters, equals and hashCode below are the ones in use.
 */
@Data
public class CompanyBillDto {
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    private Long id;
    /**
     * 冗余数据
     */
    private String payload;
    /**
     * 状态
     */
    private Integer status;
    /**
     * 数据所有者
     */
    private Long owner;
    /**
     * 删除标记
     */
    private Integer deleted;
    /**
     * 创建人
     */
    private String createdBy;
    /**
     * 创建时间
     */
    private String createdTime;

    /**
     * 更新人
     */
    private String updatedBy;
    /**
     * 更新时间
     */
    private String updatedTime;

    /**
     * 商户Id
     */
    private Long merchantId;

    /**
     * 店铺Id
     */
    private Long shopId;
    /**
     * 供应商Id
     */
    private Long companyId;
    /**
     * 供应商名称
     */
    private String companyName;
    /**
     * 采购单/退货单ID
     */
    private Long purchaseId;
    /**
     * 采购单/退货单编码
     */
    private String purchaseWaterCode;
    /**
     * 单据类型
     */
    private MaterialPurchaseType type;
    /**
     * 经办人(业务员)Id
     */
    private Long handleEmployeeId;
    /**
     * 经办人(业务员)名称
     */
    private String handleEmployeeName;
    /**
     * 仓管员Id
     */
    private Long warehouseKeeperId;
    /**
     * 仓管员名称
     */
    private String warehouseKeeperName;
    /**
     * 版本号
     */
    private String version;
    /**
     * 总需付金额
     */
    private transient BigDecimal totalNeedPayAmount;

    /**
     * 快递单号
     */
    private String expressNumber;

    /**
     * 快递名称
     */
    private String expressCompanyName;

    /**
     * 快递公司Id
     */
    private Long expressCompanyId;

    /**
     * 总额
     */
    private BigDecimal totalAmount;
    /**
     * 实付
     */
    private BigDecimal amount;
    /**
     * 优惠
     */
    private BigDecimal freeAmount;
    /**
     * 运费
     */
    private BigDecimal freightCharge;
    /**
     * 其他费用
     */
    private BigDecimal otherCharge;

    /**
     * 供应商信息
     */
    private CompanyInfoDto companyInfoDto;
    /**
     * 剩余付款金额
     */
    transient BigDecimal surplusPayAmount;

    /**
     * 收款前账户余额
     */
    private BigDecimal collectAmountBefore;

    /**
     * 收款金额
     */
    private BigDecimal collectAmount;

    /**
     * 待付款金额
     */
    transient BigDecimal payAmount;
    /**
     * 支付金额
     */
    private transient BigDecimal totalPayAmount;

    /**
     * 对账状态
     * 0:未付款 1:部分付款 2:已付清
     */
    private transient BigDecimal checkoutStatus;

    /**
     * 剩余待付款金额
     */
    public BigDecimal getSurplusPayAmount() {
        // A null paid amount is stored back as zero, so getAmount returns zero after this call.
        if (amount == null) {
            amount = BigDecimal.ZERO;
        }
        // Works on magnitudes and then reapplies the sign. With a need of 115, no discount and 40
        // paid, the result is 75.
        surplusPayAmount = this.getTotalPayAmount().abs().subtract(amount.abs());
        // The sign follows totalAmount, not the paid amount, so the whole bill keeps one sign
        // across its derived values.
        return Utils.greaterZero(totalAmount) ? surplusPayAmount : BigDecimal.ZERO.subtract(surplusPayAmount);
    }

    /**
     * 总需付金额
     */
    public BigDecimal getTotalNeedPayAmount() {
        // Missing charges are written back as zero, so this getter changes the fields it reads.
        if (otherCharge == null) {
            otherCharge = BigDecimal.ZERO;
        }
        if (freightCharge == null) {
            freightCharge = BigDecimal.ZERO;
        }
        if (totalAmount == null) {
            totalAmount = BigDecimal.ZERO;
        }
        // Magnitudes are added so mixed signs in the stored fields cannot cancel out: totalAmount
        // 100, otherCharge -5 and freightCharge 10 give 115.
        totalNeedPayAmount = totalAmount.abs().add(otherCharge.abs()).add(freightCharge.abs());
        // With the same figures but Utils.greaterZero(totalAmount) false, the result is -115; a
        // zero totalAmount with charges of 5 and 10 gives -15 if that check rejects zero.
        return Utils.greaterZero(totalAmount) ? totalNeedPayAmount : BigDecimal.ZERO.subtract(totalNeedPayAmount);
    }

    /**
     * 总需支付金额
     */
    public BigDecimal getTotalPayAmount() {
        // A null discount is written back as zero before it is used.
        if (freeAmount == null) {
            freeAmount = BigDecimal.ZERO;
        }
        // The discount is subtracted as stored, without abs: a need of 115 and freeAmount 15 give
        // 100, then the sign from totalAmount is applied again.
        totalPayAmount = this.getTotalNeedPayAmount().abs().subtract(freeAmount);
        return Utils.greaterZero(totalAmount) ? totalPayAmount : BigDecimal.ZERO.subtract(totalPayAmount);
    }

    /**
     * 待付款金额
     */
    public BigDecimal getPayAmount() {
        // Both inputs are defaulted in the fields themselves, so later plain getters see zero
        // rather than null.
        if (amount == null) {
            amount = BigDecimal.ZERO;
        }
        if (freeAmount == null) {
            freeAmount = BigDecimal.ZERO;
        }
        // Paid minus discount on magnitudes, then signed: amount 50 and freeAmount 10 give 40, or
        // -40 when Utils.greaterZero(totalAmount) is false.
        return Utils.greaterZero(totalAmount) ? amount.abs().subtract(freeAmount.abs()) : BigDecimal.ZERO.subtract(amount.abs().subtract(freeAmount.abs()));
    }

    /**
     * 对账状态
     *
     * @return 0:未付款 1:部分付款 2:已付清
     */
    public Integer getCheckoutStatus() {
        // No payment recorded counts as unpaid (0), and the total payable is not computed in that
        // case.
        if (amount == null) {
            return 0;
        }
        // A paid amount of zero in any scale, such as 0.00, also counts as unpaid, because
        // compareTo ignores scale.
        if (amount.abs().compareTo(BigDecimal.ZERO) == 0) {
            return 0;
        }

        // Signs are dropped so bills of either sign compare the same way: total payable 100 with
        // 40 paid gives 1 (partly paid); 100 or more paid gives 2 (settled).
        int result = getTotalPayAmount().abs().compareTo(amount.abs());
        if (result <= 0) {
            return 2;
        }
        return 1;
    }

    // Computed (transient) amounts take part in equality through their getters
    @Override
    public boolean equals(final Object o) {
        // Because getters are called on both objects, checking equality can fill null money fields
        // with zero and refresh the cached amounts.
        if (o == this) {
            return true;
        }
        if (!(o instanceof CompanyBillDto)) {
            return false;
        }
        CompanyBillDto other = (CompanyBillDto) o;
        // Asking the other object's canEqual keeps equality symmetric when a subclass overrides
        // canEqual to reject instances of this class.
        if (!other.canEqual(this)) {
            return false;
        }
        return Objects.equals(getId(), other.getId())
                && Objects.equals(getPayload(), other.getPayload())
                && Objects.equals(getStatus(), other.getStatus())
                && Objects.equals(getOwner(), other.getOwner())
                && Objects.equals(getDeleted(), other.getDeleted())
                && Objects.equals(getCreatedBy(), other.getCreatedBy())
                && Objects.equals(getCreatedTime(), other.getCreatedTime())
                && Objects.equals(getUpdatedBy(), other.getUpdatedBy())
                && Objects.equals(getUpdatedTime(), other.getUpdatedTime())
                && Objects.equals(getMerchantId(), other.getMerchantId())
                && Objects.equals(getShopId(), other.getShopId())
                && Objects.equals(getCompanyId(), other.getCompanyId())
                && Objects.equals(getCompanyName(), other.getCompanyName())
                && Objects.equals(getPurchaseId(), other.getPurchaseId())
                && Objects.equals(getPurchaseWaterCode(), other.getPurchaseWaterCode())
                && Objects.equals(getType(), other.getType())
                && Objects.equals(getHandleEmployeeId(), other.getHandleEmployeeId())
                && Objects.equals(getHandleEmployeeName(), other.getHandleEmployeeName())
                && Objects.equals(getWarehouseKeeperId(), other.getWarehouseKeeperId())
                && Objects.equals(getWarehouseKeeperName(), other.getWarehouseKeeperName())
                && Objects.equals(getVersion(), other.getVersion())
                && Objects.equals(getTotalNeedPayAmount(), other.getTotalNeedPayAmount())
                && Objects.equals(getExpressNumber(), other.getExpressNumber())
                && Objects.equals(getExpressCompanyName(), other.getExpressCompanyName())
                && Objects.equals(getExpressCompanyId(), other.getExpressCompanyId())
                && Objects.equals(getTotalAmount(), other.getTotalAmount())
                && Objects.equals(getAmount(), other.getAmount())
                && Objects.equals(getFreeAmount(), other.getFreeAmount())
                && Objects.equals(getFreightCharge(), other.getFreightCharge())
                && Objects.equals(getOtherCharge(), other.getOtherCharge())
                && Objects.equals(getCompanyInfoDto(), other.getCompanyInfoDto())
                && Objects.equals(getSurplusPayAmount(), other.getSurplusPayAmount())
                && Objects.equals(getCollectAmountBefore(), other.getCollectAmountBefore())
                && Objects.equals(getCollectAmount(), other.getCollectAmount())
                && Objects.equals(getPayAmount(), other.getPayAmount())
                && Objects.equals(getTotalPayAmount(), other.getTotalPayAmount())
                && Objects.equals(getCheckoutStatus(), other.getCheckoutStatus());
    }

    /**
     * Subclasses that add state override this so they only equal their own kind.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof CompanyBillDto;
    }

    /**
     * Lombok's generated equals and hashCode would skip transient fields; here the same getters
     * used in equals feed the hash, so equal bills hash alike.
     */
    @Override
    public int hashCode() {
        // The order of this array fixes the hash value; adding a value here also needs the
        // matching check in equals.
        Object[] values = {
                getId(), getPayload(), getStatus(), getOwner(), getDeleted(), getCreatedBy(), getCreatedTime(),
                getUpdatedBy(), getUpdatedTime(), getMerchantId(), getShopId(), getCompanyId(), getCompanyName(),
                getPurchaseId(), getPurchaseWaterCode(), getType(), getHandleEmployeeId(), getHandleEmployeeName(),
                getWarehouseKeeperId(), getWarehouseKeeperName(), getVersion(), getTotalNeedPayAmount(),
                getExpressNumber(), getExpressCompanyName(), getExpressCompanyId(), getTotalAmount(), getAmount(),
                getFreeAmount(), getFreightCharge(), getOtherCharge(), getCompanyInfoDto(), getSurplusPayAmount(),
                getCollectAmountBefore(), getCollectAmount(), getPayAmount(), getTotalPayAmount(), getCheckoutStatus()
        };
        int result = 1;
        for (Object value : values) {
            // Each value is folded in with multiplier 59, and a null adds 43, so a null field
            // still changes the result.
            result = result * 59 + (value == null ? 43 : value.hashCode());
        }
        return result;
    }

}
