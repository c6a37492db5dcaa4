/*
 * toChinese rounds the amount to two decimals and splits it into yuan and cents. It spells the
 * yuan through integerPart, which cuts the number into four-digit groups from the right and hands
 * each group to section. Inside the integer part, zeros become a single 零 between nonzero digits
 * or groups and never appear at either end.
 */
package com.elvania.crm.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Writes an amount in Chinese capital numerals, as the 大写金额 field of a form shows it, e.g.
 * "1203.5" becomes "壹仟贰佰零叁元伍角". Amounts are rounded to the fen.
 */
public class MoneyUtil {

    private static final String DIGITS = "零壹贰叁肆伍陆柒捌玖";
    private static final String[] UNITS = {"", "拾", "佰", "仟"};
    private static final String[] SECTIONS = {"", "万", "亿", "万亿", "亿亿"};

    /** Returns "" for a text that is no number. */
    public static String toChinese(String amount) {
        BigDecimal value;
        try {
            // Null input throws NullPointerException, since only NumberFormatException is caught.
            value = new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (value.signum() < 0) {
            sb.append('负');
            value = value.negate();
        }
        long yuan = value.longValue();
        // This is the fraction times 100, e.g. 1203.50 gives 50 cents, which is 5 jiao and 0 fen.
        int cents = value.subtract(BigDecimal.valueOf(yuan)).movePointRight(2).intValue();
        if (yuan > 0) {
            sb.append(integerPart(yuan)).append('元');
        }
        if (cents == 0) {
            sb.append(yuan > 0 ? "整" : "零元整");
            return sb.toString();
        }
        int jiao = cents / 10;
        int fen = cents % 10;
        if (jiao > 0) {
            sb.append(DIGITS.charAt(jiao)).append('角');
        } else if (yuan > 0) {
            sb.append('零');
        }
        if (fen > 0) {
            sb.append(DIGITS.charAt(fen)).append('分');
        }
        return sb.toString();
    }

    private static String integerPart(long n) {
        int count = 0;
        int[] sections = new int[SECTIONS.length];
        while (n > 0) {
            sections[count++] = (int) (n % 10000);
            n /= 10000;
        }
        StringBuilder sb = new StringBuilder();
        boolean zeroPending = false;
        for (int i = count - 1; i >= 0; i--) {
            int sec = sections[i];
            if (sec == 0) {
                // An all-zero group marks a pending 零 only after something has been written, e.g.
                // 100000005 gives 壹亿零伍.
                zeroPending = sb.length() > 0;
                continue;
            }
            // A group under 1000 has a zero inside the number, e.g. 10500 gives 壹万零伍佰.
            if (sb.length() > 0 && (zeroPending || sec < 1000)) {
                sb.append('零');
            }
            zeroPending = false;
            sb.append(section(sec)).append(SECTIONS[i]);
        }
        return sb.toString();
    }

    /** A number from 1 to 9999, without leading zeros. */
    private static String section(int sec) {
        StringBuilder sb = new StringBuilder();
        boolean zero = false;
        for (int p = 3; p >= 0; p--) {
            // Takes the digit at place p, from the thousands down. A zero sets a pending 零 only
            // once digits are written, and 零 is emitted only before a later nonzero digit.
            int d = (int) (sec / Math.pow(10, p)) % 10;
            if (d == 0) {
                zero = sb.length() > 0;
            } else {
                if (zero) {
                    sb.append('零');
                }
                zero = false;
                sb.append(DIGITS.charAt(d)).append(UNITS[p]);
            }
        }
        return sb.toString();
    }
}
