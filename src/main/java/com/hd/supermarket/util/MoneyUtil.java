/*
 * Spells a money amount in Chinese capital numerals: toChinese cleans the text, rounds to cents
 * and writes the sign, appendInteger reads the whole yuan in four-digit groups using DIGITS, UNITS
 * and GROUP_UNITS, and toChinese then adds jiao and fen.
 */
package com.hd.supermarket.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额转中文大写，如 1004.50 → 壹仟零肆元伍角
 */
public class MoneyUtil {

    private static final char[] DIGITS = {'零', '壹', '贰', '叁', '肆', '伍', '陆', '柒', '捌', '玖'};
    private static final String[] UNITS = {"", "拾", "佰", "仟"};
    private static final String[] GROUP_UNITS = {"", "万", "亿", "万亿"};

    /**
     * @param amount 金额文本，可带千分位逗号、货币符号和负号，按分四舍五入
     */
    public static String toChinese(String amount) {
        // Stripping currency signs and commas lets "¥1,004.5" parse, but text that is still not a
        // number, such as "1.2.3", makes the BigDecimal constructor throw.
        String number = amount == null ? "" : amount.replaceAll("[^0-9.\\-]", "");
        if (number.isEmpty()) {
            return "";
        }
        BigDecimal value = new BigDecimal(number).setScale(2, RoundingMode.HALF_UP);
        StringBuilder sb = new StringBuilder();
        if (value.signum() < 0) {
            sb.append('负');
            value = value.negate();
        }
        long yuan = value.longValue();
        // Worked case 1004.50: yuan is 1004 and cents is 50, which gives jiao 5 and fen 0.
        int cents = value.subtract(BigDecimal.valueOf(yuan)).movePointRight(2).intValue();
        int jiao = cents / 10;
        int fen = cents % 10;
        if (yuan == 0 && cents == 0) {
            return "零元整";
        }
        if (yuan > 0) {
            appendInteger(sb, yuan);
            sb.append('元');
        }
        if (cents == 0) {
            return sb.append('整').toString();
        }
        if (jiao > 0) {
            sb.append(DIGITS[jiao]).append('角');
        } else if (yuan > 0) {
            sb.append('零');
        }
        if (fen > 0) {
            sb.append(DIGITS[fen]).append('分');
        }
        return sb.toString();
    }

    /** 按四位一节（万、亿）读整数，节内与跨节的连续零只读一个“零”，末尾的零不读 */
    private static void appendInteger(StringBuilder sb, long yuan) {
        String digits = Long.toString(yuan);
        int groups = (digits.length() + 3) / 4;
        digits = String.format("%" + groups * 4 + "s", digits).replace(' ', '0');
        // start is taken after any 负 already in sb, so a zero is only read once a digit of this
        // number has been written; trailing zeros set the flag but nothing follows them, so 10
        // gives 壹拾.
        int start = sb.length();
        boolean zero = false;
        for (int g = 0; g < groups; g++) {
            String group = digits.substring(g * 4, g * 4 + 4);
            // An all-zero group writes no group unit but marks a pending zero, so 100000001 gives
            // 壹亿零壹.
            if ("0000".equals(group)) {
                zero = sb.length() > start;
                continue;
            }
            for (int i = 0; i < 4; i++) {
                int d = group.charAt(i) - '0';
                if (d == 0) {
                    zero = sb.length() > start;
                } else {
                    if (zero) {
                        sb.append('零');
                        zero = false;
                    }
                    sb.append(DIGITS[d]).append(UNITS[3 - i]);
                }
            }
            sb.append(GROUP_UNITS[groups - 1 - g]);
        }
    }
}
