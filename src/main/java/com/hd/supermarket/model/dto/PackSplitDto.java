/*
 * Carries one pack-split stock document between layers: header data such as shop, stock type,
 * water code, the employees involved, review and purchase times, totals and material counts, plus
 * its detail lines in packSplitDetails. Lombok generates the accessors, so the class holds data
 * only, apart from a null-safe status getter.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.BaseModel;
import com.hd.supermarket.model.type.StockType;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.math.BigDecimal;
import java.util.List;

/**
 * With callSuper set to false, equals and hashCode compare only the fields declared here and
 * ignore any state inherited from BaseModel.
 */
@EqualsAndHashCode(callSuper = false)
@ToString
public class PackSplitDto extends BaseModel {

    @Getter
    @Setter
    private Long merchantId;

    @Getter
    @Setter
    private Long shopId;

    @Getter
    @Setter
    private String shopName;

    @Getter
    @Setter
    private StockType type;

    @Getter
    @Setter
    private String waterCode;

    @Getter
    @Setter
    private String reviewTime;

    @Getter
    @Setter
    private Long reviewEmployeeId;

    @Getter
    @Setter
    private String reviewEmployeeName;

    @Getter
    @Setter
    private Long handleEmployeeId;

    @Getter
    @Setter
    private String handleEmployeeName;

    @Getter
    @Setter
    private Long warehouseKeeperId;

    @Getter
    @Setter
    private String warehouseKeeperName;

    @Getter
    @Setter
    private Long purchaseEmployeeId;

    @Getter
    @Setter
    private String purchaseEmployeeName;

    @Getter
    @Setter
    private String purchaseTime;

    @Getter
    @Setter
    private BigDecimal totalAmount;

    @Getter
    @Setter
    private BigDecimal totalCount;

    @Getter
    @Setter
    private BigDecimal totalQuantityCount;

    @Getter
    @Setter
    private BigDecimal materialCount;

    @Getter
    @Setter
    private BigDecimal materialQuantityCount;

    /**
     * Lombok skips generating a getter for status because getStatus is written by hand below, so
     * only the setter comes from this annotation.
     */
    @Setter
    @Getter
    private Integer status;

    @Getter
    @Setter
    private String version;

    @Getter
    @Setter
    private String remark;

    /**
     * Holds the document's detail lines; the totals and material counts above are stored
     * separately and are not recomputed from this list.
     */
    @Getter
    @Setter
    private List<PackSplitDetailDto> packSplitDetails;

    /**
     * Maps an unset status to 0, so a fresh instance reads as status 0 rather than null; Lombok's
     * toString, equals and hashCode use this getter by default, so null and 0 then look the same.
     */
    public Integer getStatus() {
        if(status == null) {
            return 0;
        }
        return status;
    }


}
