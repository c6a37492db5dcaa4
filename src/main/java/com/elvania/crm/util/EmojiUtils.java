/*
 * Text helpers for emoji. filter swaps every char outside the accepted ranges of isOutEmojiChar
 * for a space. getExpressionString turns bracketed tokens found in the application's emotions map
 * into image spans drawn from the app's resources.
 */
package com.elvania.crm.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.elvania.crm.storage.MainApplication;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * emoji表情工具类。
 * 
 */
public class EmojiUtils {
	private static Logger logger = LoggerFactory.getLogger(EmojiUtils.class);
	private static final Resources resources = MainApplication.getInstance().getResources();
	
	/**
	 * Loaded once when the class initialises; getExpressionString adds no spans while it is null.
	 */
	private static final Map<String, Integer> emojiMap = MainApplication.getInstance().getPreferces().getEmotionsMap();
	public static final ArrayList<Integer> INDEX = new ArrayList<Integer>();
	
	private EmojiUtils() {

	}

	/**
	 * 过滤emoji或者 其他非文字类型的字符
	 * 
	 * @param source
	 * @return
	 */
	public static String filter(String source) {
		// source must not be null. Each UTF-16 char is tested on its own, so both halves of a
		// surrogate pair fall outside the accepted ranges and each becomes a space. One emoji
		// outside the basic plane thus turns into two spaces, keeping the length unchanged.
		int len = source.length();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (isOutEmojiChar(codePoint)) {
				buf.append(codePoint);
			} else {
				buf.append(' ');
			}
		}
		// The buffer is empty only when source is empty, so this branch returns the empty input
		// itself.
		if (buf.length() == 0) {
			return source;
		} else {
			return buf.toString();
		}
	}
	
	/**
	 * 获取表情字符串。
	 * 
	 * @param text
	 * @param emoIconWidth
	 * @return
	 */
	public static SpannableString getExpressionString(String text, int emoIconWidth) {
		if (null == text) {
			return new SpannableString("");
		}
		SpannableString spannableString = new SpannableString(text);
		// Matches a '[', one or more non-']' chars, then ']'; in "a[x]b" the match [x] spans
		// indexes 1 to 4, and the image span covers exactly those chars.
		String zhengze = "\\[[^\\]]+\\]";
		Pattern sinaPatten = Pattern.compile(zhengze);
		Matcher matcher = sinaPatten.matcher(text);
		if (null != emojiMap) {
			while (matcher.find()) {
				try{
					// 获取匹配项的字符串
					String faceGroupString = matcher.group();
					Integer id = emojiMap.get(faceGroupString);
					if (id != null) {
						Drawable drawable = resources.getDrawable(id);
						drawable.setBounds(0, 0, emoIconWidth, emoIconWidth);
						ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
						spannableString.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					}
				}catch(StackOverflowError e){
					logger.error(Utils.getStackTrace(e));
					return spannableString;
				}catch(Exception e){
					logger.error(Utils.getStackTrace(e));
					return spannableString;
				}
			}
		}

		return spannableString;
	}
	
	/**
	 * char数据其unicode为0x0-0xd7ff, 和0xe000-0xfffd范围的数据即为非emoji.
	 * 
	 * @param codePoint
	 * @return
	 */
	public static boolean isOutEmojiChar(char codePoint) {
		return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD)
				|| ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
				|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}

}
