/*
 * Checks the money rounding and formatting, the joined parameter string used for signing, and the
 * EAN check digits in Utils.
 */
package com.hd.supermarket.util;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;

import static org.junit.jupiter.api.Assertions.*;

class UtilsTest {

    @Test
    void moneyIsRoundedHalfUpToTwoPlacesAndGrouped() {
        // Rounding is half-up to two places: 2.345 becomes 2.35, and 1234.565 shows as 1,234.57;
        // formatAmount keeps three places, so 12.3456 gives 12.346.
        assertEquals(new BigDecimal("2.35"), Utils.parseMoney(new BigDecimal("2.345")));
        assertEquals("1,234.57", Utils.formatMoney(new BigDecimal("1234.565")));
        assertEquals("0.00", Utils.formatMoney(null));
        assertEquals("12.346", Utils.formatAmount(new BigDecimal("12.3456")));
        // the shown text reads back as the same amount
        assertEquals(new BigDecimal("1234.57"), Utils.parseBigDecimal(Utils.formatMoney(new BigDecimal("1234.565"))));
    }

    @Test
    void signatureJoinsNonEmptyParamsSortedByName() {
        JSONObject params = new JSONObject();
        params.put("nonce_str", "abc");
        params.put("merchant_id", "m1");
        params.put("amount", 100);
        // An empty string and a null value are both left out, and the rest are joined as key=value
        // with & in key order.
        params.put("body", "");
        params.put("attach", null);
        assertEquals("amount=100&merchant_id=m1&nonce_str=abc", Utils.generateSignature(params));
    }

    @Test
    void eanCheckDigits() {
        assertTrue(Utils.isEan13("4006381333931"));
        // Only the last digit differs from the valid code above, so the check digit alone makes it
        // fail; a string one digit short also fails.
        assertFalse(Utils.isEan13("4006381333932"));
        assertFalse(Utils.isEan13("400638133393"));
        assertTrue(Utils.isEan18("106141411234567897"));
        assertTrue(Utils.isEan18("201234500123000124"));
        assertFalse(Utils.isEan18("201234500123000125"));
    }
}
