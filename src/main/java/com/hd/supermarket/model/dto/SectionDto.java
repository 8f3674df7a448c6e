/*
 * Holds a numeric range as a pair of BigDecimal bounds, a lower and an upper, with value-based
 * equality so two ranges are equal when both bounds match. Either bound may be null, and equals,
 * hashCode and toString all handle null as an ordinary value.
 */
package com.hd.supermarket.model.dto;

import java.math.BigDecimal;

/**
 * 区间
 */
public class SectionDto {

    /**
     * 最小值
     */
    BigDecimal downValue;

    /**
     * 最大值
     */
    BigDecimal upValue;
    public BigDecimal getDownValue() {
        return downValue;
    }

    public BigDecimal getUpValue() {
        return upValue;
    }

    public void setDownValue(final BigDecimal downValue) {
        this.downValue = downValue;
    }

    public void setUpValue(final BigDecimal upValue) {
        this.upValue = upValue;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof SectionDto)) return false;
        final SectionDto other = (SectionDto) o;
        // Asking the other object whether it can equal this one lets a subclass that overrides
        // canEqual refuse to match a plain SectionDto, which keeps equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        final Object this$downValue = this.getDownValue();
        final Object other$downValue = other.getDownValue();
        // BigDecimal.equals also compares scale, so a range with lower bound 1.0 does not equal
        // one with 1.00.
        if (this$downValue == null ? other$downValue != null : !this$downValue.equals(other$downValue)) return false;
        final Object this$upValue = this.getUpValue();
        final Object other$upValue = other.getUpValue();
        if (this$upValue == null ? other$upValue != null : !this$upValue.equals(other$upValue)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof SectionDto;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $downValue = this.getDownValue();
        // A null bound adds 43 in place of a hash, so a range with both bounds null hashes to
        // (1*59+43)*59+43 = 6061.
        result = result * PRIME + ($downValue == null ? 43 : $downValue.hashCode());
        final Object $upValue = this.getUpValue();
        result = result * PRIME + ($upValue == null ? 43 : $upValue.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "SectionDto(downValue=" + this.getDownValue() + ", upValue=" + this.getUpValue() + ")";
    }
}
