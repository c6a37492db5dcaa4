/*
 * Converts Chinese text to pinyin through pinyin4j: the full toneless lowercase spelling, or just
 * the initial letters in uppercase. Characters with no pinyin pass through unchanged.
 */
package com.elvania.crm.util;

import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StringHelper {

    protected static final Logger logger = LoggerFactory.getLogger(StringHelper.class);

    public static String getPingYin(String inputString) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        char[] input = inputString.toCharArray();
        String[] output = new String[input.length];

        String output_str = "";

        for (char curchar : input) {
            // trim() drops chars up to U+0020, so spaces, tabs and line breaks are skipped, e.g.
            // "张 三A" gives "zhangsanA".
            if (String.valueOf(curchar).trim().length() == 0) {
                continue;// 过滤空格
            }
            try {
                // Only the CJK range U+4E00 to U+9FA5 is looked up; with WITH_V, ü is written as
                // "v".
                if (java.lang.Character.toString(curchar).matches("[\\u4E00-\\u9FA5]+")) {// 判断是否为汉字
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(curchar, format);
                    if (temp != null) {
                        output_str += temp[0];// 只取第一个读音
                    }
                } else {
                    output_str += java.lang.Character.toString(curchar);
                }
            } catch (BadHanyuPinyinOutputFormatCombination e1) {
                logger.error(e1.getMessage());
                // On a bad format combination the pinyin built so far is returned.
                return output_str;
            }
        }

        return output_str;
    }

    /**
     * 获取首个字符的拼音首字母（大写）
     */
    public static String getHeadChar(String chinese) {
        String pinyinStr = "";
        char[] newChar = chinese.toCharArray(); // 转为单个字符
        // An empty string throws ArrayIndexOutOfBoundsException here; the default format gives
        // toned readings, and only their first letter is kept, e.g. "张三" gives "Z".
        char c = newChar[0];
        String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(c);
        if (pinyinArray != null) {
            pinyinStr += pinyinArray[0].charAt(0);
        } else {
            pinyinStr += c;
        }
        return pinyinStr.toUpperCase(Locale.getDefault());
    }

    public static String getPinYinHeadChar(String inputString) {
        // Returns null whenever StringUtils.hasLength rejects the input.
        if (!StringUtils.hasLength(inputString)) {
            return null;
        }
        String output_str = "";
        for (int i = 0; i < inputString.length(); i++) {
            char c = inputString.charAt(i);
            String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyinArray != null) {
                output_str += pinyinArray[0].charAt(0);
            } else {
                output_str += c;
            }

        }
        // One letter per char, with other chars kept and then uppercased, e.g. "张三a1" gives
        // "ZSA1".
        return output_str.toUpperCase(Locale.getDefault());

    }
}
