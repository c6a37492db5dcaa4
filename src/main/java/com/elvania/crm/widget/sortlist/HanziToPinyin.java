/*
 * Splits a string into tokens for sorting by pronunciation. Runs of ASCII characters stay together
 * as one Latin token, and each other character becomes its own token, with the pinyin4j reading as
 * its target when one exists. A single shared instance holds the output format, which is set once
 * to uppercase without tone marks.
 */
package com.elvania.crm.widget.sortlist;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * 把字符串切成记号：连续的拉丁字符一段，每个汉字一段（带拼音），其他字符一段
 */
public class HanziToPinyin {

    /** 一段文字及其拼音 */
    public static class Token {
        /** 拉丁字符 */
        public static final int LATIN = 1;
        /** 汉字，target是拼音 */
        public static final int PINYIN = 2;
        /** 其他 */
        public static final int UNKNOWN = 3;

        /**
         * One of LATIN, PINYIN or UNKNOWN.
         */
        public int type;

        public String source;

        /**
         * Same as source, except for PINYIN tokens, where it holds the uppercase toneless reading.
         */
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private static final HanziToPinyin INSTANCE = new HanziToPinyin();

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private HanziToPinyin() {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static HanziToPinyin getInstance() {
        return INSTANCE;
    }

    /**
     * Returns an empty list for null or empty input. Example: "Tom李" gives a LATIN token "Tom"
     * followed by a PINYIN token whose target is "LI".
     */
    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Any char below 0x80, including digits, spaces and punctuation, joins the current
            // Latin run; each char is one UTF-16 unit, so a character outside the Basic
            // Multilingual Plane is handled as two units.
            if (c < 0x80) {
                latin.append(c);
                continue;
            }
            // A non-ASCII char ends the pending run, which is flushed first to keep the tokens in
            // order.
            if (latin.length() > 0) {
                tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
                latin.setLength(0);
            }
            String[] py = null;
            try {
                py = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                py = null;
            }
            if (py != null && py.length > 0) {
                // Only the first reading is kept, so a character with several pronunciations
                // always sorts by that one.
                tokens.add(new Token(Token.PINYIN, String.valueOf(c), py[0]));
            } else {
                // When the library gives no reading or rejects the format, the char becomes its
                // own target.
                tokens.add(new Token(Token.UNKNOWN, String.valueOf(c), String.valueOf(c)));
            }
        }
        // Flushes a run that reaches the end of the string.
        if (latin.length() > 0) {
            tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
        }
        return tokens;
    }
}
