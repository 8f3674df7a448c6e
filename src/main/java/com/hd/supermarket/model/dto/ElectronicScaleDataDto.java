/*
 * Extends electronic scale data with a linked scale, a barcode, a PLU code, an amount, a weight or
 * quantity and a promotion flag, with accessors generated by Lombok.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.ElectronicScale;
import com.hd.supermarket.model.ElectronicScaleData;
import lombok.Getter;
import lombok.Setter;

import java.math.BigDecimal;

@Setter
@Getter
public class ElectronicScaleDataDto extends ElectronicScaleData {
    private ElectronicScale electronicScale;
    private String electronicScareBarCode;
    private Integer prePluCode;
    private BigDecimal amount;
    private BigDecimal weightOrQuantity;
    /**
     * For a boolean field named this way, Lombok generates isPromotion() and setPromotion().
     */
    private boolean isPromotion;

    /**
     * prePluCode and isPromotion are left out of this text, and the parent's own toString output
     * is nested at the end.
     */
    @Override
    public String toString() {
        return "ElectronicScaleDataDto{" +
                "electronicScale=" + electronicScale +
                ", electronicScareBarCode='" + electronicScareBarCode + '\'' +
                ", amount=" + amount +
                ", weightOrQuantity=" + weightOrQuantity +
                ", ElectronicScaleData="+super.toString()+'}';
    }
}
