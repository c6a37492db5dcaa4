/*
 * Static helpers for null-tolerant string checks, validating mobile, landline and email formats,
 * and cleaning, prefix-stripping and display-formatting phone numbers. They also cover random
 * strings, id sorting, file name cleanup and clipboard reading. formatPhoneNumber is the display
 * hub: it cleans a number, then picks formatMobileNumberMode01 or formatTelNumber by which pattern
 * matches. Most methods return null or the input unchanged for null or empty input instead of
 * throwing.
 */
package com.elvania.crm.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串工具：判空、手机号/座机/邮箱校验与格式化、文件名清理等
 */
public class StringUtils {

    /**
     * Eleven digits: a 1, then 3 to 9, then nine more, as in 13812345678.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** 座机：可带区号（0开头3~4位）和分机号；或400/800号码 */
    private static final Pattern PHONE = Pattern.compile("^((0\\d{2,3}-?)?[1-9]\\d{6,7}(-\\d{1,6})?|[48]00-?\\d{3}-?\\d{4})$");

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /**
     * Covers ASCII and full-width punctuation. Characters not listed, such as _ - , . ( ) + and
     * spaces, are allowed.
     */
    private static final Pattern SPECIAL = Pattern.compile("[`~!@#$%^&*=|{}':;\"<>/?\\\\！￥…【】‘’；：“”？]");

    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    private static final SecureRandom RANDOM = new SecureRandom();

    public static boolean hasLength(CharSequence str) {
        return str != null && str.length() > 0;
    }

    public static boolean checkMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile.trim()).matches();
    }

    /** 带区号的手机号：+86按国内手机号校验，其余只校验5~15位数字 */
    public static boolean checkMobile(String areaCode, String mobile) {
        // Non-digits are dropped, so "+86", "86" and "(86)" all select the mainland rule, as does
        // an empty or null code.
        String code = areaCode == null ? "" : areaCode.replaceAll("[^0-9]", "");
        if (!hasLength(code) || "86".equals(code)) {
            return checkMobile(mobile);
        }
        // Other regions need 5 to 15 digits after trimming; inner spaces or dashes fail.
        return mobile != null && mobile.trim().matches("\\d{5,15}");
    }

    public static boolean checkPhone(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean validateEmail(String email) {
        return checkEmail(email);
    }

    /** 去掉号码中的空格、横线、括号等，只留数字和开头的+ */
    public static String getCleanNumber(String number) {
        if (number == null) {
            return null;
        }
        String trimmed = number.trim();
        String digits = trimmed.replaceAll("[^0-9]", "");
        // Only a leading + survives. For example, " +86 138-1234-5678" becomes "+8613812345678".
        return trimmed.startsWith("+") ? "+" + digits : digits;
    }

    /**
     * Uses lowercase letters and digits only. Length 0 gives an empty string, and a negative
     * length throws from the StringBuilder constructor.
     */
    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /** 逗号分隔的id按数值升序排列："3,1,2" -> "1,2,3" */
    public static String sortById(String ids) {
        if (!hasLength(ids)) {
            return ids;
        }
        List<String> list = new ArrayList<String>();
        // Blank entries are dropped and ids are trimmed, so "3,,1" gives "1,3".
        for (String id : ids.split(",")) {
            if (hasLength(id.trim())) {
                list.add(id.trim());
            }
        }
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                try {
                    // Numeric ids compare by value, so 10 sorts after 9. If either id is not a
                    // long, both are compared as text.
                    return Long.valueOf(a).compareTo(Long.valueOf(b));
                } catch (NumberFormatException e) {
                    return a.compareTo(b);
                }
            }
        });
        StringBuilder sb = new StringBuilder();
        for (String id : list) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(id);
        }
        return sb.toString();
    }

    /** 手机号按3-4-4分组："13812345678" -> "138 1234 5678"，输入中的号码也按位分组 */
    public static String formatMobileNumberMode01(String mobile) {
        if (mobile == null) {
            return "";
        }
        String digits = mobile.replaceAll("[^0-9]", "");
        // Returns the input untouched when it has no digits or more than 11.
        if (!hasLength(digits) || digits.length() > 11) {
            return mobile;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // Puts spaces before the 4th and 8th digits. Shorter input is grouped as far as it
            // goes, so "13812" becomes "138 12".
            if (i == 3 || i == 7) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    /** 座机：区号与号码用横线分开："01012345678" -> "010-12345678"；400/800号码按3-3-4分组 */
    public static String formatTelNumber(String tel) {
        if (tel == null) {
            return "";
        }
        String digits = tel.replaceAll("[^0-9]", "");
        if (!hasLength(digits)) {
            return tel;
        }
        if (digits.startsWith("400") || digits.startsWith("800")) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digits.length(); i++) {
                // Puts dashes before the 4th and 7th digits, so "4001234567" becomes
                // "400-123-4567".
                if (i == 3 || i == 6) {
                    sb.append('-');
                }
                sb.append(digits.charAt(i));
            }
            return sb.toString();
        }
        if (digits.startsWith("0") && digits.length() > 1) {
            // Area codes starting 01 or 02 take three digits, others four. For example,
            // "075512345678" becomes "0755-12345678".
            int areaLength = (digits.charAt(1) == '1' || digits.charAt(1) == '2') ? 3 : 4;
            if (digits.length() > areaLength) {
                return digits.substring(0, areaLength) + "-" + digits.substring(areaLength);
            }
        }
        // Numbers with no leading 0, or with nothing after the area code, come back as bare
        // digits.
        return digits;
    }

    /** 手机号按手机格式，座机按座机格式，其余原样 */
    public static String formatPhoneNumber(String number) {
        if (!hasLength(number)) {
            return number;
        }
        // Cleaning first lets "138-1234-5678" pass the mobile check. A leading + fails both
        // checks, so "+8613812345678" comes back unchanged.
        String clean = getCleanNumber(number);
        if (checkMobile(clean)) {
            return formatMobileNumberMode01(clean);
        }
        if (checkPhone(clean)) {
            return formatTelNumber(clean);
        }
        return number;
    }

    /**
     * @param keepPrefix false时去掉+86等国家码前缀
     */
    public static String formatTelephoneNumber(String number, boolean keepPrefix) {
        if (!hasLength(number)) {
            return number;
        }
        // With keepPrefix false, "+86 138 1234 5678" loses +86 and becomes "138 1234 5678". When
        // the prefix is kept, the + stops both patterns and the input is returned as given.
        return formatPhoneNumber(keepPrefix ? number : removePrefixOfNumber(number));
    }

    public static String formatTelephoneNumber(String number) {
        return formatTelephoneNumber(number, true);
    }

    /** 去掉首尾空白（含全角空格） */
    public static String trimWhitespace(String str) {
        if (str == null) {
            return null;
        }
        return str.replaceAll("^[\\s\\u3000]+|[\\s\\u3000]+$", "");
    }

    /** 把文件名中不能用的字符换成下划线 */
    public static String sanitizeFilename(String name) {
        if (name == null) {
            return null;
        }
        // Replaces path separators, the characters : * ? " < > |, and control characters
        // 0x00-0x1f. For example, "a/b:c" becomes "a_b_c".
        return name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");
    }

    /** "true"、"1"、"Y"、"yes"为真 */
    public static boolean booleanValue(String value) {
        if (value == null) {
            return false;
        }
        String v = value.trim();
        // Any other value, including "false", "0", empty and null, is false.
        return "true".equalsIgnoreCase(v) || "1".equals(v) || "Y".equalsIgnoreCase(v) || "yes".equalsIgnoreCase(v);
    }

    /** 不含特殊字符时为true */
    public static boolean notContainSpecial(String str) {
        // Null counts as containing no special characters.
        return str == null || !SPECIAL.matcher(str).find();
    }

    /** 去掉号码前的国家码：+86、0086、86（后面是11位手机号时） */
    public static String removePrefixOfNumber(String number) {
        if (number == null) {
            return null;
        }
        String n = number.trim();
        if (n.startsWith("+86")) {
            return n.substring(3).trim();
        }
        if (n.startsWith("0086")) {
            return n.substring(4).trim();
        }
        // A bare 86 is removed only when the digits total 13 (86 plus an 11-digit mobile), so a
        // local number that merely starts with 86 is kept.
        if (n.startsWith("86") && n.replaceAll("[^0-9]", "").length() == 13) {
            return n.substring(2).trim();
        }
        return n;
    }

    public static String removeBlankSpaceChars(String str) {
        if (str == null) {
            return null;
        }
        // Removes every whitespace character anywhere in the string, including full-width and
        // no-break spaces.
        return str.replaceAll("[\\s\\u3000\\u00a0]", "");
    }

    /** 剪贴板中每一项的文本 */
    public static String[] getClipboardStr(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null || !cm.hasPrimaryClip()) {
            // Returns null, not an empty array, when there is no clip.
            return null;
        }
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        String[] result = new String[clip.getItemCount()];
        for (int i = 0; i < clip.getItemCount(); i++) {
            // coerceToText also turns URI or intent items into text. A null result becomes an
            // empty string, so the array holds no nulls.
            CharSequence text = clip.getItemAt(i).coerceToText(context);
            result[i] = text == null ? "" : text.toString();
        }
        return result;
    }

    /** 去掉方括号："[张三, 李四]" -> "张三, 李四" */
    public static String RemoveBracket(String str) {
        if (str == null) {
            return null;
        }
        // Removes every bracket, not just the outer pair.
        return str.replace("[", "").replace("]", "");
    }
}
