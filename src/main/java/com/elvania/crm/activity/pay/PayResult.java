/*
 * Splits Alipay's synchronous result on ';' and keeps the three braced values; empty or null input
 * leaves all three null.
 */
package com.elvania.crm.activity.pay;

import android.text.TextUtils;

/**
 * 支付宝同步返回结果，形如 resultStatus={9000};result={...};memo={...}
 */
public class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result")) {
				result = getValue(resultParam, "result");
			} else if (resultParam.startsWith("memo")) {
				memo = getValue(resultParam, "memo");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Cuts at the last '}', so braces inside a value survive: "memo={a}" gives "a", while
		// "memo={a" has no closing brace and gives null.
		int end = content.lastIndexOf("}");
		if (!content.startsWith(prefix) || end < prefix.length()) {
			return null;
		}
		return content.substring(prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	/**
	 * 同步结果中 success="true" 才算支付完成
	 */
	public boolean isSuccess() {
		return result != null && result.contains("success=\"true\"");
	}

	public String getMemo() {
		return memo;
	}
}
