/*
 * Holds one company settlement row: bill and payment amounts, the staff who handled it, express
 * shipment details and attached payment records, with accessors generated by Lombok @Data. Three
 * getters derive totals from the arrears, freight and other charges. The pay total builds on the
 * need-to-pay total, and both flip sign according to totalAmount.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.type.MaterialPurchaseType;
import com.hd.supermarket.util.Utils;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;
import java.util.List;

@Data
public class CompanySettlementDetailDto {
    private static final long serialVersionUID = 1L;

    private Long id;

    private String payload;

    private Integer status;

    private Long owner;

    private Integer deleted;

    private String createdBy;

    private String createdTime;

    private String updatedBy;

    private String updatedTime;

    private MaterialPurchaseType type;

    private Long handleEmployeeId;

    private String handleEmployeeName;

    private Long warehouseKeeperId;

    private String warehouseKeeperName;

    private String version;

    private String billVersion;

    private BigDecimal collectAmountBefore;

    private BigDecimal collectAmount;

    private Long billId;

    private BigDecimal billAmount;

    private BigDecimal billPayAmount;

    private BigDecimal billFreeAmount;

    private BigDecimal arrearsAmount;

    // transient fields are still part of equals/hashCode
    @EqualsAndHashCode.Include
    private transient List<PaymenRecordDto> paymentRecordDetails;

    @EqualsAndHashCode.Include
    private transient BigDecimal totalArrearsAmount;

    private BigDecimal totalAmount;

    private BigDecimal payAmount;

    private BigDecimal freeAmount;

    private BigDecimal freightCharge;

    private BigDecimal otherCharge;

    private BigDecimal surplusPayAmount;

    private BigDecimal smallChange;

    private String expressNumber;

    private String expressCompanyName;

    private Long expressCompanyId;

    /**
     * Replaces a null otherCharge, freightCharge or arrearsAmount with zero in the fields
     * themselves, so calling this getter changes what their getters return afterwards. Example: 2
     * + 3 + 10 gives 15; all null gives 0.
     */
    public BigDecimal getTotalArrearsAmount() {
        if (otherCharge == null) {
            otherCharge = BigDecimal.ZERO;
        }
        if (freightCharge == null) {
            freightCharge = BigDecimal.ZERO;
        }
        if (arrearsAmount == null) {
            arrearsAmount = BigDecimal.ZERO;
        }
        return otherCharge.add(freightCharge).add(arrearsAmount);
    }

    @EqualsAndHashCode.Include
    private transient BigDecimal totalNeedPayAmount;

    // Sum of absolute amounts, negated unless the total amount is positive
    public BigDecimal getTotalNeedPayAmount() {
        // Recomputes and overwrites the cached field on every call, so a value stored through the
        // setter is ignored here.
        totalNeedPayAmount = Utils.initValue(arrearsAmount).abs().add(Utils.initValue(otherCharge).abs()).add(Utils.initValue(freightCharge).abs());
        return Utils.greaterZero(this.totalAmount) ? totalNeedPayAmount : BigDecimal.ZERO.subtract(totalNeedPayAmount);
    }

    @EqualsAndHashCode.Include
    private transient BigDecimal totalPayAmount;

    public BigDecimal getTotalPayAmount() {
        // Takes the absolute value of the signed need-to-pay total before subtracting freeAmount,
        // then reapplies the sign. Example: need 15 and freeAmount 5 give 10 when totalAmount
        // counts as positive, otherwise -10.
        totalPayAmount = getTotalNeedPayAmount().abs().subtract(Utils.initValue(freeAmount));
        return Utils.greaterZero(this.totalAmount) ? totalPayAmount : BigDecimal.ZERO.subtract(totalPayAmount);
    }
}
