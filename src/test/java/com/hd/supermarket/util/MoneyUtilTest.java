/*
 * Checks that MoneyUtil.toChinese writes uppercase Chinese money words: 整 after whole yuan, a
 * single 零 for each run of inner zeros, jiao and fen for decimals, and grouping commas accepted in
 * the input.
 */
package com.hd.supermarket.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MoneyUtilTest {

    @Test
    void wholeAmountEndsWithZheng() {
        assertEquals("壹佰元整", MoneyUtil.toChinese("100"));
        assertEquals("零元整", MoneyUtil.toChinese("0.00"));
    }

    @Test
    void innerZerosReadOnce() {
        assertEquals("壹仟零肆元整", MoneyUtil.toChinese("1004"));
        assertEquals("壹拾万零叁佰元整", MoneyUtil.toChinese("100300"));
        assertEquals("壹亿零壹万元整", MoneyUtil.toChinese("100010000"));
    }

    @Test
    void jiaoAndFen() {
        assertEquals("壹仟贰佰叁拾肆元伍角陆分", MoneyUtil.toChinese("1,234.56"));
        assertEquals("叁元零伍分", MoneyUtil.toChinese("3.05"));
        assertEquals("伍角", MoneyUtil.toChinese("0.5"));
    }
}
