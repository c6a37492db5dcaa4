/*
 * Checks company and person names typed into forms: each check shows a toast for the first rule
 * broken and returns true only when every rule passes. The checks run in a chain: empty after
 * trimming, then length, then allowed characters, then a ban on names made of one repeated digit
 * or Latin letter. The regex helpers and isSameStr serve these chains. getUnit also keeps a unit
 * string from the server in a static field.
 */
package com.elvania.crm.util;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.Count.UnitInfo;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.RetrofitError;

public class UserInfoUtil {
	
	/**
	 * 名字判断 规则
	 * @param name
	 * @return
     */
	public static boolean isCompanyNameNorm(String name) {
		boolean flag = false;
		String nameStr = name.trim();
		if (!StringUtils.hasLength(nameStr)) {
			Utils.showToast(MainApplication.getInstance().getString(R.string.compony_info_tips_write_comp_name));
		} else {
			// Length is counted in chars after trimming: 2 to 40 inclusive passes.
			if (nameStr.length() < 2 || nameStr.length() > 40) {
				Utils.showToast(MainApplication.getInstance().getString(R.string.compony_info_tips_comp_name_length));
			} else {
				if (!isProperString(nameStr)) {
					Utils.showToast(MainApplication.getInstance().getString(R.string.compony_info_tips_comp_name_proper));
				} else {
					// Rejects a name made of one repeated digit or Latin letter, such as "8888" or
					// "aaa". "一一" passes, because neither isNumber nor isEnglish matches CJK.
					if (isNumber(nameStr) && isSameStr(nameStr)) {
						Utils.showToast(MainApplication.getInstance().getString(R.string.compony_info_tips_comp_name_not_numb_repeat));
					} else if(isEnglish(nameStr) && isSameStr(nameStr)) {
						Utils.showToast(MainApplication.getInstance().getString(R.string.compony_info_tips_comp_name_not_repeat));
					} else {
						flag = true;
					}
				}
			}
		}
		return flag;
	}

	/**
	 * 名字判断 规则
	 * @param name
	 * @return
     */
	public static boolean isNameNorm(String name) {
		boolean flag = false;
		String nameStr = name.trim();
		if (!StringUtils.hasLength(nameStr)) {
			Utils.showToast(MainApplication.getInstance().getString(R.string.compony_info_tips_write_name));
		} else {
			// Person names allow 2 to 20 chars of letters and CJK only, so digits never reach the
			// repeat check.
			if (nameStr.length() < 2 || nameStr.length() > 20) {
				Utils.showToast(MainApplication.getInstance().getString(R.string.compony_info_tips_name_length));
			} else {
				if (!isNameProper(nameStr)) {
					Utils.showToast(MainApplication.getInstance().getString(R.string.compony_info_tips_name_proper));
				} else {
					if(isEnglish(nameStr) && isSameStr(nameStr)) {
						Utils.showToast(MainApplication.getInstance().getString(R.string.compony_info_tips_name_not_repeat));
					} else {
						flag = true;
					}
				}
			}
		}
		return flag;
	}

	/**
	 * 检测是否含有特殊字符
	 */
	public static boolean isProperString(String name) {
		// Allows Latin letters, digits, whitespace, parentheses, square brackets, dot, apostrophe,
		// ampersand, slash, hyphen and CJK U+4E00 to U+9FA5. matches() needs the whole string in
		// this set, so "A&B (Ltd)" passes and "A@B" fails.
		String pattern = "^[A-Za-z0-9\\s\\(\\)\\[\\]\\.'&/\\u4E00-\\u9FA5-]+$";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(name);
		boolean result = m.matches();
		if (!result) {
			return false;
		}
		return true;
	}

	/**
	 * 检测包含字母中文
	 */
	public static boolean isNameProper(String name) {
		String pattern = "^[a-zA-Z\\u4e00-\\u9fa5]+$";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(name);
		boolean result = m.matches();
		if (!result) {
			return false;
		}
		return true;
	}
	/**
	 * 检测是英文字母
	 */
	public static boolean isEnglish(String name) {
		String pattern = "^[a-zA-Z]+$";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(name);
		boolean result = m.matches();
		if (!result) {
			return false;
		}
		return true;
	}
	/**
	 * 检测是数字
	 */
	public static boolean isNumber(String name) {
		String pattern = "^[0-9]+$";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(name);
		boolean result = m.matches();
		if (!result) {
			return false;
		}
		return true;
	}
	/**
	 * 检测字符重复
	 */
	public static boolean isSameStr(String nameStr) {
		// Removes every copy of the first char; an empty remainder means all chars were the same,
		// so "aaa" gives "" (true) and "aab" gives "b" (false). It needs at least one char, since
		// substring(0, 1) throws on an empty string; callers reach it only after their length
		// check of 2 or more.
		String first= nameStr.substring(0, 1);
		nameStr = nameStr.replace(first, "");
		int length2 = nameStr.length();
		if (length2 == 0) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Set by getUnit's success callback after the reply arrives. Until then, or after an error, it
	 * keeps its previous value, starting at "".
	 */
	public static String unit = "";
	@SuppressWarnings("unchecked")
	public static void getUnit() {
		// The request carries an empty parameter map.
		HashMap params = new HashMap<>();
		HttpRequestProxy.getInstance().request(UnitInfo.class, R.string.action_common_getUnit, params,
				new SubRequestCallback<UnitInfo>() {
					@Override
					public void success(UnitInfo result) {
						unit = result.getUnit();
					}
					@Override
					public void responseError(int statusCode, String errorInfo) {
					}
					@Override
					public void serverFailure(RetrofitError arg0) {
					}
				}, false);
	}
}
