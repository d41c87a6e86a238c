/*
 * Checks Roman numerals for small numbers and three ways of formatting a duration given in
 * milliseconds.
 */
package com.miriro.chroma.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommonUtilsTest {

    /**
     * 2 days, 3 h, 4 min and 5 s make 183,845 s, which is 183,845,000 ms.
     */
    private static final long TWO_DAYS_THREE_HOURS = ((2 * 24 + 3) * 3600 + 4 * 60 + 5) * 1000L;

    @Test
    public void formatsRomanNumeralsAndTimes() {
        assertEquals("I", CommonUtils.toRoman(1));
        assertEquals("IV", CommonUtils.toRoman(4));
        assertEquals("IX", CommonUtils.toRoman(9));
        assertEquals("XIV", CommonUtils.toRoman(14));

        // Without a day field the hours are not capped: 2 × 24 + 3 = 51.
        assertEquals("51:04:05", CommonUtils.formatTime(TWO_DAYS_THREE_HOURS));
        assertEquals("00:00:00", CommonUtils.formatTime(0));
        assertEquals("2d 03:04:05", CommonUtils.formatTimeWithDays(TWO_DAYS_THREE_HOURS));
        assertEquals("00:00:05", CommonUtils.formatTimeWithDays(5000));
        // The short form keeps only the largest unit the duration reaches, truncated: 245,000 ms
        // is 4 min 5 s, which gives 4m.
        assertEquals("51h", CommonUtils.formatBundleSaleShort(TWO_DAYS_THREE_HOURS));
        assertEquals("4m", CommonUtils.formatBundleSaleShort(245000));
        assertEquals("5s", CommonUtils.formatBundleSaleShort(5000));
    }
}
