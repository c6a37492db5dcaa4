/*
 * Formats byte counts with binary units, spells integers below one thousand in Chinese numerals,
 * and checks or parses digit strings. Each static method stands alone; they share only the two
 * lookup arrays.
 */
package com.elvania.crm.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字工具：文件大小显示、数字转中文、数字判断与解析
 */
public class NumberUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private static final String[] CN_DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /**
     * 文件大小：1536 -> "1.5KB"
     *
     * @param scale 小数位数，null为两位
     */
    public static String displayFileSize(Long size, Integer scale) {
        // Null and negative sizes both count as zero bytes, so the result is never negative.
        long bytes = size == null ? 0 : Math.max(0, size);
        int digits = scale == null ? 2 : scale;
        int unit = 0;
        BigDecimal value = new BigDecimal(bytes);
        BigDecimal k = new BigDecimal(1024);
        // Divides by 1024 until the value drops below 1024 or TB is reached. For example, 1536
        // becomes 1.5 with unit KB. Sizes beyond TB stay in TB as a large number.
        while (value.compareTo(k) >= 0 && unit < UNITS.length - 1) {
            value = value.divide(k, 10, RoundingMode.HALF_UP);
            unit++;
        }
        // Plain bytes get no decimals, and stripTrailingZeros drops trailing zeros. For example,
        // 2048 with scale 2 becomes 2.00, then 2, and prints "2KB".
        value = value.setScale(unit == 0 ? 0 : digits, RoundingMode.HALF_UP).stripTrailingZeros();
        return value.toPlainString() + UNITS[unit];
    }

    /** 数字转中文：3 -> "三"，12 -> "十二"，25 -> "二十五"，105 -> "一百零五" */
    public static String Num2Cn(int num) {
        if (num < 0) {
            return "负" + Num2Cn(-num);
        }
        if (num < 10) {
            return CN_DIGITS[num];
        }
        if (num < 20) {
            return "十" + (num % 10 == 0 ? "" : CN_DIGITS[num % 10]);
        }
        if (num < 100) {
            return CN_DIGITS[num / 10] + "十" + (num % 10 == 0 ? "" : CN_DIGITS[num % 10]);
        }
        if (num < 1000) {
            int rest = num % 100;
            // For 101..109 a 零 fills the empty tens place. For 110..119 the teen form gets a
            // leading 一, so 115 becomes 一百一十五.
            String tail = rest == 0 ? "" : (rest < 10 ? "零" + CN_DIGITS[rest] : (rest < 20 ? "一" + Num2Cn(rest) : Num2Cn(rest)));
            return CN_DIGITS[num / 100] + "百" + tail;
        }
        // Values of 1000 and above fall back to Arabic digits.
        return String.valueOf(num);
    }

    /** 只由数字组成（非空） */
    public static boolean isNumeric(String str) {
        // An empty string fails because + needs at least one digit.
        return str != null && str.matches("\\d+");
    }

    /** 解析失败为null */
    public static Long parseLong(String str) {
        if (str == null) {
            return null;
        }
        try {
            // Surrounding whitespace is trimmed first. Text outside the long range also throws
            // NumberFormatException and so yields null.
            return Long.valueOf(str.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
